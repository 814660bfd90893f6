/*
 * A form element fragment that shows read-only HTML-formatted text from its title, with an
 * optional maximum width given in dp. The width is converted to pixels when set but applied only
 * in onCreateView, so setting it after the view exists has no effect until the view is recreated.
 */
package com.dalrerix.fieldview.view.form;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.fragment.form.FormElementFragment;
import com.dalrerix.fieldview.util.Dimension;

public class StaticTextView extends FormElementFragment
{
	private TextView textView;
	/**
	 * Maximum width in pixels; 0 means no limit is applied.
	 */
	private int maxWidth = 0;

	public static StaticTextView newInstance(String text)
	{
		Bundle bundle = new Bundle();
		initBundle(bundle, text, "");
		StaticTextView fragment = new StaticTextView();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated TextView is itself the root view, so both names refer to the same object.
		View root = textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_form_static_text, container, false);
		textView.setText(Html.fromHtml(getTitle()));
		if(maxWidth > 0)
		{
			applyMaxWidth(maxWidth);
		}

		return root;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The reference is dropped with the view, so applyMaxWidth cannot touch a destroyed view.
		textView = null;
	}

	public void setMaxWidthDp(int maxWidthDp)
	{
		// Stored only; nothing is applied until the next onCreateView.
		maxWidth = Dimension.convertDPtoPX(maxWidthDp);
	}

	private void applyMaxWidth(int maxWidthPixels)
	{
		if(textView != null && maxWidthPixels > 0)
		{
			textView.setMaxWidth(maxWidthPixels);
		}
	}
}
