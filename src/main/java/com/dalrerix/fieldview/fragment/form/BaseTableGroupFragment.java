/*
 * Builds and runs the on-screen grid for a table-group form question. Column headers come from the
 * group's child templates, and each row holds embedded answer fragments plus an attachment-icon
 * cell. onAttach creates a TableGroupViewModel seeded with the template given to init. Its
 * observers load the headers through TableGroupHandler and, once the activity's Form arrives, load
 * the rows through the subclass's loadRows. onCreateView then observes those headers and rows and
 * turns them into TableRows, committing one child AnswerFragment per answer. The per-row cells map
 * records each answer cell, and the N/A toggling, reset and displayAnswer code later walks it.
 * Subclasses decide how rows are loaded, numbered, copied and counted.
 */
package com.dalrerix.fieldview.fragment.form;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TableLayout;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.database.FormHandler;
import com.dalrerix.fieldview.database.TableGroupHandler;
import com.dalrerix.fieldview.databinding.ViewAttachmentIconsBinding;
import com.dalrerix.fieldview.databinding.ViewFormTableGroupBinding;
import com.dalrerix.fieldview.fragment.attachments.form.FormAnswerAttachmentDialogFragment;
import com.dalrerix.fieldview.fragment.form.factory.AnswerFragmentFactory;
import com.dalrerix.fieldview.model.ActionIconHolder;
import com.dalrerix.fieldview.model.Form;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormTableGroupRowViewModel;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.FormTemplateNodeType;
import com.dalrerix.fieldview.model.FormTemplateWithAnswer;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.util.FragmentUtil;
import com.dalrerix.fieldview.util.HideKeyboardOnFocusGainedFocusChangeListener;
import com.dalrerix.fieldview.util.StringUtils;
import com.dalrerix.fieldview.util.ToastUtil;
import com.dalrerix.fieldview.util.ViewUtil;
import com.dalrerix.fieldview.view.BadgeView;
import com.dalrerix.fieldview.view.form.TableGroupHeaderView;
import com.dalrerix.fieldview.viewmodel.form.AnswerFragmentViewModel;
import com.dalrerix.fieldview.viewmodel.form.TableGroupViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Contains all table layout and table view functions for "TABLEGROUP" form questions.
 */
public abstract class BaseTableGroupFragment extends FormElementFragment {

    /**
     * Padding in dp for the padded cells (column headers, row titles and attachment cells).
     * onCreateView converts it to pixels once and stores it in cellPadding.
     */
    private static final int DEFAULT_CELL_PADDING_DP = 10;

    // Cells of each row, keyed by row id
    private LongSparseArray<List<Cell>> cells = new LongSparseArray<>();

    /**
     * State carried between successive addFormAnswerToRow calls for one column. previousTableCell
     * is the first answer's cell, and currentCell is the vertical container created when a second
     * answer for the same column arrives.
     */
    private LinearLayout currentCell = null;
    private View previousTableCell = null;

    /**
     * Created in onAttach from the attached context and used by the template observer to fetch
     * column headers. Nulled in onDestroyView.
     */
    TableGroupHandler tableGroupHandler;
    /**
     * The add-row view from the binding. This class only assigns and clears it.
     */
    View addRowButton;

    /**
     * Set by init and copied into the view model in onAttach. init must run before attach, or the
     * view model starts with no template, headers become an empty list and no rows load.
     */
    private FormTemplate initialFormTemplate;
    /**
     * Scoped to this fragment through ViewModelProvider in onAttach and released in onDestroyView.
     */
    private TableGroupViewModel viewModel;

    /**
     * Holds the non-static column header cells. Answer cells in column n are width-bound to child
     * n of this row.
     */
    private TableRow columnHeaderRow;
    private int cellPadding;
    /**
     * A separate table of row-title cells kept beside table. Each title row's height is bound both
     * ways to its answer row so the two tables line up.
     */
    TableLayout rowHeaders;
    protected TableLayout table;
    protected View layout;

    /**
     * Returns the layout inflated in onCreateView rather than the base fragment's view. It is null
     * before onCreateView and after onDestroyView.
     */
    @Override
    public View getView() {
        return layout;
    }

    /**
     * Declared for subclasses; this class never calls it.
     */
    public abstract int formDefaultAnswerType();

    /**
     *  Fragment Lifecycle
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The factory builds a TableGroupViewModel. With this fragment as owner, later lookups
        // during the fragment's life return the same instance.
        viewModel = new ViewModelProvider(this, getViewModelProviderFactory()).get(TableGroupViewModel.class);
        viewModel.setFormTemplate(initialFormTemplate);
        // LiveData delivers only once this fragment is at least started, so tableGroupHandler
        // (assigned below) already exists by the time this observer first runs.
        viewModel.getFormTemplate().observe(this, getColumnHeadersFromFormTemplateObserver(viewModel));
        // This observer nests a Form observer bound to getViewLifecycleOwner(). That works because
        // delivery happens after the fragment is started, which is after onCreateView.
        viewModel.getFormTemplate().observe(this, getRowsFromFormTemplateObserver(viewModel));
        // Forwards each Form from the activity's view model into this view model, where the row
        // observer waits for it before loading rows.
        if (getFormActivity() != null) {
            getFormActivity().getViewModel().getForm().observe(this, new Observer<Form>() {
                @Override
                public void onChanged(Form form) {
                    viewModel.setForm(form);
                }
            });
        }
        tableGroupHandler = new TableGroupHandler(context);
    }

    @Override
    public void onDetach() {
        // Tells the activity this fragment is leaving before the base class detaches it.
        getFormActivity().onFragmentDetached(this);
        super.onDetach();
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Only AnswerFragment children get view-model wiring. Other child fragments pass straight
        // through.
        if (!(childFragment instanceof AnswerFragment)) return;
        AnswerFragmentViewModel childViewModel = new ViewModelProvider(childFragment, getViewModelProviderFactory()).get(AnswerFragmentViewModel.class);
        // Registers the child's view model with the table's view model, which keeps track of every
        // embedded answer.
        viewModel.addAnswerFragmentViewModel(childViewModel);
        // Every change of the table's read-only flag adds a fresh one-shot observer on the child's
        // template flag. The child ends up read-only if either flag is set. Example: table false
        // and template TRUE gives true, while a null template flag counts as not read-only because
        // it is compared to Boolean.TRUE.
        viewModel.getIsReadOnly().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean isReadOnly) {
                childViewModel.getIsFormTemplateReadOnly().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean templateIsReadOnly) {
                        childViewModel.setIsReadOnly(isReadOnly || templateIsReadOnly == Boolean.TRUE);
                        childViewModel.getIsFormTemplateReadOnly().removeObserver(this);
                    }
                });
            }
        });
        // lastObserver holds the previous logic-disabled observer so each new secure value
        // replaces it instead of stacking observers. The child becomes secure-or-disabled when
        // either flag is true. A null in either flag is ignored.
        viewModel.getTemplateIsSecured().observe(this, new Observer<Boolean>() {
            private Observer<Boolean> lastObserver = null;
            @Override
            public void onChanged(final Boolean secure) {
                if (secure == null) return;
                if (lastObserver != null) viewModel.getIsLogicDisabled().removeObserver(lastObserver);
                Observer<Boolean> observer = new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean isLogicDisabled) {
                        if (isLogicDisabled == null) return;
                        childViewModel.setIsSecureOrDisabled(secure || isLogicDisabled);
                    }
                };
                viewModel.getIsLogicDisabled().observe(getViewLifecycleOwner(), observer);
                lastObserver = observer;
            }
        });
    }

    /**
     * Inflates the table and binds its components to the view model
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the caller adds the returned root.
        ViewFormTableGroupBinding binding = DataBindingUtil.inflate(inflater, R.layout.view_form_table_group, container, false);
        layout = binding.getRoot();

        // Focusing the container hides the soft keyboard, so tapping empty table space dismisses
        // it.
        binding.formTableGroupContainer.setOnFocusChangeListener(new HideKeyboardOnFocusGainedFocusChangeListener());
        table = binding.formTableGroupTable;
        // Converted once here; setTableCellAttributes reads it for padded cells.
        cellPadding = Dimension.convertDPtoPX(DEFAULT_CELL_PADDING_DP);
        rowHeaders = binding.formTableRowHeaders;
        columnHeaderRow = binding.formTableColumnHeadersRow;
        addRowButton = binding.formTableGroupAddRow;

        // Both observers use the view lifecycle, so they are dropped with this view. Rows that
        // arrive before headers still bind widths by column index to whatever header children
        // exist.
        viewModel.getColumnHeaders().observe(getViewLifecycleOwner(), getColumnHeadersObserver(binding));
        viewModel.getRows().observe(getViewLifecycleOwner(), getRowsObserver());
        // Uses getFormActivity(), so the host activity must be a FormActivity for the cast to
        // succeed.
        bindTableComponentDimensions(binding, getFormActivity(), layout);
        if (container != null) {
            // Takes the loading placeholder out of the container once the table view has been
            // built.
            View loading_view = container.findViewById(R.id.loading_placeholder);
            container.removeView(loading_view);
        }

        return layout;
    }

    @Override
    public void onDestroyView() {
        // Releases the views, the cell map and the view-model reference after the base class tears
        // down the view.
        super.onDestroyView();
        initialFormTemplate = null;
        tableGroupHandler = null;
        layout = null;
        table = null;
        addRowButton = null;
        rowHeaders = null;
        columnHeaderRow = null;
        if (cells != null) {
            cells.clear();
            cells = null;
        }
        viewModel = null;
    }

    /**
     * Subclass initialization method
     */
    protected void init(FormTemplate initialFormTemplate) {
        // Only stores the template. onAttach is what hands it to the view model, so this must be
        // called before the fragment is attached.
        this.initialFormTemplate = initialFormTemplate;
    }

    /**
     * Factory
     */

    private ViewModelProvider.Factory getViewModelProviderFactory() {
        // Ignores modelClass and always builds a TableGroupViewModel cast to the requested type.
        // Both this fragment and each child answer fragment use this factory.
        return new ViewModelProvider.Factory() {
            @NonNull
            @SuppressWarnings("unchecked")
            @Override
            public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
                return (T) new TableGroupViewModel();
            }
        };
    }

    /**
     * View Model Observers
     */

    private Observer<FormTemplate> getColumnHeadersFromFormTemplateObserver(final TableGroupViewModel viewModel) {
        return new Observer<FormTemplate>() {
            @Override
            public void onChanged(FormTemplate formTemplate) {
                // Only a positive template id queries the handler. A null template or an id of 0
                // or less publishes an empty header list, so the header observer still gets a
                // value.
                if (formTemplate != null && formTemplate.getFormTemplateId() > 0) {
                    viewModel.setColumnHeaders(tableGroupHandler.getColumnHeaders(formTemplate.getFormTemplateId()));
                } else {
                    viewModel.setColumnHeaders(new ArrayList<FormTemplate>());
                }
            }
        };
    }

    private Observer<FormTemplate> getRowsFromFormTemplateObserver(final TableGroupViewModel viewModel) {
        return new Observer<FormTemplate>() {
            @Override
            public void onChanged(FormTemplate formTemplate) {
                // A null template is ignored. Otherwise the inner observer waits for a usable Form
                // before loading rows.
                if (formTemplate != null) {
                    viewModel.getForm().observe(getViewLifecycleOwner(), getRowsGivenFormTemplateFromFormObserver(viewModel, formTemplate));
                }
            }
        };
    }

    private Observer<Form> getRowsGivenFormTemplateFromFormObserver(final TableGroupViewModel viewModel, final FormTemplate formTemplate) {
        return new Observer<Form>() {
            @Override
            public void onChanged(Form form) {
                // Rows load once. After a form with a positive template id, the observer removes
                // itself, so later form changes do not reload rows. A null form, or one whose
                // template id is 0 or less, publishes an empty list and keeps waiting. The load
                // uses the group template's id, not the form's.
                if (form != null && form.getFormTemplateId() > 0) {
                    List<FormTableGroupRowViewModel> rows = loadRows(form.getFormId(), formTemplate.getFormTemplateId());
                    viewModel.setRows(rows);
                    viewModel.getForm().removeObserver(this);
                } else {
                    viewModel.setRows(new ArrayList<FormTableGroupRowViewModel>());
                }
            }
        };
    }

    /**
     * Supplies the row models for the given form and group template; the order returned is the
     * display order.
     */
    public abstract List<FormTableGroupRowViewModel> loadRows(String formId, long formTemplateId);

    private Observer<List<FormTemplate>> getColumnHeadersObserver(final ViewFormTableGroupBinding binding) {
        return new Observer<List<FormTemplate>>() {
            @Override
            public void onChanged(List<FormTemplate> questions) {
                // Each header template adds one cell. Static-column templates go to the corner
                // table with blank text, and all others go to columnHeaderRow.
                for (FormTemplate question : questions) {
                    if (question.getFormTemplateNodeTypeId() == FormTemplateNodeType.STATIC_COLUMN) {
                        // AA - special case
                        TableRow cornerRow = (TableRow) binding.formTableCorner.getChildAt(0);
                        // When the corner table has no first row, the static column's header is
                        // not shown at all.
                        if (cornerRow != null) {
                            LinearLayout cornerCell = addColumnHeaderToRow(question, cornerRow);
                            ViewUtil.bindViewHeightToChangingViewHeight(cornerRow, columnHeaderRow);
                            ViewUtil.bindViewWidthToChangingViewWidth(cornerCell, binding.formTableCorner);
                            binding.formTableCorner.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // AA - regular column header
                        addColumnHeaderToRow(question, columnHeaderRow);
                    }
                }
            }
        };
    }

    private Observer<List<FormTableGroupRowViewModel>> getRowsObserver() {
        return new Observer<List<FormTableGroupRowViewModel>>() {
            // rowHashs remembers the hash codes of rows already drawn, so a re-emitted list only
            // adds unseen rows, each at its list index. Example: [A, B] adds both at 0 and 1.
            // After putRow appends C, [A, B, C] adds only C at 2. A row whose hash matches an
            // earlier one is not added.
            Set<Integer> rowHashs = new HashSet<>();

            @Override
            public void onChanged(List<FormTableGroupRowViewModel> formTableGroupRowViewModels) {
                if (formTableGroupRowViewModels != null) {
                    for (int i = 0; i < formTableGroupRowViewModels.size(); i++) {
                        if (rowHashs.add(formTableGroupRowViewModels.get(i).hashCode())) {
                            addRowToTable(returnRowSetWithIdForRowAndIndex(formTableGroupRowViewModels.get(i), i));
                        }
                    }
                }
            }
        };
    }

    /**
     * Subclass hook that gives a row its id for its position (count) and returns the row to draw.
     */
    protected abstract FormTableGroupRowViewModel returnRowSetWithIdForRowAndIndex(FormTableGroupRowViewModel rowModel, int count);

    public abstract boolean isDynamic();

    /**
     * Various view modifiers to adjust positioning and sizing of components
     * <p>
     * These are difficult to adjust since XML does unwanted resizing automatically
     * So all the adjustments are done programmatically.
     */
    private static void bindTableComponentDimensions(ViewFormTableGroupBinding binding, FormActivity formActivity, View layout) {
        // The body scroll view and the row headers get top padding equal to the header scroll
        // view's height, so content starts under the headers. The header margin keeps the headers
        // over the table while the activity's scroll view moves, and the activity keeps that
        // listener for page cleanup. Horizontal scrolling of body and headers is linked.
        ViewUtil.bindViewTopPaddingToChangingViewHeight(binding.formTableScrollView, binding.formTableColumnHeadersScrollView);
        ViewUtil.bindViewTopPaddingToChangingViewHeight(binding.formTableRowHeaders, binding.formTableColumnHeadersScrollView);
        formActivity.trackListenerForPageCleanup(ViewUtil.bindViewMarginToStayOverSiblingViewInScrollViewFromRelativeLayout(binding.formTableColumnHeadersScrollView, formActivity.getScrollView(), layout, binding.formTableGroupTable));
        ViewUtil.bindViewScrollingTogether(binding.formTableScrollView, binding.formTableColumnHeadersScrollView);
    }

    /**
     * Column Header Cell Initialization
     */

    /**
     * Initializes a table cell in specific row for question, sets the badge colors
     * TODO: this probably needs refactored, poorly named and bad....
     */
    private LinearLayout addColumnHeaderToRow(FormTemplate question, TableRow row) {
        // Header cells are title cells, so they are padded, use the title background and show a
        // read-only toast when tapped in read-only mode.
        TableGroupHeaderView tableGroupHeaderView = new TableGroupHeaderView(getContext(), getColumnHeaderText(question));
        LinearLayout cell = initTableCell(true);
        View headerView = tableGroupHeaderView.getView();
        cell.addView(headerView);
        row.addView(cell);

        // Only an answerRequired value of exactly 1 gets the "!" badge.
        if (question.getAnswerRequired() == 1) {
            showAnswerRequiredBadge(headerView);
        }

        return cell;
    }

    private String getColumnHeaderText(FormTemplate question) {
        // A static column's header lives in the corner cell, so its text is blank there.
        if (question.getFormTemplateNodeTypeId() != FormTemplateNodeType.STATIC_COLUMN) {
            // AA - the header of this column is not for the special corner cell
            return question.getShortQuestion();
        } else {
            // AA - set header for special corner cell to blank
            return "";
        }
    }

    private void showAnswerRequiredBadge(View view) {
        // Attaches a small "!" badge to the header view: 10dip text with 5dp rounded corners.
        BadgeView bv = new BadgeView(getContext(), view, false);
        bv.setText("!");

        // TODO: Maybe need to make it scale better?
        bv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        bv.setBadgeCornerRadius(Dimension.convertDPtoPX(5));
        bv.show();
    }

    private void addRowToTable(final FormTableGroupRowViewModel row) {
        // The row is added to the table right away. Its answer cells are appended later, when its
        // answer list first emits.
        TableRow tableRow = initTableRow();

        if (row.hasRowTitle()) {
            addRowTitleToRow(tableRow, row.getRowTitle());
        }

        // The first emission decides, and the observer then removes itself because observeForever
        // is not bound to any lifecycle. If the first list is empty, the row keeps only its title,
        // with no answer or attachment cells.
        row.getRowAnswers().observeForever(new Observer<List<FormTemplateWithAnswer>>() {
            @Override
            public void onChanged(List<FormTemplateWithAnswer> templates) {
                if (templates.size() > 0) {
                    addRowAnswersToRow(tableRow, row);
                }
                row.getRowAnswers().removeObserver(this);
            }
        });

        table.addView(tableRow);
    }

    /**
     * The title goes into the separate rowHeaders table. Binding the heights both ways lets
     * whichever row is taller set the height of the other.
     */
    private void addRowTitleToRow(TableRow tableRow, FormTemplate templateWithAnswer) {
        String formTemplateText = templateWithAnswer.getShortQuestion();
        String longQuestionText = templateWithAnswer.getLongQuestion();

        TableGroupHeaderView tableGroupHeaderView = new TableGroupHeaderView(getContext(), formTemplateText, longQuestionText);

        TableRow rowHeader = new TableRow(getContext());
        LinearLayout cell = initTableCell(false);
        cell.addView(tableGroupHeaderView.getView());
        rowHeader.addView(cell);

        ViewUtil.bindViewHeightToChangingViewHeight(rowHeader, tableRow);
        ViewUtil.bindViewHeightToChangingViewHeight(tableRow, rowHeader);
        rowHeaders.addView(rowHeader);
    }

    private void addRowAnswersToRow(final TableRow tableRow, final FormTableGroupRowViewModel row) {
        // Returns with no cells when the view model has already been released.
        final TableGroupViewModel viewModel = getViewModel();
        if (viewModel == null) return;

        // The group template is read once here and captured for each answer's saved listener.
        final FormTemplate tableGroupFormTemplate = viewModel.getFormTemplate().getValue();

        // Called from inside the first answer observer. observeForever on a LiveData that already
        // holds a value delivers it right away, so cells are built at once, and this observer also
        // removes itself after one pass.
        row.getRowAnswers().observeForever(new Observer<List<FormTemplateWithAnswer>>() {
            @Override
            public void onChanged(List<FormTemplateWithAnswer> formTemplatesWithAnswers) {
                // A new factory is built per pass with the form that is current now.
                Form form = viewModel.getForm().getValue();
                AnswerFragmentFactory fragmentFactory = new AnswerFragmentFactory(getFormActivity(), form);
                FormTemplate currentAnswerFormTemplate = null;
                int answerIndex = -1;
                int columnIndex = -1;
                long currentFormTemplateId = -1;
                FormAnswer currentFormAnswer;
                // Answers are grouped by runs of equal template id, so the list must keep each
                // template's entries adjacent. A run's first entry uses the template's first
                // stored answer rather than the entry's own, and later entries' answers are
                // appended to the template's answer list. Example: ids [5, 5, 7] give column 0
                // index 0, column 0 index 1, then column 1 index 0.
                for (int i = 0; i < formTemplatesWithAnswers.size(); i++) {
                    FormTemplateWithAnswer formTemplateWithAnswer = formTemplatesWithAnswers.get(i);
                    if (formTemplateWithAnswer.getFormTemplateId() != currentFormTemplateId) {
                        columnIndex++;
                        currentAnswerFormTemplate = formTemplateWithAnswer.getFormTemplate();
                        currentFormAnswer = currentAnswerFormTemplate.getFormAnswers().get(0);
                        currentFormTemplateId = formTemplateWithAnswer.getFormTemplateId();
                        answerIndex = 0;
                    } else {
                        answerIndex++;
                        currentFormAnswer = formTemplateWithAnswer.getAnswer();
                        currentAnswerFormTemplate.getFormAnswers().add(currentFormAnswer);
                    }

                    // Each answer is tied to this row, flagged for table-row handling and given
                    // the row's saved listener. Required-question record updates are switched off
                    // for it.
                    currentFormAnswer.setRow(row);
                    currentFormAnswer.setShouldHandleTableRow(true);
                    currentFormAnswer.setOnFormAnswerSavedListener(getOnFormAnswerSavedListenerForRow(row, form, tableGroupFormTemplate));
                    currentFormAnswer.setShouldUpdateRequiredQuestionRecord(false);
                    AnswerFragment answerFragment = fragmentFactory.getAnswerViewFromFormTemplate(currentAnswerFormTemplate, currentFormAnswer);
                    // When the factory has no fragment for a template, a static text fragment with
                    // empty text fills the cell. That fallback is not registered with the
                    // activity.
                    if (answerFragment != null) {
                        answerFragment.setShouldFillContainer(false);
                        addFormAnswerToRow(row, currentFormAnswer, answerFragment, tableRow, answerIndex,
                                columnHeaderRow.getChildAt(columnIndex), tagForFormAnswer(currentFormAnswer, i));
                        // Photo and barcode fragments also need the row id and their index within
                        // the column.
                        if (answerFragment instanceof PhotoAnswerFragment) {
                            PhotoAnswerFragment photoAnswerFragment = (PhotoAnswerFragment) answerFragment;
                            photoAnswerFragment.setRowId(row.getRowId());
                            photoAnswerFragment.setRowIndex(answerIndex);
                        }
                        if (answerFragment instanceof BarcodeAnswerFragment) {
                            BarcodeAnswerFragment barcodeAnswerFragment = (BarcodeAnswerFragment) answerFragment;
                            barcodeAnswerFragment.setRowId(row.getRowId());
                            barcodeAnswerFragment.setRowIndex(answerIndex);
                        }
                        // The activity indexes the fragment by template id, row id and index
                        // within the column.
                        getFormActivity().putTableGroupAnswer(currentAnswerFormTemplate.getFormTemplateId(), row.getRowId(), answerIndex, answerFragment);
                    } else {
                        StaticTextAnswerFragment staticTextAnswerFragment = StaticTextAnswerFragment.newInstance(currentAnswerFormTemplate, currentFormAnswer, "");
                        addFormAnswerToRow(row, currentFormAnswer, staticTextAnswerFragment, tableRow, answerIndex,
                                columnHeaderRow.getChildAt(columnIndex), tagForFormAnswer(currentFormAnswer, i));
                    }
                }

                // The attachment-icon cell is appended after all answers, so it is always the
                // row's last cell.
                addRowAttachmentsToRow(tableRow, row);

                // AA - after the answers are all added to the row, bind the overall width of the row to the column header row
                ViewUtil.bindViewWidthToChangingViewWidth(columnHeaderRow, tableRow);

                row.setRowLoaded(true);

                row.getRowAnswers().removeObserver(this);
            }
        });
    }

    /**
     * Overridable so subclasses can return their own listener subclass for answers saved in a row.
     */
    protected OnFormAnswerSavedListener getOnFormAnswerSavedListenerForRow(FormTableGroupRowViewModel row, Form form, FormTemplate tableGroupFormTemplate) {
        return new OnFormAnswerSavedListener(row, form, tableGroupFormTemplate);
    }

    /**
     * Builds the fragment tag as "<group template id>:<answer id>", or "<group template
     * id>:new-<i>" when the answer has no id. The prefix is blank when no template is set.
     * Example: group 42 with an unsaved answer at list position 3 gives "42:new-3".
     */
    private String tagForFormAnswer(FormAnswer formAnswer, int i) {
        String tag = "";
        if (getViewModel() != null && getViewModel().getFormTemplate().getValue() != null) {
            tag += getViewModel().getFormTemplate().getValue().getFormTemplateId();
        }

        tag += ":";

        if (formAnswer == null || formAnswer.getFormAnswerID() == null || formAnswer.getFormAnswerID().isEmpty()) {
            tag += "new-" + i;
        } else {
            tag += formAnswer.getFormAnswerID();
        }
        return tag;
    }

    /**
     * The attachment cell is an ordinary padded, non-title cell holding the icon bar.
     */
    private void addRowAttachmentsToRow(TableRow tableRow, FormTableGroupRowViewModel row) {
        View attachmentsView = makeAttachmentsView(row);
        LinearLayout attachmentsCell = initTableCell(false);
        attachmentsCell.addView(attachmentsView);
        tableRow.addView(attachmentsCell);
    }

    private View makeAttachmentsView(FormTableGroupRowViewModel row) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The binding uses the row as its view model and the view lifecycle as owner, so the icons
        // update from the row's own observable state.
        ViewAttachmentIconsBinding binding = DataBindingUtil.inflate(inflater, R.layout.view_attachment_icons, null, false);
        binding.setViewModel(row);
        binding.setLifecycleOwner(getViewLifecycleOwner());
        View retView = binding.getRoot();
        initActionIcons(row, binding);
        return retView;
    }

    private TableRow initTableRow() {
        TableRow row = new TableRow(getContext());
        // The row wraps its content, and each cell then fills its slot through MATCH_PARENT
        // params.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(layoutParams);
        return row;
    }

    private void addFormAnswerToRow(FormTableGroupRowViewModel row, FormAnswer formAnswer, AnswerFragment answerFragment,
                                    TableRow tableRow, int answerIndex, View columnHeader, String tag) {
        // On the second answer of a column, the first cell is moved into a new vertical container
        // placed at the row's end. This keeps the column position only because that first cell was
        // the last view added. Calls for one column must come in index order 0, 1, 2 with no other
        // column in between.
        if (answerIndex == 1) {
            // A second answer in the same column: move the first answer's cell into a vertical container
            currentCell = initMultiAnswerTableCell();
            tableRow.addView(currentCell);
            tableRow.removeView(previousTableCell);
            currentCell.addView(previousTableCell);
        }
        LinearLayout tableCell = initAnswerTableCell();
        // Binding the widths both ways makes the header and every cell in its column grow to the
        // widest of them.
        ViewUtil.bindViewWidthToChangingViewWidth(tableCell, columnHeader);
        ViewUtil.bindViewWidthToChangingViewWidth(columnHeader, tableCell);
        // N/A state comes from the saved answer; for a marked answer the cell opens with the N/A
        // view and a checked box.
        boolean markedAsNa = isMarkedAsNa(formAnswer);
        initAnswerView(tableCell, answerFragment, markedAsNa, tag);
        View naControl = initMarkAsNa(tableCell, answerFragment, markedAsNa);
        if (answerIndex == 0) {
            previousTableCell = tableCell;
            tableRow.addView(tableCell);
        } else {
            currentCell.addView(tableCell);
        }
        // Recorded under the row id so N/A toggling, reset and displayAnswer can find the cell
        // later.
        putCell(row.getRowId(), new Cell(tableCell, answerFragment, naControl, row.getRowId()));
    }

    private void putCell(long rowId, Cell cell) {
        // The list for a row is created on first use, and cells keep the order in which they were
        // added.
        if (cells.indexOfKey(rowId) < 0) {
            cells.put(rowId, new LinkedList<>());
        }
        cells.get(rowId).add(cell);
    }

    private View.OnClickListener getMarkAsNaClickListener(final CheckBox checkbox, final LinearLayout tableCell, final AnswerFragment formAnswer) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Required questions are refused with a toast, and the checkbox click is reverted.
                if (!isRequired(formAnswer)) {
                    View answerContainer = tableCell.findViewById(R.id.table_group_cell_answer_container);

                    // Pins the current width as the minimum so the cell does not shrink when its
                    // answer view is hidden.
                    int cellCurrentWidth = tableCell.getWidth();
                    tableCell.setMinimumWidth(cellCurrentWidth);

                    // The choice follows the answer container's visibility rather than the
                    // checkbox: visible means mark as N/A, hidden means unmark.
                    if (answerContainer.getVisibility() == View.VISIBLE) {
                        markAnswerAsNa(formAnswer, tableCell);
                    } else {
                        unmarkAnswerAsNa(formAnswer, tableCell);
                    }

                } else {
                    ToastUtil.show(getContext(), "Required questions can not be marked N/A");
                    checkbox.setChecked(false);
                }
            }
        };
    }

    private boolean isRequired(AnswerFragment formAnswer) {
        return formAnswer.getFormTemplate().getAnswerRequired() == 1;
    }

    private void markAnswerAsNa(AnswerFragment formAnswer, LinearLayout tableCell) {
        // An answer that already has an id is edited to N/A; otherwise a new N/A answer is
        // created. The result's text, value and id are copied into the fragment's answer so later
        // saves update that record.
        FormAnswer answer = isAnswered(formAnswer) ?
                getFormActivity().editNotApplicableAnswer(formAnswer.getFormTemplate(), formAnswer.getFormAnswer(), true) :
                getFormActivity().createNotApplicableAnswer(formAnswer.getFormTemplate(), formAnswer.getFormAnswer());
        updateFormAnswer(formAnswer, answer);
        toggleNaAnswerVisibility(tableCell, true);
    }

    private void unmarkAnswerAsNa(AnswerFragment formAnswer, LinearLayout tableCell) {
        // The stored answer is edited back to not-N/A. Its text and value are then cleared locally
        // while the id is kept, and the fragment clears its view.
        getFormActivity().editNotApplicableAnswer(formAnswer.getFormTemplate(), formAnswer.getFormAnswer(), false);
        clearFormAnswer(formAnswer);
        toggleNaAnswerVisibility(tableCell, false);
    }

    /**
     * The N/A marker and the answer container are never shown together. GONE frees the hidden
     * one's space.
     */
    private void toggleNaAnswerVisibility(LinearLayout tableCell, boolean showNa) {
        View answerContainer = tableCell.findViewById(R.id.table_group_cell_answer_container);
        View naCell = tableCell.findViewById(R.id.table_group_cell_answer_na);

        if (showNa) {
            naCell.setVisibility(View.VISIBLE);
            answerContainer.setVisibility(View.GONE);

        } else {
            naCell.setVisibility(View.GONE);
            answerContainer.setVisibility(View.VISIBLE);
        }
    }

    private boolean isAnswered(AnswerFragment formAnswer) {
        // An answer counts as saved once it has a non-empty id.
        return !TextUtils.isEmpty(formAnswer.getFormAnswer().getFormAnswerID());
    }

    private void updateFormAnswer(AnswerFragment formAnswerFragment, FormAnswer formAnswer) {
        formAnswerFragment.getFormAnswer().setAnswerText(formAnswer.getAnswerText());
        formAnswerFragment.getFormAnswer().setAnswerValue(formAnswer.getAnswerValue());
        formAnswerFragment.getFormAnswer().setFormAnswerID(formAnswer.getFormAnswerID());
    }

    private void clearFormAnswer(AnswerFragment formAnswer) {
        formAnswer.getFormAnswer().setAnswerText("");
        formAnswer.getFormAnswer().setAnswerValue("");
        formAnswer.clearView();
    }

    /**
     * Initializes a new cell
     * <p>
     * Bad implementation right now.
     *
     * @param isTitle whether the cell is a title cell.
     */
    private LinearLayout initTableCell(boolean isTitle) {
        // Used for header, title and attachment cells, which are always padded.
        LinearLayout tableCell = new LinearLayout(getContext());
        setTableCellAttributes(tableCell, isTitle, true);

        return tableCell;
    }

    private LinearLayout initMultiAnswerTableCell() {
        // A bare vertical container with no background, padding or layout params of its own; the
        // stacked answer cells inside carry the styling.
        LinearLayout tableCell = new LinearLayout(getContext());
        tableCell.setOrientation(LinearLayout.VERTICAL);

        // AA - the TableGroupCell will be made up of 2 LinearLayouts
        // so there is no need to bind the width to the row's width, except for the case where the height is reset
        return tableCell;
    }

    /**
     * Initialize a new cell in a row
     */
    private LinearLayout initAnswerTableCell() {
        // AA - style set in 'setTableCellAttributes'
        LinearLayout tableCell = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_table_group_cell, null);
        setTableCellAttributes(tableCell, false, false);

        return tableCell;
    }

    private void initAnswerView(LinearLayout tableCell, AnswerFragment formAnswer, boolean markedAsNa, String tag) {
        LinearLayout answerContainer = tableCell.findViewById(R.id.table_group_cell_answer_container);
        // Focusing the container hides the keyboard when the tap lands outside the answer's own
        // input.
        answerContainer.setOnFocusChangeListener(new HideKeyboardOnFocusGainedFocusChangeListener());

        // AA - add initial a/b fragment and transactionhandler
        displayAnswerInContainer(formAnswer, answerContainer, tag);

        if (markedAsNa) {
            toggleNaAnswerVisibility(tableCell, true);
        }
    }

    private void displayAnswerInContainer(AnswerFragment formAnswer, LinearLayout parent, String tag) {
        // Each answer gets its own inner container whose id is its hash code, giving the
        // transaction a target. commit runs later, so the fragment's view appears after the
        // manager executes it.
        LinearLayout container = new LinearLayout(getContext());
        container.setId(container.hashCode());
        parent.addView(container);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(container.getId(), formAnswer, tag);
        transaction.commit();
    }


    private View initMarkAsNa(LinearLayout tableCell, AnswerFragment formAnswer, boolean markedAsNa) {
        // Returns the checkbox's container rather than the checkbox, because
        // toggleNaControlsVisibility shows and hides the whole container.
        View naControlContainer = tableCell.findViewById(R.id.table_group_cell_na_control_container);
        CheckBox naControl = tableCell.findViewById(R.id.table_group_cell_na_control);
        naControl.setOnClickListener(getMarkAsNaClickListener(naControl, tableCell, formAnswer));

        if (markedAsNa) {
            naControl.setChecked(true);
        }

        return naControlContainer;
    }

    private boolean isMarkedAsNa(FormAnswer formAnswer) {
        // N/A requires a saved answer id and a value that StringUtils.isStringNotApplicable
        // accepts.
        return hasAnswer(formAnswer) && StringUtils.isStringNotApplicable(formAnswer.getAnswerValue());
    }

    private boolean isMarkedAsNa(AnswerFragment formAnswer) {
        return isMarkedAsNa(formAnswer.getFormAnswer());
    }

    private boolean hasAnswer(FormAnswer formAnswer) {
        return !TextUtils.isEmpty(formAnswer.getFormAnswerID());
    }

    private void setTableCellAttributes(final LinearLayout tableCell, boolean isTitle, boolean padded) {
        // Title cells keep one title background and only gain a read-only toast on click. Other
        // cells switch between the read-only and normal backgrounds. Each observer is owned by
        // this fragment and follows every later read-only change.
        if (isTitle) {
            tableCell.setBackground(getResources().getDrawable(R.drawable.form_table_group_cell_title));
            viewModel.getIsReadOnly().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isReadOnly) {
                    if (isReadOnly) {
                        tableCell.setOnClickListener(ToastUtil.onClickShow(viewModel.getReadOnlyMessage().getValue()));
                    } else {
                        tableCell.setOnClickListener(null);
                    }
                }
            });
        } else {
            viewModel.getIsReadOnly().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean isReadOnly) {
                    if (isReadOnly) {
                        tableCell.setBackground(getResources().getDrawable(R.drawable.form_table_group_cell_read_only));
                        tableCell.setOnClickListener(ToastUtil.onClickShow(viewModel.getReadOnlyMessage().getValue()));
                    } else {
                        tableCell.setBackground(getResources().getDrawable(R.drawable.form_table_group_cell));
                        tableCell.setOnClickListener(null);
                    }
                }
            });
        }
        // MATCH_PARENT inside a TableRow lets each cell fill its column slot and the row height.
        tableCell.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Making the cell clickable and focusable lets a tap take focus there, which hides the
        // keyboard through the focus listener.
        tableCell.setClickable(true);
        tableCell.setFocusable(true);
        tableCell.setFocusableInTouchMode(true);
        tableCell.setOnFocusChangeListener(new HideKeyboardOnFocusGainedFocusChangeListener());

        if (padded) {
            tableCell.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
        }
    }

    void addNewRowToTable(FormTableGroupRowViewModel row) {
        // The new row is numbered with the current row count (0 when no list exists yet). putRow
        // then publishes the list, and the rows observer draws the row because its hash is new.
        returnRowSetWithIdForRowAndIndex(row, viewModel.getRows().getValue() != null ? viewModel.getRows().getValue().size() : 0);
        viewModel.putRow(row);
    }

    /**
     * Builds a copy of the given row for the group template; copyRow adds it as a new row.
     */
    public abstract FormTableGroupRowViewModel loadCopiedRow(FormTableGroupRowViewModel row, long tableGroupFormTemplateId);

    private void initActionIcons(FormTableGroupRowViewModel row, ViewAttachmentIconsBinding binding) {
        initActionIconClickListeners(binding, row);
    }

    private void initActionIconClickListeners(ViewAttachmentIconsBinding binding, FormTableGroupRowViewModel row) {
        binding.iconComment.setOnClickListener(getCommentIconClickListener(row, null));
        binding.iconPhoto.setOnClickListener(getPhotoIconClickListener(row, null));
        binding.iconAction.setOnClickListener(getActionIconClickListener(row, null));
        binding.iconDocument.setOnClickListener(getDocumentIconClickListener(row, null));
        // Only the overflow icon needs the group template id, which it reads now. The other icons
        // get no icon holder.
        binding.iconOverflow.setOnClickListener(getOverflowIconClickListener(row, getViewModel().getFormTemplate().getValue().getFormTemplateId()));
    }

    private boolean rowHasAnswer(FormTableGroupRowViewModel row) {
        // A row has a link id only after one of its answers has been saved through
        // OnFormAnswerSavedListener.setRowLink.
        return !TextUtils.isEmpty(row.getFormAnswerLinkId());
    }

    private View.OnClickListener getCommentIconClickListener(final FormTableGroupRowViewModel row, final ActionIconHolder iconHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each icon passes an attachment type for the dialog and a word used in the "enter
                // an answer first" toast.
                handleIconClick(row, "comments", "comments", iconHolder);
            }
        };
    }

    protected abstract int getCommentCount(FormTableGroupRowViewModel row);

    private View.OnClickListener getPhotoIconClickListener(final FormTableGroupRowViewModel row, final ActionIconHolder iconHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleIconClick(row, "photos", "photos", iconHolder);
            }
        };
    }

    protected abstract int getPhotoCount(FormTableGroupRowViewModel row);

    private View.OnClickListener getActionIconClickListener(final FormTableGroupRowViewModel row, final ActionIconHolder iconHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleIconClick(row, "actions", "task actions", iconHolder);
            }
        };
    }

    private View.OnClickListener getDocumentIconClickListener(final FormTableGroupRowViewModel row, final ActionIconHolder iconHolder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleIconClick(row, "documents", "documents", iconHolder);
            }
        };
    }

    private void handleIconClick(FormTableGroupRowViewModel row, String attachmentType, String type, ActionIconHolder iconHolder) {
        // Attachments need the row's link id, so they are refused until an answer in the row has
        // been saved.
        if (rowHasAnswer(row)) {
            showActionDialog(row, attachmentType, iconHolder);
        } else {
            ToastUtil.show(getContext(), "You must enter an answer into the row before adding " + type);
        }
    }

    private void showActionDialog(FormTableGroupRowViewModel row, String type, ActionIconHolder iconHolder) {
        // The dialog gets the row's answer template id, the group template id, the form id, the
        // row link id and the group's short question. It is shown through the activity's fragment
        // manager under a fixed tag.
        Form form = getViewModel().getForm().getValue();
        FormTemplate tableGroupFormTemplate = getViewModel().getFormTemplate().getValue();
        long formAnswerTemplateId = row.getFormAnswerTemplateId();
        long tableGroupFormTemplateId = tableGroupFormTemplate.getFormTemplateId();
        String formAnswerLinkId = row.getFormAnswerLinkId();
        String formAnswerText = tableGroupFormTemplate.getShortQuestion();
        FormAnswerAttachmentDialogFragment dialog = FormAnswerAttachmentDialogFragment.getInstance(getContext(), formAnswerTemplateId, tableGroupFormTemplateId,
                form.getFormId(), formAnswerLinkId, formAnswerText, row, iconHolder, type, true);
        FragmentUtil.showDialog(getFormActivity().getSupportFragmentManager(), dialog, "attachment_dialog_fragment");
    }

    @Override
    protected FormActivity getFormActivity() {
        // Casts the host activity; non-FormActivity hosts would fail here.
        return (FormActivity) getActivity();
    }

    protected void initPopupMenu(PopupMenu popupMenu, final FormTableGroupRowViewModel row, long tableGroupFormTemplateId) {
        // In read-only mode the N/A item stays visible but is disabled.
        if (getViewModel().getIsReadOnly().getValue()) popupMenu.getMenu().findItem(R.id.form_question_mark_na).setEnabled(false);

        // The item's title reflects the row's current N/A-control visibility, so the same item
        // shows or hides them.
        if (row.getNaControlsVisible()) {
            popupMenu.getMenu().findItem(R.id.form_question_mark_na).setTitle(R.string.hide_na_options);
        } else {
            popupMenu.getMenu().findItem(R.id.form_question_mark_na).setTitle(R.string.show_na_options);
        }

        popupMenu.setOnMenuItemClickListener(new OnMenuItemClickListener(row, tableGroupFormTemplateId));
    }

    /**
     * Holds the row and the group template id for the row's overflow menu. Every click is reported
     * as handled.
     */
    private class OnMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private final long tableGroupFormTemplateId;
        private FormTableGroupRowViewModel row;

        OnMenuItemClickListener(FormTableGroupRowViewModel row, long tableGroupFormTemplateId) {
            this.row = row;
            this.tableGroupFormTemplateId = tableGroupFormTemplateId;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.form_row_copy) {
                // Copying needs a saved row (a link id); otherwise the user is told to add an
                // answer first.
                if (!TextUtils.isEmpty(row.getFormAnswerLinkId()))
                    copyRow(row, tableGroupFormTemplateId);
                else
                    ToastUtil.show(getFormActivity(), R.string.form_add_answer_notice);
            } else if (itemId == R.id.form_question_mark_na) {
                toggleNaControlsVisibility(row);
            }
            return true;
        }
    }

    private View.OnClickListener getOverflowIconClickListener(final FormTableGroupRowViewModel row, final long tableGroupFormTemplateId) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchored to the tapped icon and aligned right. The menu comes from the row
                // overflow resource and is set up by initPopupMenu.
                final PopupMenu popupMenu = new PopupMenu(getContext().getApplicationContext(), view, Gravity.RIGHT);
                popupMenu.getMenuInflater().inflate(R.menu.form_table_group_row_overflow, popupMenu.getMenu());
                initPopupMenu(popupMenu, row, tableGroupFormTemplateId);
                popupMenu.show();
            }
        };
    }

    private void copyRow(FormTableGroupRowViewModel row, long tableGroupFormTemplateId) {
        FormTableGroupRowViewModel copiedRow = loadCopiedRow(row, tableGroupFormTemplateId);
        addNewRowToTable(copiedRow);
    }

    private void toggleNaControlsVisibility(FormTableGroupRowViewModel row) {
        // If the controls are visible now, all are hidden. Otherwise each cell's control is shown,
        // or made INVISIBLE for read-only templates so it still takes space. Cells whose fragment
        // has been collected are left as they are. The flag flips afterwards, and the toast
        // appears only when showing.
        for (Cell cell : cells.get(row.getRowId())) {
            View naControl = cell.naControl;

            if (row.getNaControlsVisible()) {
                naControl.setVisibility(View.GONE);
            } else {
                AnswerFragment answerView = cell.getAnswerView();
                if (answerView != null) {
                    if (answerView.getFormTemplate().answerReadOnly == 1) {
                        naControl.setVisibility(View.INVISIBLE);
                    } else {
                        naControl.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        row.setNaControlsVisible(!row.getNaControlsVisible());

        if (row.getNaControlsVisible()) {
            ToastUtil.show(getContext(), "Select which answer you would like to mark/unmark as N/A");
        }
    }

    /**
     * Reads the first column of the first result row as the count. Returns 0 for a null cursor or
     * an empty result, and closes the cursor once it has been read.
     */
    protected int getCount(Uri baseUri) {
        int count = 0;
        ContentResolver cr = getContext().getContentResolver();
        Cursor cursor = cr.query(baseUri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }
        return count;
    }

    private boolean canRefreshCounts(String formId) {
        // Counts can refresh only with a non-empty form id and a loaded row list.
        return !TextUtils.isEmpty(formId) && viewModel.getRows().getValue() != null;
    }

    public abstract void setEnabled(boolean enabled);

    public void reset() {
        // Does nothing until rows have been loaded; null entries in the list are skipped.
        if (viewModel.getRows().getValue() != null) {
            for (FormTableGroupRowViewModel row : viewModel.getRows().getValue()) {
                if (row != null) {
                    resetRow(row);
                }
            }
        }
    }

    private void resetRow(FormTableGroupRowViewModel row) {
        boolean editedAnswer = false;
        for (Cell cell : cells.get(row.getRowId())) {
            // The non-short-circuit |= makes every cell reset even after one has returned true.
            editedAnswer |= resetCellIfHasAnswers(cell); // True if answers were reset; otherwise false.
        }
        // The row's answer is cleared only when at least one cell had a saved answer.
        if (editedAnswer) row.clearAnswer();
    }

    /**
     * @param cell The Cell containing the layout to reset.
     * @return True if anything was reset; otherwise false.
     */
    protected boolean resetCellIfHasAnswers(Cell cell) {
        // Only cells whose fragment still exists, has a template and holds a saved answer id are
        // reset. An N/A cell gets its answer view back before the fragment resets.
        AnswerFragment answerFragment = cell.getAnswerView();
        if (answerFragment != null) {
            FormTemplate formTemplate = answerFragment.getFormTemplate();
            FormAnswer formAnswer = answerFragment.getFormAnswer();
            if (formTemplate != null && !TextUtils.isEmpty(formAnswer.getFormAnswerID())) {
                if (isMarkedAsNa(answerFragment)) {
                    toggleNaAnswerVisibility(cell.cellLayout, false);
                }

                answerFragment.reset();
                return true;
            }
        }
        return false;
    }

    public void displayAnswer(FormAnswer answer, long rowId) {
        // The row is found by id, and the answer goes to the first cell of that row whose template
        // matches. Later cells for the same template are skipped. If no cell matches, nothing
        // changes.
        if (viewModel.getRows().getValue() == null) return;
        for (FormTableGroupRowViewModel row : viewModel.getRows().getValue()) {
            if (row.getRowId() == rowId) {
                for (Cell c : cells.get(rowId)) {
                    AnswerFragment answerView = c.getAnswerView();
                    if (answerView != null) {
                        if (answerView.getFormTemplate().getFormTemplateId() == answer.getFormTemplateID()) {
                            c.getAnswerView().setAnswer(answer);
                            row.setAnswer(answer);
                            return;
                        }
                    }
                }
                return;
            }
        }
    }

    public TableGroupViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Tracks one answer cell of a row: its layout, its N/A control container and a weak link to
     * its fragment. The weak link lets the fragment be collected, so getAnswerView may return null
     * and callers check for that.
     */
    static class Cell {
        LinearLayout cellLayout;
        private WeakReference<AnswerFragment> answerView;
        View naControl;
        long rowId;

        Cell(LinearLayout cellLayout, AnswerFragment formAnswer, View naControl, long rowId) {
            this.cellLayout = cellLayout;
            this.answerView = new WeakReference<>(formAnswer);
            this.naControl = naControl;
            this.rowId = rowId;
        }

        public AnswerFragment getAnswerView() {
            return answerView.get();
        }
    }

    /**
     * Attached to every answer in a row. When an answer is saved, setRowLink records the link id,
     * link date and group template id on the row, which enables the attachment icons and row
     * copying.
     */
    protected static class OnFormAnswerSavedListener implements com.dalrerix.fieldview.interfaces.form.OnFormAnswerSavedListener {

        private final FormTableGroupRowViewModel row;
        private final Form form;
        private final FormTemplate tableGroupFormTemplate;

        OnFormAnswerSavedListener(FormTableGroupRowViewModel row, Form form, FormTemplate tableGroupFormTemplate) {
            this.row = row;
            this.form = form;
            this.tableGroupFormTemplate = tableGroupFormTemplate;
        }

        @Override
        public void setRowLink(FormHandler formHandler, String linkId, String linkDate) {
            getRow().setFormAnswerLinkId(linkId);
            getRow().setFormAnswerLinkDate(linkDate);
            getRow().setFormAnswerTemplateId(getTableGroupFormTemplate().getFormTemplateId());
        }

        public Form getForm() {
            return form;
        }

        public FormTableGroupRowViewModel getRow() {
            return row;
        }

        FormTemplate getTableGroupFormTemplate() {
            return this.tableGroupFormTemplate;
        }
    }
}
