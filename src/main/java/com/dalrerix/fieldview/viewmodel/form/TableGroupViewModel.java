/*
 * Holds the state of a table-style group: its form, its column headers, its rows and the answer
 * fragment view models of each column. Those view models are grouped by the column's form template
 * id. rowsLoaded starts false and becomes true once every row reports it has loaded. The put
 * methods add to the current list in place and re-set it so that observers are notified.
 */
package com.dalrerix.fieldview.viewmodel.form;

import android.util.LongSparseArray;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormTableGroupRowViewModel;
import com.dalrerix.fieldview.model.FormTemplate;

import java.util.ArrayList;
import java.util.List;

public class TableGroupViewModel extends FormElementViewModel {

    private MutableLiveData<Form> form = new MutableLiveData<>();
    /**
     * Keyed by the column template's form template id.
     */
    private LongSparseArray<List<AnswerFragmentViewModel>> answerViewModelsByColumn = new LongSparseArray<>();
    private MutableLiveData<List<FormTemplate>> columnHeaders = new MutableLiveData<>();
    public MutableLiveData<List<FormTableGroupRowViewModel>> rows = new MutableLiveData<>();
    /**
     * Starts false and is only ever set to true.
     */
    private MediatorLiveData<Boolean> rowsLoaded = new MediatorLiveData<>(false);

    public List<AnswerFragmentViewModel> getAnswerViewModelsForColumn(long column) {
        return this.answerViewModelsByColumn.get(column);
    }

    public TableGroupViewModel() {
        super();
    }

    public void addAnswerFragmentViewModel(AnswerFragmentViewModel model) {
        // Requires the model's template to be set, and the first model for a column creates that
        // column's list. Example: two models whose template id is 7 end up in one list under key
        // 7.
        long formTemplateId = model.getFormTemplate().getValue().getFormTemplateId();
        if(this.answerViewModelsByColumn.indexOfKey(formTemplateId) < 0) {
            this.answerViewModelsByColumn.put(formTemplateId, new ArrayList<>());
        }
        this.answerViewModelsByColumn.get(formTemplateId).add(model);
    }

    public void setForm(Form inputForm) {
        this.form.setValue(inputForm);
    }
    public void setColumnHeaders(List<FormTemplate> columnHeaders) {this.columnHeaders.setValue(columnHeaders);}
    public void putColumnHeader(FormTemplate columnHeader) {
        List<FormTemplate> columnHeaders;
        // The list is created on first use.
        if(this.columnHeaders.getValue() == null) {
            columnHeaders = new ArrayList<>();
        } else {
            columnHeaders = this.columnHeaders.getValue();
        }

        columnHeaders.add(columnHeader);

        this.columnHeaders.setValue(columnHeaders);
    }
    public void setRows(List<FormTableGroupRowViewModel> rows) {
        this.rows.setValue(rows);
        for(FormTableGroupRowViewModel rowViewModel : rows) {
            // Each row's loaded flag becomes a source. Any change rescans the current row list and
            // sets true only when every row is loaded; it never resets to false.
            rowsLoaded.addSource(rowViewModel.getRowLoaded(), aBoolean -> {
                boolean allRowsLoaded = true;
                for(FormTableGroupRowViewModel model : this.rows.getValue()) {
                    if(!model.getRowLoaded().getValue()) {
                        allRowsLoaded = false;
                    }
                }
                if(allRowsLoaded) {
                    rowsLoaded.setValue(true);
                }
            });
        }
    }
    public void putRow(FormTableGroupRowViewModel row) {
        List<FormTableGroupRowViewModel> rows;
        // The list is created on first use.
        if(this.rows.getValue() == null) {
            rows = new ArrayList<>();
        } else {
            rows = this.rows.getValue();
        }

        rows.add(row);

        this.rows.setValue(rows);
    }

    public LongSparseArray<List<AnswerFragmentViewModel>> getAnswerViewModels() {
        return answerViewModelsByColumn;
    }
    public LiveData<List<FormTemplate>> getColumnHeaders() {return columnHeaders;}
    public LiveData<Form> getForm() {return form;}
    public LiveData<List<FormTableGroupRowViewModel>> getRows() {return rows;}
    public LiveData<Boolean> getRowsLoaded() {return rowsLoaded;}
}
