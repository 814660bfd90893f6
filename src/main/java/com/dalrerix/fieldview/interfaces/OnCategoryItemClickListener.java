package com.dalrerix.fieldview.interfaces;

/**
 * A listener for clicks on categories.
 */
public interface OnCategoryItemClickListener {
    /**
     * Handle a click.
     * @param categoryId the category ID associated with the click.
     */
    void onCategoryItemClick(int categoryId);
}
