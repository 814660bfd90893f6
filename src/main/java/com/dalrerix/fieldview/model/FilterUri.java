/*
 * Converts a Filter to and from the query parameters of an Android Uri, so a filter can travel as
 * one Uri value. uriFrom always writes the six flags, then writes a section's fields only when
 * that section's flag is true. Each value goes through the four-argument append, which drops null,
 * empty and type-default values, so a Uri holds only non-default settings. filterFrom reads every
 * key back whatever the flags say, and a missing key becomes false, 0 or null. An issued date is
 * stored either as a start/end pair or as a relative value/unit pair, never both.
 */
package com.dalrerix.fieldview.model;

import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.model.Filter.IssuedDate;
import com.dalrerix.fieldview.util.DateTimeUtil;

import java.util.Calendar;

public class FilterUri {

    /**
     * Each key below is used once by uriFrom and once by filterFrom. Both must use the same
     * constant for a field, because a value written under one name and read under another silently
     * decodes as its default.
     */
    private static final String FILTER_APPLIED = "filter_applied";

    private static final String TASKS_ENABLED = "tasks_enabled";

    private static final String FORMS_ENABLED = "forms_enabled";

    private static final String PROCESSES_ENABLED = "processes_enabled";

    private static final String ASSETS_ENABLED = "assets_enabled";

    private static final String COUNTS_ENABLED = "counts_enabled";



    /**
     * Task keys are written only when tasks are enabled, so a Uri for a filter with tasks disabled
     * carries none of them.
     */
    private static final String TASK_WORKFLOW_GROUP_ID = "task_workflow_group_id";

    private static final String TASK_WORKFLOW_DESCRIPTION = "task_workflow_description";

    private static final String TASK_TYPE_ID = "task_type_id";

    private static final String TASK_ISSUED_TO_ORGANISATION_ID = "task_issued_to_organisation_id";

    private static final String TASK_ISSUED_TO_USER_PERSON_ID = "task_issued_to_user_person_id";

    private static final String TASK_ISSUED_BY_ORGANISATION_ID = "task_issued_by_organisation_id";

    private static final String TASK_ISSUED_BY_USER_ID = "task_issued_by_user_id";

    private static final String TASK_OVERDUE = "task_overdue";

    private static final String TASK_PACKAGE_DESCRIPTION = "task_package_description";

    private static final String TASK_PRIORITY_DESCRIPTION = "task_priority_description";

    /**
     * For one IssuedDate only the range pair or the relative pair is written, chosen by its type
     * in the IssuedDate append overload.
     */
    private static final String TASK_ISSUED_DATE_RANGE_START = "task_issued_date_range_start";

    private static final String TASK_ISSUED_DATE_RANGE_END = "task_issued_date_range_end";

    private static final String TASK_ISSUED_DATE_RELATIVE_VALUE = "task_issued_date_relative_value";

    private static final String TASK_ISSUED_DATE_RELATIVE_UNIT = "task_issued_date_relative_unit";



    private static final String FORM_WORKFLOW_GROUP_ID = "form_workflow_group_id";

    private static final String FORM_WORKFLOW_DESCRIPTION = "form_workflow_description";

    private static final String FORM_TYPE_ID = "form_type_id";

    private static final String FORM_TEMPLATE_ID = "form_template_id";

    private static final String FORM_TITLE = "form_title";

    private static final String FORM_ISSUED_TO_ORGANISATION_ID = "form_issued_to_organisation_id";

    private static final String FORM_ISSUED_BY_ORGANISATION_ID = "form_issued_by_organisation_id";

    private static final String FORM_ISSUED_BY_USER_ID = "form_issued_by_user_id";

    private static final String FORM_EXPIRED = "form_expired";

    private static final String FORM_ISSUED_DATE_RANGE_START = "form_issued_date_range_start";

    private static final String FORM_ISSUED_DATE_RANGE_END = "form_issued_date_range_end";

    private static final String FORM_ISSUED_DATE_RELATIVE_VALUE = "form_issued_date_relative_value";

    private static final String FORM_ISSUED_DATE_RELATIVE_UNIT = "form_issued_date_relative_unit";



    private static final String PROCESS_ID = "process_id";

    private static final String PROCESS_ISSUED_TO_ORGANISATION_ID = "process_issued_to_organisation_id";

    /**
     * The key name says user id, but it carries the process issued-to person id string, read back
     * with getString rather than getInt.
     */
    private static final String PROCESS_ISSUED_TO_USER_ID = "process_issued_to_user_id";

    private static final String PROCESS_ISSUED_BY_ORGANISATION_ID = "process_issued_by_organisation_id";

    private static final String PROCESS_PACKAGE_DESCRIPTION = "process_package_description";



    private static final String ASSET_WORKFLOW_GROUP_ID = "asset_workflow_group_id";

    private static final String ASSET_WORKFLOW_DESCRIPTION = "asset_workflow_description";

    private static final String ASSET_ISSUED_TO_ORGANISATION_ID = "asset_issued_to_organisation_id";

    private static final String ASSET_ISSUED_BY_ORGANISATION_ID = "asset_issued_by_organisation_id";

    private static final String ASSET_CLASSIFICATION_ID = "asset_classification_id";

    private static final String ASSET_OVERDUE = "asset_overdue";



    /**
     * Uri.parse("filter") gives a relative Uri with path "filter", so a result looks like
     * "filter?filter_applied=true&tasks_enabled=true&task_type_id=3".
     */
    public static Uri uriFrom(Filter filter) {
        Uri uri = Uri.parse("filter");
        return uriFrom(uri, filter);
    }

    /**
     * buildUpon keeps the given Uri's path and existing query and adds the filter parameters after
     * them.
     */
    public static Uri uriFrom(Uri uri, Filter filter) {
        Uri.Builder builder = uri.buildUpon();
        // The flags come first and are appended only when true, because "false" is the boolean
        // default; filterFrom reads a missing flag as false, so each flag round-trips.
        append(builder, FILTER_APPLIED, filter.isFilterApplied());
        append(builder, TASKS_ENABLED, filter.isTasksEnabled());
        append(builder, FORMS_ENABLED, filter.isFormsEnabled());
        append(builder, PROCESSES_ENABLED, filter.isProcessesEnabled());
        append(builder, ASSETS_ENABLED, filter.isAssetsEnabled());
        append(builder, COUNTS_ENABLED, filter.isCountsEnabled());

        // A disabled section's values are not written, so after a round trip through filterFrom
        // they come back as 0, false or null even if the Filter held other values.
        if (filter.isTasksEnabled()) {
            append(builder, TASK_WORKFLOW_GROUP_ID, filter.getTaskWorkflowGroupId());
            append(builder, TASK_WORKFLOW_DESCRIPTION, filter.getTaskWorkflowDescription());
            append(builder, TASK_TYPE_ID, filter.getTaskTypeLinkId());
            append(builder, TASK_ISSUED_TO_ORGANISATION_ID, filter.getTaskIssuedToOrganisationId());
            append(builder, TASK_ISSUED_TO_USER_PERSON_ID, filter.getTaskIssuedToUserPersonId());
            append(builder, TASK_ISSUED_BY_ORGANISATION_ID, filter.getTaskIssuedByOrganisationId());
            append(builder, TASK_ISSUED_BY_USER_ID, filter.getTaskIssuedByUserId());
            append(builder, TASK_OVERDUE, filter.isTaskOverdue());
            append(builder, TASK_PACKAGE_DESCRIPTION, filter.getTaskPackageDescription());
            append(builder, TASK_PRIORITY_DESCRIPTION, filter.getTaskPriorityDescription());
            // The date overload gets the section's four key names, so task and form dates share
            // one encoding without their keys colliding.
            append(builder, filter.getTaskIssuedDate(), TASK_ISSUED_DATE_RANGE_START, TASK_ISSUED_DATE_RANGE_END, TASK_ISSUED_DATE_RELATIVE_VALUE, TASK_ISSUED_DATE_RELATIVE_UNIT);
        }

        if (filter.isFormsEnabled()) {
            append(builder, FORM_WORKFLOW_GROUP_ID, filter.getFormWorkflowGroupId());
            append(builder, FORM_WORKFLOW_DESCRIPTION, filter.getFormWorkflowDescription());
            append(builder, FORM_TYPE_ID, filter.getFormTypeId());
            append(builder, FORM_TEMPLATE_ID, filter.getFormTemplateId());
            append(builder, FORM_TITLE, filter.getFormTitle());
            append(builder, FORM_ISSUED_TO_ORGANISATION_ID, filter.getFormIssuedToOrganisationId());
            append(builder, FORM_ISSUED_BY_ORGANISATION_ID, filter.getFormIssuedByOrganisationId());
            append(builder, FORM_ISSUED_BY_USER_ID, filter.getFormIssuedByUserId());
            append(builder, FORM_EXPIRED, filter.isFormExpired());
            append(builder, filter.getFormIssuedDate(), FORM_ISSUED_DATE_RANGE_START, FORM_ISSUED_DATE_RANGE_END, FORM_ISSUED_DATE_RELATIVE_VALUE, FORM_ISSUED_DATE_RELATIVE_UNIT);
        }

        if (filter.isProcessesEnabled()) {
            append(builder, PROCESS_ID, filter.getProcessId());
            append(builder, PROCESS_ISSUED_TO_ORGANISATION_ID, filter.getProcessIssuedToOrganisationId());
            append(builder, PROCESS_ISSUED_TO_USER_ID, filter.getProcessIssuedToUserPersonId());
            append(builder, PROCESS_ISSUED_BY_ORGANISATION_ID, filter.getProcessIssuedByOrganisationId());
            append(builder, PROCESS_PACKAGE_DESCRIPTION, filter.getProcessPackageDescription());
        }

        if (filter.isAssetsEnabled()) {
            append(builder, ASSET_WORKFLOW_GROUP_ID, filter.getAssetWorkflowGroupId());
            append(builder, ASSET_WORKFLOW_DESCRIPTION, filter.getAssetWorkflowDescription());
            append(builder, ASSET_ISSUED_TO_ORGANISATION_ID, filter.getAssetIssuedToOrganisationId());
            append(builder, ASSET_ISSUED_BY_ORGANISATION_ID, filter.getAssetIssuedByOrganisationId());
            append(builder, ASSET_CLASSIFICATION_ID, filter.getAssetClassificationId());
            append(builder, ASSET_OVERDUE, filter.isAssetOverdue());
        }

        return builder.build();
    }

    /**
     * Only "true" is ever written, because "false" equals the default and is skipped.
     */
    private static void append(Uri.Builder builder, String key, boolean value) {
        append(builder, key, Boolean.toString(value), "false");
    }

    /**
     * Zero is skipped and any other value is written as decimal text; for example -5 becomes "-5",
     * and getInt parses it back to -5.
     */
    private static void append(Uri.Builder builder, String key, int value) {
        append(builder, key, Integer.toString(value), "0");
    }

    /**
     * The default here is "", and TextUtils.isEmpty in the core append also skips null, so a null
     * description is simply left out.
     */
    private static void append(Uri.Builder builder, String key, String value) {
        append(builder, key, value, "");
    }

    /**
     * Writes nothing when issuedDate is null or when its type is neither RANGE nor RELATIVE, such
     * as ALL; getIssuedDate then rebuilds an ALL date. If a range has only one non-empty date
     * string, only that key is written, and getIssuedDate, which needs both, falls back to the
     * relative keys.
     */
    private static void append(Uri.Builder builder, IssuedDate issuedDate, String startKey, String endKey, String relativeValueKey, String relativeUnitKey) {

        if (issuedDate != null) {

            if (issuedDate.getType() == IssuedDate.Type.RANGE) {
                append(builder, startKey, issuedDate.getStartDateDatabaseString());
                append(builder, endKey, issuedDate.getEndDateDatabaseString());
            } else if (issuedDate.getType() == IssuedDate.Type.RELATIVE) {
                // A relative value of 0 is skipped, matching getIssuedDate, which treats a value
                // of 0 as no relative date.
                append(builder, relativeValueKey, issuedDate.getRelativeValue());
                // The unit goes through String.valueOf and is compared with "-1", so a unit whose
                // text is "-1" is not written and getInt reads the missing key back as 0.
                append(builder, relativeUnitKey, String.valueOf(issuedDate.getRelativeUnit()), "-1");
            }

        }

    }

    /**
     * Every append ends here: a parameter is added only when the text is non-null, non-empty and
     * differs from the given default, e.g. key task_type_id with value "0" and default "0" adds
     * nothing.
     */
    private static void append(Uri.Builder builder, String key, String value, String defaultValue) {
        if (!TextUtils.isEmpty(value) && !value.equals(defaultValue)) {
            builder.appendQueryParameter(key, value);
        }
    }

    /**
     * Reads every section's keys even when its flag is false, so such fields take defaults rather
     * than staying unset.
     */
    public static Filter filterFrom(Uri uri) {
        Filter filter = new Filter();

        filter.setFilterApplied(getBoolean(uri, FILTER_APPLIED));

        filter.setTasksEnabled(getBoolean(uri, TASKS_ENABLED));
        filter.setFormsEnabled(getBoolean(uri, FORMS_ENABLED));
        filter.setProcessesEnabled(getBoolean(uri, PROCESSES_ENABLED));
        filter.setAssetsEnabled(getBoolean(uri, ASSETS_ENABLED));
        filter.setCountsEnabled(getBoolean(uri, COUNTS_ENABLED));

        filter.setTaskWorkflowGroupId(getInt(uri, TASK_WORKFLOW_GROUP_ID));
        filter.setTaskWorkflowDescription(getString(uri, TASK_WORKFLOW_DESCRIPTION));
        filter.setTaskTypeLinkId(getInt(uri, TASK_TYPE_ID));
        filter.setTaskIssuedToOrganisationId(getInt(uri, TASK_ISSUED_TO_ORGANISATION_ID));
        filter.setTaskIssuedToUserPersonId(getString(uri, TASK_ISSUED_TO_USER_PERSON_ID));
        filter.setTaskIssuedByOrganisationId(getInt(uri, TASK_ISSUED_BY_ORGANISATION_ID));
        filter.setTaskIssuedByUserId(getInt(uri, TASK_ISSUED_BY_USER_ID));
        filter.setTaskOverdue(getBoolean(uri, TASK_OVERDUE));
        filter.setTaskPackageDescription(getString(uri, TASK_PACKAGE_DESCRIPTION));
        filter.setTaskPriorityDescription(getString(uri, TASK_PRIORITY_DESCRIPTION));
        filter.setTaskIssuedDate(getIssuedDate(uri, TASK_ISSUED_DATE_RANGE_START, TASK_ISSUED_DATE_RANGE_END, TASK_ISSUED_DATE_RELATIVE_VALUE, TASK_ISSUED_DATE_RELATIVE_UNIT));

        filter.setFormWorkflowGroupId(getInt(uri, FORM_WORKFLOW_GROUP_ID));
        filter.setFormWorkflowDescription(getString(uri, FORM_WORKFLOW_DESCRIPTION));
        filter.setFormTypeId(getInt(uri, FORM_TYPE_ID));
        filter.setFormTemplateId(getInt(uri, FORM_TEMPLATE_ID));
        filter.setFormTitle(getString(uri, FORM_TITLE));
        filter.setFormIssuedToOrganisationId(getInt(uri, FORM_ISSUED_TO_ORGANISATION_ID));
        filter.setFormIssuedByOrganisationId(getInt(uri, FORM_ISSUED_BY_ORGANISATION_ID));
        filter.setFormIssuedByUserId(getInt(uri, FORM_ISSUED_BY_USER_ID));
        filter.setFormExpired(getBoolean(uri, FORM_EXPIRED));
        filter.setFormIssuedDate(getIssuedDate(uri, FORM_ISSUED_DATE_RANGE_START, FORM_ISSUED_DATE_RANGE_END, FORM_ISSUED_DATE_RELATIVE_VALUE, FORM_ISSUED_DATE_RELATIVE_UNIT));

        filter.setProcessId(getInt(uri, PROCESS_ID));
        filter.setProcessIssuedToOrganisationId(getInt(uri, PROCESS_ISSUED_TO_ORGANISATION_ID));
        filter.setProcessIssuedToUserPersonId(getString(uri, PROCESS_ISSUED_TO_USER_ID));
        filter.setProcessIssuedByOrganisationId(getInt(uri, PROCESS_ISSUED_BY_ORGANISATION_ID));
        filter.setProcessPackageDescription(getString(uri, PROCESS_PACKAGE_DESCRIPTION));

        filter.setAssetWorkflowGroupId(getInt(uri, ASSET_WORKFLOW_GROUP_ID));
        filter.setAssetWorkflowDescription(getString(uri, ASSET_WORKFLOW_DESCRIPTION));
        filter.setAssetIssuedToOrganisationId(getInt(uri, ASSET_ISSUED_TO_ORGANISATION_ID));
        filter.setAssetIssuedByOrganisationId(getInt(uri, ASSET_ISSUED_BY_ORGANISATION_ID));
        filter.setAssetClassificationId(getInt(uri, ASSET_CLASSIFICATION_ID));
        filter.setAssetOverdue(getBoolean(uri, ASSET_OVERDUE));

        return filter;
    }

    /**
     * Returns null when the key is absent, and the String setters store that null as is.
     */
    private static String getString(Uri uri, String key) {
        return uri.getQueryParameter(key);
    }

    /**
     * Boolean.parseBoolean is true only for "true", ignoring case, and false for null, so a
     * missing key reads as false.
     */
    private static boolean getBoolean(Uri uri, String key) {
        return Boolean.parseBoolean(uri.getQueryParameter(key));
    }

    /**
     * Any value that cannot be parsed gives 0: a missing key (parseInt(null) throws
     * NumberFormatException), text such as "abc", or a number outside int range such as
     * "99999999999".
     */
    private static int getInt(Uri uri, String key) {
        int i = 0;

        try {
            i = Integer.parseInt(uri.getQueryParameter(key));
        } catch (NumberFormatException ignored) {
        }

        return i;
    }

    /**
     * Starts from an ALL date, uses the range only when both start and end strings are present,
     * and otherwise uses the relative pair only if its value is non-zero. For example, a start
     * string with no end string leads to the relative branch.
     */
    private static IssuedDate getIssuedDate(Uri uri, String startKey, String endKey, String relativeValueKey, String relativeUnitKey) {
        IssuedDate issuedDate = new IssuedDate(IssuedDate.Type.ALL);

        String startDateString = getString(uri, startKey);
        String endDateString = getString(uri, endKey);

        if (!TextUtils.isEmpty(startDateString) && !TextUtils.isEmpty(endDateString)) {

            // Both strings are parsed with DateTimeUtil.getDatabaseDateFormat, so they must be in
            // that format, as the database strings written by uriFrom are.
            Calendar startDate = DateTimeUtil.getCalendar(startDateString, DateTimeUtil.getDatabaseDateFormat());
            Calendar endDate = DateTimeUtil.getCalendar(endDateString, DateTimeUtil.getDatabaseDateFormat());

            issuedDate = new IssuedDate(startDate, endDate);

        } else {
            int relativeValue = getInt(uri, relativeValueKey);
            int relativeUnit = getInt(uri, relativeUnitKey);

            // relativeUnit is not checked and is 0 when its key is missing, so a value of 3 with
            // no unit key builds IssuedDate(3, 0).
            if (relativeValue != 0) {
                issuedDate = new IssuedDate(relativeValue, relativeUnit);
            }

        }

        return issuedDate;
    }

}
