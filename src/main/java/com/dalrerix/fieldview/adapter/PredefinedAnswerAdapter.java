/*
 * Lists predefined answers, either flat or as a tree in which depth sets the indentation and
 * collapsed branches are hidden. The tree is kept in a flat list, with each child placed after its
 * parent and linked by parentId and a greater depth. Expanding or collapsing changes the visible
 * and expanded flags on the answer objects themselves and then refreshes. In hierarchical mode
 * hidden answers render as a zero-size row. Other answers get a holder-backed row whose text,
 * expand icon, indent and colours are set on every bind. setSelectedAnswers expands the ancestors
 * of the given answers so those answers show.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.util.Colour;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.Resource;

import java.lang.ref.WeakReference;
import java.util.List;

public class PredefinedAnswerAdapter extends BaseAdapter {

    // 25dp
    private static final int INDENT_PX_PER_LEVEL = Dimension.convertDPtoPX(25);

    // 12dp
    private static final int INDENT_NON_HIERARCHICAL_PX = Dimension.convertDPtoPX(12);

    /**
     * Visible answers use type 1, and hidden ones return INVALID_POSITION, which is -1 and equal
     * to AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list view never recycles hidden rows.
     */
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int VIEW_TYPE_VISIBLE = 1;

    private final WeakReference<Context> context;
    private final List<PredefinedAnswer> list;
    /**
     * Controls three things: zero-size hidden rows, indentation by depth, and whether a leaf's
     * expand icon keeps its space.
     */
    private final boolean isHierarchical;
    /**
     * Worked out once in the constructor from the list contents at that moment.
     */
    private final boolean hasColour;
    /**
     * Defaults to false, so parent answers show as plain, non-checkable text until the setter is
     * called.
     */
    private boolean parentsCanBeAnswers;
    private OnAnswerExpandedListener onAnswerExpandedListener;

    private class ViewHolder {
        View container;
        CheckedTextView checkedText;
        TextView text;
        ImageView expand;
        View indent;
    }

    public PredefinedAnswerAdapter(Context context, List<PredefinedAnswer> list, boolean isHierarchical) {
        this.context = new WeakReference<>(context);
        this.list = list;
        this.isHierarchical = isHierarchical;
        this.hasColour = doesListContainColour();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PredefinedAnswer getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isVisible()) {
            return VIEW_TYPE_VISIBLE;
        } else {
            return android.widget.ListView.INVALID_POSITION;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PredefinedAnswer answer = getItem(position);

        // Only hierarchical lists hide rows. A hidden answer in a flat list is still drawn in
        // full. Hidden rows are never recycled, so a convertView reaching the other branch is a
        // full row whose tag is a ViewHolder.
        if (!answer.isVisible() && isHierarchical) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_zero_size, null);
            }
        } else {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_predefined_answer, null);
                viewHolder.container = convertView.findViewById(R.id.predefined_answer_container);
                viewHolder.checkedText = convertView.findViewById(R.id.predefined_answer_checked_text);
                viewHolder.text = convertView.findViewById(R.id.predefined_answer_text);
                viewHolder.expand = convertView.findViewById(R.id.predefined_answer_expand);
                viewHolder.indent = convertView.findViewById(R.id.predefined_answer_indent);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // init views with data
            initTextView(answer, viewHolder);
            initExpandView(answer, viewHolder, position);
            initIndentView(answer, viewHolder);
            // Runs after the text setup and colours both text views, whichever of them is visible.
            initColour(answer, viewHolder);
        }

        return convertView;
    }

    /**
     * Sets the text of the appropriate TextView based on whether the specified answer {@link #hasChildren(com.dalrerix.fieldview.model.PredefinedAnswer)}
     * and whether these non-null answers {@link #parentsCanBeAnswers}.
     */
    private void initTextView(PredefinedAnswer answer, ViewHolder viewHolder) {
        // A leaf is always checkable. A parent is checkable only when parentsCanBeAnswers is true;
        // otherwise its description goes to the plain TextView and the checkable view is hidden.
        boolean hasChildren = hasChildren(answer);
        if (!hasChildren || (hasChildren && parentsCanBeAnswers)) {
            viewHolder.checkedText.setText(answer.getDescription());
            viewHolder.checkedText.setVisibility(android.view.View.VISIBLE);
            viewHolder.text.setVisibility(android.view.View.GONE);
        } else {
            viewHolder.text.setText(answer.getDescription());
            viewHolder.text.setVisibility(android.view.View.VISIBLE);
            viewHolder.checkedText.setVisibility(android.view.View.GONE);
        }
    }

    private void initExpandView(final PredefinedAnswer answer, final ViewHolder viewHolder, final int position) {
        if (answer.getChildCount() > 0) {
            viewHolder.expand.setVisibility(android.view.View.VISIBLE);
            // A new listener is attached on each bind, so the captured position and answer always
            // match this row.
            viewHolder.expand.setOnClickListener(getExpandClickListener(position, answer, viewHolder.expand));

            Drawable drawable;
            if (answer.isExpanded()) {
                drawable = Resource.getDrawable(R.drawable.ic_action_minus_blue_small);
            } else {
                drawable = Resource.getDrawable(R.drawable.ic_action_add_blue_small);
            }

            viewHolder.expand.setImageDrawable(drawable);
        } else {
            // In a tree, INVISIBLE keeps the icon's space so a leaf lines up with siblings that
            // have icons. A flat list drops that space with GONE.
            viewHolder.expand.setVisibility(isHierarchical ? android.view.View.INVISIBLE : android.view.View.GONE);
        }
    }

    private android.view.View.OnClickListener getExpandClickListener(final int position, final PredefinedAnswer answer, final ImageView expand) {
        return new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                // Toggles the state: a collapsed answer expands and an expanded one collapses.
                boolean shouldExpand = false;
                if (!answer.isExpanded()) {
                    shouldExpand = true;
                }

                // The flags change first and then notifyDataSetChanged rebuilds the rows, so the
                // newly shown or hidden children appear with the right view type.
                setChildrenExpanded(position, answer, shouldExpand);
                notifyDataSetChanged();

                // The listener is told only about expansions, never about collapses.
                if (onAnswerExpandedListener != null && shouldExpand) {
                    onAnswerExpandedListener.onAnswerExpanded(position, answer);
                }
            }
        };
    }

    /**
     * Recursive method to set the expanded status of an answer and all of its children
     *
     * @param startPosition int
     * @param answer        PredefinedAnswer
     * @param isExpanded    boolean
     */
    private void setChildrenExpanded(int startPosition, PredefinedAnswer answer, boolean isExpanded) {
        // Scans every later entry to the end of the list, not just the subtree. Expanding shows
        // only direct children and leaves their own expanded state alone. Collapsing hides each
        // child and recurses, so deeper levels are hidden and marked collapsed. Example: root at
        // 0, child A at 1, grandchild A1 at 2. Collapsing the root hides A, marks A collapsed and
        // hides A1. Expanding the root again shows only A.
        answer.setExpanded(isExpanded);

        // The scan starts after the parent because children are stored after it.
        int i = startPosition + 1;
        while (i < list.size()) {
            PredefinedAnswer nextAnswer = list.get(i);

            if (isChild(answer, nextAnswer)) {
                nextAnswer.setVisible(isExpanded);

                if (hasChildren(nextAnswer) && !isExpanded) {
                    setChildrenExpanded(i, nextAnswer, false);
                }
            }

            i++;
        }
    }

    private boolean isChild(PredefinedAnswer parent, PredefinedAnswer child) {
        // Both checks must hold: a greater depth and a parentId equal to the parent's id.
        return (child.getDepth() > parent.getDepth() && child.getParentId() == parent.getId());
    }

    private boolean hasChildren(PredefinedAnswer answer) {
        return (answer.getChildCount() > 0);
    }

    private void initIndentView(PredefinedAnswer answer, ViewHolder viewHolder) {
        int indentWidth;
        if (isHierarchical) {
            // Example: depth 2 gives twice the 25dp step in pixels, and depth 0 gives no indent.
            // Flat lists always use the fixed 12dp.
            indentWidth = INDENT_PX_PER_LEVEL * answer.getDepth();
        } else {
            indentWidth = INDENT_NON_HIERARCHICAL_PX;
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indentWidth, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        viewHolder.indent.setLayoutParams(layoutParams);
    }

    private void initColour(PredefinedAnswer answer, ViewHolder viewHolder) {
        // When no answer has a colour, the layout's own colours are left untouched.
        if (!hasColour) {
            return;
        }

        String strColour = answer.getColour();
        // White and black are used when the colour is empty or Color.parseColor rejects it with
        // IllegalArgumentException. The text colour is assigned only after a successful parse, so
        // a bad string falls back to both defaults. All three views are set on every bind, which
        // resets recycled rows.
        int backgroundColour = Color.WHITE;
        int textColour = Color.BLACK;
        if (!TextUtils.isEmpty(strColour)) {
            try {
                backgroundColour = Color.parseColor(strColour);
                textColour = Colour.visibleContrast(backgroundColour);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        viewHolder.container.setBackgroundColor(backgroundColour);
        viewHolder.checkedText.setTextColor(textColour);
        viewHolder.text.setTextColor(textColour);
    }

    /**
     * Only makes each answer's ancestors expanded and visible. Nothing here records or checks the
     * answers.
     */
    public void setSelectedAnswers(List<PredefinedAnswer> selectedAnswers) {
        // make the path to all answers visible, if necessary
        for (PredefinedAnswer answer : selectedAnswers) {
            makePathToAnswerVisible(answer);
        }
    }

    /**
     * Walks upward from the answer. Each step expands the parent, which shows the parent's direct
     * children including this answer, and then recurses on the parent. The walk stops at an answer
     * whose parentId is not positive or whose parent is not in the list. The scan starts after
     * index 0, which reaches every entry that can be a child.
     */
    private void makePathToAnswerVisible(PredefinedAnswer answer) {
        if (hasParent(answer)) {
            PredefinedAnswer parent = getParent(answer);

            if (parent != null) {
                setChildrenExpanded(0, parent, true);

                makePathToAnswerVisible(parent);
            }
        }
    }

    private boolean hasParent(PredefinedAnswer answer) {
        // A parentId of zero or less marks a top-level answer.
        return (answer.getParentId() > 0);
    }

    /**
     * Linear search that returns the first answer with a matching id, or null when none matches.
     */
    private PredefinedAnswer getParent(PredefinedAnswer answer) {
        long parentId = answer.getParentId();
        for (PredefinedAnswer a : list) {
            if (a.getId() == parentId) {
                return a;
            }
        }

        return null;
    }

    /**
     * A null or empty list counts as having no colour.
     */
    private boolean doesListContainColour() {
        if (list == null || list.isEmpty()) {
            return false;
        }

        for (PredefinedAnswer answer : list) {
            if (!TextUtils.isEmpty(answer.getColour())) {
                return true;
            }
        }

        return false;
    }

    public boolean hasColour() {
        return hasColour;
    }

    public void setOnAnswerExpandedListener(OnAnswerExpandedListener onAnswerExpandedListener) {
        this.onAnswerExpandedListener = onAnswerExpandedListener;
    }

    public interface OnAnswerExpandedListener {
        /**
         * Listener called when an answer is expanded. Not called when a collapse
         * occurs (view is still visible).
         *
         * @param position int position of the item in the adapter
         * @param answer   PredefinedAnswer to be expanded
         */
        public void onAnswerExpanded(int position, PredefinedAnswer answer);
    }

    /**
     * If set to true, parent answers are shown with a checkable text view.
     */
    public void setParentsCanBeAnswers(boolean parentsCanBeAnswers) {
        // Takes effect only when rows are next bound, because no refresh is triggered here.
        this.parentsCanBeAnswers = parentsCanBeAnswers;
    }
}
