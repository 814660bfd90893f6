/*
 * Builds a table group whose rows are fixed: one row per static column template that
 * tableGroupHandler returns for the form and section. Each row carries the view model's read-only,
 * secured and logic-disabled state, receives its answers asynchronously, and takes its title, ids
 * and counts from its column template. A one-shot forever observer copies the first link id and
 * date found in the answers onto the row. The row id is the static column template id, and comment
 * and photo counts are queried through URIs keyed by form id and that id. Copying is not offered:
 * loadCopiedRow returns null and the copy menu item is disabled.
 */
package com.dalrerix.fieldview.fragment.form;

import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormDefaultAnswer;
import com.dalrerix.fieldview.model.FormTableGroupRowViewModel;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.FormTemplateWithAnswer;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.util.ArrayList;
import java.util.List;

public class StaticTableGroupFragment extends BaseTableGroupFragment {

    public static StaticTableGroupFragment newInstance(FormTemplate template) {
        StaticTableGroupFragment f = new StaticTableGroupFragment();
        f.init(template);
        return f;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public List<FormTableGroupRowViewModel> loadRows(String formId, long sectionId) {
        final Form form = getViewModel().getForm().getValue();
        List<FormTemplate> columnNameTemplates = this.tableGroupHandler.getStaticColumnTitles(formId, sectionId);

        List<FormTableGroupRowViewModel> rows = new ArrayList<FormTableGroupRowViewModel>();

        for (FormTemplate columnNameTemplate : columnNameTemplates) {
            long staticColumnId = columnNameTemplate.getFormTemplateId();
            // loadRow returns before the answers arrive; they are filled in later through the
            // row's answer setter.
            FormTableGroupRowViewModel row = loadRow(staticColumnId, sectionId);

            row.setRowTitle(columnNameTemplate);
            row.setStaticColumnFormTemplateId(staticColumnId);
            // The answer template id is the same static column template id as the one used for the
            // row.
            row.setFormAnswerTemplateId(columnNameTemplate.getFormTemplateId());
            row.setCommentCount(columnNameTemplate.getCommentCount());
            row.setPhotoCount(columnNameTemplate.getPhotoCount());
            row.setActionCount(columnNameTemplate.getTotalActionCount());
            row.setDocumentCount(columnNameTemplate.getDocumentCount());
            // Must follow loadRow, because it observes the row-answers data that loadRow arranged
            // to fill.
            setRowAnswerLink(row);

            rows.add(row);
        }

        return rows;
    }

    private FormTableGroupRowViewModel loadRow(long columnNameTemplateId, long sectionId) {

        final Form form = getViewModel().getForm().getValue();
        // Each row gets the view model's read-only, secured and logic-disabled state.
        FormTableGroupRowViewModel row = new FormTableGroupRowViewModel(getViewModel().getIsReadOnly(),
                                        getViewModel().getTemplateIsSecured(), getViewModel().getIsLogicDisabled());

        // row::setRowAnswers receives the answers once the asynchronous lookup for this form,
        // section and column completes.
        this.tableGroupHandler.getAnswersForStaticColumnRowAsync(form.getFormId(),
                sectionId, columnNameTemplateId, row::setRowAnswers);

        return row;
    }

    /**
     * For the given row, observes the row answers once.
     * The first answer that has both a link id and a link date sets the row's link data,
     * then the observer is removed.
     */
    private void setRowAnswerLink(final FormTableGroupRowViewModel row) {

        // observeForever is not tied to a lifecycle, so removal depends on the observer removing
        // itself.
        row.getRowAnswers().observeForever(new Observer<List<FormTemplateWithAnswer>>() {
            @Override
            public void onChanged(@Nullable List<FormTemplateWithAnswer> formTemplatesWithAnswers) {
                // The first delivered value must be a non-null list, since size() is called on it
                // directly.
                for (int k=0; k < formTemplatesWithAnswers.size(); k++) {
                    FormTemplateWithAnswer ftta = formTemplatesWithAnswers.get(k);

                    // An answer qualifies only when both its link id and its link date are
                    // non-empty.
                    if (!TextUtils.isEmpty(ftta.getFormAnswerLinkId()) &&
                            !TextUtils.isEmpty(ftta.getFormAnswerLinkDate())) {

                        row.setFormAnswerLinkId(ftta.getFormAnswerLinkId());
                        row.setFormAnswerLinkDate(ftta.getFormAnswerLinkDate());
                        break;
                    }
                }

                // The observer is removed even when no answer had a link, so later answer changes
                // never set the link fields.
                row.getRowAnswers().removeObserver(this);
            }
        });
    }

    @Override
    public void setEnabled(boolean isEnabled) {

    }

    @Override
    public int formDefaultAnswerType() {
        return FormDefaultAnswer.Type.STATIC_TABLE_GROUP;
    }

    @Override
    protected FormTableGroupRowViewModel returnRowSetWithIdForRowAndIndex(FormTableGroupRowViewModel row,
                                                                          int rowIndex) {
        // rowIndex is ignored; the id is the static column template id, so a row keeps its id
        // regardless of its position.
        row.setRowId(row.getStaticColumnFormTemplateId());
        return row;
    }

    @Override
    protected int getCommentCount(FormTableGroupRowViewModel row) {
        Form form = getViewModel().getForm().getValue();
        // For form id F1 and static column 42 the query becomes
        // form_id=F1&form_template_static_column_id=42.
        Uri commentCountUri = Uris.STATIC_TABLE_GROUP_ROW_COMMENT_COUNT.buildUpon()
                .appendQueryParameter("form_id", form.getFormId())
                .appendQueryParameter("form_template_static_column_id",
                        String.valueOf(row.getStaticColumnFormTemplateId()))
                .build();

        // The inherited getCount resolves the built URI to a number.
        return getCount(commentCountUri);
    }

    @Override
    protected int getPhotoCount(FormTableGroupRowViewModel row) {
        Form form = getViewModel().getForm().getValue();
        Uri photoCountUri = Uris.STATIC_TABLE_GROUP_ROW_PHOTO_COUNT.buildUpon()
                .appendQueryParameter("form_id", form.getFormId())
                .appendQueryParameter("form_template_static_column_id",
                        String.valueOf(row.getStaticColumnFormTemplateId()))
                .build();

        return getCount(photoCountUri);
    }

    @Override
    public boolean isDynamic() {
        return false;
    }

    @Override
    public FormTableGroupRowViewModel loadCopiedRow(FormTableGroupRowViewModel row, long copiedColumnRowId) {
        // Returning null means no copied row is produced for a static group.
        return null;
    }

    @Override
    protected void initPopupMenu(PopupMenu popupMenu, FormTableGroupRowViewModel row, long columnId) {
        super.initPopupMenu(popupMenu, row, columnId);
        MenuItem copyItem = popupMenu.getMenu().findItem(R.id.form_row_copy);
        // Relies on super.initPopupMenu having put form_row_copy in the menu; the item stays
        // visible but disabled.
        copyItem.setEnabled(false);
    }
}
