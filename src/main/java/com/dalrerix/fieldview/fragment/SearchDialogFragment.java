/*
 * Shows a search dialog without a title that, on every edit of its text field, asks TaskHandler
 * for matching work items and refills the list. An empty query clears the list so the empty view
 * shows. Picking a row sends its element id and task id to the hosting LocationActivity and then
 * dismisses the dialog.
 */
package com.dalrerix.fieldview.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.activity.LocationActivity;
import com.dalrerix.fieldview.database.TaskHandler;
import com.dalrerix.fieldview.model.WorkItem;

import java.util.ArrayList;
import java.util.List;

public class SearchDialogFragment extends DialogFragment
{
	public static final String FRAGMENT_TAG = "SearchDialog";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Resize mode lets the window shrink for the on-screen keyboard so the results list stays
		// above it.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The title bar is removed here, before the inflated view becomes the dialog's content.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		final TaskHandler taskHandler = new TaskHandler(getContext());
		final View view = inflater.inflate(R.layout.fragment_search_dialog, container, false);

		final EditText editText = (EditText) view.findViewById(R.id.search_text);
		final ListView listView = (ListView) view.findViewById(android.R.id.list);
		final View emptyView = view.findViewById(R.id.search_results_empty);

		listView.setEmptyView(emptyView);

		final SearchDialogAdapter adapter = new SearchDialogAdapter(getContext(), new ArrayList<WorkItem>());
		listView.setAdapter(adapter);

		editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
			{}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count)
			{
				// Reads the whole field rather than only the changed range, and runs the query on
				// the main thread on every keystroke.
				final String searchText = editText.getText().toString();
				final List<WorkItem> results;

				if (!searchText.isEmpty())
				{
					results = taskHandler.getSearchResults(searchText);
				}
				else
				{
					results = new ArrayList<>();
				}

				// The bold length is set before the list is refilled, so rebuilt rows bold the new
				// query's length.
				adapter.searchTextLength = searchText.length();
				adapter.clear();
				adapter.addAll(results);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void afterTextChanged(Editable editable)
			{}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View item, int position, long id)
			{
				final WorkItem workItem = (WorkItem) listView.getItemAtPosition(position);
				// The row's context must be a LocationActivity, or this cast throws
				// ClassCastException.
				final LocationActivity activity = (LocationActivity) item.getContext();

				// The element is navigated to before its result is opened, and only then does the
				// dialog close.
				activity.navigateToElementId(workItem.getElementId());
				activity.openResult(workItem.getTaskId());

				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
}
