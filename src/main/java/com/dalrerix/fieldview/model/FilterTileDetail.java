/*
 * Holds one saved name/value criterion of a filter tile and converts a list of them into a Filter.
 * filterFromList walks the list in order and skips entries with an empty name or value. The first
 * entry whose lowercased name starts with a known category word decides which category the Filter
 * has enabled. Each entry's value is then routed, by its exact name, to one Filter setter.
 * Numbers, booleans and dates go through the private getInt, getBoolean, getIssuedDateRange and
 * getIssuedDateRelative parsers, which turn bad input into 0, false or null rather than throwing.
 */
package com.dalrerix.fieldview.model;

import android.text.TextUtils;

import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

import java.util.Calendar;
import java.util.List;

public class FilterTileDetail
{
    /**
     * These strings are the stored names that filterFromList matches with case-sensitive equals.
     * Each begins with the category word the prefix test looks for, so "Task Status" lowercases to
     * "task status" and enables tasks. If one is renamed, an entry carrying the old text matches
     * no branch and is ignored.
     */
    public static final String TASK_STATUS = "Task Status";
    public static final String TASK_STATUS_DESCRIPTION = "Task Status Description";
    public static final String TASK_TYPE_ID = "Task Type";
    public static final String TASK_PACKAGE_DESCRIPTION = "Task Package";
    public static final String TASK_PRIORITY_DESCRIPTION = "Task Priority";
    public static final String TASK_ISSUED_TO_ORGANISATION_ID = "Task Issued To Org";
    public static final String TASK_ISSUED_TO_USER_ID = "Task Issued To User";
    public static final String TASK_ISSUED_BY_ORGANISATION_ID = "Task Issued By Org";
    public static final String TASK_ISSUED_BY_USER_ID = "Task Issued By User";
    public static final String TASK_OVERDUE = "Task Overdue";
    public static final String TASK_ISSUED_DATE_RANGE = "Task Issued Between";
    public static final String TASK_ISSUED_DATE_RELATIVE = "Task Issued In The Last";

    public static final String FORM_STATUS = "Form Status";
    public static final String FORM_STATUS_DESCRIPTION = "Form Status Description";
    public static final String FORM_TYPE_ID = "Form Type";
    public static final String FORM_TITLE = "Form Title";
    public static final String FORM_TEMPLATE_ID = "Form Template";
    public static final String FORM_ISSUED_TO_ORGANISATION_ID = "Form Issued To Org";
    public static final String FORM_ISSUED_BY_ORGANISATION_ID = "Form Issued By Org";
    public static final String FORM_ISSUED_BY_USER_ID = "Form Issued By User";
    public static final String FORM_EXPIRED = "Form Expired";
    public static final String FORM_ISSUED_DATE_RANGE = "Form Issued Between";
    public static final String FORM_ISSUED_DATE_RELATIVE = "Form Issued In The Last";

    /**
     * "Process" on its own still starts with "process" after lowercasing, so it can pick the
     * category just like the longer names.
     */
    public static final String PROCESS_ID = "Process";
    public static final String PROCESS_PACKAGE_DESCRIPTION = "Process Package";
    public static final String PROCESS_ISSUED_TO_ORGANISATION_ID = "Process Issued To Org";
    public static final String PROCESS_ISSUED_TO_USER_ID = "Process Issued To User";
    public static final String PROCESS_ISSUED_BY_ORGANISATION_ID = "Process Issued By Org";

    public static final String ASSET_STATUS = "Asset Status";
    public static final String ASSET_STATUS_DESCRIPTION = "Asset Status Description";
    public static final String ASSET_CLASSIFICATION_ID = "Asset Classification";
    public static final String ASSET_ISSUED_TO_ORGANISATION_ID = "Asset Issued To Org";
    public static final String ASSET_ISSUED_BY_ORGANISATION_ID = "Asset Issued By Org";
    public static final String ASSET_OVERDUE = "Asset Overdue";

    private String filterTileDetailId;
    private String filterTileId;
    private String filterName;
    private String filterValue;
    /**
     * Not read by filterFromList, which uses only filterName and filterValue.
     */
    private String filterValueText;
    /**
     * filterFromList never reads this flag, so it converts every entry it is given whatever the
     * value.
     */
    private int deleted;

    public FilterTileDetail()
    {
    }

    /**
     * Leaves both id fields null and deleted at 0.
     */
    public FilterTileDetail(String filterName, String filterValue, String filterValueText)
    {
        this.filterName = filterName;
        this.filterValue = filterValue;
        this.filterValueText = filterValueText;
    }

    /**
     * An empty list gives a Filter with no category enabled and no criteria set, and a null list
     * throws NullPointerException at the for-each. When two entries share a name, the setter is
     * called once for each of them, and the later entry's call comes last. The same holds when
     * both the range and the relative date names appear for one category.
     */
    public static Filter filterFromList(List<FilterTileDetail> filterTileDetails)
    {
        Filter filter = new Filter();
        // Guards only the category choice: once set, no later entry enables another category. A
        // later entry for another category still reaches its setter, so "Form Title" followed by
        // "Task Status" enables forms only yet still calls setTaskWorkflowGroupId.
        POIType poiType = null;

        for (FilterTileDetail filterTileDetail : filterTileDetails)
        {
            String filterName = filterTileDetail.getFilterName();
            String filterValue = filterTileDetail.getFilterValue();

            // An entry that fails either test is skipped whole, so it neither sets a field nor
            // picks the category.
            if (!TextUtils.isEmpty(filterName) && !TextUtils.isEmpty(filterValue))
            {
                // A name matching none of the four prefixes leaves poiType null, so the next valid
                // entry gets the chance to pick the category.
                if (poiType == null)
                {
                    // Lowercases with DateTimeUtil.FORMAT_LOCALE rather than the device default
                    // locale.
                    final String lowercaseName = filterName.toLowerCase(DateTimeUtil.FORMAT_LOCALE);

                    if (lowercaseName.startsWith("task"))
                    {
                        poiType = POIType.TASK;
                        filter.setTasksEnabled(true);
                    }
                    else if (lowercaseName.startsWith("form"))
                    {
                        poiType = POIType.FORM;
                        filter.setFormsEnabled(true);
                    }
                    else if (lowercaseName.startsWith("process"))
                    {
                        poiType = POIType.PROCESS;
                        filter.setProcessesEnabled(true);
                    }
                    else if (lowercaseName.startsWith("asset"))
                    {
                        poiType = POIType.ASSET;
                        filter.setAssetsEnabled(true);
                    }
                }

                // Unlike the prefix test above, matching here is exact and case-sensitive; an
                // unknown name falls through every branch and is ignored.
                if (filterName.equals(TASK_STATUS))
                {
                    filter.setTaskWorkflowGroupId(getInt(filterValue));
                }
                else if (filterName.equals(TASK_STATUS_DESCRIPTION))
                {
                    filter.setTaskWorkflowDescription(filterValue);
                }
                else if (filterName.equals(TASK_TYPE_ID))
                {
                    filter.setTaskTypeLinkId(getInt(filterValue));
				}
				else if (filterName.equals(TASK_PACKAGE_DESCRIPTION))
				{
					filter.setTaskPackageDescription(filterValue);
				}
				else if (filterName.equals(TASK_PRIORITY_DESCRIPTION))
				{
					filter.setTaskPriorityDescription(filterValue);
				}
				else if (filterName.equals(TASK_ISSUED_TO_ORGANISATION_ID))
				{
					filter.setTaskIssuedToOrganisationId(getInt(filterValue));
				}
				else if (filterName.equals(TASK_ISSUED_TO_USER_ID))
				{
					// Both issued-to user values go to the Filter as raw strings, while the
					// issued-by user value goes through getInt.
					filter.setTaskIssuedToUserPersonId(filterValue);
				}
				else if (filterName.equals(TASK_ISSUED_BY_ORGANISATION_ID))
				{
					filter.setTaskIssuedByOrganisationId(getInt(filterValue));
				}
				else if (filterName.equals(TASK_ISSUED_BY_USER_ID))
				{
					filter.setTaskIssuedByUserId(getInt(filterValue));
				}
				else if (filterName.equals(TASK_OVERDUE))
				{
					filter.setTaskOverdue(getBoolean(filterValue));
				}
				else if (filterName.equals(TASK_ISSUED_DATE_RANGE))
				{
					// A malformed value makes getIssuedDateRange return null, and that null is
					// still passed to the setter.
					filter.setTaskIssuedDate(getIssuedDateRange(filterValue));
				}
				else if (filterName.equals(TASK_ISSUED_DATE_RELATIVE))
				{
					filter.setTaskIssuedDate(getIssuedDateRelative(filterValue));
				}

				else if (filterName.equals(FORM_STATUS))
				{
					filter.setFormWorkflowGroupId(getInt(filterValue));
				}
				else if (filterName.equals(FORM_STATUS_DESCRIPTION))
				{
					filter.setFormWorkflowDescription(filterValue);
				}
				else if (filterName.equals(FORM_TYPE_ID))
				{
					filter.setFormTypeId(getInt(filterValue));
				}
				else if (filterName.equals(FORM_TITLE))
				{
					filter.setFormTitle(filterValue);
				}
				else if (filterName.equals(FORM_TEMPLATE_ID))
				{
					filter.setFormTemplateId(getInt(filterValue));
				}
				else if (filterName.equals(FORM_ISSUED_TO_ORGANISATION_ID))
				{
					filter.setFormIssuedToOrganisationId(getInt(filterValue));
				}
				else if (filterName.equals(FORM_ISSUED_BY_ORGANISATION_ID))
				{
					filter.setFormIssuedByOrganisationId(getInt(filterValue));
				}
				else if (filterName.equals(FORM_ISSUED_BY_USER_ID))
				{
					filter.setFormIssuedByUserId(getInt(filterValue));
				}
				else if (filterName.equals(FORM_EXPIRED))
				{
					filter.setFormExpired(getBoolean(filterValue));
				}
				else if (filterName.equals(FORM_ISSUED_DATE_RANGE))
				{
					filter.setFormIssuedDate(getIssuedDateRange(filterValue));
				}
				else if (filterName.equals(FORM_ISSUED_DATE_RELATIVE))
				{
					filter.setFormIssuedDate(getIssuedDateRelative(filterValue));
				}

				else if (filterName.equals(PROCESS_ID))
				{
					filter.setProcessId(getInt(filterValue));
				}
				else if (filterName.equals(PROCESS_ISSUED_TO_ORGANISATION_ID))
				{
					filter.setProcessIssuedToOrganisationId(getInt(filterValue));
				}
				else if (filterName.equals(PROCESS_ISSUED_TO_USER_ID))
				{
					filter.setProcessIssuedToUserPersonId(filterValue);
				}
				else if (filterName.equals(PROCESS_ISSUED_BY_ORGANISATION_ID))
				{
					filter.setProcessIssuedByOrganisationId(getInt(filterValue));
				}
				else if (filterName.equals(PROCESS_PACKAGE_DESCRIPTION))
				{
					filter.setProcessPackageDescription(filterValue);
				}

				else if (filterName.equals(ASSET_STATUS))
				{
					filter.setAssetWorkflowGroupId(getInt(filterValue));
				}
				else if (filterName.equals(ASSET_STATUS_DESCRIPTION))
				{
					filter.setAssetWorkflowDescription(filterValue);
				}
				else if (filterName.equals(ASSET_ISSUED_TO_ORGANISATION_ID))
				{
					filter.setAssetIssuedToOrganisationId(getInt(filterValue));
				}
				else if (filterName.equals(ASSET_ISSUED_BY_ORGANISATION_ID))
				{
					filter.setAssetIssuedByOrganisationId(getInt(filterValue));
				}
				else if (filterName.equals(ASSET_CLASSIFICATION_ID))
				{
					filter.setAssetClassificationId(getInt(filterValue));
				}
				else if (filterName.equals(ASSET_OVERDUE))
				{
					filter.setAssetOverdue(getBoolean(filterValue));
				}
			}
		}

		return filter;
	}

	/**
	 * Falls back to 0 on NumberFormatException. For example, "12" gives 12 and "abc" gives 0. " 5"
	 * also gives 0 because parseInt does not trim, and an out-of-range value such as "99999999999"
	 * gives 0 as well. Null gives 0 too, since parseInt throws NumberFormatException for it. The
	 * name generator treats 0 as an unset id, so an unparsable value reads as a missing criterion.
	 */
	private static int getInt(String value)
	{
		int returnValue = 0;

		try
		{
			returnValue = Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			// default will be returned.
		}

		return returnValue;
	}

	/**
	 * Returns true only for "true" in any letter case; "yes", "1", empty or null all give false.
	 */
	private static boolean getBoolean(String value)
	{
		return Boolean.parseBoolean(value);
	}

	/**
	 * Expects "start,end", with both parts in the database date format read by getDate. It returns
	 * null unless the split gives exactly two parts and both of them parse. "a,b,c" has three
	 * parts and gives null, and "a," gives one part because String.split drops trailing empty
	 * strings. The value is assumed non-null, which filterFromList ensures with its empty check.
	 */
	private static Filter.IssuedDate getIssuedDateRange(String value)
	{
		Filter.IssuedDate issuedDate = null;
		String[] split = value.split(",");
		int splitLength = split.length;

		if (splitLength == 2)
		{
			final Calendar startDate = getDate(split[0]);
			final Calendar endDate = getDate(split[1]);

			if (startDate != null && endDate != null)
			{
				issuedDate = new Filter.IssuedDate(startDate, endDate);
			}
		}

		return issuedDate;
	}

	/**
	 * Expects "amount,index". For example, "7,2" gives IssuedDate(7, 2), while "0,2" and "-3,2"
	 * give null because the amount must be positive. "7,x" gives IssuedDate(7, 0), since getInt
	 * turns the bad index into 0 and 0 passes the >= 0 test.
	 */
	private static Filter.IssuedDate getIssuedDateRelative(String value)
	{
		Filter.IssuedDate issuedDate = null;
		String[] split = value.split(",");
		int splitLength = split.length;

		if (splitLength == 2)
		{
			final int relative = getInt(split[0]);
			final int selectedIndex = getInt(split[1]);

			if (relative > 0 && selectedIndex >= 0)
			{
				issuedDate = new Filter.IssuedDate(relative, selectedIndex);
			}
		}

		return issuedDate;
	}

	/**
	 * getIssuedDateRange treats a null result from this lookup as a failed parse.
	 */
	private static Calendar getDate(String value)
	{
		Calendar calendar;

		calendar = DateTimeUtil.getCalendar(value, DateTimeUtil.getDatabaseDateFormat());

		return calendar;
	}


	public int getDeleted()
    {
        return deleted;
    }

    public String getFilterName()
    {
        return filterName;
    }

    public String getFilterTileDetailId()
    {
        return filterTileDetailId;
    }

    public String getFilterTileId()
    {
        return filterTileId;
    }

    public String getFilterValue()
    {
        return filterValue;
    }

    public String getFilterValueText()
    {
        return filterValueText;
    }

    @Mapper("Deleted")
    public void setDeleted(int deleted)
    {
        this.deleted = deleted;
    }

    @Mapper("FilterName")
    public void setFilterName(String filterName)
    {
        this.filterName = filterName;
    }

    @Mapper("FilterTileDetailID")
    public void setFilterTileDetailId(String filterTileDetailId)
    {
        this.filterTileDetailId = filterTileDetailId;
    }

    @Mapper("FilterTileID")
    public void setFilterTileId(String filterTileId)
    {
        this.filterTileId = filterTileId;
    }

    @Mapper("FilterValue")
    public void setFilterValue(String filterValue)
    {
        this.filterValue = filterValue;
    }

    @Mapper("FilterValueText")
    public void setFilterValueText(String filterValueText)
    {
        this.filterValueText = filterValueText;
    }
}
