/*
 * Spinner adapter for workflow template details that paints both the closed view and each
 * drop-down row with the detail's colour as background and Colour.visibleContrast of that colour
 * as text colour. Every view is inflated fresh from the same layout, ignoring convertView. Items
 * are read through a position cache that is filled lazily from the list.
 */
package com.dalrerix.fieldview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.WorkflowTemplateDetail;
import com.dalrerix.fieldview.util.Colour;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkflowTemplateDetailSpinnerAdapter extends BaseAdapter {

	private final WeakReference<Context> context;
	private final List<WorkflowTemplateDetail> list;

	/**
	 * An entry is added on the first getItem call for a position and never cleared, so each
	 * position keeps returning the item first read for it.
	 */
	private final Map<Integer, WorkflowTemplateDetail> cache = new HashMap<>();
	
	public WorkflowTemplateDetailSpinnerAdapter(Context context, List<WorkflowTemplateDetail> list) {
		this.context = new WeakReference<>(context);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WorkflowTemplateDetail getItem(int position) {
		WorkflowTemplateDetail item = cache.get(position);
		if (item == null) {
			item = list.get(position);
			cache.put(position, item);
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the detail itself, not from its position as in the list adapter.
		return getItem(position).getId();
	}

	private int getColour(WorkflowTemplateDetail detail) {
		try {
			// A missing or unparseable colour string falls back to a white background.
			if (TextUtils.isEmpty(detail.getColour())) {
				return Color.WHITE;
			}
			return Color.parseColor(detail.getColour());
		} catch (IllegalArgumentException e) {
			return Color.WHITE;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getLayout(R.layout.spinner_dropdown_workflow, position, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getLayout(R.layout.spinner_dropdown_workflow, position, parent);
	}

	private View getLayout(int resource, int position, ViewGroup parent) {
		// Inflating with the parent but attachToRoot false applies the parent's layout params
		// while returning the view unattached for the spinner to place.
		View view = LayoutInflater.from(context.get()).inflate(resource, parent, false);

		WorkflowTemplateDetail detail = getItem(position);
		int colour = getColour(detail);
		
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		text.setText(detail.getDescription());
		text.setTextColor(Colour.visibleContrast(colour));
		
		view.setBackgroundColor(colour);
		
		return view;
	}
}
