/*
 * Builds a header view for a table group. Each getView call inflates a fresh layout, sets the
 * title capped at 400 dp wide, and shows an expandable description with the same cap only when a
 * description is non-empty. The context is held weakly, so getView needs it to still be reachable.
 */
package com.dalrerix.fieldview.view.form;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.Dimension;
import com.dalrerix.fieldview.view.ExpandableTextView;

import java.lang.ref.WeakReference;

public class TableGroupHeaderView
{
	/**
	 * A weak reference, so keeping this object does not keep the context alive.
	 */
	private final WeakReference<Context> context;
	private final String                title, description;
	/**
	 * In dp, converted to pixels on each getView call.
	 */
	private final int                   MAX_CELL_WIDTH          = 400;

	public TableGroupHeaderView(Context context, String title)
	{
		// An empty description means the description view is never made visible.
		this(context, title, "");
	}

	public TableGroupHeaderView(Context context, String title, String description)
	{
		this.context        = new WeakReference<>(context);
		this.title          = title;
		this.description    = description;
	}

	public View getView()
	{
		LayoutInflater layoutInflater   = LayoutInflater.from(context.get());
		// Inflated with no parent, so the caller must attach the returned view itself.
		LinearLayout   root             = (LinearLayout) layoutInflater.inflate(R.layout.view_form_table_group_header_view, null);

		TextView cellTitle              = (TextView)root.findViewById(R.id.cell_title);
		cellTitle.setText(title);
		cellTitle.setMaxWidth(Dimension.convertDPtoPX(MAX_CELL_WIDTH));

		// TextUtils.isEmpty treats null and "" alike; either one leaves the description at its
		// layout-defined visibility.
		if(!TextUtils.isEmpty(description))
		{
			ExpandableTextView descriptionView  = (ExpandableTextView)root.findViewById(R.id.description_expandable);
			descriptionView.setText(description);
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setMaxWidth(Dimension.convertDPtoPX(MAX_CELL_WIDTH));
		}

		return root;
	}
}
