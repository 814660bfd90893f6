/*
 * Builds SQLite query text for the table groups of a form template: their column headers, the rows
 * and answers of static and dynamic tables, the comments, photos, tasks and forms attached to a
 * row's answers, and default answers. Each public method reads its ids from the given content Uri
 * and returns either a String with the ids inlined or a SqlQuery whose arguments line up with its
 * ? placeholders in order. Static rows are keyed by a form id plus a static column template id.
 * Dynamic rows are keyed by the FormAnswerLinkID shared by the answers of one row. The shared
 * projections and answer-id subqueries at the bottom keep the columns and filters of several
 * queries aligned.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.net.Uri;

import com.dalrerix.fieldview.util.UriUtils;

/**
 * Sql strings for the table group related queries.
 */
public class FormTableGroupSql {

    /**
     * Lists the direct children of the table group template, in SortOrder, as the table's header
     * cells; the group id is the Uri's last path segment.
     */
    public static String getTableColumnHeaders(Uri uri) {
        // ContentUris.parseId reads the last path segment as a long, returning -1 when there is
        // none and throwing NumberFormatException when it is not numeric, so only a number is
        // inlined into the SQL.
        long tableGroupTemplateId = ContentUris.parseId(uri);
        return "SELECT "
            + "tbl_FRM_FormTemplate.FormTemplateID, "
            + "tbl_FRM_FormTemplate.ShortQuestion, "
            + "tbl_FRM_FormTemplate.QuestionTypeID, "
            + "    tbl_FRM_FormTemplate.FormTemplateNodeTypeID, "
            + "tbl_FRM_FormTemplate.AnswerRequired "
            + "FROM tbl_FRM_FormTemplate "
            + "WHERE ParentID = " + tableGroupTemplateId + " ORDER BY SortOrder;";
    }

    /**
     * Yields one row holding 1 for each child of the group with FormTemplateNodeTypeID 7, and no
     * rows when there is none, so an empty cursor means the query found no such child.
     */
    public static String isStaticTableGroup(Uri uri) {
        long tableGroupTemplateId = ContentUris.parseId(uri);
        return "SELECT 1 AS StaticTable FROM tbl_FRM_FormTemplate WHERE ParentID = "
                + tableGroupTemplateId + " AND FormTemplateNodeTypeID = 7";
    }

    /**
     * Returns one row per template under the group's node type 7 child, with counts of the
     * comments, photos, tasks, forms and documents attached to answers whose
     * FormTemplateStaticColumnID equals that row's FormTemplateID.
     */
    public static SqlQuery getStaticTableColumns(Uri uri) {
        long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
        String formId = uri.getQueryParameter("form_id");

        // Appending the column expression tbl_FRM_FormTemplate.FormTemplateID to the shared
        // answer-id prefix ties each count to the outer row. Each of the five count subqueries
        // holds one ? for FormID, and all of them come before the outer ParentID = ?, hence five
        // formId arguments followed by the template id; any added count needs another formId in
        // front of the template id.
        return new SqlQuery("Select FormTemplateID, "
                + "ShortQuestion, "
                + "LongQuestion, "
                + "(Select Count(*) from tbl_CMT_Comment where OwnerID in (" + getStaticTableGroupRowAnswerIdsQuery + "tbl_FRM_FormTemplate.FormTemplateID)) as CommentCount, "
                + "(Select Count(*) from tbl_MDA_Media where MediaTypeID = 7 and OwnerID in (" + getStaticTableGroupRowAnswerIdsQuery + "tbl_FRM_FormTemplate.FormTemplateID)) as PhotoCount, "
                + "(Select Count(*) from tbl_TSK_Task where ParentTypeID = 3 and TaskParentID in (" + getStaticTableGroupRowAnswerIdsQuery + "tbl_FRM_FormTemplate.FormTemplateID)) as TaskCount, "
                + "(Select Count(*) from tbl_FRM_Form where ParentTypeID = 2 and FormParentID in (" + getStaticTableGroupRowAnswerIdsQuery + "tbl_FRM_FormTemplate.FormTemplateID)) as FormCount, "
                + "(Select Count(*) from tbl_DOC_Document where ParentTypeID = 3 and ParentID in (" + getStaticTableGroupRowAnswerIdsQuery + "tbl_FRM_FormTemplate.FormTemplateID)) as DocumentCount "
                + " from tbl_FRM_FormTemplate "
                + "Where ParentID in (Select FormTemplateID From tbl_FRM_FormTemplate Where ParentID = ? and FormTemplateNodeTypeID = 7) Order by SortOrder",
                formId, formId, formId, formId, formId, String.valueOf(formTemplateId));
    }

    /**
     * Builds the same text as getStaticTableGroupRowAnswerIdsQuery with a fixed static column id
     * appended; its single ? takes the form id.
     */
    private static String getStaticTableGroupRowAnswerIds(long staticColumnFormTemplateId) {
        return "SELECT FormAnswerID FROM tbl_FRM_FormAnswer WHERE FormID"
                + " = ? AND Deleted = 0 AND FormTemplateStaticColumnID = "
                + staticColumnFormTemplateId;
    }

    /**
     * Counts comments on the non-deleted answers of one static row in one form; the outer SELECT
     * has no FROM, so the cursor has exactly one row, and COUNT gives 0 when nothing matches.
     */
    public static SqlQuery getStaticTableGroupRowCommentCount(Uri uri) {
        String formId = uri.getQueryParameter("form_id");
        long staticColumnFormTemplateId = UriUtils.getIdFromParam(uri,
                "form_template_static_column_id");
        String selectQuery = "SELECT ("
                + "    SELECT COUNT(*) "
                + "    FROM tbl_CMT_Comment "
                + "    WHERE OwnerID IN ("
                + getStaticTableGroupRowAnswerIds(staticColumnFormTemplateId) + ")) AS CommentCount";

        // The only placeholder is the FormID inside the answer-id subquery.
        return new SqlQuery(selectQuery, formId);
    }

    /**
     * Works like the static comment count, but counts tbl_MDA_Media rows with MediaTypeID 7 for
     * the same answers.
     */
    public static SqlQuery getStaticTableGroupRowPhotoCount(Uri uri) {
        String formId = uri.getQueryParameter("form_id");
        long staticColumnFormTemplateId = UriUtils.getIdFromParam(uri,
                "form_template_static_column_id");

        String selectQuery = "SELECT ("
                + "    SELECT COUNT(*) "
                + "    FROM tbl_MDA_Media "
                + "    WHERE MediaTypeID = 7 "
                + "    AND OwnerID IN (" + getStaticTableGroupRowAnswerIds(staticColumnFormTemplateId) + ")) AS PhotoCount";

        return new SqlQuery(selectQuery, formId);
    }

    /**
     * A dynamic row is identified by the Uri's last path segment, bound as the FormAnswerLinkID
     * string; unlike the static counts, no FormID or Deleted filter applies here.
     */
    public static SqlQuery getDynamicTableGroupRowCommentCount(Uri uri) {
        String formAnswerLinkID = uri.getLastPathSegment();

        String selectQuery = "SELECT ("
                + "    SELECT COUNT(*) "
                + "    FROM tbl_CMT_Comment "
                + "    WHERE OwnerID IN ("
                + getDynamicTableGroupRowAnswerIdsQuery + ")) AS CommentCount";

        return new SqlQuery(selectQuery, formAnswerLinkID);
    }

    /**
     * Photo counterpart of the dynamic comment count, using the same link-id subquery and the same
     * single binding.
     */
    public static SqlQuery getDynamicTableGroupRowPhotoCount(Uri uri) {
        String formAnswerLinkID = uri.getLastPathSegment();

        String selectQuery = "SELECT ("
                + "    SELECT COUNT(*) "
                + "    FROM tbl_MDA_Media "
                + "    WHERE MediaTypeID = 7 "
                + "    AND OwnerID IN (" + getDynamicTableGroupRowAnswerIdsQuery + ")) as PhotoCount";

        return new SqlQuery(selectQuery, formAnswerLinkID);
    }

    /**
     * Builds one static table row: every child of the form_template_id template other than node
     * type 7, joined to this form's non-deleted answers for the given static column. The LEFT JOIN
     * keeps unanswered questions, with null answer columns, so there is one result row per child
     * template.
     */
    public static SqlQuery getStaticTableRow(Uri uri) {
        long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
        long staticColumnFormTemplateId = UriUtils.getIdFromParam(uri, "form_template_static_column_id");
        String formId = uri.getQueryParameter("form_id");

        // The row projection prefixes answer columns with FormAnswer, so the derived table must
        // keep that alias; both projections end in a space so the next keyword can follow
        // directly. The static column id is inlined, which leaves form_id as the only bound value.
        String selectQuery = "Select " + getTableGroupRowProjection() + "FROM tbl_FRM_FormTemplate LEFT JOIN ("
                + "     SELECT " + getTableGroupAnswerProjection()
                + "    FROM tbl_FRM_FormAnswer "
                + "    WHERE FormID = ?"
                + "    AND FormTemplateStaticColumnID = " + staticColumnFormTemplateId
                + "    AND Deleted = 0 )FormAnswer ON tbl_FRM_FormTemplate.FormTemplateID = FormAnswer.FormTemplateID "
                + "LEFT JOIN tbl_FRM_PredefinedAnswerGroup ON tbl_FRM_FormTemplate.PredefinedAnswerGroupID = tbl_FRM_PredefinedAnswerGroup.PredefinedAnswerGroupID "
                + "WHERE ParentID = " + formTemplateId + " AND FormTemplateNodeTypeID != 7 ORDER BY SortOrder;";

        return new SqlQuery(selectQuery, formId);
    }

    /**
     * Dynamic version of getStaticTableRow: answers are chosen by form_answer_link_id instead of a
     * static column, and children of every node type are kept.
     */
    public static SqlQuery getDynamicTableRow(Uri uri) {
        long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
        String formAnswerLinkID = uri.getQueryParameter("form_answer_link_id");
        String formId = uri.getQueryParameter("form_id");

        String selectQuery = "Select " + getTableGroupRowProjection() + "FROM tbl_FRM_FormTemplate LEFT JOIN ("
                + "     SELECT " + getTableGroupAnswerProjection()
                + "    FROM tbl_FRM_FormAnswer "
                + "    WHERE FormID = ?"
                + "    AND FormAnswerLinkID = ? "
                + "    AND Deleted = 0 )FormAnswer ON tbl_FRM_FormTemplate.FormTemplateID = FormAnswer.FormTemplateID "
                + "LEFT JOIN tbl_FRM_PredefinedAnswerGroup ON tbl_FRM_FormTemplate.PredefinedAnswerGroupID = tbl_FRM_PredefinedAnswerGroup.PredefinedAnswerGroupID "
                + "WHERE ParentID = " + formTemplateId + " ORDER BY SortOrder;";

        // The arguments follow the placeholder order inside the subquery: FormID first, then
        // FormAnswerLinkID.
        return new SqlQuery(selectQuery, formId, formAnswerLinkID);
    }

    /**
     * Fetches every non-deleted answer of one dynamic row; the left join adds each answer's
     * QuestionTypeID from its template and leaves it null when the template row is absent.
     */
    public static SqlQuery getDynamicTableRowAnswers(Uri uri) {
        String formAnswerLinkId = uri.getLastPathSegment();

        return new SqlQuery("Select FormAnswerID,FormID,AnswerValue,AnswerText,OtherAnswer,tbl_FRM_FormAnswer.FormTemplateID,FormTemplateStaticColumnID,QuestionTypeID " +
                "From tbl_FRM_FormAnswer Left Join tbl_FRM_FormTemplate on tbl_FRM_FormAnswer.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID " +
                " Where FormAnswerLinkID = ? AND tbl_FRM_FormAnswer.Deleted = 0", formAnswerLinkId);
    }

    /**
     * Lists the dynamic rows saved for a table group in one form. Answers to any child of the
     * group are grouped by FormAnswerLinkID, which gives one result row per link, ordered by
     * FormAnswerLinkDate.
     */
    public static SqlQuery getDynamicRowIDs(Uri uri) {
        String formId = uri.getQueryParameter("form_id");
        long tableGroupFormTemplateId = UriUtils.getIdFromParam(uri,
                "form_template_id");

        // Each count subquery aliases its answers as FA so that FA.FormAnswerLinkID can be
        // compared with the link id of the outer grouped row. There are six ? placeholders for
        // FormID, five in the counts and one in the outer WHERE, hence six formId arguments. Under
        // SQLite's GROUP BY, FormTemplateId and FormAnswerLinkDate are taken from one answer of
        // each group.
        return new SqlQuery("Select "
                + "FormTemplateId, "
                + "FormAnswerLinkID, "
                + "FormAnswerLinkDate, "
                + "(Select Count(*) from tbl_CMT_Comment where OwnerID in (Select FormAnswerID from tbl_FRM_FormAnswer FA Where FormID = ? And FA.FormAnswerLinkID = tbl_FRM_FormAnswer.FormAnswerLinkID)) as CommentCount, "
                + "(Select Count(*) from tbl_MDA_Media where MediaTypeID = 7 and OwnerID in (Select FormAnswerID from tbl_FRM_FormAnswer FA Where FormID = ? And FA.FormAnswerLinkID = tbl_FRM_FormAnswer.FormAnswerLinkID)) as PhotoCount, "
                + "(Select Count(*) from tbl_TSK_Task where ParentTypeID = 3 and TaskParentID in (Select FormAnswerID from tbl_FRM_FormAnswer FA Where FormID = ? And FA.FormAnswerLinkID = tbl_FRM_FormAnswer.FormAnswerLinkID)) as TaskCount, "
                + "(Select Count(*) from tbl_FRM_Form Where ParentTypeID = 2 and FormParentID in (Select FormAnswerID from tbl_FRM_FormAnswer FA Where FormID = ? And FA.FormAnswerLinkID = tbl_FRM_FormAnswer.FormAnswerLinkID)) as FormCount, "
                + "(Select Count(*) from tbl_DOC_Document Where ParentTypeID = 3 and ParentID in (Select FormAnswerID from tbl_FRM_FormAnswer FA Where FormID = ? And FA.FormAnswerLinkID = tbl_FRM_FormAnswer.FormAnswerLinkID)) as DocumentCount "
                + "From tbl_FRM_FormAnswer where FormTemplateID in (Select FormTemplateID From tbl_FRM_FormTemplate Where ParentID = "
                + tableGroupFormTemplateId + ") And FormID = ? And Deleted = 0 Group By FormAnswerLinkID Order by FormAnswerLinkDate", formId, formId, formId, formId, formId, formId);
    }

    /**
     * Returns the comments on any answer carrying the row's FormAnswerLinkID, newest first, with
     * the author's name built from the person record. The inner joins drop comments whose user or
     * person row is missing, and a null forename or surname makes UserFullName null.
     */
    public static SqlQuery getCommentsForTableGroupRow(Uri uri) {
        String formAnswerLinkID = uri.getLastPathSegment();

        String selectQuery =
                "Select "
                        + "tbl_CMT_Comment.*, tbl_ORG_Person.Forename || ' ' || tbl_ORG_Person.Surname as UserFullName "
                        + "From tbl_CMT_Comment "
                        + "Inner Join tbl_SEC_User ON tbl_CMT_Comment.UserID = tbl_SEC_User.UserID "
                        + "Inner Join tbl_ORG_Person ON tbl_SEC_User.PersonID = tbl_ORG_Person.PersonID "
                        + "Where OwnerID In "
                        + "(Select FormAnswerID from tbl_FRM_FormAnswer Where FormAnswerLinkID = ?) "
                        + "ORDER BY tbl_CMT_Comment.Date DESC";

        return new SqlQuery(selectQuery, formAnswerLinkID);
    }

    /**
     * Returns the whole Media blob of each MediaTypeID 7 item on the row's answers, with the same
     * column aliases as the media queries in MediaSql.
     */
    public static SqlQuery getPhotosForTableGroupRow(Uri uri) {
        String formAnswerLinkID = uri.getLastPathSegment();

        String selectQuery =
                "SELECT MediaID as mediaId, OwnerID as ownerId, DateRecorded, Media, Comments, MediaTypeID as mediaTypeId, ProjectID as projectId, DirtyFlag "
                        + "FROM tbl_MDA_Media "
                        + "WHERE OwnerID in "
                        + "(Select FormAnswerID from tbl_FRM_FormAnswer Where FormAnswerLinkID = ?) "
                        + "AND MediaTypeID = 7";

        return new SqlQuery(selectQuery, formAnswerLinkID);
    }

    /**
     * Selects tasks whose TaskParentID is one of the row's answers. The inner joins keep only
     * tasks whose current workflow and its template detail both exist, while the left join lets
     * the organisation name be null.
     */
    public static SqlQuery getTasksForTableGroupRow(Uri uri) {
        String formAnswerLinkID = uri.getLastPathSegment();

        String selectQuery =
                "SELECT T.TaskID as taskId, T.Description, CurrentWorkFlowID as workflowId, "
                        + "tbl_wkf_workflowtemplatedetail.WorkFlowTemplateDetailID as workflowTemplateDetailId, "
                        + "tbl_wkf_workflowtemplatedetail.WorkFlowTemplateID as workflowTemplateId, "
                        + "Org.Name as issuedToOrganisationName, T.Right as right "
                        + "FROM tbl_TSK_TASK T "
                        + "LEFT JOIN tbl_ORG_Organisation Org ON T.IssuedToOrganisationID = Org.OrganisationID "
                        + "INNER JOIN tbl_WKF_WorkFlow ON T.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID "
                        + "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID "
                        + "WHERE T.TaskParentID in "
                        + "(Select FormAnswerID from tbl_FRM_FormAnswer Where FormAnswerLinkID = ?)";

        return new SqlQuery(selectQuery, formAnswerLinkID);
    }

    /**
     * Mirrors the task query for forms parented to the row's answers, aliasing FormID as taskId so
     * that both queries yield the same column names.
     */
    public static SqlQuery getFormsForTableGroupRow(Uri uri) {
        String formAnswerLinkID = uri.getLastPathSegment();

        String selectQuery =
                "SELECT F.FormID as taskId, F.Description, CurrentWorkFlowID as workflowId, "
                        + "tbl_wkf_workflowtemplatedetail.WorkFlowTemplateDetailID as workflowTemplateDetailId, "
                        + "tbl_wkf_workflowtemplatedetail.WorkFlowTemplateID as workflowTemplateId, "
                        + "Org.Name as issuedToOrganisationName, F.Right as right  "
                        + "FROM tbl_FRM_Form F "
                        + "LEFT JOIN tbl_ORG_Organisation Org ON F.IssuedToOrganisationID = Org.OrganisationID "
                        + "INNER JOIN tbl_WKF_WorkFlow ON F.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID "
                        + "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID "
                        + "WHERE F.FormParentID in "
                        + "(Select FormAnswerID from tbl_FRM_FormAnswer Where FormAnswerLinkID = ?)";

        return new SqlQuery(selectQuery, formAnswerLinkID);
    }

    /**
     * Finds the nodes linked to the given template through tbl_FRM_FormTemplateTree that have node
     * type 6 and at least one child of node type 7, in their SortOrder. The id comes from
     * form_template_id and is inlined, so the result is a plain string.
     */
    public static String getFormTemplateStaticTables(Uri uri) {
        final long templateId = UriUtils.getIdFromParam(uri, "form_template_id");

        // The closing 1 IN (SELECT 1 ...) is an existence test: it holds when the node has any
        // type 7 child and is false when the subquery returns no rows.
        return "SELECT ftnode.FormTemplateID "
                + "FROM tbl_FRM_FormTemplate ft, "
                + "       tbl_FRM_FormTemplateTree ftt, "
                + "       tbl_FRM_FormTemplate ftnode "
                + "WHERE ft.FormTemplateID = " + templateId + "      "
                + " AND "
                + "       ft.FormTemplateID = ftt.ParentID "
                + "       AND "
                + "       ftt.FormTemplateID = ftnode.FormTemplateID "
                + "       AND "
                + "       ftnode.formtemplatenodetypeid = 6 "
                + "       AND 1 in "
                + "       (Select 1 as StaticTable From tbl_FRM_FormTemplate Where ParentID = ftnode.formTemplateID and FormTemplateNodeTypeID = 7) "
                + "ORDER BY Ftnode.SortOrder;";
    }

    /**
     * Selects default answers whose parent is this template with node type 6; the where clause and
     * the for_logical_group flag are passed to FormSql.getDefaultAnswers.
     */
    public static String getFormTemplateDynamicTableGroupDefaultAnswers(Uri uri) {
        long formTemplateId = ContentUris.parseId(uri);
        boolean forLogicalGroup = UriUtils.getBooleanParameter(uri, "for_logical_group");
        String whereClause =
                "ParentFormTemplateNodeTypeID = "
                + "6 AND ParentFormTemplateID = " + formTemplateId;

        return FormSql.getDefaultAnswers(whereClause, forLogicalGroup);
    }

    /**
     * Pairs each type 7 template under the group's type 7 child with the default answers stored
     * for the group.
     */
    public static String getStaticTableDefaultAnswers(Uri uri) {
        long formTemplateId = ContentUris.parseId(uri);
        boolean forLogicalGroup = UriUtils.getBooleanParameter(uri, "for_logical_group");

        // The LEFT JOIN has no ON clause, so each static column row is combined with every default
        // answer of the group: 2 columns and 3 answers give 6 rows, and with no answers each
        // column still appears once with null da columns. Without for_logical_group, rows with a
        // set LogicFormTemplateID are removed after the join, so those null-filled rows remain.
        String query =
            "SELECT "
                + "tbl_FRM_FormTemplate.FormTemplateID AS StaticColumnFormTemplateID, "
                + "da.FormTemplateID, "
                + "da.QuestionTypeID, "
                + "da.DefaultAnswer, "
                + "da.AnswerRequired, "
                + "da.ParentFormTemplateNodeTypeID, "
                + "da.ParentFormTemplateID, "
                + "da.AnswerText, "
                + "da.LogicFormTemplateID "
                + "FROM tbl_FRM_FormTemplate "
                + "    LEFT JOIN ( "
                + "        SELECT * "
                + "        FROM tbl_FRM_FormDefaultAnswer "
                + "        WHERE ParentFormTemplateID = " + formTemplateId + "        "
                + ") da "
                + "WHERE formTemplatenodeTypeID = 7 And "
                + "    ParentID IN ( "
                + "        SELECT FormTemplateID "
                + "        FROM tbl_FRM_FormTemplate "
                + "        WHERE ParentID = " + formTemplateId + " And "
                + "        FormTemplateNodeTypeID = 7                 "
                + ") "
                + (!forLogicalGroup ? "And LogicFormTemplateID IS NULL " : " ")
                + "ORDER BY tbl_FRM_FormTemplate.FormTemplateID;";

        return query;
    }

    /**
     * Lists the inner columns of the answer subquery; FormTemplateID must stay because the outer
     * join matches on FormAnswer.FormTemplateID.
     */
    private static String getTableGroupAnswerProjection() {
        return "FormTemplateID, "
            + "FormAnswerID, "
            + "AnswerText, "
            + "AnswerValue, "
            + "OtherAnswer, "
            + "Date, "
            + "HasAction, "
            + "FormAnswerLinkID, "
            + "FormAnswerLinkDate ";
    }

    /**
     * Supplies the outer columns for both row queries: template columns, the joined answer's
     * columns through the FormAnswer alias, and the answer group's Hierarchical flag. Every
     * FormAnswer column listed here must also appear in getTableGroupAnswerProjection.
     */
    private static String getTableGroupRowProjection() {
        return "tbl_FRM_FormTemplate.FormTemplateID, "
            + "tbl_FRM_FormTemplate.ShortQuestion, "
            + "tbl_FRM_FormTemplate.LongQuestion, "
            + "tbl_FRM_FormTemplate.QuestionTypeID, "
            + "tbl_FRM_FormTemplate.ParentID, "
            + "tbl_FRM_FormTemplate.AnswerRequired, "
            + "tbl_FRM_FormTemplate.MultiAnswer, "
            + "tbl_FRM_FormTemplate.MultiSelect, "
            + "tbl_FRM_FormTemplate.QuestionTypeID, "
            + "tbl_FRM_FormTemplate.FormTemplateNodeTypeID, "
            + "tbl_FRM_FormTemplate.ActionTaskTypeID, "
            + "tbl_FRM_FormTemplate.PredefinedAnswerGroupID, "
            + "tbl_FRM_FormTemplate.QuestionCount, "
            + "tbl_FRM_FormTemplate.AllowOther, "
            + "tbl_FRM_FormTemplate.PredefinedAnswerCount, "
            + "tbl_FRM_FormTemplate.CalculationExpression, "
            + "tbl_FRM_FormTemplate.FormTitle, "
            + "tbl_FRM_FormTemplate.AnswerReadOnly, "
            + "tbl_FRM_FormTemplate.EditSecuredQuestionRightID, "
            + "FormAnswer.FormAnswerID, "
            + "FormAnswer.AnswerText, "
            + "FormAnswer.AnswerValue, "
            + "FormAnswer.OtherAnswer, "
            + "FormAnswer.HasAction, "
            + "FormAnswer.FormAnswerLinkID, "
            + "FormAnswer.FormAnswerLinkDate, "
            + "tbl_FRM_PredefinedAnswerGroup.Hierarchical ";
    }

    // The static column id (or column expression) is appended by the caller.
    private static final String getStaticTableGroupRowAnswerIdsQuery =
        "SELECT FormAnswerID "
        + "FROM tbl_FRM_FormAnswer "
        + "WHERE FormID = ? "
        + "AND Deleted = 0 "
        + "AND FormTemplateStaticColumnID = ";

    /**
     * Its ? binds the FormAnswerLinkID; unlike the static prefix, nothing is appended to it.
     */
    private static final String getDynamicTableGroupRowAnswerIdsQuery =
        "SELECT FormAnswerID "
        + "FROM tbl_FRM_FormAnswer FA "
        + "WHERE FA.FormAnswerLinkID = ?";
}
