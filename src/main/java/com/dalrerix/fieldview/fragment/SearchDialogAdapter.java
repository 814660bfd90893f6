/*
 * List adapter for search results that shows each work item as a "taskId - description" line with
 * a bold prefix above a gray location line; both lines are cut to one line with an ellipsis.
 */
package com.dalrerix.fieldview.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrerix.fieldview.model.WorkItem;

import java.util.ArrayList;

public class SearchDialogAdapter extends ArrayAdapter<WorkItem>
{
	/**
	 * Number of leading characters to bold; the caller sets it to the current search text length
	 * before refreshing the list, and 0 bolds nothing.
	 */
	public int searchTextLength = 0;

	private static class ViewHolder
	{
		TextView description;
		TextView location;
	}

	public SearchDialogAdapter(Context context, ArrayList<WorkItem> work)
	{
		super(context, android.R.layout.simple_list_item_2, work);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		final WorkItem workItem = getItem(position);
		final ViewHolder viewHolder;

		// New rows are inflated and styled once, and their text views are cached in a ViewHolder
		// tag; recycled rows reuse those views without restyling.
		if (view == null)
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
			viewHolder.description = (TextView) view.findViewById(android.R.id.text1);
			viewHolder.location = (TextView) view.findViewById(android.R.id.text2);
			viewHolder.description.setLines(1);
			viewHolder.description.setEllipsize(TextUtils.TruncateAt.END);
			viewHolder.location.setTextColor(Color.GRAY);
			viewHolder.location.setLines(1);
			viewHolder.location.setEllipsize(TextUtils.TruncateAt.END);
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) view.getTag();
		}

		final SpannableStringBuilder descriptionText =
				new SpannableStringBuilder(workItem.getTaskId() + " - " +
						workItem.getDescription());

		// Bolds characters 0 up to searchTextLength of the combined text; e.g. a length of 3 on
		// "T12 - Fix wall" bolds "T12".
		descriptionText.setSpan(new StyleSpan(android.graphics.Typeface.BOLD),
								0,
								searchTextLength,
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.description.setText(descriptionText);
		viewHolder.location.setText(workItem.getLocation());
		return view;
	}
}
