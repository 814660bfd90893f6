package com.dalrerix.fieldview.provider.sql;

import android.text.TextUtils;

import com.dalrerix.fieldview.model.Filter;
import com.dalrerix.fieldview.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SQL conditions for the user's filter (P2D2.getFilter()), one set each for tasks,
 * forms, processes and assets. Every fragment starts with a space and ends with "AND ", so the
 * caller writes its next condition straight after it; a filter with nothing set gives " ". The
 * filter's values go in as ? placeholders, listed in order in the query's args.
 *
 * When a filter is applied and a section is switched off, that section's fragment matches no
 * rows, the same way the location counts show 0 for a switched-off section.
 *
 * Values kept in other tables (workflow state, task type, form template) are matched through a
 * sub-select on the row's own id column, so the fragments need no joins of their own. The package
 * and priority descriptions are read from tbl_ORG_Package and tbl_TSK_Priority, which the callers
 * join.
 */
public class FilterSql {

    /**
     * Super states offered by the workflow status filter (see WorkFlowSql); any other status is
     * matched by its description.
     */
    public static final int WORKFLOW_GROUP_OPEN = -105;
    public static final int WORKFLOW_GROUP_CLOSED = -104;
    public static final int WORKFLOW_GROUP_COMPLETE = -103;
    public static final int WORKFLOW_GROUP_NOT_COMPLETE = -102;

    private static final String TASK = "tbl_TSK_Task";
    private static final String FORM = "tbl_FRM_Form";
    private static final String PROCESS_TASK = "tbl_TSK_ProcessTasks";
    private static final String ASSET = "tbl_GEO_Element";

    /**
     * @param includeWhere true when the caller has not written WHERE itself: the fragment then
     *                     opens the clause (" WHERE ... AND ").
     */
    public static SqlQuery getTaskFilters(Filter filter, boolean includeWhere) {
        Conditions conditions = new Conditions();

        // The enabled switch counts only while the filter is applied. With no filter applied, a
        // switched-off section is still filtered by its own values.
        if (filter.isFilterApplied() && !filter.isTasksEnabled()) {
            // "0 = 1" keeps the fragment's shape, ending "AND ", while matching no rows.
            conditions.add("0 = 1");
        } else {
            // Tasks always get the status conditions, whereas forms can leave them out.
            addWorkflowStatus(conditions, TASK, filter.getTaskWorkflowGroupId(), filter.getTaskWorkflowDescription());

            if (filter.getTaskTypeLinkId() != 0) {
                // Every argument is a String, so the id is cast in SQL to compare as a number
                // rather than as text.
                conditions.add(TASK + ".TaskTypeID IN (SELECT TaskTypeID FROM tbl_TSK_TaskType WHERE TaskTypeLinkID = CAST(? AS INTEGER))",
                        String.valueOf(filter.getTaskTypeLinkId()));
            }
            addId(conditions, TASK + ".IssuedToOrganisationID", filter.getTaskIssuedToOrganisationId());
            addPersonId(conditions, TASK + ".IssuedToUserPersonID", filter.getTaskIssuedToUserPersonId());
            addId(conditions, TASK + ".IssuedByOrganisationID", filter.getTaskIssuedByOrganisationId());
            // The issued-by user is the numeric UserID. The issued-to user, by contrast, is a text
            // person id.
            addId(conditions, TASK + ".UserID", filter.getTaskIssuedByUserId());

            if (filter.isTaskOverdue()) {
                // Overdue: the target date has passed and the task is not closed.
                conditions.add(TASK + ".TargetDate IS NOT NULL AND " + TASK + ".TargetDate <> '' AND " + TASK + ".TargetDate < ?",
                        DateTimeUtil.getCurrentUtcDateTimeString());
                // This is a separate condition, so it combines by AND with any chosen workflow
                // status.
                conditions.add(workflowIn(TASK, "fD.Closed = 0"));
            }
            if (!TextUtils.isEmpty(filter.getTaskPackageDescription())) {
                // These conditions name the joined tables directly. A caller query without those
                // joins fails once a package or priority is chosen.
                conditions.add("tbl_ORG_Package.Description = ?", filter.getTaskPackageDescription());
            }
            if (!TextUtils.isEmpty(filter.getTaskPriorityDescription())) {
                conditions.add("tbl_TSK_Priority.Description = ?", filter.getTaskPriorityDescription());
            }
            addIssuedDate(conditions, TASK + ".TaskDate", filter.getTaskIssuedDate());
        }

        // Only tasks honour includeWhere. The other sections always return a fragment that follows
        // the caller's own WHERE.
        return conditions.toQuery(includeWhere);
    }

    public static SqlQuery getFormFilters(Filter filter) {
        return getFormFilters(filter, true);
    }

    /**
     * @param includeWorkflowStatus false leaves out the status (workflow) conditions, for counts
     *                              whose own SQL already picks the workflow state, such as the
     *                              open forms of the location summary.
     */
    public static SqlQuery getFormFilters(Filter filter, boolean includeWorkflowStatus) {
        Conditions conditions = new Conditions();

        if (filter.isFilterApplied() && !filter.isFormsEnabled()) {
            conditions.add("0 = 1");
        } else {
            if (includeWorkflowStatus) {
                addWorkflowStatus(conditions, FORM, filter.getFormWorkflowGroupId(), filter.getFormWorkflowDescription());
            }
            if (filter.getFormTypeId() != 0) {
                conditions.add(FORM + ".FormTemplateID IN (SELECT FormTemplateID FROM tbl_FRM_FormTemplate WHERE FormTypeID = CAST(? AS INTEGER))",
                        String.valueOf(filter.getFormTypeId()));
            }
            if (filter.getFormTemplateId() != 0) {
                // The form name filter holds the template's link id, shared by all its versions.
                conditions.add(FORM + ".FormTemplateID IN (SELECT FormTemplateID FROM tbl_FRM_FormTemplate WHERE FormTemplateLinkID = CAST(? AS INTEGER))",
                        String.valueOf(filter.getFormTemplateId()));
            }
            if (!TextUtils.isEmpty(filter.getFormTitle())) {
                // The title can match anywhere, e.g. "pump" matches "Main pump check". A % or _
                // typed by the user acts as a wildcard.
                conditions.add(FORM + ".Title LIKE ?", "%" + filter.getFormTitle() + "%");
            }
            addId(conditions, FORM + ".IssuedToOrganisationID", filter.getFormIssuedToOrganisationId());
            // For forms, the issued-by organisation is the OrganisationID column.
            addId(conditions, FORM + ".OrganisationID", filter.getFormIssuedByOrganisationId());
            addId(conditions, FORM + ".UserID", filter.getFormIssuedByUserId());

            if (filter.isFormExpired()) {
                // This uses the same text comparison against the current UTC string as the task
                // overdue check.
                conditions.add(FORM + ".FormExpiry IS NOT NULL AND " + FORM + ".FormExpiry <> '' AND " + FORM + ".FormExpiry < ?",
                        DateTimeUtil.getCurrentUtcDateTimeString());
            }
            addIssuedDate(conditions, FORM + ".Date", filter.getFormIssuedDate());
        }

        return conditions.toQuery(false);
    }

    public static SqlQuery getProcessFilters(Filter filter) {
        Conditions conditions = new Conditions();

        if (filter.isFilterApplied() && !filter.isProcessesEnabled()) {
            conditions.add("0 = 1");
        } else {
            addId(conditions, PROCESS_TASK + ".TopLevelProcessID", filter.getProcessId());
            addId(conditions, PROCESS_TASK + ".IssuedToOrganisationID", filter.getProcessIssuedToOrganisationId());
            addPersonId(conditions, PROCESS_TASK + ".IssuedToUserPersonID", filter.getProcessIssuedToUserPersonId());
            addId(conditions, PROCESS_TASK + ".IssuedByOrganisationID", filter.getProcessIssuedByOrganisationId());

            if (!TextUtils.isEmpty(filter.getProcessPackageDescription())) {
                conditions.add("tbl_ORG_Package.Description = ?", filter.getProcessPackageDescription());
            }
        }

        return conditions.toQuery(false);
    }

    public static SqlQuery getAssetFilters(Filter filter) {
        return getAssetFilters(filter, ASSET);
    }

    /**
     * @param alias the name the caller's SQL gives tbl_GEO_Element, e.g. "E"
     */
    public static SqlQuery getAssetFilters(Filter filter, String alias) {
        Conditions conditions = new Conditions();

        if (filter.isFilterApplied() && !filter.isAssetsEnabled()) {
            conditions.add("0 = 1");
        } else {
            // The alias is used as the table name, so the workflow sub-select refers to the
            // caller's alias.
            addWorkflowStatus(conditions, alias, filter.getAssetWorkflowGroupId(), filter.getAssetWorkflowDescription());
            // For assets, the issued-to organisation is ResponsibleOrganisationID.
            addId(conditions, alias + ".ResponsibleOrganisationID", filter.getAssetIssuedToOrganisationId());
            addId(conditions, alias + ".OrganisationID", filter.getAssetIssuedByOrganisationId());
            addId(conditions, alias + ".ElementClassificationID", filter.getAssetClassificationId());

            if (filter.isAssetOverdue()) {
                conditions.add(alias + ".ExpiryDate IS NOT NULL AND " + alias + ".ExpiryDate <> '' AND " + alias + ".ExpiryDate < ?",
                        DateTimeUtil.getCurrentUtcDateTimeString());
            }
        }

        return conditions.toQuery(false);
    }

    private static void addId(Conditions conditions, String column, int id) {
        // 0 is the "all" choice and adds nothing.
        if (id != 0) {
            conditions.add(column + " = CAST(? AS INTEGER)", String.valueOf(id));
        }
    }

    /**
     * Person ids are text; the "all" entry of the user list reads as "" or "0".
     */
    private static void addPersonId(Conditions conditions, String column, String personId) {
        if (!TextUtils.isEmpty(personId) && !"0".equals(personId)) {
            conditions.add(column + " = ?", personId);
        }
    }

    /**
     * The end bound is the day after the chosen end date, so the whole end day counts.
     */
    private static void addIssuedDate(Conditions conditions, String column, Filter.IssuedDate issuedDate) {
        if (issuedDate == null || issuedDate.getType() == Filter.IssuedDate.Type.ALL) {
            return;
        }
        String start = issuedDate.getStartDateUtcText();
        String end = issuedDate.getEndDateUtcText();
        // Either bound may be null, which leaves that side of the range open.
        if (start != null) {
            conditions.add(column + " >= ?", start);
        }
        if (end != null) {
            // The start is inclusive and the end exclusive. A range of 1 to 3 May matches from 1
            // May 00:00 up to, but not including, 4 May 00:00.
            conditions.add(column + " < ?", end);
        }
    }

    private static void addWorkflowStatus(Conditions conditions, String table, int workflowGroupId, String workflowDescription) {
        // A group id and a description can both be set, and both conditions are then added with
        // AND.
        switch (workflowGroupId) {
            case WORKFLOW_GROUP_OPEN:
                conditions.add(workflowIn(table, "fD.Closed = 0"));
                break;
            case WORKFLOW_GROUP_CLOSED:
                conditions.add(workflowIn(table, "fD.Closed <> 0"));
                break;
            case WORKFLOW_GROUP_COMPLETE:
                conditions.add(workflowIn(table, "fD.Complete <> 0"));
                break;
            case WORKFLOW_GROUP_NOT_COMPLETE:
                conditions.add(workflowIn(table, "fD.Complete = 0"));
                break;
            // 0 or any other id adds no group condition.
            default:
                break;
        }
        if (!TextUtils.isEmpty(workflowDescription)) {
            // The description is bound as an argument, so only its ? placeholder goes into the
            // sub-select text.
            conditions.add(workflowIn(table, "fD.Description = ?"), workflowDescription);
        }
    }

    /**
     * The row's current workflow is in a step matching detailCondition (on alias fD).
     */
    private static String workflowIn(String table, String detailCondition) {
        // detailCondition is inlined as SQL text, so it must hold only fixed SQL and ?
        // placeholders, never user values.
        return table + ".CurrentWorkFlowID IN (SELECT fW.WorkFlowID FROM tbl_WKF_WorkFlow fW"
                + " INNER JOIN tbl_WKF_WorkFlowTemplateDetail fD ON fD.WorkFlowTemplateDetailID = fW.WorkFlowTemplateDetailID"
                + " WHERE " + detailCondition + ")";
    }

    /**
     * Collects conditions with their arguments in placeholder order.
     */
    private static class Conditions {
        private final StringBuilder sql = new StringBuilder();
        private final List<String> args = new ArrayList<>();

        void add(String condition, String... conditionArgs) {
            // Conditions are joined only by AND, so a condition with its own AND parts, like the
            // date checks, needs no parentheses.
            sql.append(condition).append(" AND ");
            // Arguments are kept in the order conditions are added, which matches the order of
            // their ? placeholders.
            for (String arg : conditionArgs) {
                args.add(arg);
            }
        }

        SqlQuery toQuery(boolean includeWhere) {
            // With no conditions and includeWhere true, the text is " WHERE ", which the caller
            // must follow with its own condition.
            String text = " " + (includeWhere ? "WHERE " : "") + sql;
            return new SqlQuery(text, args.toArray(new String[0]));
        }
    }
}
