/*
 * Shows a table group whose rows the user can add, copy and trim, with each row tied to a form
 * answer link instead of a fixed row list. loadRows builds one row view model per stored link, or
 * one default-answer row when there are none. loadEmptyRow and loadCopiedRow create answers
 * through FormHandler or the table group handler, then pass them to
 * populateRowWithLinkDataFromAnswers, which reads the link from the first answer and fills the row
 * asynchronously through loadRow. rowCount is shared by loadEmptyRow, trimDynamicRows and the
 * saved-answer listener, and it decides when form counts are updated for a new row.
 */
package com.dalrerix.fieldview.fragment.form;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.lifecycle.Observer;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormAnswerLink;
import com.dalrerix.fieldview.model.FormDefaultAnswer;
import com.dalrerix.fieldview.model.FormTableGroupRowViewModel;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.provider.uri.Uris;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DynamicTableGroupFragment extends BaseTableGroupFragment {

    private int rowCount; //Tracks number of rows in view; form counts are only updated for new rows once the table already has rows

    /**
     * Built once per instance; the listener holds the fragment only through a weak reference, so
     * the listener alone does not keep the fragment reachable.
     */
    private View.OnClickListener addRowButtonClickListener = getAddRowButtonClickListener(this);

    public static DynamicTableGroupFragment newInstance(FormTemplate formTemplate) {
        DynamicTableGroupFragment fragment = new DynamicTableGroupFragment();
        fragment.init(formTemplate);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        addRowButton.setOnClickListener(addRowButtonClickListener);

        // A read-only value of true hides the add-row button and false shows it; because the
        // observer is bound to the view lifecycle owner, it stops receiving updates once the view
        // is destroyed.
        getViewModel().getIsReadOnly().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReadOnly) {
                displayAddRowButton(isReadOnly);
            }
        });

        // The row header column from the base layout is hidden for this table type.
        rowHeaders.setVisibility(View.GONE);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Uses the row's position as its ID.
     * @param row
     * @param index the position of the row in the tables list
     */
    @Override
    protected FormTableGroupRowViewModel returnRowSetWithIdForRowAndIndex(FormTableGroupRowViewModel row, int index) {
        // Example: the row at index 2 in the list gets row ID 2, so the ID follows the row's
        // position and not its answer link.
        row.setRowId(index);

        return row;
    }

    private void displayAddRowButton(boolean show)
    {
        // The argument is the read-only flag, so true sets the button to GONE and false makes it
        // visible.
        addRowButton.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * A click does not add a row at once: it registers a forever observer on the form template,
     * builds one empty row with updateCount true when a template value arrives, adds that row to
     * the table, and then removes the observer so each click yields one row.
     */
    private static View.OnClickListener getAddRowButtonClickListener(DynamicTableGroupFragment dynamicTableGroupFragment)
    {
        WeakReference<DynamicTableGroupFragment> weakDynamicTableGroupFragment = new WeakReference<>(dynamicTableGroupFragment);

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DynamicTableGroupFragment fragment = weakDynamicTableGroupFragment.get();

                if (fragment.getViewModel() == null) return;

                // observeForever is not tied to any lifecycle, so the observer has to remove
                // itself; if the LiveData already holds a template, onChanged runs right away.
                fragment.getViewModel().getFormTemplate().observeForever(new Observer<FormTemplate>() {
                    @Override
                    public void onChanged(FormTemplate formTemplate) {
                        // The reference is read again because the template may arrive after the
                        // fragment has been garbage collected.
                        DynamicTableGroupFragment fragment = weakDynamicTableGroupFragment.get();
                        if (fragment == null) return;

                        FormTableGroupRowViewModel newRow = fragment.loadEmptyRow(formTemplate.getFormTemplateId());

                        if(newRow != null)
                            fragment.addNewRowToTable(newRow);

                        //Remove observer
                        fragment.getViewModel().getFormTemplate().removeObserver(this);
                    }
                });
            }
        };


    }

    /**
     * Loads one row per form answer link, or a single empty row if there are none.
     */
    @Override
    public List<FormTableGroupRowViewModel> loadRows(String formId, long formTemplateId) {
        // Each returned link produces one row, and the loop keeps the links' order.
        List<FormAnswerLink> formAnswerLinkList = tableGroupHandler.getFormAnswerLinkForDynamicTableGroup(formId, formTemplateId);

        List<FormTableGroupRowViewModel> rows = new ArrayList<>();

        //if nothing exists, set up one row in the table
        if(formAnswerLinkList.size() > 0) {
            for (FormAnswerLink formAnswerLink : formAnswerLinkList) {
                FormTableGroupRowViewModel row = loadRow(formAnswerLink.getFormAnswerLinkId(), formTemplateId);
                row.setFormAnswerLinkId(formAnswerLink.getFormAnswerLinkId());
                row.setFormAnswerLinkDate(formAnswerLink.getFormAnswerLinkDate());
                row.setFormAnswerTemplateId(formAnswerLink.getFormAnswerTemplateId());
                row.setCommentCount(formAnswerLink.getCommentCount());
                row.setPhotoCount(formAnswerLink.getPhotoCount());
                // The action count adds tasks and forms, so a link with 2 tasks and 1 form shows
                // 3.
                row.setActionCount(formAnswerLink.getTaskCount() + formAnswerLink.getFormCount());
                row.setDocumentCount(formAnswerLink.getDocumentCount());
                rows.add(row);
            }
        }
        else
        {
            FormTableGroupRowViewModel row = loadEmptyRow(false,formTemplateId);
            rows.add(row);
        }

        return rows;
    }

    private FormTableGroupRowViewModel loadRow(String formAnswerLinkId, long formTemplateId) {
        // The form must already be set in the view model, because its ID is read for the answer
        // query.
        Form form = getViewModel().getForm().getValue();
        // The row takes the view model's read-only, secured-template and logic-disabled state; its
        // answers arrive later through setRowAnswers, so the returned row can still be empty at
        // this point.
        FormTableGroupRowViewModel row = new FormTableGroupRowViewModel(getViewModel().getIsReadOnly(), getViewModel().getTemplateIsSecured(), getViewModel().getIsLogicDisabled());

        //Populate the row
        tableGroupHandler.getAnswersForDynamicTableGroupRowAsync(form.getFormId(), formTemplateId, formAnswerLinkId, row::setRowAnswers);

        return row;
    }

    /**
     * Used for rows the user adds, so updateCount is true.
     */
    public FormTableGroupRowViewModel loadEmptyRow(long formTemplateId) {
        return loadEmptyRow(true, formTemplateId);
    }

    /**
     * @param updateCount - passed on when creating the default answers; false when loading the initial empty row of a table
     */
    private FormTableGroupRowViewModel loadEmptyRow(boolean updateCount, long formTemplateId) {
        Form form = getViewModel().getForm().getValue();

        FormHandler formHandler = new FormHandler(getFormActivity());
        List<FormAnswer> formAnswers = formHandler.createDefaultAnswers(form, formTemplateId, FormDefaultAnswer.Type.DYNAMIC_TABLE_GROUP, updateCount);

        // Form counts change only when rows were already counted and default answers were created.
        // With rowCount 0 nothing is updated and rowCount stays 0; with rowCount 2 the counts are
        // updated and rowCount becomes 3.
        if(rowCount > 0 && formAnswers.size() > 0)
        {
            formHandler.updateFormCountsForNewDynamicTableGroupRow(form.getFormId(), formTemplateId);
            rowCount++;
        }

        return populateRowWithLinkDataFromAnswers(formAnswers,formTemplateId);
    }

    @Override
    public FormTableGroupRowViewModel loadCopiedRow(FormTableGroupRowViewModel copiedRow, long copiedTableId)
    {
        Form form = getViewModel().getForm().getValue();

        // The answers of the source row's link are copied for the table given by copiedTableId,
        // and the new row's link is read from the copied answers.
        List<FormAnswer> copiedFormAnswers = tableGroupHandler.copyDynamicTableRowAnswers(copiedRow.getFormAnswerLinkId(), copiedTableId, form);

        return populateRowWithLinkDataFromAnswers(copiedFormAnswers,copiedTableId);
    }

    private FormTableGroupRowViewModel populateRowWithLinkDataFromAnswers(List<FormAnswer> formAnswers, long formTemplateId)
    {
        FormTableGroupRowViewModel row = null;

        // Link data is taken from the first answer alone.
        if(formAnswers.size() > 0)
        {
            FormAnswer answer = formAnswers.get(0);

            if(!TextUtils.isEmpty(answer.getFormAnswerLinkID())) {
                String linkId = answer.getFormAnswerLinkID();

                row = loadRow(linkId, formTemplateId);

                row.setFormAnswerLinkId(linkId);
                row.setFormAnswerLinkDate(answer.getFormAnswerLinkDate());
                row.setFormAnswerTemplateId(answer.getFormTemplateID());
            }
        }

        // If there are no answers, or the first answer has no link ID, a row with a null link is
        // still created, so this method never returns null.
        if(row == null)
            row = loadRow(null, formTemplateId);

        return row;
    }

    @Override
    protected int getCommentCount(FormTableGroupRowViewModel row) {
        // Counts are keyed by the row's answer link, which is appended as the last URI path
        // segment and then resolved by getCount.
        Uri countUri = Uris.DYNAMIC_TABLE_GROUP_ROW_COMMENT_COUNT.buildUpon().appendPath(row.getFormAnswerLinkId()).build();

        return getCount(countUri);
    }

    @Override
    protected int getPhotoCount(FormTableGroupRowViewModel row) {
        Uri uri = Uris.DYNAMIC_TABLE_GROUP_ROW_PHOTO_COUNT.buildUpon().appendPath(row.getFormAnswerLinkId()).build();

        return getCount(uri);
    }

    @Override
    public void setEnabled(boolean onCreate) {
        // True shows the add-row button and false hides it; nothing happens while the button has
        // not been created.
        if(addRowButton !=  null)
            addRowButton.setVisibility(onCreate ? View.VISIBLE : View.GONE);
    }

    /**
     * Resets the table and removes all rows but the first
     */
    @Override
    public void reset() {
        super.reset();

        // Trimming runs after the base reset, so the first row remains as the table's single reset
        // row.
        trimDynamicRows();
    }

    /**
     * Assumes that the table's child at position x is the view of list row x.
     */
    private void trimDynamicRows() {
        List<FormTableGroupRowViewModel> rows = getViewModel().getRows().getValue();

        if(rows.size() > 1)
        {
            List<FormTableGroupRowViewModel> removableRows = new ArrayList<>();
            List<View> removableViewRows = new ArrayList<>();

            // Rows and views are collected first and removed afterwards, so indices do not shift
            // during the loop; with 4 rows, rows 1 to 3 and child views 1 to 3 are removed,
            // leaving row 0.
            for(int x = 1; x < rows.size(); x++)
            {
                FormTableGroupRowViewModel row = rows.get(x);
                View view = table.getChildAt(x);

                removableRows.add(row);
                removableViewRows.add(view);
            }

            for (View row :
                    removableViewRows) {
                // Null views are skipped, for example when the table has fewer children than the
                // list has rows.
                if(row != null)
                    table.removeView(row);
            }

            rows.removeAll(removableRows);

            // The one remaining row is counted.
            rowCount = 1;
        }

    }

    @Override
    protected boolean resetCellIfHasAnswers(Cell cell)
    {
        boolean success = super.resetCellIfHasAnswers(cell);

        AnswerFragment answerFragment = cell.getAnswerView();
        if (answerFragment != null)
        {
            FormTemplate formTemplate = answerFragment.getFormTemplate();
            // The activity drops the stored table group answer for this template and row ID only
            // when the base reset actually cleared answers.
            if (success)
            {
                FormActivity formActivity = getFormActivity();
                if (formActivity != null)
                    formActivity.removeTableGroupAnswer(formTemplate.getFormTemplateId(), cell.rowId);
            }
        }

        return success;
    }

    @Override
    protected BaseTableGroupFragment.OnFormAnswerSavedListener getOnFormAnswerSavedListenerForRow(FormTableGroupRowViewModel row, Form form, FormTemplate tableGroupFormTemplate) {
        return new OnFormAnswerSavedListener(row, form, tableGroupFormTemplate, this);
    }

    @Override
    protected void initPopupMenu(final PopupMenu menu, final FormTableGroupRowViewModel row, final long formTemplateId) {
        super.initPopupMenu(menu,row, formTemplateId);

        //Disable copy row when form is read-only
        if(getFormActivity().formIsReadOnly())
            menu.getMenu().findItem(R.id.form_row_copy).setEnabled(false);
    }

    /**
     * Updates the fragment's row count each time a row link is saved, and holds the fragment
     * weakly.
     */
    protected static class OnFormAnswerSavedListener extends BaseTableGroupFragment.OnFormAnswerSavedListener {

        private final WeakReference<DynamicTableGroupFragment> dynamicTableGroupFragmentWeakReference;

        OnFormAnswerSavedListener(FormTableGroupRowViewModel rowViewModel, Form form, FormTemplate formTemplate, DynamicTableGroupFragment dynamicTableGroupFragment) {
            super(rowViewModel, form, formTemplate);

            this.dynamicTableGroupFragmentWeakReference = new WeakReference<>(dynamicTableGroupFragment);
        }

        @Override
        public void setRowLink(FormHandler formHandler, String answerId, String rowId)
        {
            super.setRowLink(formHandler, answerId, rowId);

            DynamicTableGroupFragment dynamicTableGroupFragment = dynamicTableGroupFragmentWeakReference.get();
            if(dynamicTableGroupFragment != null)
            {
                // Form counts are updated only when more than one row has been counted, and
                // rowCount grows on every saved row link: rowCount 1 gives no update and becomes
                // 2, while rowCount 2 updates the counts and becomes 3.
                if(dynamicTableGroupFragment.rowCount > 1)
                    formHandler.updateFormCountsForNewDynamicTableGroupRow(getForm().getFormId(), getTableGroupFormTemplate().getFormTemplateId());

                dynamicTableGroupFragment.rowCount++;
            }
        }
    }

    @Override
    public int formDefaultAnswerType() {
        return FormDefaultAnswer.Type.DYNAMIC_TABLE_GROUP;
    }

    @Override
    public boolean isDynamic() {
        // Always true for this table type.
        return true;
    }
}
