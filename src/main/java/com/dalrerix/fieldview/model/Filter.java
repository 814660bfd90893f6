/*
 * Holds the search criteria for tasks, forms, processes and assets as plain mutable fields, with
 * one boolean per section saying whether that section's criteria are in force, plus an applied
 * flag and a counts flag. The two static factories read the current user from P2D2 and build
 * ready-made filters that enable all four sections and narrow them by the user's person id or
 * organisation id. Issue-date criteria live in the nested IssuedDate, which fixes its type at
 * construction, turns explicit or relative ranges into Calendar bounds and formats them through
 * DateTimeUtil as UTC, database or display text. Setters only store values, so they can be called
 * in any order.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.util.DateTimeUtil;

import java.text.DateFormat;
import java.util.Calendar;

/** Encapsulates a filter applied to the task / form / process / asset search.
 * Contains both the actual filter values and flags to indicate which
 * sections of the filter are enabled. */
public class Filter {

    /**
     * Until a setter runs, int ids are 0, strings and IssuedDate fields are null and booleans are
     * false, so a new Filter has every section disabled and is not marked as applied.
     */
    private int assetClassificationId;
    private int assetIssuedByOrganisationId;
    private int assetIssuedToOrganisationId;
    private boolean assetOverdue;
    private String assetWorkflowDescription;
    private int assetWorkflowGroupId;
    private boolean assetsEnabled;
    private boolean countsEnabled;
    private boolean filterApplied;
    private boolean formExpired;
    private int formIssuedByOrganisationId;
    private int formIssuedByUserId;
    private IssuedDate formIssuedDate;
    private int formIssuedToOrganisationId;
    private int formTemplateId;
    private String formTitle;
    private int formTypeId;
    private String formWorkflowDescription;
    private int formWorkflowGroupId;
    private boolean formsEnabled;
    private int processId;
    private int processIssuedByOrganisationId;
    private int processIssuedToOrganisationId;
    private String processIssuedToUserPersonId;
    private String processPackageDescription;
    private boolean processesEnabled;
    private int taskIssuedByOrganisationId;
    private int taskIssuedByUserId;
    private IssuedDate taskIssuedDate;
    private int taskIssuedToOrganisationId;
    private String taskIssuedToUserPersonId;
    private boolean taskOverdue;
    private String taskPackageDescription;
    private String taskPriorityDescription;
    private int taskTypeLinkId;
    private String taskWorkflowDescription;
    private int taskWorkflowGroupId;
    private boolean tasksEnabled;

    /**
     * Enables all four sections and marks the filter applied, but only tasks and processes get a
     * criterion: both issued-to person ids are set to the current user's person id. Forms and
     * assets are enabled with no further value set.
     */
    public static Filter AssignedToCurrentUser() {

        User user = P2D2.getCurrentUser();

        Filter filter = new Filter();

        filter.setTasksEnabled(true);
        // The same person id is reused for processes below, so both sections match one person.
        filter.setTaskIssuedToUserPersonId(user.getPersonId());

        filter.setFormsEnabled(true);

        filter.setProcessesEnabled(true);
        filter.setProcessIssuedToUserPersonId(user.getPersonId());

        filter.setAssetsEnabled(true);

        filter.setFilterApplied(true);

        return filter;
    }

    /**
     * Enables all four sections and sets each section's issued-to organisation id to the current
     * user's organisation id. Each enable call sits beside a setter for a different section, but
     * because setters only store fields the result is the same as grouping them by section.
     */
    public static Filter AssignedToCurrentUserOrg() {

        User user = P2D2.getCurrentUser();

        Filter filter = new Filter();

        filter.setAssetsEnabled(true);
        filter.setTaskIssuedToOrganisationId(user.getOrganisationId());

        filter.setProcessesEnabled(true);
        filter.setFormIssuedToOrganisationId(user.getOrganisationId());

        filter.setTasksEnabled(true);
        filter.setProcessIssuedToOrganisationId(user.getOrganisationId());

        filter.setFormsEnabled(true);
        filter.setAssetIssuedToOrganisationId(user.getOrganisationId());

        // Marks the filter as applied, as the other factory does; no person id is set here, so
        // those fields stay null.
        filter.setFilterApplied(true);

        return filter;
    }

    public int getAssetClassificationId() {
        return assetClassificationId;
    }

    public int getAssetIssuedByOrganisationId() {
        return assetIssuedByOrganisationId;
    }

    public int getAssetIssuedToOrganisationId() {
        return assetIssuedToOrganisationId;
    }

    public String getAssetWorkflowDescription() {
        return assetWorkflowDescription;
    }

    public int getAssetWorkflowGroupId() {
        return assetWorkflowGroupId;
    }

    public int getFormIssuedByOrganisationId() {
        return formIssuedByOrganisationId;
    }

    public int getFormIssuedByUserId() {
        return formIssuedByUserId;
    }

    public IssuedDate getFormIssuedDate() {
        return formIssuedDate;
    }

    public int getFormIssuedToOrganisationId() {
        return formIssuedToOrganisationId;
    }

    public int getFormTemplateId() {
        return formTemplateId;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public int getFormTypeId() {
        return formTypeId;
    }

    public String getFormWorkflowDescription() {
        return formWorkflowDescription;
    }

    public int getFormWorkflowGroupId() {
        return formWorkflowGroupId;
    }

    public int getProcessId() {
        return processId;
    }

    public int getProcessIssuedByOrganisationId() {
        return processIssuedByOrganisationId;
    }

    public int getProcessIssuedToOrganisationId() {
        return processIssuedToOrganisationId;
    }

    public String getProcessIssuedToUserPersonId() {
        return processIssuedToUserPersonId;
    }

    public String getProcessPackageDescription() {
        return processPackageDescription;
    }

    public int getTaskIssuedByOrganisationId() {
        return taskIssuedByOrganisationId;
    }

    public int getTaskIssuedByUserId() {
        return taskIssuedByUserId;
    }

    public IssuedDate getTaskIssuedDate() {
        return taskIssuedDate;
    }

    public int getTaskIssuedToOrganisationId() {
        return taskIssuedToOrganisationId;
    }

    public String getTaskIssuedToUserPersonId() {
        return taskIssuedToUserPersonId;
    }

    public String getTaskPackageDescription() {
        return taskPackageDescription;
    }

    public String getTaskPriorityDescription() {
        return taskPriorityDescription;
    }

    public int getTaskTypeLinkId() {
        return taskTypeLinkId;
    }

    public String getTaskWorkflowDescription() {
        return taskWorkflowDescription;
    }

    public int getTaskWorkflowGroupId() {
        return taskWorkflowGroupId;
    }

    public boolean isAssetOverdue() {
        return assetOverdue;
    }

    public boolean isAssetsEnabled() {
        return assetsEnabled;
    }

    public boolean isCountsEnabled() {
        return countsEnabled;
    }

    public boolean isFilterApplied() {
        return filterApplied;
    }

    public boolean isFormExpired() {
        return formExpired;
    }

    public boolean isFormsEnabled() {
        return formsEnabled;
    }

    public boolean isProcessesEnabled() {
        return processesEnabled;
    }

    public boolean isTaskOverdue() {
        return taskOverdue;
    }

    public boolean isTasksEnabled() {
        return tasksEnabled;
    }

    public void setAssetClassificationId(int value) {
        assetClassificationId = value;
    }

    public void setAssetIssuedByOrganisationId(int value) {
        assetIssuedByOrganisationId = value;
    }

    public void setAssetIssuedToOrganisationId(int value) {
        assetIssuedToOrganisationId = value;
    }

    public void setAssetOverdue(boolean value) {
        assetOverdue = value;
    }

    public void setAssetWorkflowDescription(String value) {
        assetWorkflowDescription = value;
    }

    public void setAssetWorkflowGroupId(int value) {
        assetWorkflowGroupId = value;
    }

    public void setAssetsEnabled(boolean value) {
        assetsEnabled = value;
    }

    public void setCountsEnabled(boolean value) {
        countsEnabled = value;
    }

    public void setFilterApplied(boolean value) {
        filterApplied = value;
    }

    public void setFormExpired(boolean value) {
        formExpired = value;
    }

    public void setFormIssuedByOrganisationId(int value) {
        formIssuedByOrganisationId = value;
    }

    public void setFormIssuedByUserId(int value) {
        formIssuedByUserId = value;
    }

    public void setFormIssuedDate(IssuedDate value) {
        formIssuedDate = value;
    }

    public void setFormIssuedToOrganisationId(int value) {
        formIssuedToOrganisationId = value;
    }

    public void setFormTemplateId(int value) {
        formTemplateId = value;
    }

    public void setFormTitle(String value) {
        formTitle = value;
    }

    public void setFormTypeId(int value) {
        formTypeId = value;
    }

    public void setFormWorkflowDescription(String value) {
        formWorkflowDescription = value;
    }

    public void setFormWorkflowGroupId(int value) {
        formWorkflowGroupId = value;
    }

    public void setFormsEnabled(boolean value) {
        formsEnabled = value;
    }

    public void setProcessId(int value) {
        processId = value;
    }

    public void setProcessIssuedByOrganisationId(int value) {
        processIssuedByOrganisationId = value;
    }

    public void setProcessIssuedToOrganisationId(int value) {
        processIssuedToOrganisationId = value;
    }

    public void setProcessIssuedToUserPersonId(String value) {
        processIssuedToUserPersonId = value;
    }

    public void setProcessPackageDescription(String value) {
        processPackageDescription = value;
    }

    public void setProcessesEnabled(boolean value) {
        processesEnabled = value;
    }

    public void setTaskIssuedByOrganisationId(int value) {
        taskIssuedByOrganisationId = value;
    }

    public void setTaskIssuedByUserId(int value) {
        taskIssuedByUserId = value;
    }

    public void setTaskIssuedDate(IssuedDate value) {
        taskIssuedDate = value;
    }

    public void setTaskIssuedToOrganisationId(int value) {
        taskIssuedToOrganisationId = value;
    }

    public void setTaskIssuedToUserPersonId(String value) {
        taskIssuedToUserPersonId = value;
    }

    public void setTaskOverdue(boolean value) {
        taskOverdue = value;
    }

    public void setTaskPackageDescription(String value) {
        taskPackageDescription = value;
    }

    public void setTaskPriorityDescription(String value) {
        taskPriorityDescription = value;
    }

    public void setTaskTypeLinkId(int value) {
        taskTypeLinkId = value;
    }

    public void setTaskWorkflowDescription(String value) {
        taskWorkflowDescription = value;
    }

    public void setTaskWorkflowGroupId(int value) {
        taskWorkflowGroupId = value;
    }

    public void setTasksEnabled(boolean value) {
        tasksEnabled = value;
    }


    /** Encapsulates the values and dates used to represent an issue date
     * filter: an explicit range, a range relative to now, or no range. */
    public static class IssuedDate {

        /**
         * Fixed at construction; relativeUnit and relativeValue stay 0 unless the relative
         * constructor is used.
         */
        private final Type type;
        private int relativeUnit;
        private int relativeValue;
        private Calendar startDate;
        private Calendar endDate;
        // One day after endDate; used for the UTC text of the end date.
        private Calendar endDateInclusive;

        /* Constructs an issued date with only a type and no dates. */
        public IssuedDate(Type dateType) {
            // Leaves every Calendar null, so the text getters below return null for such an
            // instance whatever type is passed.
            this.type = dateType;
        }

        /**
         * The end date must be non-null, because setDates clones it to build the inclusive end;
         * the start date may be null, which the text getters turn into null.
         */
        public IssuedDate(Calendar startDate, Calendar endDate) {
            this.type = Type.RANGE;
            this.setDates(startDate, endDate);
        }

        /* To be used to do quick lookups for "Last n days"/"weeks"/months". */
        public IssuedDate(int relativeValue, int relativeUnit) {
            // The fields keep the caller's value and unit as given, e.g. 2 and WEEKS, even though
            // the start date is computed from 14 days.
            this.type = Type.RELATIVE;
            this.relativeValue = relativeValue;
            this.relativeUnit = relativeUnit;
            // Start and end come from two separate Calendar.getInstance calls, so both carry the
            // current time of day rather than midnight.
            Calendar startDate =
                    this.getRelativeStartDate(relativeValue, relativeUnit);
            Calendar endDate = this.getRelevantEndDate();
            this.setDates(startDate, endDate);
        }


        /** Sets the relevant date fields, creating an inclusive end-date from
         * the raw endDate. */
        private void setDates(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            // Derived from the raw end date on every call, so endDate and endDateInclusive always
            // move together; e.g. an end of 10 June 09:30 gives 11 June 09:30.
            this.endDateInclusive = this.offsetDate(endDate, 1);
        }


        /** Gets a Calendar object that represents the relevant start date for
         * a relative date value. */
        private Calendar getRelativeStartDate(int relativeValue,
                int relativeUnit) {
            Calendar now = Calendar.getInstance();
            // Days are the default, so any unit value other than WEEKS or MONTHS is treated as
            // days.
            int relativeWhat = Calendar.DATE;
            if (relativeUnit == IssuedDate.Unit.WEEKS) {
                // Weeks become days on the local parameter only: 2 weeks becomes a 14-day step
                // back, while the field keeps 2.
                relativeValue *= 7;
            } else if (relativeUnit == IssuedDate.Unit.MONTHS) {
                // Months step back by calendar month, so the length varies; Calendar.add clamps
                // the day when needed, e.g. 31 March minus 1 month gives the last day of February.
                relativeWhat = Calendar.MONTH;
            }
            // The value is negated so the start lies before now; a negative value would place it
            // in the future.
            now.add(relativeWhat, -relativeValue);
            return now;
        }


        /** Gets the end date for relative ranges, which is the current time. */
        private Calendar getRelevantEndDate() {
            return Calendar.getInstance();
        }


        /** Takes the specified date and adds or subtracts the given offset
         * from it, returning a new Calendar reference. */
        private Calendar offsetDate(Calendar date, int offset) {
            // Cloning keeps the caller's Calendar unchanged, so the stored endDate still holds the
            // raw end while the offset copy is kept separately.
            date = (Calendar) date.clone();
            date.add(Calendar.DATE, offset);
            return date;
        }


        /** Gets the startDate as UTC text. */
        public String getStartDateUtcText() {
            return this.getUtcDateTimeString(this.startDate);
        }


        /** Gets the end date as UTC text, using the date one day after
         * endDate so that the whole end day is included. */
        public String getEndDateUtcText() {
            return this.getUtcDateTimeString(this.endDateInclusive);
        }


        /** Gets a UTC time string for the given Calendar object, using the
         * database date-time format and the UTC time zone. */
        private String getUtcDateTimeString(Calendar calendar) {
            // Null covers instances built from a type only, where no dates were ever set.
            if (calendar == null) {
                return null;
            } else {
                return DateTimeUtil.getDateString(
                        calendar,
                        DateTimeUtil.getDatabaseDateTimeFormat(),
                        DateTimeUtil.getUtcTimeZone());
            }
        }


        /**
         * Formats the start with the database date format in the Calendar's own zone, unlike
         * getStartDateUtcText, which converts to UTC.
         */
        public String getStartDateDatabaseString() {
            return getDateString(
                    this.startDate, DateTimeUtil.getDatabaseDateFormat());
        }


        public String getStartDateDisplayString() {
            return getDateString(
                    this.startDate,
                    DateTimeUtil.getShortDisplayDateFormat());
        }


        /**
         * Uses the raw end date, not the one-day-later copy used for UTC text, so database and
         * display strings show the day the user picked.
         */
        public String getEndDateDatabaseString() {
            return getDateString(
                    this.endDate, DateTimeUtil.getDatabaseDateFormat());
        }


        public String getEndDateDisplayString() {
            return getDateString(
                    this.endDate,
                    DateTimeUtil.getShortDisplayDateFormat());
        }


        /** Generic getter for formatted date strings. Accepts the Calendar
         * to pull the time from, and the DateFormat object to use for the
         * output string. */
        private String getDateString(Calendar date, DateFormat format) {
            if (date == null) {
                return null;
            }
            return DateTimeUtil.getDateString(date, format);
        }


        /**
         * Returns the stored Calendar itself, so changing it also changes this filter's end but
         * not endDateInclusive, which was copied when the dates were set.
         */
        public Calendar getEndDate() {
            return this.endDate;
        }


        public int getRelativeUnit() {
            return this.relativeUnit;
        }

        public int getRelativeValue() {
            return this.relativeValue;
        }

        /**
         * Returns the stored instance; changes made by the caller show up in every start-date
         * string.
         */
        public Calendar getStartDate() {
            return this.startDate;
        }

        public Type getType() {
            return this.type;
        }


        /**
         * Plain int constants compared against relativeUnit in getRelativeStartDate: 0 for days, 1
         * for weeks, 2 for months.
         */
        public interface Unit {
            int DAYS = 0;
            int WEEKS = 1;
            int MONTHS = 2;
        }
        /**
         * RANGE and RELATIVE are set by the date constructors; ALL only arrives through the
         * type-only constructor.
         */
        public enum Type {
            ALL, RANGE, RELATIVE
        }

    }

}
