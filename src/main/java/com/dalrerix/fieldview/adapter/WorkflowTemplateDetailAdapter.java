/*
 * Draws each workflow template detail as one line of its description on a background of the
 * detail's own colour. Rows reuse a holder stored in the view's tag for the text1 view. The text
 * colour is derived from the background colour through Colour.visibleContrast. Item ids are simply
 * positions.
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
import java.util.List;

public class WorkflowTemplateDetailAdapter extends BaseAdapter {

	private final WeakReference<Context> context;
	private List<WorkflowTemplateDetail> workflowTemplateDetail;
	
	public WorkflowTemplateDetailAdapter(Context context, List<WorkflowTemplateDetail> workflowTemplateDetail) {
		this.context = new WeakReference<Context>(context);
		this.workflowTemplateDetail = workflowTemplateDetail;
	}
	
	@Override
	public int getCount() {
		return workflowTemplateDetail.size();
	}

	@Override
	public WorkflowTemplateDetail getItem(int position) {
		return workflowTemplateDetail.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// The custom layout must contain a TextView with id android.R.id.text1, or the holder's
		// text field is null.
		if (convertView == null) {
			convertView = LayoutInflater.from(context.get()).inflate(R.layout.list_item_workflow_template_detail, null);
			
			viewHolder = new ViewHolder();
			viewHolder.text = (TextView) convertView.findViewById(android.R.id.text1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		String title = getItem(position).getDescription();
		viewHolder.text.setText(title);
		// Text colour and background are set on every call, not only at creation, because each
		// item has its own colour and a recycled row would otherwise keep the last one; getColour
		// runs twice per row.
		viewHolder.text.setTextColor(Colour.visibleContrast(getColour(position)));
		convertView.setBackgroundColor(getColour(position));
		return convertView;
	}

	private int getColour(int position) {
		// Throws IllegalArgumentException when the item's colour string cannot be parsed; the
		// spinner adapter instead falls back to white. A missing colour gives white.
		String colour = getItem(position).getColour();
		return TextUtils.isEmpty(colour) ? Color.WHITE : Color.parseColor(colour);
	}

	public class ViewHolder {
		private TextView text;
	}
}
