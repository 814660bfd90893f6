/*
 * Shows a list dialog for one form question, letting the user pick one or several answers from a
 * predefined answer group or from a content-provider answer list, with an optional free-text other
 * answer. newInstance puts the enabled flag in the arguments and sets the template, current answer
 * and callback directly on the instance. onCreateDialog loads the items, marks the defaults from
 * the comma-separated ids in the answer value and picks the list mode; onActivityCreated and
 * onStart then configure the dialog's ListView once it exists. A single tap reports one answer at
 * once, while OK reports the checked items and other text only when they differ from the stored
 * answer.
 */
package com.dalrerix.fieldview.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.adapter.PredefinedAnswerAdapter;
import com.dalrerix.fieldview.database.PredefinedAnswerHandler;
import com.dalrerix.fieldview.database.UserHandler;
import com.dalrerix.fieldview.interfaces.form.OnPredefinedAnswersSetListener;
import com.dalrerix.fieldview.model.FormAnswer;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.model.FormTemplate;
import com.dalrerix.fieldview.model.PredefinedAnswer;
import com.dalrerix.fieldview.model.SimplePredefinedAnswer;
import com.dalrerix.fieldview.model.User;
import com.dalrerix.fieldview.util.ListUtils;
import com.dalrerix.fieldview.util.typewriter.content.TypedResolver;
import com.dalrerix.fieldview.util.typewriter.util.ClassUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Represents a dialog fragment that can allow multi selection and/or the
 * option to enter an other answer.
 * <p>
 * It can be called to select a single answer, or multiple answers for
 * questions configured to allow multiple selections, from either a
 * predefined answer list or an SQL answer list.
 * <p>
 * It can allow the user to enter an other answer for any type of
 * question configured to do so.
 *
 */
public class MultiOtherListSelectionDialog extends StateDependentDialogFragment {

    public static final String FRAGMENT_TAG = "multi_other_list_selection_dialog";
    /**
     * Arguments key for the enabled flag, which is the only setting kept in the arguments bundle;
     * template, answer and listener live only in fields.
     */
    private static final String KEY_ENABLED = "enabled";

    // Data
    private FormTemplate formTemplate;
    /**
     * Its answer value holds the default selection as comma-separated ids, and its other answer is
     * both the initial text of the other field and the baseline for change detection.
     */
    private FormAnswer formAnswer;
    /**
     * Filled by populateItems in onCreateDialog; list positions, itemTitles and selectedItems all
     * share its indices.
     */
    private List<? extends SimplePredefinedAnswer> items;
    private String[] itemTitles;
    /**
     * Same length as items; an entry is true when that item's id appears in the answer value.
     */
    private boolean[] selectedItems;

    // Listener
    private OnPredefinedAnswersSetListener onMultiOtherSetListener;

    // UI
    private EditText otherAnswer;
    /**
     * Set only when the template allows an other answer, as are otherAnswer and the layout holding
     * them.
     */
    private ImageView clearOtherAnswer;

    // Click Listeners
    private View.OnClickListener clearOtherAnswerClickListener;
    /**
     * Scrolls an answer to the top of the list when the adapter reports it was expanded.
     */
    private PredefinedAnswerAdapter.OnAnswerExpandedListener onAnswerExpandedListener;
    private DialogInterface.OnClickListener singleChoiceListener;
    /**
     * Does nothing on purpose: checked state is kept by the ListView and read back by
     * getSelectedItems when OK is pressed.
     */
    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener;

    /**
     * When false, the list and the other field are disabled after creation; it stays false if no
     * arguments were set.
     */
    private boolean enabled;

    /**
     * Static instantiation of the dialog
     *
     * @param formTemplate
     *         - the form template
     * @param formAnswer
     *         - the current form answer
     * @param onMultiOtherSetListener
     *         - selection callback
     * @param enabled
     *         - the dialog enabled state
     */
    public static MultiOtherListSelectionDialog newInstance(FormTemplate formTemplate,
                                                            FormAnswer formAnswer,
                                                            OnPredefinedAnswersSetListener onMultiOtherSetListener,
                                                            boolean enabled) {
        Bundle args = new Bundle();
        // Only the flag goes into the bundle, so after the fragment is recreated the template,
        // answer and listener fields are unset.
        args.putBoolean(KEY_ENABLED, enabled);

        MultiOtherListSelectionDialog dialog = new MultiOtherListSelectionDialog();
        dialog.setArguments(args);
        dialog.setFormTemplate(formTemplate);
        dialog.setFormAnswer(formAnswer);
        dialog.setOnMultiOtherSetListener(onMultiOtherSetListener);
        return dialog;
    }

    public MultiOtherListSelectionDialog() {
        // Predefined Answer Expanded Listener
        onAnswerExpandedListener = new PredefinedAnswerAdapter.OnAnswerExpandedListener() {
            @Override
            public void onAnswerExpanded(final int position, PredefinedAnswer expandedAnswer) {
                final ListView listView = getListView();
                if (listView != null) {
                    // Posting runs the scroll later on the UI thread, after the current click has
                    // been handled by the adapter.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.smoothScrollToPositionFromTop(position, 0);
                        }
                    });
                }
            }
        };

        // Listeners
        singleChoiceListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the tapped row index, used directly as an index into items.
                singleChoiceItemSelected(which);
            }
        };

        multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialoginterface, int i, boolean flag) {
                // Default
            }
        };

        // Built through a static helper that holds the fragment weakly, so the click listener
        // keeps no strong reference to the fragment.
        clearOtherAnswerClickListener = getClearOtherAnswerClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments leave enabled at its default of false.
        if (getArguments() != null) {
            enabled = getArguments().getBoolean(KEY_ENABLED);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        formTemplate = null;
        formAnswer = null;
        onMultiOtherSetListener = null;

        // removeAll with the list itself empties it before the reference is dropped.
        if (items != null) {
            items.removeAll(items);
            items = null;
        }

        otherAnswer = null;
        clearOtherAnswer = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getTitle());

        // OK
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only OK reports a multi-select or other-answer change; Cancel and tapping
                // outside discard it.
                saveSelection();
            }
        });

        // Cancel
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Default
            }
        });

        // Must run before the branch below, which reads itemTitles and selectedItems.
        populateItems();

        if (isPredefinedQuestion()) {
            // A null click listener here because row clicks for this adapter are wired up in
            // initListForPredefinedAnswerAdapter once the ListView exists.
            builder.setAdapter(getHierarchicalPredefinedAnswerAdapter(), null);
        } else if (shouldAllowMultiSelect()) {
            // Checkboxes start checked from selectedItems, and further taps only change the
            // ListView's checked positions.
            builder.setMultiChoiceItems(itemTitles, selectedItems, multiChoiceListener);
        } else {
            // Tapping a row reports that single item right away through singleChoiceListener, and
            // the plain item list closes the dialog.
            builder.setItems(itemTitles, singleChoiceListener);
        }

        if (shouldAllowOther()) {
            builder.setView(showOtherAnswerLayout());
        }

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    /**
     * Builds and validates the selections to see whether to pass back for
     * use within the form.
     */
    private void saveSelection() {
        String otherAnswerText = getOtherAnswerText();
        List<SimplePredefinedAnswer> selections = getSelectedItems();

        // For single select, getSelectedItems returns an empty list, so only a changed other text
        // can trigger a report here.
        boolean selectedItemsHaveChanged = shouldAllowMultiSelect() && hasNewSelection(selections);
        boolean otherAnswerHasChanged = hasNewOtherAnswer(otherAnswerText);

        // Example: single select with other text changed from "a" to "b" reports an empty
        // selection list together with "b".
        if (selectedItemsHaveChanged || otherAnswerHasChanged) {
            // Save other to main answer
            formAnswer.setOtherAnswer(otherAnswerText);

            // Pass the selections and other answer back
            onMultiOtherSetListener.onMultiOtherSet(selections, otherAnswerText);
        }
    }

    /**
     * Gets the other answer text, returning null if it's invalid
     *
     * @return valid other answer text
     */
    private String getOtherAnswerText() {
        String otherAnswerText = null;
        if (shouldAllowOther()) {
            otherAnswerText = otherAnswer.getText().toString().trim();
            // Whitespace-only input trims to empty and becomes null, so "  " counts the same as no
            // other answer.
            otherAnswerText = TextUtils.isEmpty(otherAnswerText) ? null : otherAnswerText;
        }
        return otherAnswerText;
    }

    /**
     * Do the selections differ from the defaults
     *
     * @param selections
     *         - the selections
     * @return true if so, false otherwise
     */
    private boolean hasNewSelection(List<SimplePredefinedAnswer> selections) {
        List<Long> oldSelection = getDefaultSelectedItemIds();
        List<Long> selectionIds = new ArrayList<Long>();
        if (!ListUtils.isEmpty(selections)) {
            for (SimplePredefinedAnswer selectedAnswer : selections) {
                selectionIds.add(selectedAnswer.getId());
            }
        }
        // Both lists are sorted so order does not matter: stored "3,1" and checked ids 1 and 3
        // compare equal, while duplicates such as "1,1" against a single check of 1 still count as
        // a change.
        Collections.sort(selectionIds);
        Collections.sort(oldSelection);
        boolean selectedItemsHaveChanged = !selectionIds.equals(oldSelection);
        return selectedItemsHaveChanged;
    }

    /**
     * Checks if other answer is different from main answer. Returns true if it
     * is, false otherwise.
     */
    private boolean hasNewOtherAnswer(String otherAnswerText) {
        String oldOtherAnswer = formAnswer.getOtherAnswer();
        boolean textEqual = (otherAnswerText == null) ? oldOtherAnswer == null
                : otherAnswerText.equals(oldOtherAnswer);
        boolean otherAnswerEmpty = TextUtils.isEmpty(otherAnswerText)
                && TextUtils.isEmpty(oldOtherAnswer);
        // Null and empty are treated alike: old "" and new null give textEqual false but
        // otherAnswerEmpty true, so no change is reported.
        boolean otherAnswerHasChanged = !textEqual && !otherAnswerEmpty;
        return otherAnswerHasChanged;
    }

    /**
     * Gets the dialogs title
     *
     * @returns the title
     */
    private String getTitle() {
        return !TextUtils.isEmpty(formTemplate.getShortQuestion())
                ? formTemplate.getShortQuestion() : "";
    }

    /**
     * Gets a hierarchical predefined answer adapter
     *
     * @returns the predefined answer adapter
     */
    private PredefinedAnswerAdapter getHierarchicalPredefinedAnswerAdapter() {
        // Non-PredefinedAnswer items are skipped, and getSelectedAnswers indexes this list with
        // positions from items, which relies on items holding only PredefinedAnswer objects.
        List<PredefinedAnswer> predefinedAnswers = new ArrayList<>();
        for (SimplePredefinedAnswer simplePredefinedAnswer : items) {
            if (simplePredefinedAnswer instanceof PredefinedAnswer) {
                predefinedAnswers.add(((PredefinedAnswer) simplePredefinedAnswer));
            }
        }
        PredefinedAnswerAdapter predefinedAnswerAdapter = new PredefinedAnswerAdapter(
                getActivity(), predefinedAnswers, isHierarchicalPredefinedQuestion());
        predefinedAnswerAdapter.setOnAnswerExpandedListener(onAnswerExpandedListener);
        predefinedAnswerAdapter.setSelectedAnswers(getSelectedAnswers(predefinedAnswers));
        // The group's setting tells the adapter whether rows that have children may themselves be
        // chosen.
        predefinedAnswerAdapter.setParentsCanBeAnswers(canParentsBeAnswers());
        return predefinedAnswerAdapter;
    }

    private List<PredefinedAnswer> getSelectedAnswers(List<PredefinedAnswer> predefinedAnswers) {
        List<PredefinedAnswer> answers = new ArrayList<>();
        // The length check keeps selectedItems and items aligned before indexing both with the
        // same position.
        if (hasSelectedItems()) {
            for (int i = 0; i < items.size(); i++) {
                if (selectedItems[i]) {
                    answers.add(predefinedAnswers.get(i));
                }
            }
        }
        return answers;
    }

    private boolean canParentsBeAnswers() {
        PredefinedAnswerHandler handler = new PredefinedAnswerHandler(getActivity());
        long predefinedAnswerGroupId = formTemplate.getPredefinedAnswerGroupId();
        // The group's numeric flag counts as true when greater than zero.
        return handler.getPredefinedAnswerGroup(predefinedAnswerGroupId).getParentsCanBeAnswers() > 0;
    }

    /**
     * Fragment created, so we setup the list
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog built in onCreateDialog exists by now, so its ListView can be configured.
        if (isPredefinedQuestion()) {
            initListForPredefinedAnswerAdapter();
        } else if (!shouldAllowMultiSelect()) {
            // Choice list and it should only allow single selection
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        // Set disabled
        if (!enabled) {
            disable();
        }
    }

    /**
     * Initialises the list to be used with a PredefinedAnswerAdapter
     */
    private void initListForPredefinedAnswerAdapter() {
        ListView listView = getListView();
        // Lets row clicks reach the ListView instead of being taken by focusable children in the
        // rows.
        listView.setItemsCanFocus(false);
        // Multiple choice mode is used even for single-select questions; the click listener below
        // then reports one item and closes the dialog in that case.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // For multi-select this listener does nothing and the ListView just toggles the
                // row's checked state.
                if (!shouldAllowMultiSelect()) {
                    singleChoiceItemSelected(position);
                    dismiss();
                }
            }
        });

        if (answersHaveColours()) {
            // The list's selector is swapped for a transparent colour whenever at least one answer
            // has a colour.
            listView.setSelector(R.color.transparent);
        }
    }

    /**
     * Determines whether any of the answers are assigned a colour
     *
     * @return true if any answer has a colour, false otherwise
     */
    private boolean answersHaveColours() {
        // Stops at the first PredefinedAnswer with a non-empty colour; an empty items list gives
        // false.
        for (SimplePredefinedAnswer simplePredefinedAnswer : items) {
            if (simplePredefinedAnswer instanceof PredefinedAnswer
                    && !TextUtils.isEmpty(((PredefinedAnswer) simplePredefinedAnswer).getColour())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the custom adapter path needs this; the builder's multi-choice list already applies
        // the checked array itself.
        if (isPredefinedQuestion()) {
            // We defer setting selected items until after onStart so that
            // the ListView already exists.
            setSelectedItemsChecked();
        }
    }

    /**
     * Sets selected items within the ListView as being checked so
     * that they are highlighted appropriately. To be initiated by onStart()
     * since they are only relevant for ListViews and not dialog
     * builder contents.
     */
    private void setSelectedItemsChecked() {
        ListView listView = getListView();
        if (hasSelectedItems()) {
            // Stays at -1 when nothing is selected, which setListSelectionWithTopBuffer then
            // ignores.
            int firstSelection = -1;
            for (int i = 0; i < selectedItems.length; i++) {
                if (selectedItems[i]) {
                    listView.setItemChecked(i, true);
                    if (firstSelection == -1) {
                        firstSelection = i;
                    }
                }
            }
            setListSelectionWithTopBuffer(firstSelection);
        }
    }

    /**
     * Attempts to set the list selection on the provided item, but putting 3
     * items before it within the visible buffer
     *
     * @param selection
     *         - the selection
     */
    private void setListSelectionWithTopBuffer(int selection) {
        // Example: a first selection at 5 becomes 2, so rows 2 to 4 stay visible above it; a
        // selection at 3 or below, or -1, gives 0 or less and the list is left at the top.
        selection = selection - 3;
        if (selection > 0) {
            getListView().setSelection(selection);
        }
    }

    private boolean shouldAllowMultiSelect() {
        // Only the value 1 means multi-select; any other number is single select.
        return formTemplate.getMultiselect() == 1;
    }

    private boolean shouldAllowOther() {
        return formTemplate.getAllowOther() == 1;
    }

    /**
     * Builds array of items and checked status
     */
    private void populateItems() {
        items = getItems();

        List<String> itemTitleList = new ArrayList<>();
        List<Long> itemsToCheck = getDefaultSelectedItemIds();
        // Allocated with the same size as items so hasSelectedItems treats them as aligned.
        selectedItems = new boolean[items.size()];
        Arrays.fill(selectedItems, false);

        for (int i = 0; i < items.size(); i++) {
            SimplePredefinedAnswer item = items.get(i);
            itemTitleList.add(item.getDescription());

            // Example: answer value "4,9" with item ids 2, 4 and 7 gives flags false, true, false;
            // the id 9 matches nothing and is ignored.
            for (long itemIdToCheck : itemsToCheck) {
                if (item.getId() == itemIdToCheck) {
                    selectedItems[i] = true;
                }
            }
        }

        itemTitles = new String[itemTitleList.size()];
        itemTitleList.toArray(itemTitles);
    }

    @SuppressWarnings("unchecked")
    private List<? extends SimplePredefinedAnswer> getItems() {
        // Hierarchical questions load the whole group from the handler and skip the URI query
        // below.
        if (isHierarchicalPredefinedQuestion()) {
            PredefinedAnswerHandler predefinedAnswerHandler = new PredefinedAnswerHandler(getActivity());
            long predefinedAnswerGroupId = formTemplate.getPredefinedAnswerGroupId();
            return predefinedAnswerHandler.getHierarchicalPredfinedAnswers(predefinedAnswerGroupId);
        }

        TypedResolver resolver = new TypedResolver(requireActivity().getContentResolver());
        // The query returns objects of getKlass(), so the result is cast through List<?> to the
        // common supertype.
        List<SimplePredefinedAnswer> availablePredefinedOrSqlAnswers = (List<SimplePredefinedAnswer>) (List<?>) resolver
                .query(getUri(), getKlass());

        // Users and crews question
        if (formTemplate.getQuestionTypeId() == FormQuestionType.PROJECT_PEOPLE) {
            List<Long> defaultSelection = getDefaultSelectedItemIds();
            if (!defaultSelection.isEmpty()) {
                List<Long> availableIds = new ArrayList<>();
                for (SimplePredefinedAnswer answer : availablePredefinedOrSqlAnswers) {
                    availableIds.add(answer.getId());
                }
                boolean hasAddedPreviouslyDeselectedUser = false;
                for (Long defaultUserId : defaultSelection) {
                    if (!availableIds.contains(defaultUserId)) {
                        User prevUserSelection = new UserHandler(getActivity()).get(defaultUserId);
                        // A user is only re-added when found locally with an id above zero;
                        // otherwise its stored id stays unmatched and unchecked.
                        if (prevUserSelection != null && prevUserSelection.getUserId() > 0) {
                            // Created as getKlass(), which is SimplePredefinedAnswer for these
                            // non-predefined questions, and appended to the query result list,
                            // which must therefore accept additions.
                            SimplePredefinedAnswer previouslySelectedUser = ClassUtil.newInstance(getKlass());
                            previouslySelectedUser.setId(prevUserSelection.getUserId());
                            previouslySelectedUser.setDescription(prevUserSelection.getUsername());
                            availablePredefinedOrSqlAnswers.add(previouslySelectedUser);
                            hasAddedPreviouslyDeselectedUser = true;
                        }
                    }
                }
                if (hasAddedPreviouslyDeselectedUser) {
                    // Sorted by description, with a null description ordered as an empty string,
                    // only when a user was re-added so the query's own order is otherwise kept.
                    Collections.sort(availablePredefinedOrSqlAnswers, new Comparator<SimplePredefinedAnswer>() {
                        @Override
                        public int compare(SimplePredefinedAnswer lhs, SimplePredefinedAnswer rhs) {
                            String lhsDescription = lhs.getDescription() == null ? "" : lhs.getDescription();
                            String rhsDescription = rhs.getDescription() == null ? "" : rhs.getDescription();
                            return lhsDescription.compareTo(rhsDescription);
                        }
                    });
                }
            }
        }

        return availablePredefinedOrSqlAnswers;
    }

    private List<Long> getDefaultSelectedItemIds() {
        List<Long> itemsToCheck = new ArrayList<>();
        if (!TextUtils.isEmpty(formAnswer.getAnswerValue())) {
            // TextUtils.split gives an empty token for "1,,2", which fails to parse and is
            // skipped.
            String[] selectedItemArray = TextUtils.split(formAnswer.getAnswerValue(), ",");
            for (String itemId : selectedItemArray) {
                try {
                    itemsToCheck.add(Long.parseLong(itemId));
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
            }
        }
        return itemsToCheck;
    }

    private Uri getUri() {
        Uri uri;
        if (isPredefinedQuestion()) {
            uri = PredefinedAnswerHandler.buildPredefinedAnswerListUri(
                    formTemplate.getPredefinedAnswerGroupId(), false);
        } else {
            List<Long> defaultSelection = getDefaultSelectedItemIds();
            // The SQL list is given the first stored id, or -1 when there is none.
            long selectedId = defaultSelection.isEmpty() ? -1 : defaultSelection.get(0);
            uri = PredefinedAnswerHandler.buildSqlAnswerListUri(formTemplate.getQuestionTypeId(), selectedId);
        }
        return uri;
    }

    public Class<? extends SimplePredefinedAnswer> getKlass() {
        // Decides both the row class for the query and the class of re-added users.
        if (isPredefinedQuestion()) {
            return PredefinedAnswer.class;
        }
        return SimplePredefinedAnswer.class;
    }

    /**
     * Represents a selection from a list of items.
     *
     * @param selectedItemIndex
     *         - the selection index
     */
    private void singleChoiceItemSelected(int selectedItemIndex) {
        // A single tap replaces any earlier other answer, and unlike saveSelection it reports
        // without comparing to the stored answer.
        formAnswer.setOtherAnswer(null);
        List<SimplePredefinedAnswer> answers = new ArrayList<>();
        // The index comes from the builder's item list or from a ListView position, both in items
        // order.
        answers.add(items.get(selectedItemIndex));

        // Notify the callback
        onMultiOtherSetListener.onMultiOtherSet(answers, null);
    }

    /**
     * Returns a list of items as they are checked within the ListView
     *
     * @return list of items that are checked
     */
    private List<SimplePredefinedAnswer> getSelectedItems() {
        List<SimplePredefinedAnswer> selectedItemList = new ArrayList<>();
        if (shouldAllowMultiSelect() && items != null) {
            // Collect the items at the checked list positions
            SparseBooleanArray itemsSelectedBooleanArray = getListView().getCheckedItemPositions();
            for (int i = 0; i < items.size(); i++) {
                if (itemsSelectedBooleanArray.get(i)) {
                    selectedItemList.add(items.get(i));
                }
            }
        }
        return selectedItemList;
    }

    /**
     * Creates a layout for showing an answer item other than the options
     * provided in the selection list.
     *
     * @return the view
     */
    private View showOtherAnswerLayout() {
        View inflatedLayout = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_dialog_list_selection, null);
        // The text field is expected at android.R.id.text1 in the inflated layout.
        otherAnswer = (EditText) inflatedLayout.findViewById(android.R.id.text1);

        // Prefills the stored other answer, which getOtherAnswerText later trims and compares on
        // OK.
        if (!TextUtils.isEmpty(formAnswer.getOtherAnswer())) {
            otherAnswer.setText(formAnswer.getOtherAnswer());
        }

        // Clear button
        clearOtherAnswer = (ImageView) inflatedLayout
                .findViewById(R.id.clear);
        clearOtherAnswer.setOnClickListener(clearOtherAnswerClickListener);

        return inflatedLayout;
    }

    private static View.OnClickListener getClearOtherAnswerClickListener(
            MultiOtherListSelectionDialog dialog) {
        // The listener holds the fragment weakly and does nothing once the fragment has been
        // collected.
        final WeakReference<MultiOtherListSelectionDialog> dialogRef = new WeakReference<>(dialog);
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MultiOtherListSelectionDialog dialog = dialogRef.get();
                if (dialog != null) {
                    dialog.otherAnswer.setText("");
                }
            }
        };
    }

    private boolean isPredefinedQuestion() {
        // Reads the template's questionTypeId field directly rather than through its getter.
        return (formTemplate.questionTypeId == FormQuestionType.PREDEFINED_ANSWER);
    }

    private boolean isHierarchicalPredefinedQuestion() {
        return (formTemplate.getHierarchical() == 1);
    }

    private ListView getListView() {
        // Assumes getDialog() is the AlertDialog from onCreateDialog, so callers must run after
        // the dialog is created.
        AlertDialog alertDialog = (AlertDialog) getDialog();
        return alertDialog.getListView();
    }

    private void disable() {
        // Disable list
        getListView().setEnabled(false);

        // Disable other answer button and Clear
        if (shouldAllowOther()) {
            // The other field and its clear button exist only when the template allows an other
            // answer.
            otherAnswer.setEnabled(false);
            clearOtherAnswer.setEnabled(false);
        }
    }

    /**
     * Check if any of the items have previously had a selection. Checking the
     * things that could throw exceptions.
     *
     * @return true if selected array is the same length as the items array
     */
    private boolean hasSelectedItems() {
        // Also false after onDestroyView, since items is cleared to null there.
        if (selectedItems != null && items != null && selectedItems.length == items.size()) {
            return true;
        }
        return false;
    }

    private void setFormAnswer(FormAnswer formAnswer) {
        this.formAnswer = formAnswer;
    }

    public void setFormTemplate(FormTemplate formTemplate) {
        this.formTemplate = formTemplate;
    }

    public void setOnMultiOtherSetListener(
            OnPredefinedAnswersSetListener onMultiOtherSetListener) {
        this.onMultiOtherSetListener = onMultiOtherSetListener;
    }

}
