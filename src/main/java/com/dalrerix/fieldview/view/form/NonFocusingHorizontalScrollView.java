/*
 * A horizontal scroll view whose children can never take focus, with over-scroll effects turned
 * off in all three constructors. When a touch arrives while a direct child holds focus, the view
 * first hides the soft keyboard for that child and then asks the hosting FormActivity to focus its
 * container. Only after that does normal scroll handling run.
 */
package com.dalrerix.fieldview.view.form;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dalrerix.fieldview.activity.FormActivity;
import com.dalrerix.fieldview.util.ScreenUtils;

import java.util.ArrayList;

/** @noinspection ALL */
public class NonFocusingHorizontalScrollView extends HorizontalScrollView
{
	public NonFocusingHorizontalScrollView(Context context)
	{
		super(context);
		setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
	}

	public NonFocusingHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
	}

	public NonFocusingHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
	}

	@Override
	public ArrayList<View> getFocusables(int direction)
	{
		// An empty list gives focus search no targets inside this view, so directional or keyboard
		// navigation skips its children.
		return new ArrayList<View>();
	}

	@Override
	protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect)
	{
		// Returning true reports focus as handled without handing it to any descendant.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Focus is cleared before the scroll gesture is processed, so scrolling never leaves a
		// child focused with the keyboard open.
		removeFocusFromChildViews();
		return super.onTouchEvent(event);
	}

	private void removeFocusFromChildViews()
	{
		View focused           = getFocusedChild();
		// Without a focused child the touch passes straight to normal scrolling, with no keyboard
		// or focus change.
		if(focused != null)
		{
			hideKeyboard(focused);
			moveFocusToParent();
		}
	}

	private Activity getActivity()
	{
		Context context = getContext();
		// Walks the ContextWrapper chain because the view's context may wrap the activity; returns
		// null when no Activity is found.
		while((context instanceof ContextWrapper))
		{
			if (context instanceof Activity)
			{
				return (Activity)context;
			}
			context = ((ContextWrapper)context).getBaseContext();
		}
		return null;
	}

	private FormActivity getFormActivity()
	{
		// Requires the host activity to be a FormActivity; any other Activity type makes this cast
		// throw.
		return (FormActivity) getActivity();
	}

	private void moveFocusToParent()
	{
		FormActivity formActivity = getFormActivity();
		if(formActivity != null)
		{
			formActivity.requestContainerFocus();
		}
	}

	private void hideKeyboard(View view)
	{
		try
		{
			// Exceptions are printed and swallowed so a keyboard failure cannot stop the focus
			// move or the scroll.
			ScreenUtils.hideKeyboard(getContext(), view);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
