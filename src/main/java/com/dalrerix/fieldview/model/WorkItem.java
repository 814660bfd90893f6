/*
 * A point of interest with a target date, a location and a closed flag, adding due-date display
 * text and an overdue test. The target date is formatted once into a local date string and cached.
 */
package com.dalrerix.fieldview.model;

import android.content.Context;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.util.DateTimeUtil;

public class WorkItem extends PointOfInterest
{
	boolean dateTimeParsed = false;
	
	String dateTime = null;

	private String location;
	private int isClosed;

	private String getDateTime()
	{
		// The flag is set even when there is no target date, so the result, whether formatted or
		// null, stays cached for the life of the object.
		if(!dateTimeParsed)
		{
			if (!TextUtils.isEmpty(getTargetDate()))
			{
				dateTime = DateTimeUtil.getLocalDateStringFromUtcDateTimeString(getTargetDate(), "MMM d, yyyy");
			}
			
			dateTimeParsed = true;
		}
		
		return dateTime;
	}
	
	public String getDueDate()
	{
		if (!TextUtils.isEmpty(getDateTime()))
		{
		    Context context = P2D2.getContext();
			return context.getResources().getString(R.string.work_view_due) + " " + getDateTime();
		}
		
		return "";
	}
	
	public boolean isOverdue()
	{
		if(!TextUtils.isEmpty(getTargetDate()))
		{
			if(getIsClosed() == 0)
			{
				// Compares the two UTC date-time strings as plain strings. Only an open item, with
				// isClosed 0, can be overdue.
				return DateTimeUtil.getCurrentUtcDateTimeString().compareTo(getTargetDate()) > 0;
			}
		}
		
		return false;
	}

	public int getIsClosed()
	{
		return isClosed;
	}

	public String getLocation()
	{
		return location;
	}

	public void setIsClosed(int isClosed)
	{
		this.isClosed = isClosed;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}
}
