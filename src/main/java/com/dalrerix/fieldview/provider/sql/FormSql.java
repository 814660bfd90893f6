/*
 * Builds SQL for the local SQLite store of forms, form templates, answers, required questions,
 * group counts, workflows, documents and distribution, and runs none of it. Each public static
 * method reads ids from a Uri (last path segment, indexed path segment or query parameter, through
 * UriUtils, ContentUris or Uri itself). It returns plain text with numeric ids inlined, an
 * SqlQuery of text plus string arguments, or ObjectSqlQuery objects with typed arguments for
 * writes. Methods returning arrays are ordered batches: several fill a scratch table, reserve ids
 * by advancing NextID in tbl_DVC_TableKey, then insert rows whose ids are the device id, a dot and
 * an offset number. The only state shared between calls lives in the database: tmp_DisabledGroups
 * and tmp_Tables, built by the two create methods and read by the four
 * unanswered-required-question parts.
 */
package com.dalrerix.fieldview.provider.sql;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrerix.fieldview.P2D2;
import com.dalrerix.fieldview.R;
import com.dalrerix.fieldview.model.FormQuestionType;
import com.dalrerix.fieldview.util.DateTimeUtil;
import com.dalrerix.fieldview.util.Log;
import com.dalrerix.fieldview.util.UriUtils;

public class FormSql {
	/**
	 * Returns one string of DELETE statements separated by semicolons. They remove a form and the
	 * rows tied to it: audit details and audit logs for the form and its answers, signatures of
	 * workflows whose ParentID is the form, group counts, required questions, answers, the form
	 * row, the task whose TaskID equals the form id, the workflows and the distribution rows. The
	 * id is inlined into every statement rather than bound, so only text is returned.
	 */
	public static String deleteForm(String formId) {
		// The id is placed inside quoted literals, so single quotes are escaped
		if (formId != null) formId = formId.replace("'", "''");
		// The order matters. The audit detail deletes find their rows through tbl_LOG_AuditLog,
		// and the answer audit and signature deletes look up tbl_FRM_FormAnswer and
		// tbl_WKF_WorkFlow. So those child rows are removed before the audit log, answer and
		// workflow rows they are found through. Deleting a parent earlier would leave its children
		// unreachable by these subqueries.
		return "DELETE FROM tbl_LOG_AuditLogDetail WHERE AuditLogID IN " +
						"    (SELECT AuditLogID FROM tbl_LOG_AuditLog WHERE OwnerID = '" + formId + "'" +
						"     AND OwnerTypeID = 2);" +
				  "DELETE FROM tbl_LOG_AuditLogDetail WHERE AuditLogID IN " +
						"    (SELECT AuditLogID FROM tbl_LOG_AuditLog WHERE OwnerID IN" +
						"         (SELECT FormAnswerID FROM tbl_FRM_FormAnswer WHERE FormID = '" + formId + "')" +
						"    AND OwnerTypeID = 3);" +
				  "DELETE FROM tbl_LOG_AuditLog WHERE OwnerID = '" + formId + "' AND OwnerTypeID = 2;" + // Audit for form itself
				  "DELETE FROM tbl_LOG_AuditLog WHERE OwnerID in" +
						"     (SELECT FormAnswerID FROM tbl_FRM_FormAnswer WHERE FormID = '" + formId + "')" +
						"     AND OwnerTypeID = 3;" + // Audit for form answers
				  "DELETE FROM tbl_WKF_WorkFlowSignature WHERE WorkFlowID IN" +
						"     (SELECT WorkFlowID FROM tbl_WKF_WorkFlow WHERE ParentID = '" + formId + "'); " +
				  "DELETE FROM tbl_FRM_FormGroupCount WHERE FormID = '" + formId + "';" +
				  "DELETE FROM tbl_FRM_RequiredQuestion WHERE FormID = '" + formId + "';" +
				  "DELETE FROM tbl_FRM_FormAnswer WHERE FormID = '" + formId + "';" +
				  "DELETE FROM tbl_FRM_Form WHERE FormID = '" + formId + "';" +
				  "DELETE FROM tbl_TSK_Task WHERE TaskID = '" + formId + "';" +
				  "DELETE FROM tbl_WKF_WorkFlow WHERE ParentID = '" + formId + "';" +
				  "DELETE FROM tbl_RPT_Distribution WHERE ParentID = '" + formId + "';";
	}

	/**
	 * Returns the non-deleted answers of one form, limited to templates outside secured branches.
	 * The form id comes from the 'form_id' query parameter and the root template from
	 * 'form_template_id'.
	 */
	public static SqlQuery getUnsecuredFormTemplateWithAnswersForForm(Uri formTemplateUri) {
		String formId = formTemplateUri.getQueryParameter("form_id");
		long formTemplateId = UriUtils.getIdFromParam(formTemplateUri, "form_template_id");

		// form_template_tree walks down from the root template through ParentID links. The root
		// gets secured 0 whatever its own right, and each descendant adds 1 to its parent's value
		// when it has an EditSecuredQuestionRightID. So secured stays 0 only when no template
		// between the root and the question, the question included, carries a right. Example: root
		// R (0), then page P with a right (1), then question Q without one (1); Q's answers are
		// dropped by ftt.secured = 0.
		final String sql =
			"WITH RECURSIVE form_template_tree AS (" +
				" SELECT ft.FormTemplateID AS FormTemplateID, 0 AS secured FROM tbl_FRM_FormTemplate ft WHERE FormTemplateID = ?" +
				" UNION SELECT ft.FormTemplateID AS FormTemplateID, tree.secured + (CASE WHEN EditSecuredQuestionRightID IS NULL THEN 0 ELSE 1 END) AS secured" +
				" FROM tbl_FRM_FormTemplate ft " +
				"INNER JOIN form_template_tree tree ON tree.FormTemplateID = ft.ParentID" +
				" ) " +
				"SELECT f.FormID as FormID, fa.FormAnswerID as FormAnswerID, " +
				"  fa.AnswerText as AnswerText, " +
				"  fa.AnswerValue as AnswerValue, " +
				"  fa.OtherAnswer as OtherAnswer, fa.HasAction as HasAction, fa.Date as Date, fa.UserID as UserID, ft.SortOrder as SortOrder, " +
				" ft.FormTemplateID as FormTemplateID, ft.FormTemplateLinkID as FormTemplateLinkID, ft.ShortQuestion as ShortQuestion, " +
				"  ft.LongQuestion as LongQuestion, " +
				"  ft.ParentID as ParentID, " +
				"  ft.AnswerRequired as AnswerRequired, " +
				"  ft.MultiAnswer as MultiAnswer, " +
				"  ft.Multiselect as Multiselect, " +
				"  ft.QuestionTypeID as QuestionTypeID, " +
				"  ft.FormTemplateNodeTypeID as FormTemplateNodeTypeID, " +
				"  ft.ActionTaskTypeID as ActionTaskTypeID, " +
				"  ft.PredefinedAnswerGroupID as PredefinedAnswerGroupID, " +
				"  ft.QuestionCount as QuestionCount, " +
				"  ft.AllowOther as AllowOther, " +
				"  ft.FormTitle as FormTitle, " +
				"  ft.PredefinedAnswerCount as PredefinedAnswerCount, " +
				"  ft.CalculationExpression as CalculationExpression, " +
				"  ft.AnswerReadOnly as AnswerReadOnly, ft.EditSecuredQuestionRightID as EditSecuredQuestionRightID, ft.WorkFlowTemplateID as WorkFlowTemplateID, " +
				"fa.FormAnswerLinkID AS FormAnswerLinkID, " +
				"fa.FormAnswerLinkDate AS FormAnswerLinkDate, " +
				"fa.FormTemplateStaticColumnID AS FormTemplateStaticColumnID " +
				"FROM tbl_FRM_FormAnswer fa " +
				"INNER JOIN tbl_FRM_FormTemplate ft ON ft.FormTemplateID = fa.FormTemplateID " +
				"INNER JOIN tbl_FRM_Form f ON f.FormID = fa.FormID " +
				"INNER JOIN form_template_tree ftt ON ftt.FormTemplateID = fa.FormTemplateID " +
				"WHERE f.FormID = ? AND fa.Deleted = 0 AND ftt.secured = 0";

		// Arguments follow placeholder order: the template id for the CTE's anchor SELECT, then
		// the form id for the final WHERE.
		return new SqlQuery(sql, String.valueOf(formTemplateId), formId);
	}

	/**
	 * Select the form answer identified by the last path segment
	 */
	public static SqlQuery getFormAnswer(Uri uri) {
		// The last path segment is bound as the only argument, so an id that matches nothing gives
		// an empty result rather than an error.
		String formAnswerId = UriUtils.getLastPathSegment(uri);
		return new SqlQuery("SELECT * FROM tbl_FRM_FormAnswer "
			+ "WHERE FormAnswerID = ?", formAnswerId);
	}

	/**
	 * Lists documents whose ParentID is the last path segment and whose ParentTypeID is the
	 * 'doc_type' parameter. The creator's name and organisation come from LEFT OUTER JOINs, so a
	 * document with no matching user, person or organisation still appears, with null name
	 * columns. QuestionName is '' for these direct documents.
	 */
	public static SqlQuery getDocuments(Uri uri) {
		String parentId = UriUtils.getLastPathSegment(uri);
		// doc_type is read as an int and inlined, so only its numeric value reaches the SQL text.
		int documentParentTypeId = UriUtils.getIntParameter(uri, "doc_type");
		// child_bool defaults to false when the parameter is absent, giving the single-select form
		// below.
		boolean includeChildDocs = uri.getBooleanQueryParameter("child_bool", false);
        String sql = "SELECT d.*, '' AS QuestionName, " +
						"tbl_ORG_Person.Forename || ' ' || tbl_ORG_Person.Surname AS CreatedByUser, " +
						"tbl_ORG_Organisation.Name AS CreatedByOrganisation " +
                        "FROM tbl_DOC_Document d " +
						"LEFT OUTER JOIN tbl_SEC_User ON d.UserID = tbl_SEC_User.UserID " +
						"LEFT OUTER JOIN tbl_ORG_Person ON tbl_ORG_Person.PersonID = tbl_SEC_User.PersonID " +
						"LEFT OUTER JOIN tbl_PRJ_ProjectPerson PP ON tbl_SEC_User.PersonID = PP.PersonID " +
						"LEFT OUTER JOIN tbl_ORG_Organisation ON tbl_ORG_Organisation.ProjectOrganisationTreeID = PP.ProjectOrganisationTreeID " +
						"WHERE d.ParentID = ? AND d.ParentTypeID = " + documentParentTypeId;

		// With child documents the same parent id is bound twice: once as the document's ParentID
		// and once as the FormID of the answers, so this branch treats the parent as a form. The
		// second half picks documents with ParentTypeID 3 whose ParentID is a non-deleted answer,
		// and fills QuestionName from the question's ShortQuestion. UNION also drops rows
		// identical in every column.
		if (includeChildDocs) {
			// union the documents attached to the form answers
			final String unionSql = sql + " UNION " +
				"SELECT d.*, ft.ShortQuestion AS QuestionName, " +
							"tbl_ORG_Person.Forename || ' ' || tbl_ORG_Person.Surname AS CreatedByUser, " +
							"tbl_ORG_Organisation.Name AS CreatedByOrganisation " +
					"FROM tbl_DOC_Document d " +
					"INNER JOIN tbl_FRM_FormAnswer fa ON fa.FormAnswerID = d.ParentID AND d.ParentTypeID = 3 " +
					"INNER JOIN tbl_FRM_FormTemplate ft ON fa.FormTemplateID = ft.FormTemplateID " +
					"LEFT OUTER JOIN tbl_SEC_User ON d.UserID = tbl_SEC_User.UserID " +
					"LEFT OUTER JOIN tbl_ORG_Person ON tbl_ORG_Person.PersonID = tbl_SEC_User.PersonID " +
					"LEFT OUTER JOIN tbl_PRJ_ProjectPerson PP ON tbl_SEC_User.PersonID = PP.PersonID " +
					"LEFT OUTER JOIN tbl_ORG_Organisation ON tbl_ORG_Organisation.ProjectOrganisationTreeID = PP.ProjectOrganisationTreeID " +
					"WHERE FormID = ? AND fa.Deleted = 0";
			// unionSql has two placeholders, so the id is passed twice; the plain query in the
			// else branch has one.
			return new SqlQuery(unionSql, parentId, parentId);
		} else {
			return new SqlQuery(sql, parentId);
		}
	}
	
	private static final String checkForEmptyAnswer = 
			"(fa.FormTemplateID IS NULL " + 
			"OR (fa.AnswerValue = '' AND fa.AnswerText = '') " + 
			"OR (c.QuestionTypeID IN (11, 16, 17, 18, 19, 22, 25) AND fa.AnswerValue = '0') " + 
			"OR (c.QuestionTypeID = 15 AND (fa.AnswerValue LIKE '%;0' OR fa.AnswerValue LIKE ';%')))";

  /**
   * Returns every non-deleted answer of the form in the last path segment, each joined to its
   * template. The inner joins mean templates without an answer are not listed, and a question
   * answered several times gives one row per answer.
   */
  public static SqlQuery getFormTemplateWithAnswersForForm(Uri answersUri) {
    String formId = UriUtils.getLastPathSegment(answersUri);
    // The column list and aliases match getUnsecuredFormTemplateWithAnswersForForm, so code
    // reading either result can use the same column names.
    final String sql ="SELECT f.FormID as FormID, fa.FormAnswerID as FormAnswerID, " +
				"  fa.AnswerText as AnswerText, " +
				"  fa.AnswerValue as AnswerValue, " +
				"  fa.OtherAnswer as OtherAnswer, fa.HasAction as HasAction, fa.Date as Date, fa.UserID as UserID, ft.SortOrder as SortOrder, " + 
        " ft.FormTemplateID as FormTemplateID, ft.FormTemplateLinkID as FormTemplateLinkID, ft.ShortQuestion as ShortQuestion, " +
        "  ft.LongQuestion as LongQuestion, " +
        "  ft.ParentID as ParentID, " +
        "  ft.AnswerRequired as AnswerRequired, " +
        "  ft.MultiAnswer as MultiAnswer, " +
        "  ft.Multiselect as Multiselect, " +
        "  ft.QuestionTypeID as QuestionTypeID, " +
        "  ft.FormTemplateNodeTypeID as FormTemplateNodeTypeID, " +
        "  ft.ActionTaskTypeID as ActionTaskTypeID, " +
        "  ft.PredefinedAnswerGroupID as PredefinedAnswerGroupID, " +
        "  ft.QuestionCount as QuestionCount, " +
        "  ft.AllowOther as AllowOther, " +
        "  ft.FormTitle as FormTitle, " +
        "  ft.PredefinedAnswerCount as PredefinedAnswerCount, " +
				"  ft.CalculationExpression as CalculationExpression, " +
        "  ft.AnswerReadOnly as AnswerReadOnly, ft.EditSecuredQuestionRightID as EditSecuredQuestionRightID, ft.WorkFlowTemplateID as WorkFlowTemplateID, " +
				"fa.FormAnswerLinkID AS FormAnswerLinkID, " +
				"fa.FormAnswerLinkDate AS FormAnswerLinkDate, " +
				"fa.FormTemplateStaticColumnID AS FormTemplateStaticColumnID " +
        "FROM tbl_FRM_FormAnswer fa INNER JOIN tbl_FRM_FormTemplate ft ON ft.FormTemplateID = fa.FormTemplateID " +
        "INNER JOIN tbl_FRM_Form f ON f.FormID = fa.FormID WHERE f.FormID = ? AND fa.Deleted = 0";

    return new SqlQuery(sql, formId);
  }

  /**
   * Returns one template together with, at most, the answer named in the path. Path segment 1 is
   * the template id and segment 2 the answer id, as read by UriUtils.getPathSegment.
   */
  public static SqlQuery getFormTemplateWithAnswerForAnswer(Uri formTemplateUri) {
    // Segment 1 must be numeric: it goes through Long.parseLong below and is inlined, so other
    // text throws NumberFormatException before any SQL exists.
    String formTemplateId = UriUtils.getPathSegment(formTemplateUri, 1);
    String formAnswerId = UriUtils.getPathSegment(formTemplateUri, 2);
    // The answer filter sits in the LEFT OUTER JOIN's ON clause, not in WHERE. So the template row
    // comes back even when the answer is missing or deleted, with the fa columns null. FormID is
    // taken from fa, so it is null in that case too.
    final String sql ="SELECT fa.FormID as FormID, fa.FormAnswerID as FormAnswerID, " +
				"  fa.AnswerText as AnswerText, " +
				"  fa.AnswerValue as AnswerValue, " +
				"  fa.OtherAnswer as OtherAnswer, fa.HasAction as HasAction, fa.Date as Date, fa.UserID as UserID, ft.SortOrder as SortOrder, " + 
        " ft.FormTemplateID as FormTemplateID, ft.FormTemplateLinkID as FormTemplateLinkID, ft.ShortQuestion as ShortQuestion, " +
        "  ft.LongQuestion as LongQuestion, " +
        "  ft.ParentID as ParentID, " +
        "  ft.AnswerRequired as AnswerRequired, " +
        "  ft.MultiAnswer as MultiAnswer, " +
        "  ft.Multiselect as Multiselect, " +
        "  ft.QuestionTypeID as QuestionTypeID, " +
        "  ft.FormTemplateNodeTypeID as FormTemplateNodeTypeID, " +
        "  ft.ActionTaskTypeID as ActionTaskTypeID, " +
        "  ft.PredefinedAnswerGroupID as PredefinedAnswerGroupID, " +
        "  ft.QuestionCount as QuestionCount, " +
        "  ft.AllowOther as AllowOther, " +
        "  ft.FormTitle as FormTitle, " +
        "  ft.PredefinedAnswerCount as PredefinedAnswerCount, " +
				"  ft.CalculationExpression as CalculationExpression, " +
        "  ft.AnswerReadOnly as AnswerReadOnly, ft.EditSecuredQuestionRightID as EditSecuredQuestionRightID, ft.WorkFlowTemplateID as WorkFlowTemplateID, " +
				"fa.FormAnswerLinkID AS FormAnswerLinkID, " +
				"fa.FormAnswerLinkDate AS FormAnswerLinkDate, " +
				"fa.FormTemplateStaticColumnID AS FormTemplateStaticColumnID " +
        "FROM tbl_FRM_FormTemplate ft " +
				"LEFT OUTER JOIN tbl_FRM_FormAnswer fa ON fa.FormAnswerID = ? AND fa.Deleted = 0 " +
        "WHERE ft.FormTemplateID = " + Long.parseLong(formTemplateId);

    return new SqlQuery(sql, formAnswerId);
  }

  /**
   * Returns a template (path segment 2) with the Hierarchical flag of its predefined answer group,
   * any question-logic action that names it as LogicFormTemplateID, and the answers of the form in
   * segment 1. Every join is LEFT, so the template row appears even without answers. It repeats
   * once for each combination of matching answer and action rows.
   */
  public static SqlQuery getFormTemplateWithAnswer(Uri formTemplateUri) {
    String formId = UriUtils.getPathSegment(formTemplateUri, 1);
    String formTemplateId = UriUtils.getPathSegment(formTemplateUri, 2);
    String sql =
  	"SELECT ft.SortOrder as SortOrder, ft.FormTemplateID as FormTemplateID, ft.FormTemplateLinkID as FormTemplateLinkID, ft.ShortQuestion as ShortQuestion, " +
        "ft.LongQuestion as LongQuestion, " +
        "ft.ParentID as ParentID, " +
        "ft.AnswerRequired as AnswerRequired, " +
        "ft.MultiAnswer as MultiAnswer, " +
        "ft.Multiselect as Multiselect, " +
        "ft.QuestionTypeID as QuestionTypeID," +
        "ft.FormTemplateNodeTypeID as FormTemplateNodeTypeID, " +
        "ft.ActionTaskTypeID as ActionTaskTypeID, " +
        "ft.PredefinedAnswerGroupID as PredefinedAnswerGroupID, " +
        "ft.QuestionCount as QuestionCount, " +
        "ft.AllowOther as AllowOther, " +
        "ft.FormTitle as FormTitle, " +
        "ft.PredefinedAnswerCount as PredefinedAnswerCount, " +
        "ft.AllowMarkGood as AllowMarkGood, " +
				"ft.CalculationExpression as CalculationExpression, " +
        "ft.AnswerReadOnly as AnswerReadOnly, ft.EditSecuredQuestionRightID as EditSecuredQuestionRightID, ft.WorkFlowTemplateID as WorkFlowTemplateID, " +
        "pag.Hierarchical as Hierarchical, " +
		"paa.FormTemplateID as QuestionLogicFormTemplateID, " +
		"paa.Answer as QuestionLogicAnswer, " +
		"fa.FormAnswerID as FormAnswerID, " +
		"fa.AnswerText as AnswerText, " +
		"fa.AnswerValue as AnswerValue,  " +
		"fa.OtherAnswer as OtherAnswer, fa.HasAction as HasAction, fa.Date as Date, fa.UserID as UserID " +

		"FROM tbl_FRM_FormTemplate ft " +
		"LEFT JOIN tbl_FRM_FormAnswer fa ON ft.FormTemplateID = fa.FormTemplateID " +
		"AND fa.FormID = ? " +
		"AND fa.Deleted = 0 " +
		"LEFT JOIN tbl_FRM_PredefinedAnswerGroup pag ON ft.PredefinedAnswerGroupID = pag.PredefinedAnswerGroupID " +
		"LEFT JOIN tbl_FRM_PredefinedAnswerAction paa ON ft.FormTemplateID = paa.LogicFormTemplateID " +
		"WHERE ft.FormTemplateID = ?";

    // formId binds to the answer join and formTemplateId to the WHERE, matching the order of the
    // two placeholders.
    return new SqlQuery(sql, formId, formTemplateId);
  }

  /**
   * Returns the non-deleted answers of one form (path segment 1) to one template (segment 2), with
   * template and parent template columns spread by SELECT *.
   */
  public static SqlQuery getFormAnswers(Uri formAnswersUri) {
    String formID = UriUtils.getPathSegment(formAnswersUri,1);
    String formTemplateID = UriUtils.getPathSegment(formAnswersUri,2);
    // The NOT IN test on the parent's node type sits in WHERE, so it also removes answers whose
    // template has no parent row. The LEFT JOIN leaves the ftp columns null, and NULL NOT IN (6,
    // 7) is not true.
    String sql = "SELECT *" +
                " FROM tbl_FRM_FormAnswer fa" +
                " LEFT JOIN tbl_FRM_FormTemplate ft ON ft.FormTemplateID = fa.FormTemplateID" +
                " LEFT JOIN tbl_FRM_FormTemplate ftp ON ftp.FormTemplateID = ft.ParentID" +
                " WHERE fa.FormID = ? " +
                " AND fa.FormTemplateID = ?" +
                " AND fa.Deleted = 0 " +
   						  " AND ftp.FormTemplateNodeTypeID NOT IN (6, 7) ";
    return new SqlQuery(sql, formID, formTemplateID);
  }

  /**
   * Returns the SQL statement which lists the form templates for the filter.
   * Takes an optional parameter called 'form_type' which is of type ID.
   * The 'SortOrder' column places the 'all' entry before the form templates.
   * @param uri The Uri which may have the form_type parameter.
   * @return the SQL statement
   */
  public static String getFormTemplatesForFilter(Uri uri) {
    // getCurrentUser() is dereferenced without a check, so it must return a user whenever this
    // runs.
    Context context = P2D2.getContext();
    long organisationId = P2D2.getCurrentUser().getOrganisationId();
    // A missing form_type gives 0, which takes the branch without a FormTypeID condition, listing
    // templates of every type.
    long formTypeId = UriUtils.getIdFromParam(uri, "form_type",0L);

    // Both branches list only node type 1 templates with SortOrder 1, so they sort after the 'all'
    // row added at the end.
    String sql = formTypeId != 0 ? "SELECT FormTemplateLinkID as _id, ShortQuestion, 1 as SortOrder " +
                                  "FROM tbl_FRM_FormTemplate " + 
                                  "where FormTemplateNodeTypeID = 1 " +
                                  "AND FormTypeID = " + formTypeId + " ":
                                   "SELECT FormTemplateLinkID as _id, ShortQuestion, 1 as SortOrder " +
                                  "FROM tbl_FRM_FormTemplate " +
                                  "where FormTemplateNodeTypeID = 1 ";

    //Ensure only the most recent version is returned in the selection list
    sql += "AND FormTemplateID IN (     SELECT MAX(FormTemplateID)     FROM tbl_FRM_FormTemplate ft     WHERE ft.FormTemplateLinkID = tbl_FRM_FormTemplate.FormTemplateLinkID     GROUP BY FormTemplateLinkID ) "; 
	  
	// The rights clause reads as (different organisation AND the '<link id>View Forms Created
	// By/Issued To My Business Unit' right) OR the '<link id>View All Forms' right, since AND
	// binds tighter than OR. Right names are the link id cast to text followed by the phrase, so
	// link id 42 needs the RightName '42View All Forms'.
	sql += "And ( " +
			"    (" + organisationId + " <> tbl_FRM_FormTemplate.OrganisationID) " +
			"    AND " +
			"    ( " +
			"        (   " +
			"           CAST(tbl_FRM_FormTemplate.FormTemplateLinkID AS nvarchar(8)) || 'View Forms Created By/Issued To My Business Unit' IN " +
			"            ( " +
			"               SELECT RightName " +
			"                FROM tbl_SEC_UserCustomRight " +
			"           ) " +
			"       )" +
			"    )" +
			"    OR " +
			"    ( " +
			"        (   " +
			"           CAST(tbl_FRM_FormTemplate.FormTemplateLinkID AS nvarchar(8)) || 'View All Forms' IN " +
			"            ( " +
			"               SELECT RightName " +
			"                FROM tbl_SEC_UserCustomRight " +
			"           ) " +
			"       )" +
			"   )" +
			")"
    ;

    // The 'all' row has id 0 and SortOrder 0. The trailing ORDER BY applies to the whole UNION,
    // putting that row first and the templates after it by ShortQuestion.
    sql += " UNION " +
            "SELECT 0, '" + context.getString(R.string.filter_form_name_all) + "', 0 " +
              "Order by SortOrder, ShortQuestion";

    return sql;
  }

	/**
   * Returns the SQL statement which lists the form types for the filter.
   * Takes no parameters.
   * The 'SortOrder' column places the 'all' entry before the form types.
   * @return the SQL statement
   */
  public static String getFormTypesForFilter() {
    Context context = P2D2.getContext();
    // Same pattern as the template filter: real rows get SortOrder 1, and the localised 'all' row
    // gets id 0 and SortOrder 0, so ORDER BY SortOrder lists it first.
    String sql = "SELECT FormTypeID AS _id, Description, 1 AS SortOrder " +
				  "FROM tbl_FRM_FormType " +
				  "UNION " +
				  "SELECT 0, '" + context.getString(R.string.filter_form_type_all) + "', 0 " +
				  "ORDER BY SortOrder, Description";
				  
    return sql;
  }
  
  /**
   * Lists form types that have at least one template the user may create. Passing the column name
   * tbl_FRM_FormType.FormTypeID as the type id turns the builder's output into a correlated
   * COUNT(*) subquery evaluated per form type. Null ordering and arguments leave out ORDER BY and
   * the LIKE placeholders, so the subquery has nothing to bind.
   */
  public static String getFormTypesWhichHaveAccessibleFormTemplates() {
	  String innerSql = getFormTemplateList("tbl_FRM_FormType.FormTypeID", "COUNT(*)", null, null);
	  
	  return "SELECT FormTypeID, Description " +
				"FROM tbl_FRM_FormType " +
				"WHERE (" + innerSql + ") > 0 " +
				"ORDER BY Description ASC";
  }
  
  /**
   * Lists creatable templates of the form type in the last path segment, optionally narrowed by
   * the 'search' parameter. Rows are ordered by name, then by the highest link id first.
   */
  public static SqlQuery getFormTemplateList(Uri uri) {
  	long formTypeId = ContentUris.parseId(uri);
  	String searchFilter = uri.getQueryParameter("search");
  	// An empty or missing search gives null arguments, so no LIKE clauses are added. Otherwise the
  	// builder adds one LIKE ? per term, and the same array is bound, keeping placeholders and
  	// arguments in step.
  	String[] selectionArgs = TextUtils.isEmpty(searchFilter) ? null : SqlUtil.getSearchTerms(searchFilter);
  	
  	// firstWorkFlowTemplateColour is the Colour of the active workflow template detail with the
  	// lowest SortOrder, or null when the template has no active detail.
  	String sql = getFormTemplateList(String.valueOf(formTypeId),
  			"tbl_FRM_FormTemplate.FormTemplateID, tbl_FRM_FormTemplate.ShortQuestion, tbl_FRM_FormTemplate.FormTemplateLinkID, " +
            "(SELECT Colour FROM tbl_WKF_WorkFlowTemplateDetail WHERE WorkFlowTemplateID = tbl_FRM_FormTemplate.WorkFlowTemplateID " +
                "AND Active = 1 ORDER BY SortOrder ASC LIMIT 1 ) AS firstWorkFlowTemplateColour ",
  			"tbl_FRM_FormTemplate.ShortQuestion ASC, tbl_FRM_FormTemplate.FormTemplateLinkID DESC",
  			selectionArgs);

  	return new SqlQuery(sql, selectionArgs);
  }
  
  /**
   * formTypeId is inlined as raw SQL text, which lets it be a number or a column reference. Only
   * the length of selectionArgs is used here; the caller binds the values.
   */
  private static String getFormTemplateList(String formTypeId, String columns, String orderBy, String[] selectionArgs) {
  	// A template qualifies when it has node type 1, has no FinishDate or one not yet passed
  	// (DateTime('now') in SQLite is UTC), and the user holds a right named after its link id plus
  	// 'Create Form', such as '42Create Form' for link 42.
  	String sql = "SELECT " + columns + " " +
              "FROM tbl_FRM_FormTemplate " +
              "WHERE tbl_FRM_FormTemplate.FormTemplateNodeTypeID = 1 " +
              "AND (tbl_FRM_FormTemplate.FinishDate IS NULL " +
                "OR tbl_FRM_FormTemplate.FinishDate >= DateTime('now')) " +
              "AND tbl_FRM_FormTemplate.FormTypeID = " + formTypeId + " " +
              "AND CAST(tbl_FRM_FormTemplate.FormTemplateLinkID AS varchar(8)) || 'Create Form' " +
              	"IN (SELECT RightName FROM tbl_SEC_UserCustomRight) ";

  	// Each term adds its own condition joined by AND, so a name must match every term; two terms
  	// add two placeholders.
  	if (selectionArgs != null && selectionArgs.length > 0) {
  		for(int i = 0; i < selectionArgs.length; i++)
  			sql += " AND tbl_FRM_FormTemplate.ShortQuestion LIKE ? ";
  	}

  	// ORDER BY is appended after any LIKE conditions; a null or empty orderBy leaves the rows
  	// unordered.
  	if (!TextUtils.isEmpty(orderBy))
  		sql += "ORDER BY " + orderBy;
  	
  	return sql;
  }

  /**
   * Returns all direct tree children of the template in the last path segment, joining template a
   * to its tree rows and each child b.
   */
  public static String getFormElementsForTemplate(Uri formElementsForTemplateUri) {
	// ContentUris.parseId returns -1 when the Uri has no last segment and throws
	// NumberFormatException when it is not numeric, so the inlined value is always a number.
	long formTemplateID = ContentUris.parseId(formElementsForTemplateUri);
    return "Select b.* From tbl_FRM_FormTemplate a, tbl_FRM_FormTemplateTree t, tbl_FRM_FormTemplate b " +
	    "Where a.FormTemplateID = " + formTemplateID + " And a.FormTemplateID = t.ParentID And t.FormTemplateID = b.FormTemplateID";
  }

  /**
   * Chooses one of three queries for the group id in the last path segment. A
   * 'predefined_answer_parent_id' parameter switches to the hierarchical query. Otherwise
   * 'includeEmptyRow', true when absent, decides whether a blank row comes first.
   */
  public static SqlQuery getPredefinedAnswers(Uri uri) {
  	final long groupId = ContentUris.parseId(uri);
  	
  	// -1 marks 'no parent given'. A value of 0 still takes the hierarchical path and asks for the
  	// top level.
  	long parentId = UriUtils.getIdFromParam(uri, "predefined_answer_parent_id", -1L);
  	if (parentId != -1)
  		// hierarchical predefined answer
  		return getHierarchicalPredefinedAnswers(groupId, parentId);
  	else if (UriUtils.getBooleanParameter(uri, "includeEmptyRow", true))
    	// all predefined answers for group ordered by sort order and with an empty row first
    	return getPredefinedAnswersInGroup(groupId, true);
  	else
    	// all predefined answers for group ordered by sort order and without an empty row
    	return getPredefinedAnswersInGroup(groupId, false);
  }

  /**
   * Predefined answers for a group ordered by sort order, optionally with an empty row first
   */
  private static SqlQuery getPredefinedAnswersInGroup(long groupId, boolean prependEmptyRow) {
		// The blank row (id 0, empty description, SortOrder -1) is added by UNION. Under ORDER BY
		// SortOrder ASC it comes before every answer whose SortOrder is 0 or more.
		String sql = prependEmptyRow
			? "Select PredefinedAnswerID, Description, PredefinedAnswerGroupID, Active, Score,Colour, SortOrder From tbl_FRM_PredefinedAnswer " +
                "Where PredefinedAnswerGroupID = ? And Active = 1 " +
                "Union " +
                "Select 0, '', 0, 0, 0, '', -1 "
			: "Select PredefinedAnswerID, Description, PredefinedAnswerGroupID, Active, Score,Colour, SortOrder From tbl_FRM_PredefinedAnswer " +
                "Where PredefinedAnswerGroupID = ? And Active = 1 "
		;

		// Appended after the choice so it closes the whole UNION in the first form and the plain
		// select in the second.
		sql += "Order By SortOrder ASC";
		return new SqlQuery(sql, String.valueOf(groupId));
  }

	/**
	 * Lists the active answers of a group at one level of the hierarchy. Each carries childCount,
	 * the number of its active children, so a caller can tell leaves from branches.
	 */
	private static SqlQuery getHierarchicalPredefinedAnswers(long groupId, long parentAnswerID) {
		// includeBlankRow is true only for a positive parent id, and it chooses the level. A
		// positive id is bound to find that answer's children. 0, or a negative id other than -1,
		// selects top-level answers whose ParentID is 0 or null. Example: 42 gives the children of
		// answer 42 with two arguments; 0 gives the roots with one.
		Boolean includeBlankRow = parentAnswerID > 0;

		// PredefinedAnswerID breaks ties between equal SortOrder values, so the order is
		// repeatable.
		String sql = "SELECT PredefinedAnswerID, Description, PredefinedAnswerGroupID, " +
			"Active, Score, Colour, SortOrder,ParentId, " +
			"(SELECT Count(*) FROM tbl_FRM_PredefinedAnswer B WHERE B.ParentID = a.PredefinedAnswerID AND B.Active = 1) as childCount " +
			"FROM tbl_FRM_PredefinedAnswer A " +
			"WHERE PredefinedAnswerGroupID = ? And Active = 1 And (ParentID = " + (includeBlankRow ? "?" : "0 OR ParentID is null") + ") ORDER BY SortOrder ASC, PredefinedAnswerID";

		// The argument count must match the placeholders: two when the parent is bound, one for
		// the top level.
		return includeBlankRow ?
			new SqlQuery(sql, String.valueOf(groupId), String.valueOf(parentAnswerID))
			: new SqlQuery(sql, String.valueOf(groupId));
	}

  /**
   * Returns the id and description list for the question type given as the last path segment. Two
   * types share the organisation list, and only the people list takes an argument.
   */
  public static SqlQuery getSqlAnswers(Uri uri) {
	  // The parsed long is cast to int so it can be switched on against the FormQuestionType
	  // constants.
	  int type = (int)ContentUris.parseId(uri);
	  String sql = null;
	  String[] selectionArgs = new String[] { };
	  
	  switch(type) {
	  	case FormQuestionType.PROJECT_PACKAGES:
	  		sql = getSqlAnswerPackages();
	  		break;
	  	case FormQuestionType.PROJECT_ORGANISATIONS:
	  	case FormQuestionType.ISSUED_TO:
	  		sql = getSqlAnswerOrganisations();
	  		break;
	  	case FormQuestionType.PROJECT_TRADES:
	  		sql = getSqlAnswerTrades();
	  		break;
	  	case FormQuestionType.PROJECT_CAUSES:
	  		sql = getSqlAnswerCauses();
	  		break;
	  	case FormQuestionType.PROJECT_PEOPLE:
	  		sql = getSqlAnswerUsers();
	  		// user_id is bound so that this user is listed even when inactive; see
	  		// getSqlAnswerUsers.
	  		selectionArgs = new String[]{UriUtils.getParamNullSafe(uri, "user_id")};
	  		break;
	  }
	  
	  // A type with no case leaves sql null and the argument array empty, and both are passed on
	  // as they are.
	  return new SqlQuery(sql, selectionArgs);
  }

  /**
   * Returns ids of the child templates of node types 1, 3 and 6 within the given parent template.
   */
  public static String getFormTemplateGroups(Uri uri) {
  	// The id comes from ContentUris.parseId and is inlined. Only the tree table decides which
  	// templates count as below n.
  	return "Select c.FormTemplateID " +
        "From    tbl_FRM_FormTemplate AS n " +
        "Inner JOIN tbl_FRM_FormTemplateTree AS t ON n.FormTemplateID = t.ParentID " +
        "Inner JOIN tbl_FRM_FormTemplate AS c ON t.FormTemplateID = c.FormTemplateID " +
        "Where (n.FormTemplateID = " + ContentUris.parseId(uri) + ") AND " +
        "(c.FormTemplateNodeTypeID = 3" +
        " or c.FormTemplateNodeTypeID = 1" +
        " or c.FormTemplateNodeTypeID = 6" + ")";
  }
			
  /**
   * Loads one form with its current workflow step's ReadOnly flags and ids, and the plan location
   * of the task whose TaskID equals the FormID. Every join is inner, so a form lacking a current
   * workflow, a template detail or its task row returns no row.
   */
  public static SqlQuery getForm(Uri uri) {
    String[] selectionArgs = {UriUtils.getLastPathSegment(uri)};
    return new SqlQuery("SELECT t.TaskID as taskId, f.*, td.ReadOnly, td.ReadOnlyAttachments, t.PlanLocationX, t.planLocationY, t.ElementImageID as elementImageId, td.WorkFlowTemplateDetailID as workflowTemplateDetailId, td.WorkFlowTemplateID as workflowTemplateId " +
        "FROM tbl_FRM_Form f " +
        "INNER JOIN tbl_WKF_WorkFlow wf ON f.CurrentWorkFlowID = wf.WorkFlowID " +
        "INNER JOIN tbl_WKF_WorkFlowTemplateDetail td ON wf.WorkFlowTemplateDetailID = td.WorkFlowTemplateDetailID "+
        "INNER JOIN tbl_TSK_Task t ON f.FormID = t.TaskID " +
        "Where FormID = ?", selectionArgs);
  }

  /**
   * Returns the good answers of the unanswered questions directly below the given form template.
   *
   * For form templates of type Predefined Answer (QuestionTypeID 11) the description from the
   * <b>tbl_FRM_PredefinedAnswer</b> table is used in order to get a human readable form of the answer.
   *
   * @return FormTemplateID, QuestionTypeID, AnswerRequired, GoodAnswer, GoodAnswerText
   */
  public static SqlQuery getFormTemplateGoodAnswers(Uri uri) {
    // form_id is bound twice, for the outer answer join and inside the NOT IN subquery;
    // form_template_id is inlined.
    String formID = uri.getQueryParameter("form_id");
    long formTemplateID = UriUtils.getIdFromParam(uri, "form_template_id");
    String[] selectionArgs = new String[] { formID, formID };

    // Lists direct children of the template that have a GoodAnswer and no non-deleted answer on
    // this form. The NOT IN part drops children whose parent is a logic group with a
    // PredefinedAnswerAction whose trigger question is unanswered or answered other than the
    // action's Answer. Example: group G is shown when question Q is 'Yes'. If Q is 'No' or blank,
    // G's children are skipped; with Q at 'Yes' they stay.
    String sql = "SELECT tfft.FormTemplateID, tfft.QuestionTypeID, tfft.AnswerRequired, tfft.GoodAnswer, " +
    "    CASE WHEN tfft.QuestionTypeID = 11 THEN (Select Description from tbl_FRM_PredefinedAnswer where PredefinedAnswerID = tfft.GoodAnswer) ELSE tfft.GoodAnswer END AS GoodAnswerText " +
    "FROM tbl_FRM_FormTemplateTree tfftt " +
    "LEFT JOIN tbl_FRM_FormTemplate tfft ON tfft.FormTemplateID = tfftt.FormTemplateID " +
    "LEFT JOIN tbl_FRM_FormAnswer tffa ON tffa.FormTemplateID = tfftt.FormTemplateID AND tffa.FormID = ? AND tffa.Deleted = 0 " +
    "WHERE tfftt.ParentID = " + formTemplateID + " " +
    "AND tffa.FormAnswerID IS null " +
    "AND tfft.GoodAnswer IS NOT NULL " +

    "AND tfftt.FormTemplateID NOT IN ( " +
    "    SELECT tfftt2.FormTemplateID " +
    "    FROM tbl_FRM_FormTemplateTree tfftt2 " +
    "    LEFT JOIN tbl_FRM_PredefinedAnswerAction tfpaa ON tfftt2.ParentID = tfpaa.LogicFormTemplateID " +
    "    LEFT JOIN tbl_FRM_FormAnswer tffaz ON tffaz.FormTemplateID = tfpaa.FormTemplateID AND tffaz.FormID = ? AND tffaz.Deleted = 0 " +
    "    WHERE tfftt2.FormTemplateID = tfftt.FormTemplateID " +
    "    AND tfpaa.PredefinedAnswerActionID IS NOT NULL " +
    "    AND (tffaz.AnswerText IS NULL OR tffaz.AnswerText != tfpaa.Answer) " +
    ")";

    return new SqlQuery(sql, selectionArgs);
  }

  /**
   * Each list helper returns id and description columns for active rows only, sorted by
   * description. getSqlAnswers callers can therefore read the same two columns whatever the type.
   */
  private static String getSqlAnswerPackages() {
    return "SELECT PackageID as id, Description as description FROM tbl_ORG_Package WHERE Active = 1 ORDER BY Description";
  }

  private static String getSqlAnswerCauses() {
    return "SELECT CauseID as id, Description as description FROM tbl_TSK_Cause WHERE Active = 1 ORDER BY Description";
  }

  private static String getSqlAnswerTrades() {
    return "SELECT TradeID as id, Description as description FROM tbl_ORG_Trade WHERE Active = 1 ORDER BY Description";
  }

  private static String getSqlAnswerOrganisations() {
    return "SELECT OrganisationID as id, Name as description FROM tbl_ORG_Organisation WHERE Active = 1 ORDER BY Name";
  }

  private static String getSqlAnswerUsers() {
    // The OR sits outside the Active tests, so the bound user appears even when any of the three
    // rows is inactive. The inner joins still require the project person and person rows to exist.
    return "SELECT UserID as id, U.Forename || ' ' || U.Surname as description FROM tbl_SEC_User U INNER JOIN "
      + "tbl_PRJ_ProjectPerson PP ON U.PersonID = PP.PersonID INNER JOIN tbl_ORG_Person P ON U.PersonID = P.PersonID WHERE (U.Active = 1 AND PP.Active = 1 AND P.Active = 1) OR UserID = ? ORDER BY U.Forename || ' ' || U.Surname";
  }

  /**
   * The long is inlined, so only a number can appear in the text.
   */
  public static String getFormTemplate(long formTemplateId) {
    return "SELECT * FROM tbl_FRM_FormTemplate WHERE FormTemplateID = " + formTemplateId + "";
  }
  /**
   * Returns the questions directly below the given form template together with their answers for the given form,
   * excluding the questions inside tables.
   * @return FormID, SortOrder, FormTemplateID, ShortQuestion, LongQuestion, ParentID, AnswerRequired, MultiAnswer, MultiSelect, QuestionTypeID, FormTemplateNodeTypeID, ActionTaskTypeID, PredefinedAnswerGroupID,
   *    QuestionCount, AllowOther, FormTitle, PredefinedAnswerCount, CalculationExpression, FormAnswerID, AnswerText, AnswerValue, OtherAnswer, Level, hierarchical, AnswerReadOnly,
   *    EditSecuredQuestionRightID, QuestionLogicFormTemplateID, QuestionLogicAnswer, CommentCount, PhotoCount, TaskCount, FormCount, DocumentCount
   */
  public static SqlQuery getFormStructureWithAnswers(Uri formAnswerUri) {
  	// Both ids are read as raw query parameters: form_id binds to the answer subquery and
  	// form_template_id to ft.
  	String formID = formAnswerUri.getQueryParameter("form_id");
  	String formTemplateId = formAnswerUri.getQueryParameter("form_template_id");
  	// The form's answers are filtered in a derived table before the LEFT JOIN. So a question
  	// without an answer still gives one row with null answer columns, and its count subqueries see
  	// a null FormAnswerID and return 0. Rows with a non-empty FormAnswerLinkID are dropped, as are
  	// children of templates whose node type is 6 or 7. A question answered twice yields two rows,
  	// ordered by answer Date.
  	final String sql = "Select " +
            "   FormID, " +
            "   ftnode.SortOrder, " +
            "  ftnode.FormTemplateID, " +
            "  ftnode.ShortQuestion, " +
            "   ftnode.LongQuestion, " +
            "   ftnode.ParentID, " +
            "   ftnode.AnswerRequired, " +
            "   ftnode.MultiAnswer, " +
            "   ftnode.MultiSelect, " +
            "   ftnode.QuestionTypeID, " +
            "   ftnode.FormTemplateNodeTypeID, " +
            "   ftnode.ActionTaskTypeID, " +
            "   ftnode.PredefinedAnswerGroupID, " +
            "   ftnode.QuestionCount, " +
            "   ftnode.AllowOther, " +
            "   ftnode.FormTitle, " +
            "   ftnode.PredefinedAnswerCount, " +
            "   ftnode.CalculationExpression, " +
            "   FormAnswerID, " +
            "   AnswerText, " +
            "   AnswerValue, " +
            "   OtherAnswer, " +
						" \tftt.Level, " +
						"   hierarchical, " +
            "   ftnode.AnswerReadOnly, " +
            "   ftnode.EditSecuredQuestionRightID, "+
            "   tbl_FRM_PredefinedAnswerAction.FormTemplateID as QuestionLogicFormTemplateID, " +
            "   tbl_FRM_PredefinedAnswerAction.Answer as QuestionLogicAnswer, " +
            "   (Select Count(*) from tbl_CMT_Comment where OwnerID = FormAnswerID) as CommentCount, " +
            "   (Select Count(*) from tbl_MDA_Media where OwnerID = FormAnswerID AND MediaTypeID = 7) as PhotoCount, " +
            "   (Select Count(*) from tbl_TSK_Task where ParentTypeID IS NOT NULL AND TaskParentID = FormAnswerID) as TaskCount, " +
            "   (Select Count(*) from tbl_FRM_Form Where ParentTypeID IS NOT NULL AND FormParentID = FormAnswerID) as FormCount, " +
						   "   (Select Count(*) from tbl_DOC_Document Where ParentID = FormAnswerID AND ParentTypeID = 3) as DocumentCount " +

            "From " +
            "   tbl_FRM_FormTemplate ft, " +
            "   tbl_FRM_FormTemplateTree ftt, " +
            "   tbl_FRM_FormTemplate ftnode LEFT JOIN (Select FormTemplateID,FormID,FormAnswerID,AnswerText,AnswerValue,OtherAnswer,Date,HasAction,FormAnswerLinkID from tbl_FRM_FormAnswer " +
            "   Where FormID = ? And Deleted = 0) FormAnswer ON ftnode.FormTemplateID = FormAnswer.FormTemplateID " +
            "LEFT JOIN tbl_FRM_PredefinedAnswerGroup ON ftnode.PredefinedAnswerGroupID = tbl_FRM_PredefinedAnswerGroup.PredefinedAnswerGroupID " +
            "LEFT JOIN tbl_FRM_PredefinedAnswerAction ON ftnode.FormTemplateID = tbl_FRM_PredefinedAnswerAction.LogicFormTemplateID " +
            "Where ft.FormTemplateID = ? And " +
            "   ft.FormTemplateID = ftt.ParentID And " +
            "   ftt.FormTemplateID = ftnode.FormTemplateID And " +
            "   (FormAnswerLinkID is null OR FormAnswerLinkID = '') And " +
            "   ftnode.FormTemplateID Not In (Select FormTemplateID From tbl_FRM_FormTemplate Where ParentID In " +
            "       (Select FormTemplateID From tbl_FRM_FormTemplate Where FormTemplateNodeTypeID = 7 Or FormTemplateNodeTypeID = 6)) " +
            "Order By Ftnode.SortOrder,FormAnswer.Date;";
  	
  	return new SqlQuery(sql, formID, formTemplateId);
  }

  /**
   * Determines if the form has open actions(s) which preclude it from being closed.
   * @return <b>OpenActions</b> 0 if none, greater than 0 otherwise
   */
  public static SqlQuery areFormActionsClosed(Uri formUri) {
	  // The form id is bound twice: first for the template flag, then for the answers whose tasks
	  // are counted.
	  String formID = UriUtils.getLastPathSegment(formUri);
    // When the form's template has TasksClosedBeforeFormClosed above 0, OpenActions counts tasks
    // with ParentTypeID 3 under the form's non-deleted answers whose current step has Closed = 0;
    // otherwise it is 0. A null flag or a missing template fails the > 0 test, so it also yields
    // 0. Example: flag 1 and two tasks, one of them closed, gives 1.
    String sql = "SELECT CASE WHEN  " +
        "(     SELECT ft.TasksClosedBeforeFormClosed     FROM tbl_FRM_Form f     LEFT JOIN tbl_FRM_FormTemplate ft ON f.FormTemplateID = ft.FormTemplateID     WHERE f.FormID = ? ) > 0 THEN " +
        "(     SELECT COUNT(*)     FROM tbl_TSK_Task t     LEFT JOIN tbl_WKF_WorkFlow w on t.CurrentWorkFlowID = w.WorkFlowID     LEFT JOIN tbl_WKF_WorkFlowTemplateDetail wd on wd.WorkFlowTemplateDetailID = w.WorkFlowTemplateDetailID     WHERE t.ParentTypeID = 3     AND t.TaskParentID IN     (         SELECT FormAnswerID         FROM tbl_FRM_FormAnswer         WHERE FormID = ?         AND Deleted = 0     )     AND wd.Closed = 0 ) ELSE 0 END AS 'OpenActions'";
    return new SqlQuery(sql, formID, formID);
  }

  /**
   * Finds the question-logic actions of a template for one answer, newest action id first, with
   * the target template's title. A positive 'predefined_answer_id' matches on PredefinedAnswerID
   * and replaces the 'answer' text with that id as the bound value. Otherwise the 'answer' text is
   * matched against Answer.
   */
  public static SqlQuery getPredefinedAnswerAction(Uri uri) {
    long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
    long predefinedAnswerId = UriUtils.getIdFromParam(uri, "predefined_answer_id");
    String answer = uri.getQueryParameter("answer");

    String sql;
    if (predefinedAnswerId > 0) {
      sql = getPredefinedAnswerActionGeneral("PredefinedAnswerID = ?");
      answer = String.valueOf(predefinedAnswerId);
    }
    else
      sql = getPredefinedAnswerActionGeneral("Answer = ?");

    // Both branches have two placeholders: the template id, then the answer value.
    return new SqlQuery(sql, String.valueOf(formTemplateId), answer);
  }

	/**
	 * The caller's clause is pasted after 'a.FormTemplateID = ? AND', so it must hold exactly one
	 * placeholder to line up with the arguments from getPredefinedAnswerAction.
	 */
	private static String getPredefinedAnswerActionGeneral(final String whereClause){
		final String sql =
			"SELECT a.*, ft.ShortQuestion as ActionFormTemplateTitle " +
			"FROM tbl_FRM_PredefinedAnswerAction a " +
			"LEFT JOIN tbl_FRM_FormTemplate ft ON a.ActionFormTemplateID = ft.FormTemplateID " +
			"WHERE a.FormTemplateID = ? AND " + whereClause + " " +
			"ORDER BY a.PredefinedAnswerActionID DESC";

		return sql;
	}

	public static String getAnswerRequired(Uri uri) {
    // The id from 'form_template_id' is read as a long and inlined.
    long formTemplateID = UriUtils.getIdFromParam(uri, "form_template_id");
    
    return "SELECT AnswerRequired FROM tbl_FRM_FormTemplate WHERE FormTemplateID = " +
      formTemplateID;
  }

  /**
   * Returns whether the given form template allows answers to be marked as good.
   */
  public static String getFormTemplateAllowGood(Uri uri) {
    long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
  	return "SELECT AllowMarkGood FROM tbl_FRM_FormTemplate WHERE FormTemplateID = " + formTemplateId;
  }

	/**
	 * Takes default answers whose LogicFormTemplateID is the group in the last path segment. The
	 * second argument is true because every such row has a LogicFormTemplateID, and the IS NULL
	 * filter added for false would exclude them all.
	 */
	public static String getLogicalGroupDefaultAnswers(Uri uri) {
		long logicalGroupFormTemplateID = ContentUris.parseId(uri);
		return getDefaultAnswers("LogicFormTemplateID = " + logicalGroupFormTemplateID, true);
	}

	/**
	 * Takes default answers under a top template, skipping questions whose parent has node type 6.
	 * 'for_logical_group' decides whether answers belonging to a logic group are included.
	 */
	public static String getFormTemplateDefaultAnswers(Uri uri) {
    long topFormTemplateID = ContentUris.parseId(uri);
    boolean forLogicalGroup = UriUtils.getBooleanParameter(uri, "for_logical_group");

    return getDefaultAnswers("ParentFormTemplateNodeTypeID != 6 AND TopFormTemplateID = " + topFormTemplateID, forLogicalGroup);
  }

	/**
	 * criteria is raw SQL placed straight after WHERE, and no arguments are returned, so callers
	 * inline their values. When includeLogicalGroupAnswers is false the text gains ' And
	 * LogicFormTemplateID IS NULL'. Example: 'TopFormTemplateID = 5' with false gives WHERE
	 * TopFormTemplateID = 5 And LogicFormTemplateID IS NULL.
	 */
	public static String getDefaultAnswers(String criteria, boolean includeLogicalGroupAnswers) {
    final StringBuilder sb = new StringBuilder();
    sb.append("SELECT ")
            .append("   FormTemplateID, ")
            .append("   QuestionTypeID, ")
            .append("   DefaultAnswer, ")
            .append("   AnswerRequired, ")
            .append("   ParentFormTemplateNodeTypeID, ")
            .append("   ParentFormTemplateID, ")
            .append("   AnswerText, ")
            .append("   LogicFormTemplateID ")
            .append("FROM tbl_FRM_FormDefaultAnswer ")
            .append("WHERE ")
            .append(criteria)
            .append(!includeLogicalGroupAnswers ? " And LogicFormTemplateID IS NULL " : " ")
    ;

    return sb.toString();
  }

  /**
   * Lists forms at the element from 'elementID' that have no FormParentID and whose template
   * carries the given link id, so forms of every template version under that link match.
   */
  public static String getFormsAtLocationWithNoParent(Uri formsUri) {
    long elementID = UriUtils.getIdFromParam(formsUri, "elementID");
    long formTemplateLinkID = UriUtils.getIdFromParam(formsUri, "form_template_link_id");
    return "SELECT FormID, Description FROM tbl_FRM_Form LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_Form.FormTemplateID = tbl_FRM_FormTemplate.FormTemplateID WHERE ElementID = " + elementID + " AND FormParentID IS NULL AND tbl_FRM_FormTemplate.FormTemplateLinkID = " + formTemplateLinkID + "";
  }

  /**
   * Treats the highest FormTemplateID within a link id as the latest version, the same rule the
   * filter list applies.
   */
  public static String getMostRecentFormTemplateId(Uri formTemplateUri) {
    long formTemplateLinkId = ContentUris.parseId(formTemplateUri);
    return "SELECT MAX(FormTemplateID) FROM tbl_FRM_FormTemplate" +
      " WHERE FormTemplateLinkID = " + formTemplateLinkId;
  }

  /**
   * Reads the Closed flag of the form's current workflow step. The LEFT JOINs keep a row for a
   * form without a workflow, with Closed null; an unknown form id gives no row.
   */
  public static SqlQuery isFormClosed(Uri uri) {
    String formId = uri.getLastPathSegment();
    String sql = "SELECT Closed FROM tbl_FRM_Form " +
                 "LEFT JOIN tbl_WKF_WorkFlow on tbl_FRM_Form.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                 "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail on tbl_WKF_WorkFlow.WorkFlowTemplateDetailID = tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID " +
                 "WHERE FormID = ?";
    return new SqlQuery(sql, formId);
  }

  /**
   * Same shape as isFormClosed, reading Complete instead of Closed.
   */
  public static SqlQuery isFormComplete(Uri uri) {
    String formId = uri.getLastPathSegment();
    String sql = "SELECT Complete FROM tbl_FRM_Form " +
                 "LEFT JOIN tbl_WKF_WorkFlow on tbl_FRM_Form.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
                 "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail on tbl_WKF_WorkFlow.WorkFlowTemplateDetailID = tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID " +
                 "WHERE FormID = ?";
    return new SqlQuery(sql, formId);
  }

  /**
   * Finds the most recent version of the form template with the given barcode prefix.
   * The id is returned in the column "FormTemplate".
   * @return FormTemplateID for the form whose barcode prefix is specified in the given Uri
   */
  public static SqlQuery getFormTemplateByBarcodePrefix(Uri uri) {
    // If several top-level templates share the prefix, LIMIT 1 takes one of their link ids; MAX
    // then picks the highest template id of that link. No match still gives one row, with
    // FormTemplate null, because MAX over no rows is null.
    String barcodePrefix = uri.getQueryParameter("barcode_prefix");
    final String sql = "SELECT MAX(FormTemplateID) AS FormTemplate FROM tbl_FRM_FormTemplate ft WHERE ft.FormTemplateLinkID = (" +
      "     SELECT FormTemplateLinkID" +
      "     FROM tbl_FRM_FormTemplate" +
      "     WHERE BarcodePrefix = ?" +
      "     AND FormTemplateNodeTypeID = 1" + //MUST only return for form top level templateNodeTypes
      "     LIMIT 1)";

    return new SqlQuery(sql, barcodePrefix);
  }

  public static String getBarcodeQuestionTemplate(Uri uri) {
    // Lists QuestionTypeID 1 questions directly below the template in 'form_template_id', with
    // those whose Searchable value is highest first.
    long formTemplateID = UriUtils.getIdFromParam(uri, "form_template_id");
    return "SELECT FormTemplateID FROM tbl_FRM_FormTemplate WHERE tbl_FRM_FormTemplate.FormTemplateID IN (" +
      "    SELECT c.FormTemplateID " +
      "    FROM tbl_FRM_FormTemplate AS n" +
      "     INNER JOIN tbl_FRM_FormTemplateTree AS t ON n.FormTemplateID = t.ParentID" +
      "     INNER JOIN tbl_FRM_FormTemplate AS c ON t.FormTemplateID = c.FormTemplateID" +
      "     WHERE n.FormTemplateID = " + formTemplateID +
      " ) AND QuestionTypeID = 1 ORDER BY Searchable DESC";
  }

  public static String getFormTemplateAnswerRequired(Uri uri) {
    long formTemplateID = UriUtils.getIdFromParam(uri, "form_template_id");
    return "SELECT AnswerRequired FROM tbl_FRM_FormTemplate WHERE FormTemplateID = " + formTemplateID;
  }

  /**
   * Picks one form for a scanned barcode: a non-deleted form with an answer equal to it on a
   * Searchable question. Sorting Closed ASC puts forms whose current step has Closed 0 ahead, then
   * the newest Date, and LIMIT 1 keeps the first. The INNER JOIN to the workflow detail drops
   * forms without a current step.
   */
  public static SqlQuery getLastFormByBarcode(Uri uri) {
    final String barcode = uri.getQueryParameter("barcode");
    final String[] selectionArgs = { barcode };
    final String sql = "SELECT tbl_FRM_Form.FormID" +
      " FROM tbl_FRM_Form" +
      " LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_FormTemplate.FormTemplateID = tbl_FRM_Form.FormTemplateID" +
      " LEFT JOIN tbl_WKF_WorkFlow ON tbl_FRM_Form.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID" +
      " INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlow.WorkFlowTemplateDetailID = tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID" +
      " WHERE (" +
      "     tbl_FRM_Form.FormID IN" +
      "     (" +
      "         SELECT DISTINCT tbl_FRM_Form.FormID" +
      "         FROM tbl_FRM_Form" +
      "         LEFT JOIN tbl_FRM_FormAnswer ON tbl_FRM_Form.FormID = tbl_FRM_FormAnswer.FormID" +
      "         LEFT JOIN tbl_FRM_FormTemplate answerTemplate ON answerTemplate.FormTemplateID = tbl_FRM_FormAnswer.FormTemplateID" +
      "         WHERE" +
      "         (" +
      "             answerTemplate.Searchable = 1" +
      "             AND tbl_FRM_FormAnswer.AnswerText = ?" +
      "             AND tbl_FRM_Form.Deleted = 0" +
      "        )" +
      "    )" +
      ") ORDER BY tbl_WKF_WorkFlowTemplateDetail.Closed ASC, tbl_FRM_Form.Date DESC" +
      " LIMIT 1";

    return new SqlQuery(sql, selectionArgs);
  }

  /**
   * Like getLastFormByBarcode, but also requires the form's template to have the given
   * BarcodePrefix and the current step to have Closed = 0, so closed forms never come back.
   * Arguments are the prefix, then the barcode.
   */
  public static SqlQuery getLastOpenFormByPrefixAndBarcode(Uri uri) {
    final String barcodePrefix = uri.getQueryParameter("barcode_prefix");
    final String barcode = uri.getQueryParameter("barcode");
    final String[] selectionArgs = { barcodePrefix, barcode };
    final String sql = "SELECT tbl_FRM_Form.FormID" +
      " FROM tbl_FRM_Form" +
      " LEFT JOIN tbl_FRM_FormTemplate ON tbl_FRM_FormTemplate.FormTemplateID = tbl_FRM_Form.FormTemplateID" +
      " LEFT JOIN tbl_WKF_WorkFlow ON tbl_FRM_Form.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID" +
      " INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlow.WorkFlowTemplateDetailID = tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID" +
      " WHERE tbl_FRM_FormTemplate.BarcodePrefix = ?" +
      "AND (" +
      "     tbl_FRM_Form.FormID IN" +
      "     (" +
      "         SELECT DISTINCT tbl_FRM_Form.FormID" +
      "         FROM tbl_FRM_Form" +
      "         LEFT JOIN tbl_FRM_FormAnswer ON tbl_FRM_Form.FormID = tbl_FRM_FormAnswer.FormID" +
      "         LEFT JOIN tbl_FRM_FormTemplate answerTemplate ON answerTemplate.FormTemplateID = tbl_FRM_FormAnswer.FormTemplateID" +
      "         WHERE" +
      "         (" +
      "             answerTemplate.Searchable = 1" +
      "             AND tbl_FRM_FormAnswer.AnswerText = ?" +
      "             AND tbl_FRM_Form.Deleted = 0" +
      "        )" +
      "    )" +
      ") AND  tbl_WKF_WorkFlowTemplateDetail.Closed = 0 ORDER BY tbl_FRM_Form.Date DESC LIMIT 1";

    return new SqlQuery(sql, selectionArgs);
  }

  public static String getFormTemplateLinkID(Uri uri) {
    // Reads the link id of the template in 'form_template_id', the key that
    // getMostRecentFormTemplateId groups versions by.
    long formTemplateID = UriUtils.getIdFromParam(uri, "form_template_id");

    return "SELECT formTemplateLinkID FROM tbl_FRM_FormTemplate Where " +
      "FormTemplateID = " + formTemplateID;
  }

	public static String getPredefinedAnswerGroup(Uri predefinedAnswerGroupUri) {
		long predefinedAnswerGroupID = ContentUris.parseId(predefinedAnswerGroupUri);
		return "SELECT * FROM tbl_FRM_PredefinedAnswerGroup WHERE PredefinedAnswerGroupID = " + predefinedAnswerGroupID + "";
	}

	/**
	 * The scalar subquery always yields exactly one row, so a count of 0 comes back as a row
	 * rather than an empty result.
	 */
	public static SqlQuery getFormAnswerCommentCount(Uri commentUri) {
    String formAnswerID = commentUri.getLastPathSegment();

		final String sql =
			"SELECT " +
			"(" +
			"    SELECT COUNT(*) " +
			"    FROM tbl_CMT_Comment " +
			"    WHERE OwnerID = ?" +
			") AS CommentCount";

		return new SqlQuery(sql, formAnswerID);
	}

	/**
	 * Same single-row pattern, counting media with MediaTypeID 7 for the answer, the same filter
	 * as PhotoCount in getFormStructureWithAnswers.
	 */
	public static SqlQuery getFormAnswerPhotoCount(Uri uri) {
    String formAnswerId = uri.getLastPathSegment();
		final String sql =
			"SELECT " +
			"(" +
			"    SELECT COUNT(*) " +
			"    FROM tbl_MDA_Media " +
			"    WHERE OwnerID = ? " +
			"    AND MediaTypeID = 7" +
			") AS PhotoCount";

		return new SqlQuery(sql, formAnswerId);
	}

	public static String getPredefinedAnswer(Uri uri) {
		long predefinedAnswerID = ContentUris.parseId(uri);
		return "SELECT * FROM tbl_FRM_PredefinedAnswer WHERE PredefinedAnswerID = " + predefinedAnswerID + "";
	}

	public static SqlQuery getRootFormTemplateId(Uri formUri) {
		// Returns the FormTemplateID stored on the form row for the last path segment; an unknown
		// id gives no row.
		String formId = formUri.getLastPathSegment();
		final String sql = "SELECT FormTemplateID" +
			" FROM tbl_FRM_Form" +
			" WHERE FormID = ?";
		return new SqlQuery(sql, formId);
	}

	/**
	 * Drops tmp_Tables, the table that createSecondTemporaryTable builds. IF EXISTS lets it
	 * succeed when that table was never created.
	 */
	public static String dropFirstTemporaryTable() {
		return "DROP TABLE IF EXISTS tmp_Tables";
	}

	/**
	 * Builds tmp_DisabledGroups: node type 3 children of the top template that some
	 * PredefinedAnswerAction names as LogicFormTemplateID, where no non-deleted answer on this
	 * form matches that action's Answer. createSecondTemporaryTable and
	 * getUnansweredRequiredQuestionsPart1 read this table, so it runs first. As an SQLite
	 * TEMPORARY table it exists only on the connection that created it, so the later statements
	 * need that connection.
	 */
	public static ObjectSqlQuery createFirstTemporaryTable(Uri uri, long topFormTemplateId) {
		String formId = uri.getLastPathSegment();
		final String sql =
      "CREATE TEMPORARY TABLE tmp_DisabledGroups AS" +
      " SELECT " +
      "     c.FormTemplateID AS FormTemplateID" +
      " FROM tbl_FRM_FormTemplate n " +
      "        LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID " +
      "        LEFT JOIN tbl_FRM_FormTemplate c ON t.FormTemplateID = c.FormTemplateID " +
      "        LEFT JOIN tbl_FRM_PredefinedAnswerAction pdaa ON c.FormTemplateID = pdaa.LogicFormTemplateID " +
      "        LEFT JOIN tbl_FRM_FormAnswer fa ON pdaa.FormTemplateID = fa.FormTemplateID AND formid =  ? AND pdaa.Answer = fa.AnswerText AND fa.Deleted = 0" +
      " WHERE " +
      "     n.FormTemplateID = ? AND" +
      "     c.FormTemplateNodeTypeID = 3 AND" +
      "     pdaa.LogicFormTemplateID IS NOT NULL AND" +
      "     fa.FormAnswerID IS NULL ";

		// Arguments: the form id for the answer join, then the top template id.
		return new ObjectSqlQuery(sql, formId, topFormTemplateId);
	}

	public static String dropSecondTemporaryTable() {
		// Drops tmp_DisabledGroups, the table createFirstTemporaryTable builds.
		return "DROP TABLE IF EXISTS tmp_DisabledGroups";
	}

	/**
	 * Builds tmp_Tables from node type 6 children of the top template that are not below a group
	 * in tmp_DisabledGroups. StaticTable is 1 when the template has a node type 7 child and 0
	 * otherwise; parts 2, 3 and 4 split on that flag. It reads tmp_DisabledGroups, so
	 * createFirstTemporaryTable must already have run on the same connection.
	 */
	public static ObjectSqlQuery createSecondTemporaryTable(long topFormTemplateId) {
		final String sql =
      "CREATE TEMPORARY TABLE tmp_Tables AS" +
      " SELECT " +
      "     c.FormTemplateID AS FormTemplateID," +
      "     CASE When ST.FormTemplateID IS NULL THEN 0 ELSE 1 END AS StaticTable" +
      " FROM tbl_FRM_FormTemplate n" +
      "     LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID" +
      "     LEFT JOIN tbl_FRM_FormTemplate c ON t.FormTemplateID = c.FormTemplateID" +
      "     LEFT JOIN (SELECT FormTemplateID,ParentID FROM tbl_FRM_FormTemplate WHERE tbl_FRM_FormTemplate.FormTemplateNodeTypeID = 7) ST ON ST.ParentID = c.FormTemplateID" +
      " WHERE" +
      "   n.FormTemplateID = ? AND" +
      "          c.FormTemplateNodeTypeID = 6 AND" +
      "         c.FormTemplateID NOT IN " +
      "              (" +
      "             SELECT c.FormTemplateID" +
      "             FROM tbl_FRM_FormTemplate n " +
      "                     LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID " +
      "                     LEFT JOIN tbl_FRM_FormTemplate c ON t.FormTemplateID = c.FormTemplateID" +
      "             WHERE n.FormTemplateID IN ( SELECT FormTemplateID FROM tmp_DisabledGroups dg )" +
      "                 AND c.FormTemplateID IS NOT NULL" +
      "             ) ";

		return new ObjectSqlQuery(sql, topFormTemplateId);
	}

	/**
	 * Lists ShortQuestion for required questions directly below the top template that lack a
	 * usable answer. It skips questions inside disabled groups or inside the tables in tmp_Tables,
	 * which parts 2 to 4 cover. The top template id is inlined; only the form id is bound.
	 */
	public static SqlQuery getUnansweredRequiredQuestionsPart1(Uri uri, long topFormTemplateId) {
		String formId = uri.getLastPathSegment();
		String[] selectionArgs = new String[] { formId };
		
		// An answer counts as missing when there is no answer row, when AnswerValue and AnswerText
		// are both empty, when the value is '0' for QuestionTypeID 11, 16, 17, 18, 19, 22 or 25,
		// or when a QuestionTypeID 15 value ends in ';0' or starts with ';'. Example: '3;0' and
		// ';5' are missing, '3;5' is not. Parts 2 and 4 use the same test.
		String sql =
      "SELECT c.ShortQuestion FROM tbl_FRM_FormTemplate n" +
      "         LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID" +
      "         LEFT JOIN tbl_FRM_FormTemplate c ON t.FormTemplateID = c.FormTemplateID" +
      "         LEFT JOIN tbl_FRM_FormAnswer fa ON c.FormTemplateID = fa.FormTemplateID AND fa.formid = ? AND FA.Deleted = 0 " +
      "WHERE n.FormTemplateID=  " + topFormTemplateId + " AND" +
      "      c.FormTemplateID NOT IN" +
      "      (" +
      "     SELECT c.FormTemplateID" +
      "     FROM tbl_FRM_FormTemplate n" +
      "             LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID" +
      "             LEFT JOIN tbl_FRM_FormTemplate c ON t.FormTemplateID = c.FormTemplateID" +
      "     WHERE (n.FormTemplateID IN ( SELECT dg.FormTemplateID FROM tmp_DisabledGroups dg ) OR" +
      "             n.FormTemplateID IN ( SELECT T.FormTemplateID FROM tmp_Tables T ) )" +
      "           AND c.FormTemplateID IS NOT NULL" +
      "     )" +
      "     AND c.AnswerRequired = 1 AND (fa.FormTemplateID IS NULL OR (fa.AnswerValue = '' AND fa.AnswerText = '') OR (c.QuestionTypeID IN (11, 16, 17, 18, 19, 22, 25) AND fa.AnswerValue = '0')" +
      " OR (c.QuestionTypeID = 15 AND (fa.AnswerValue LIKE '%;0' OR fa.AnswerValue LIKE ';%')))";

		return new SqlQuery(sql, selectionArgs);
	}

	/**
	 * Covers tables with StaticTable 1. Each node type 7 template whose parent's ParentID is the
	 * table, other than those titled 'Static Column', is paired with each required node type 4
	 * question below the table. A pair is listed when the form has no usable answer with that
	 * FormTemplateStaticColumnID. Example: two such columns and three required questions give six
	 * checks, so a question can appear once per missing column.
	 */
	public static SqlQuery getUnansweredRequiredQuestionsPart2(Uri uri) {
		String formId = uri.getLastPathSegment();
		String[] selectionArgs = new String[] { formId };
		
		String sql =
      "SELECT c.ShortQuestion AS ShortQuestion " +
      "FROM tbl_FRM_FormTemplate n " +
      "LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID " +
      "LEFT JOIN tbl_FRM_FormTemplate c ON t.FormTemplateID = c.FormTemplateID " +
      "INNER JOIN tmp_Tables ON n.FormTemplateID = tmp_Tables.FormTemplateID AND tmp_Tables.StaticTable = 1 " +
      "INNER JOIN " +
      "(" +
      "SELECT scft.FormTemplateID,pft.ParentID " +
      "FROM tbl_FRM_FormTemplate scft " +
      "INNER JOIN tbl_FRM_FormTemplate pft ON scft.PArentID = pft.FormTemplateID " +
      "WHERE scft.FormTemplateNodeTypeID=7 AND scft.ShortQuestion != 'Static Column') SC2 ON SC2.ParentID = tmp_Tables.FormTemplateID " +
      "LEFT JOIN tbl_FRM_FormAnswer fa ON fa.FormTemplateId = c.FormTemplateID AND fa.FormTemplateStaticColumnID = SC2.FormtemplateID AND FormID = ? AND FA.Deleted = 0 " +
      "WHERE  c.FormTemplateNodeTypeID=4  AND " +
      "(c.AnswerRequired = 1) AND " +
      "(fa.FormTemplateID IS NULL OR (fa.AnswerValue = '' AND fa.AnswerText = '') OR (c.QuestionTypeID IN (11, 16, 17, 18, 19, 22, 25) AND fa.AnswerValue = '0') OR (c.QuestionTypeID = 15 AND (fa.AnswerValue LIKE '%;0' OR fa.AnswerValue LIKE ';%')))";

		return new SqlQuery(sql, selectionArgs);
	}

	/**
	 * Covers tables with StaticTable 0 that have no rows. A table none of whose children has a
	 * non-deleted answer with a FormAnswerLinkID on this form has every required child listed.
	 * COUNT(FormAnswerLinkID) ignores nulls, so answers without a link id do not count as rows.
	 * Example: an empty table with two required columns lists both.
	 */
	public static SqlQuery getUnansweredRequiredQuestionsPart3(Uri uri) {
		String formId = uri.getLastPathSegment();
		String[] selectionArgs = new String[] { formId };
		
		String sql =
      " SELECT c.ShortQuestion AS ShortQuestion" +
      " FROM tbl_FRM_FormTemplate n " +
      " LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID " +
      " LEFT JOIN tbl_FRM_FormTemplate c ON t.FormTemplateID = c.FormTemplateID" +
      " WHERE c.AnswerRequired = 1 AND n.FormTemplateID IN (SELECT n.FormTemplateID " +
      "    FROM tbl_FRM_FormTemplate n" +
      "            LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID" +
      "            LEFT JOIN tbl_FRM_FormAnswer fa ON t.FormTemplateID = fa.FormTemplateID AND FormID = ? AND FA.Deleted = 0 " +
      "    WHERE " +
      "         n.FormTemplateID in (SELECT FormTemplateID FROM tmp_Tables t wHERE StaticTable = 0)" +
      "    GROUP BY n.FormTemplateID " +
      "    HAVING COUNT(FormAnswerLinkID) = 0)";

		return new SqlQuery(sql, selectionArgs);
	}

	/**
	 * Covers StaticTable 0 tables that do have rows. dtablerows holds one row per distinct
	 * FormAnswerLinkID, table and form among non-deleted answers below those tables. For each such
	 * row, every required node type 4 question is checked for a usable answer carrying the same
	 * FormAnswerLinkID. Example: two rows, with one required question blank in the second, list
	 * that question once. The form id is bound twice, for the row list and the answer join.
	 */
	public static SqlQuery getUnansweredRequiredQuestionsPart4(Uri uri) {
		String formId = uri.getLastPathSegment();
		String[] selectionArgs = new String[] { formId, formId };
		String sql =
			"SELECT c.ShortQuestion AS ShortQuestion " +
				"FROM tbl_FRM_FormTemplate n " +
				"        LEFT JOIN tbl_FRM_FormTemplateTree t ON  n.FormTemplateID = t.ParentID " +
				"        LEFT JOIN tbl_FRM_FormTemplate c ON t.FormTemplateID = c.FormTemplateID " +
				"        INNER JOIN tmp_Tables ON n.FormTemplateID = tmp_Tables.FormTemplateID AND tmp_Tables.StaticTable = 0 " +
				"        INNER JOIN " +
				"        ( " +
				"            SELECT FormAnswerLinkID,pft.FormTemplateID,fa.FormID " +
				"            FROM tbl_FRM_FormAnswer fa " +
				"            INNER JOIN tbl_FRM_FormTemplate ft ON fa.FormTemplateID = ft.FormTemplateID " +
				"            INNER JOIN tbl_FRM_FormTemplate pft ON ft.ParentID = pft.FormTemplateID  " +
				"            WHERE fa.FormTemplateID IN  " +
				"            ( " +
				"                SELECT dtc.FormTemplateID " +
				"                FROM tbl_FRM_FormTemplate dtn " +
				"                    LEFT JOIN tbl_FRM_FormTemplateTree dtt ON  dtn.FormTemplateID = dtt.ParentID " +
				"                    LEFT JOIN tbl_FRM_FormTemplate dtc ON dtt.FormTemplateID = dtc.FormTemplateID " +
				"                WHERE dtn.FormTemplateID IN (SELECT FormTemplateID FROM tmp_Tables t WHERE staticTable = 0) " +
				"                    AND dtc.FormTemplateID IS NOT NULL  " +
				"             ) AND fa.Deleted = 0" +
				"            GROUP BY fa.FormAnswerLinkID,pft.FormTemplateID,fa.FormID " +
				"        ) dtablerows ON dtablerows.FormTemplateID = tmp_Tables.FormTemplateID AND dtablerows.FormID = ? " +
				"        LEFT JOIN tbl_FRM_FormAnswer fa ON fa.FormTemplateId = c.FormTemplateID AND fa.FormAnswerLinkID = dtablerows.FormAnswerLinkID AND fa.FormID = ? AND FA.Deleted = 0 " +
				"WHERE n.FormTemplateID in (SELECT FormTemplateID FROM tmp_Tables t WHERE staticTable = 0)  " +
				"     AND c.FormTemplateNodeTypeID=4 AND " +
				"    (c.AnswerRequired = 1) AND (fa.FormTemplateID IS NULL OR (fa.AnswerValue = '' AND fa.AnswerText = '') " +
				"OR (c.QuestionTypeID IN (11, 16, 17, 18, 19, 22, 25) AND fa.AnswerValue = '0') " +
				"OR (c.QuestionTypeID = 15 AND (fa.AnswerValue LIKE '%;0' OR fa.AnswerValue LIKE ';%')))";

		return new SqlQuery(sql, selectionArgs);
	}

	/**
	 * Lists tasks under the form's non-deleted answers whose current step has Closed = 0, with the
	 * question title, but only when the form's template sets TasksClosedBeforeFormClosed above 0;
	 * otherwise it lists nothing. Because wd.Closed = 0 is in WHERE, a task with no current step,
	 * whose wd columns are null, is not listed. The form id is bound twice.
	 */
	public static SqlQuery getOpenFormActions(Uri uri) {
		String formId = uri.getLastPathSegment(); 
		String[] selectionArgs = new String[] { formId, formId };
		
		String sql =
      "SELECT t.TaskID as TaskID, t.Description as TaskDescription, ft.ShortQuestion as QuestionTitle " +
      "FROM tbl_TSK_Task t" +
      " LEFT JOIN tbl_WKF_WorkFlow w on t.CurrentWorkFlowID = w.WorkFlowID" +
      " LEFT JOIN tbl_WKF_WorkFlowTemplateDetail wd on wd.WorkFlowTemplateDetailID = w.WorkFlowTemplateDetailID" +
      " LEFT JOIN tbl_FRM_FormAnswer fa ON fa.FormAnswerID = t.TaskParentID" +
      " LEFT JOIN tbl_FRM_FormTemplate ft ON ft.FormTemplateID = fa.FormTemplateID" +
      " WHERE" +
      " t.TaskParentID IN (" +
      "     SELECT FormAnswerID" +
      "     FROM tbl_FRM_FormAnswer" +
      "     WHERE FormID = ?" +
      "     AND Deleted = 0" +
      " ) AND (" +
      "     SELECT ft.TasksClosedBeforeFormClosed" +
      "     FROM tbl_FRM_Form f" +
      "     LEFT JOIN tbl_FRM_FormTemplate ft ON f.FormTemplateID = ft.FormTemplateID" +
      "     WHERE f.FormID = ?" +
      " ) > 0 " +
      "AND wd.Closed = 0";

		return new SqlQuery(sql, selectionArgs);
	}

	public static SqlQuery getFormTemplate(Uri uri) {
		// Returns the template row of the form in the last path segment; an unknown form gives no
		// row.
		String formId = uri.getLastPathSegment();
		String[] selectionArgs = new String[] { formId };
		
		String sql =
      "SELECT ft.* FROM tbl_FRM_Form f " +
      "INNER JOIN tbl_FRM_FormTemplate ft ON f.FormTemplateID = ft.FormTemplateID " +
      "WHERE f.FormID = ?";
		
		return new SqlQuery(sql, selectionArgs);
	}

	/**
	 * Lists forms whose FormParentID is the last path segment, with workflow ids and the issued-to
	 * organisation name. A missing organisation leaves the name null, while a missing workflow or
	 * step drops the form from the list.
	 */
	public static SqlQuery getChildForms(Uri uri) {
		String parentFormId = uri.getLastPathSegment();
		String[] selectionArgs = { parentFormId };
		
		String sql =
      "SELECT F.FormID as taskId, F.Description, CurrentWorkFlowID as workflowId, tbl_wkf_workflowtemplatedetail.WorkFlowTemplateDetailID as workflowTemplateDetailId, " +
			"    tbl_wkf_workflowtemplatedetail.WorkFlowTemplateID as workflowTemplateId, Org.Name as issuedToOrganisationName, F.Right as right " +
      "FROM tbl_FRM_Form F " +
      "LEFT JOIN tbl_ORG_Organisation Org ON F.IssuedToOrganisationID = Org.OrganisationID " +
      "INNER JOIN tbl_WKF_WorkFlow ON F.CurrentWorkFlowID = tbl_WKF_WorkFlow.WorkFlowID " +
      "INNER JOIN tbl_WKF_WorkFlowTemplateDetail ON tbl_WKF_WorkFlowTemplateDetail.WorkFlowTemplateDetailID = tbl_WKF_WorkFlow.WorkFlowTemplateDetailID " +
      "WHERE F.FormParentID = ?";
		
		return new SqlQuery(sql, selectionArgs);
	}

	public static ObjectSqlQuery updateFormWorkflowId(Uri uri, ContentValues values) {
		String formId = uri.getLastPathSegment();
		// The new id is read with getAsString and bound, so a missing key binds null.
		String wfId = values.getAsString("CurrentWorkFlowID");
		final String sql = "UPDATE tbl_FRM_Form" +
				" SET CurrentWorkFlowID = ?, __CHANGE_DETECT_ASSIGNMENTS__ WHERE " +
				"FormID = ?";
		
		return new ObjectSqlQuery(sql, wfId, formId);
	}

	public static ObjectSqlQuery updateFormRequiredQuestionsAnsweredCount(Uri uri, ContentValues values) {
		String formId = uri.getLastPathSegment();
		// The count is added, not assigned, so a negative value lowers it. getAsInteger returns an
		// Integer, and unboxing it into int throws NullPointerException when the key is missing.
		int count = values.getAsInteger("RequiredQuestionsAnsweredCount");
		final String sql = "UPDATE tbl_FRM_Form" +
				" SET RequiredQuestionsAnsweredCount = " +
				"RequiredQuestionsAnsweredCount + ?, __CHANGE_DETECT_ASSIGNMENTS__ " +
        " WHERE FormID = ?";
		
		return new ObjectSqlQuery(sql, count, formId);
	}

	/**
	 * Reduces the answer count for every level of the hierarchy the form template is involved whether it be a page/dynamic table.
	 * @param uri Content Provider uri
	 * @param values The ContentValues
	 * @return The query instance
	 */
	public static ObjectSqlQuery undoFormGroupCountTree(Uri uri, ContentValues values) {
		// A multiplier of -1 turns the shared statement into a decrement by one.
		return getFormGroupCountTreeSql(uri, values, -1);
	}

	/**
	 * Increases the answer count for every level of the hierarchy the form template is involved whether it be a page/dynamic table.
	 * @param uri Content Provider uri
	 * @param values The Content Values
	 * @return The query instance
	 */
	public static ObjectSqlQuery updateFormGroupCountTree(Uri uri, ContentValues values) {
		return getFormGroupCountTreeSql(uri, values, 1);
	}

	/**
	 * Sql uses the tree structure to carry the form template answer count up the levels.
	 * @param uri Content Provider uri.
	 * @param values ContentValues specifying the form template id
	 * @param multiplier Used to add/subtract the answer count
	 * @return The query instance
	 */
	private static ObjectSqlQuery getFormGroupCountTreeSql(Uri uri, ContentValues values, int multiplier) {
		// Adds multiplier to AnswerCount on the form's group count rows for every template listed
		// as a parent of the given template in tbl_FRM_FormTemplateTree. Example: if question Q
		// has tree rows to page P and root R, multiplier 1 raises both P and R by one.
		String formId = uri.getLastPathSegment();
		// FormTemplateID must be present in values, since unboxing a missing Long throws
		// NullPointerException.
		long formTemplateId = values.getAsLong("FormTemplateID");
		
		final String sql = "UPDATE tbl_FRM_FormGroupCount " +
				"SET AnswerCount = " +
				"AnswerCount + ?, __CHANGE_DETECT_ASSIGNMENTS__ " +
				"WHERE FormID = ? AND " +
				"FormTemplateID IN (" +
				"     SELECT tbl_FRM_FormTemplate.FormTemplateID" +
				"     FROM tbl_FRM_FormTemplate vFormTemplateNode, tbl_FRM_FormTemplateTree, tbl_FRM_FormTemplate" +
				"     WHERE vFormTemplateNode.FormTemplateID = ?" +
				"     AND vFormTemplateNode.FormTemplateID = tbl_FRM_FormTemplateTree.FormTemplateID" +
				"     AND tbl_FRM_FormTemplateTree.ParentId = tbl_FRM_FormTemplate.FormTemplateID)";

        return new ObjectSqlQuery(sql, multiplier, formId, formTemplateId);
	}
	/**
	 * Returns two updates: FormExpiry on the form and TargetDate on the task that shares the
	 * form's id, so both carry the same date string. They are separate ObjectSqlQuery objects, one
	 * statement each.
	 */
	public static ObjectSqlQuery[] updateFormExpiry(Uri uri, ContentValues values) {
		final String formId = uri.getLastPathSegment();
		final String expiry = values.getAsString("FormExpiry");

		final ObjectSqlQuery formQuery = new ObjectSqlQuery("UPDATE tbl_FRM_Form" +
            " SET FormExpiry = ?, __CHANGE_DETECT_ASSIGNMENTS__" +
            " WHERE FormID = ?; ", expiry, formId);
		final ObjectSqlQuery taskQuery = new ObjectSqlQuery("UPDATE tbl_TSK_Task" +
            " SET TargetDate = ?, __CHANGE_DETECT_ASSIGNMENTS__" +
            " WHERE TaskID = ?", expiry, formId);
		return new ObjectSqlQuery[] { formQuery, taskQuery };
	}

	public static ObjectSqlQuery updateFormIssuedToOrganisationId(Uri uri, ContentValues values) {
		String formId = uri.getLastPathSegment();
		// IssuedToOrganisationID must be set in values, or unboxing it throws
		// NullPointerException.
		long organisationId = values.getAsLong("IssuedToOrganisationID");
		final String sql = "UPDATE tbl_FRM_Form" +
				" SET IssuedToOrganisationID = ?, __CHANGE_DETECT_ASSIGNMENTS__" +
				" WHERE FormID = ?";
		
		return new ObjectSqlQuery(sql, organisationId, formId);
	}

	public static ObjectSqlQuery updateFormAnswerHasAction(Uri uri, ContentValues values) {
		String formAnswerId = uri.getLastPathSegment();
		// HasAction must be set in values, or unboxing the Integer throws NullPointerException.
		int hasAction = values.getAsInteger("HasAction");
		final String sql = "UPDATE tbl_FRM_FormAnswer" +
				" SET HasAction = ?, __CHANGE_DETECT_ASSIGNMENTS__" +
				" WHERE FormAnswerID = ?";
		
		return new ObjectSqlQuery(sql, hasAction, formAnswerId);
	}

	public static SqlQuery getFormLocationAnswer(Uri uri) {
		// Returns the form's non-deleted answers to questions of QuestionTypeID 24; the type is
		// bound as the string '24', like the form id.
		String formId = uri.getLastPathSegment();
		final String sql = "SELECT * " +
				"FROM tbl_FRM_FormAnswer AS fa " +
				"JOIN tbl_FRM_FormTemplate AS ft " +
				"ON ft.FormTemplateID" +
				" = fa.FormTemplateID " +
				"WHERE fa.FormID = ? " +
				"AND ft.QuestionTypeID = ? " +
				"AND fa.Deleted = 0";

		return new SqlQuery(sql, formId, String.valueOf(24));
	}

	/**
	 * Increments the action count of every group containing the given form template.
	 * @param uri Content provider uri
	 * @return The query instance
	 */
	public static ObjectSqlQuery updateFormActionCount(Uri uri) {
		// Unlike getFormGroupCountTreeSql, the form and template come from query parameters and
		// the step is always +1; the group rows reached through the tree table are chosen the same
		// way.
		String contentProviderFormId = uri.getQueryParameter("form_id");
		long contentProviderFormTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
		
		final String sql = "UPDATE tbl_FRM_FormGroupCount " +
                "SET ActionCount = " +
                "ActionCount + 1, __CHANGE_DETECT_ASSIGNMENTS__ " +
                "WHERE FormID = ? AND " +
                "FormTemplateID IN (" +
                "     SELECT tbl_FRM_FormTemplate.FormTemplateID" +
                "     FROM tbl_FRM_FormTemplate vFormTemplateNode, tbl_FRM_FormTemplateTree, tbl_FRM_FormTemplate" +
                "     WHERE vFormTemplateNode.FormTemplateID = ?" +
                "     AND vFormTemplateNode.FormTemplateID = tbl_FRM_FormTemplateTree.FormTemplateID" +
                "     AND tbl_FRM_FormTemplateTree.ParentId = tbl_FRM_FormTemplate.FormTemplateID)";
		
		return new ObjectSqlQuery(sql, contentProviderFormId, contentProviderFormTemplateId);
	}

	public static ObjectSqlQuery updateFormElementId(Uri uri, ContentValues values) {
		String formId = uri.getLastPathSegment();
		long elementId = values.getAsLong("ElementID");
		final String sql = "UPDATE tbl_FRM_Form" +
				" SET ElementID = ?, __CHANGE_DETECT_ASSIGNMENTS__" +
				" WHERE FormID = ?";
		
		return new ObjectSqlQuery(sql, elementId, formId);
	}

	/**
	 * Increases the RequiredQuestionCount on the form by the number of required questions directly below the
	 * given form template, without a hierarchical tree traversal.
	 * @param uri Content provider uri. Obtain form id and form template id from the query parameters.
	 * @return The query instance
	 */
	public static ObjectSqlQuery updateFormRequiredQuestionCount(Uri uri) {
		// The count is added, not set, so each call for the same template adds its required
		// children again. Example: three required children and two calls raise
		// RequiredQuestionCount by six.
		String formId = uri.getQueryParameter("form_id");
		long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
		final String sql = "UPDATE tbl_FRM_Form " +
            "SET RequiredQuestionCount = " +
            "RequiredQuestionCount + (" +
            "     SELECT COUNT(*)" +
            "     FROM tbl_FRM_FormTemplate" +
            "     WHERE ParentID = ?" +
            "     AND AnswerRequired = 1), __CHANGE_DETECT_ASSIGNMENTS__ " +
            "WHERE FormID = ?";
		
		return new ObjectSqlQuery(sql, formTemplateId, formId);
	}

	/**
	 * Increases the TotalQuestionCount on the form by the number of questions directly below the
	 * given form template, without a hierarchical tree traversal.
	 * @param uri Content provider uri. Use the query parameters to obtain the form id and the form template id.
	 * @return The query instance
	 */
	public static ObjectSqlQuery updateFormTotalQuestionCount(Uri uri) {
		// Counts every direct child, required or not, and adds it again on each call, just as the
		// required count does.
		String formId = uri.getQueryParameter("form_id");
		long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");

		final String sql = "UPDATE tbl_FRM_Form " +
				"SET TotalQuestionCount = " +
				"TotalQuestionCount + (" +
				"     SELECT COUNT(*)" +
				"     FROM tbl_FRM_FormTemplate" +
				"     WHERE ParentID = ?), __CHANGE_DETECT_ASSIGNMENTS__ " +
				"WHERE FormID = ?";
		
		return new ObjectSqlQuery(sql, formTemplateId, formId);
	}

	/**
	 * Sets the parent form for the given form id.
	 * @param uri Content provider uri. A query parameter uses the form id. Another query parameter uses the form parent id.
	 * @return The query instance
	 */
	public static ObjectSqlQuery updateFormParent(Uri uri) {
		String formId = uri.getQueryParameter("form_id");
		String formParentId = uri.getQueryParameter("form_parent_id");
		// ParentTypeID is set to the literal 1 alongside the bound parent id.
		final String sql = "UPDATE tbl_FRM_Form" +
				" SET FormParentID = ?, ParentTypeID = " +
				"1, __CHANGE_DETECT_ASSIGNMENTS__ " +
				" WHERE FormID = ?";
		
		return new ObjectSqlQuery(sql, formParentId, formId);
	}

	public static ObjectSqlQuery[] populateRequiredQuestionsFromTemplate(long deviceId, long idOffset, Uri uri) {
  	// Copies the required question templates of the top template in 'form_template_id' into
  	// tbl_FRM_RequiredQuestion for one form. The scratch table numbers rows 1 to n with
  	// AUTOINCREMENT, and each number plus idOffset, prefixed by deviceId and a dot, becomes a new
  	// id.
  	long topFormTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
  	String formId = uri.getQueryParameter("form_id");

  	String date = DateTimeUtil.getCurrentUtcDateTimeString();

    // Dropping first clears a scratch table left by an earlier run that stopped before its final
    // drop, so the CREATE succeeds and numbering restarts at 1.
    final ObjectSqlQuery dropTempTable = new ObjectSqlQuery("DROP TABLE IF EXISTS TMP_RequiredQuestion; ");

    // Created with CREATE TABLE rather than TEMPORARY, so it lives in the main database until the
    // last statement of this batch drops it.
    final ObjectSqlQuery createTempTable = new ObjectSqlQuery("CREATE TABLE TMP_RequiredQuestion" +
            " (TempRequiredQuestionID integer primary key autoincrement, " +
            "FormID text, " +
            "FormTemplateID int, " +
            "Answered int, " +
            "Enabled int); ");

    // Insert all required question templates for top level form template id.
    final ObjectSqlQuery insertTemp = new ObjectSqlQuery("INSERT INTO TMP_RequiredQuestion " +
            "(FormID, FormTemplateID, " +
            "Answered, " +
            "Enabled)" +
            "   SELECT ?, r.FormTemplateID," +
            "     CASE WHEN d.FormTemplateID IS NOT NULL AND " +
            "LogicGroupFormTemplateID IS NULL THEN 1 ELSE 0 END as " +
						"Answered," +
            "     CASE WHEN LogicGroupFormTemplateID IS NULL THEN 1 ELSE 0 END AS " +
						"Enabled" +
            "   FROM tbl_FRM_RequiredQuestionTemplate r" +
      			"   LEFT JOIN tbl_FRM_FormDefaultAnswer d ON r.FormTemplateID = d.FormTemplateID" +
						"   WHERE r.TopFormTemplateID" +
						" = ?; ", formId, topFormTemplateId);

		// NextID of the tbl_FRM_RequiredQuestion key grows by the highest scratch id, which equals
		// the row count in a freshly created table; COALESCE makes it 0 when no template matched.
		// DirtyFlag and SyncUTC are set on the key row as well.
		final ObjectSqlQuery updateTableKey = new ObjectSqlQuery("UPDATE tbl_DVC_TableKey" +
            " SET NextID = NextID" +
			            " + COALESCE((SELECT MAX(TempRequiredQuestionID) " +
            "FROM TMP_RequiredQuestion), 0), DirtyFlag = 1, " +
						"SyncUTC = ?" +
            " WHERE TableName = 'tbl_FRM_RequiredQuestion'; ", date);

		// Example: deviceId 7, idOffset 100 and three scratch rows give RequiredQuestionID
		// '7.101', '7.102' and '7.103', each with DirtyFlag 1 and the same UTC time.
		final ObjectSqlQuery insertRequiredQuestions = new ObjectSqlQuery("INSERT INTO tbl_FRM_RequiredQuestion (" +
						"RequiredQuestionID, " +
						"FormTemplateID, " +
            "FormID, " +
						"Answered, " +
            "Enabled, " +
            "DirtyFlag, " +
            "SyncUTC)" +
						"   SELECT ? || '.' || (TempRequiredQuestionID + ?)," +
						"     FormTemplateID, ?, " +
						"Answered, " +
            "Enabled, 1, ?" +
						"   FROM TMP_RequiredQuestion; ", deviceId, idOffset, formId, date);

		final ObjectSqlQuery dropTable = new ObjectSqlQuery("DROP TABLE TMP_RequiredQuestion;");
    
    // The array order is the order the statements depend on: the scratch table must exist and be
    // filled before the key update and insert read it, and the drop stays last.
    return new ObjectSqlQuery[] { dropTempTable, createTempTable, insertTemp, updateTableKey, insertRequiredQuestions, dropTable };
	}

	public static ObjectSqlQuery[] populateRequiredQuestionForDynamicTableRow(long deviceId, long idOffset, Uri uri) {
		// Same batch shape for one dynamic table: each required question template that is a direct
		// child of the table gets a row for the form, always Enabled 1 and Answered when a default
		// answer exists. Each call inserts a full new set of rows.
		long dynamicTableTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
		String formId = uri.getQueryParameter("form_id");
		String date = DateTimeUtil.getCurrentUtcDateTimeString();

		// It uses its own scratch table name, distinct from TMP_RequiredQuestion in
		// populateRequiredQuestionsFromTemplate.
		final ObjectSqlQuery dropTempTable = new ObjectSqlQuery("DROP TABLE IF EXISTS TMP_DynamicTableRequiredQuestion; ");

		final ObjectSqlQuery createTempTable = new ObjectSqlQuery("CREATE TABLE TMP_DynamicTableRequiredQuestion" +
			" (TempRequiredQuestionID integer PRIMARY KEY AUTOINCREMENT, " +
			"FormID text, " +
			"FormTemplateID integer, " +
			"Answered int); ");

		// Insert all dynamic table required question templates.
		final ObjectSqlQuery insertTemp = new ObjectSqlQuery("INSERT INTO TMP_DynamicTableRequiredQuestion" +
			" (FormID, FormTemplateID, Answered)" +
			"   SELECT ?, r.FormTemplateID," +
			"     CASE WHEN d.FormTemplateID IS NOT NULL THEN 1 ELSE 0 END AS Answered" +
			"   FROM tbl_FRM_RequiredQuestionTemplate r" +
			"   LEFT JOIN tbl_FRM_FormDefaultAnswer d ON r.FormTemplateID = d.FormTemplateID" +
			"   WHERE r.FormTemplateID" +
			" IN (SELECT FormTemplateID FROM tbl_FRM_FormTemplate WHERE ParentID = ?); ", formId, dynamicTableTemplateId);

		// Advances the same tbl_FRM_RequiredQuestion key as the template batch, so both draw ids
		// from one sequence.
		final ObjectSqlQuery updateTableKey = new ObjectSqlQuery("UPDATE tbl_DVC_TableKey" +
			" SET NextID = NextID" +
			" + COALESCE((SELECT MAX(TempRequiredQuestionID) " +
			"FROM TMP_DynamicTableRequiredQuestion), 0), DirtyFlag = 1, " +
			"SyncUTC = ? " +
			" WHERE TableName = 'tbl_FRM_RequiredQuestion'; ", date);

		final ObjectSqlQuery insertRequiredQuestions = new ObjectSqlQuery("INSERT INTO tbl_FRM_RequiredQuestion" +
			" (RequiredQuestionID, FormTemplateID, FormID, " +
			"Answered, " +
			"Enabled, " +
			"DirtyFlag, SyncUTC)" +
			"   SELECT ? || '.' || (TempRequiredQuestionID + ?)," +
			"     FormTemplateID, ?, Answered, " +
			"1, 1, ?" +
			"   FROM TMP_DynamicTableRequiredQuestion; ", deviceId, idOffset, formId, date);

		final ObjectSqlQuery dropTable = new ObjectSqlQuery("DROP TABLE TMP_DynamicTableRequiredQuestion;");

		return new ObjectSqlQuery[]{dropTempTable, createTempTable, insertTemp, updateTableKey, insertRequiredQuestions, dropTable};
	}
	
	public static ObjectSqlQuery setFormRequiredQuestionAnswered(Uri uri) {
		String formId = uri.getQueryParameter("form_id");
		long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
		// Boolean.parseBoolean gives false for a missing parameter or any text other than 'true',
		// so the default marks the question unanswered.
		boolean answered = Boolean.parseBoolean(uri.getQueryParameter("form_required_question_answered"));

		int value = answered ? 1 : 0;

		// LIMIT 1 in the subquery changes at most one row whose Answered differs from the target.
		// A template with several required rows therefore moves one row per call. Example: three
		// rows at 0 with answered true leave one at 1 and two at 0. Rows already at the target
		// value are left alone.
		final String sql = "UPDATE tbl_FRM_RequiredQuestion " +
            "SET Answered = ?, __CHANGE_DETECT_ASSIGNMENTS__ WHERE RequiredQuestionID IN " +
            "  (" +
            "     SELECT RequiredQuestionID" +
            "     FROM tbl_FRM_RequiredQuestion" +
            "     WHERE Answered != ? AND " +
            "FormID = ? AND FormTemplateID = ? AND Deleted = 0" +
            "     LIMIT 1" +
            "   ) ";
		
		return new ObjectSqlQuery(sql, value, value, formId, formTemplateId);
	}

	/**
	 * Enables/disables all the required questions for the given logic group.
	 */
  public static ObjectSqlQuery[] setLogicalGroupRequiredQuestionsEnabled(Uri uri) {
    String formId = uri.getQueryParameter("form_id");
    long logicGroupFormTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");

    // Parsed with Boolean.parseBoolean, so a missing parameter disables the group.
    boolean enabled = Boolean.parseBoolean(uri.getQueryParameter("enabled"));

		// Enabling runs two updates in order: the first enables the group's questions and clears
		// Answered, the second sets Answered back to 1 where a non-null DefaultAnswer exists. Run
		// the other way round, every question would end unanswered. Disabling sets Enabled and
		// Answered to 0 for the group's tree children, found through tbl_FRM_FormTemplateTree
		// rather than LogicGroupFormTemplateID.
		if (enabled) {
			// Enable questions for group
			// Mark questions for group which have defaults set as answered
			return new ObjectSqlQuery[] {
				new ObjectSqlQuery("UPDATE tbl_FRM_RequiredQuestion " +
					"SET Enabled = 1, " +
					"Answered = 0, __CHANGE_DETECT_ASSIGNMENTS__ WHERE FormID = ? AND Deleted = 0 AND " +
					"FormTemplateID IN " +
					"  (" +
					"     SELECT FormTemplateID" +
					"     FROM tbl_FRM_RequiredQuestionTemplate" +
					"     WHERE LogicGroupFormTemplateID = ?" +
					"   ); ", formId, logicGroupFormTemplateId),
				new ObjectSqlQuery("UPDATE tbl_FRM_RequiredQuestion " +
					"SET Answered = 1, __CHANGE_DETECT_ASSIGNMENTS__ WHERE FormID = ? AND Deleted = 0 AND " +
					"FormTemplateID IN " +
					"  (" +
					"     SELECT rqt.FormTemplateID" +
					"     FROM tbl_FRM_RequiredQuestionTemplate rqt" +
					"     LEFT JOIN tbl_FRM_FormDefaultAnswer fda ON rqt.FormTemplateID = fda.FormTemplateID" +
					"     WHERE rqt.LogicGroupFormTemplateID = ?" +
					"     AND fda.DefaultAnswer IS NOT NULL" +
					"   );", formId, logicGroupFormTemplateId)
			};
		} else {
			// Disable questions for group
			return new ObjectSqlQuery[] {
          new ObjectSqlQuery("UPDATE tbl_FRM_RequiredQuestion " +
              "SET Enabled = 0, " +
              "Answered = 0, __CHANGE_DETECT_ASSIGNMENTS__ WHERE FormID = ? AND Deleted = 0 AND " +
              "FormTemplateID IN " +
              "  (" +
              "     SELECT c.FormTemplateID" +
              "     FROM tbl_FRM_FormTemplate n, tbl_FRM_FormTemplateTree t, tbl_FRM_FormTemplate c" +
              "     WHERE n.FormTemplateID = ?" +
              "     AND n.FormTemplateID = t.ParentID" +
              "     AND t.FormTemplateID = c.FormTemplateID" +
              "   );", formId, logicGroupFormTemplateId)
			};
		}
	}

	/**
	 * Marks the required questions of all added dynamic table group rows as deleted,
	 * keeping one required question per form template.
	 */
	public static ObjectSqlQuery deleteAddedDynamicTableGroupRows(Uri uri) {
		final String formId = uri.getQueryParameter("form_id");
		final long dynamicTableTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");
		// The inner GROUP BY keeps one non-deleted RequiredQuestionID per child template of the
		// table, whichever row SQLite yields for the bare column, and every other row for those
		// children is marked Deleted. Example: rows A, B and C for one question leave exactly one
		// of them live. The form id and table id are each bound twice, once per subquery.
		final ObjectSqlQuery query = new ObjectSqlQuery("UPDATE tbl_FRM_RequiredQuestion " +
			"SET Deleted = 1, __CHANGE_DETECT_ASSIGNMENTS__ WHERE RequiredQuestionID IN " +
			"  (" +
			"     SELECT r.RequiredQuestionID" +
			"     FROM tbl_FRM_RequiredQuestion r" +
			"     LEFT JOIN tbl_FRM_FormTemplate t ON r.FormTemplateID" +
			" = t.FormTemplateID" +
			"     WHERE FormID = ?" +
			"     AND ParentID = ?" +
			"     AND r.RequiredQuestionID NOT IN" +
			"       (" +
			"         SELECT r.RequiredQuestionID" +
			"         FROM tbl_FRM_RequiredQuestion r" +
			"         LEFT JOIN tbl_FRM_FormTemplate t ON r.FormTemplateID" +
			" = t.FormTemplateID" +
			"         WHERE FormID = ?" +
			"         AND ParentID = ?" +
			"         AND Deleted = 0" +
			"         GROUP BY r.FormTemplateID" +
			"      )" +
			"   )",  formId, dynamicTableTemplateId,
			formId, dynamicTableTemplateId);

		return query;
	}

	public static ObjectSqlQuery[] markAnswersInGroupAsDeleted(long deviceId, long id, Uri uri) {
    // Marks the form's answers to the group's direct tree children as deleted, writing one audit
    // row per answer first. The seven statements run in order: fill the scratch table while the
    // answers still have Deleted = 0, write the audit rows and table key from it, drop it, then
    // mark the answers.
    String formId = uri.getQueryParameter("form_id");

		String date = DateTimeUtil.getCurrentUtcDateTimeString();

		// Deleteable by group id. Can be page/dynamic table id.
		long groupId = UriUtils.getIdFromParam(uri, "form_template_id");

		// user_id becomes the UserID of every audit row written below.
		long userId = UriUtils.getIdFromParam(uri, "user_id");

		// Audit log the answers being deleted.

    final ObjectSqlQuery dropTempTable = new ObjectSqlQuery("DROP TABLE IF EXISTS TMP_AuditLog; ");

    final ObjectSqlQuery createTempTable = new ObjectSqlQuery("CREATE TABLE TMP_AuditLog" +
            " (TempID integer PRIMARY KEY AUTOINCREMENT, " +
            "FormAnswerID text); ");

    final ObjectSqlQuery insertTemp = new ObjectSqlQuery("INSERT INTO TMP_AuditLog (FormAnswerID)" +
						"   SELECT FormAnswerID" +
						"   FROM tbl_FRM_FormAnswer" +
						"   WHERE FormID = ?" +
						"   AND Deleted = 0" +
						"   AND FormTemplateID IN" +
						"   (" +
						"     SELECT c.FormTemplateID" +
						"     FROM tbl_frm_FormTemplate n, tbl_frm_FormTemplateTree t, " +
						"tbl_frm_FormTemplate c" +
						"     WHERE n.FormTemplateID = ?" +
						"     AND n.FormTemplateID = t.ParentId" +
						"     AND t.FormTemplateID = " +
						"c.FormTemplateID" +
						"   ); ", formId, groupId);

    // Audit ids follow the device-prefixed pattern: deviceId 7, id 200 and two answers give
    // '7.201' and '7.202', each with OwnerTypeID 3 and ActionDesc 'edit FormAnswer'.
    final ObjectSqlQuery insertAuditLog = new ObjectSqlQuery("INSERT INTO tbl_LOG_AuditLog" +
						" (AuditLogID, OwnerID, " +
						"OwnerTypeID, UserID, DateChanged" +
						", ActionDesc, DeviceID, DirtyFlag" +
						", SyncUTC)" +
						" SELECT ? || '.' || (TempID + ?), " +
						"FormAnswerID, 3, ?," +
						"     ?, 'edit FormAnswer', ?, 1, ? FROM TMP_AuditLog; ",
						deviceId, id, userId, date, deviceId, date);

    // The tbl_LOG_AuditLog key grows by the number of scratch rows, which is 0 when the group had
    // no answers.
    final ObjectSqlQuery updateTableKey = new ObjectSqlQuery("UPDATE tbl_DVC_TableKey" +
						" SET NextID = NextID" +
						" + COALESCE((SELECT MAX(TempID) " +
						"FROM TMP_AuditLog), 0), DirtyFlag" +
						" = 1, SyncUTC = ?  WHERE " +
						"TableName = 'tbl_LOG_AuditLog'; ", date);

    final ObjectSqlQuery dropTable = new ObjectSqlQuery("DROP TABLE TMP_AuditLog; ");

    // Marks all form answer in group as deleted
		final ObjectSqlQuery markDeleted = new ObjectSqlQuery("UPDATE tbl_FRM_FormAnswer " +
						"SET Deleted = 1, DirtyFlag" +
						" = 1, SyncUTC = ? " +
						"WHERE FormID = ? AND Deleted = 0 AND " +
						"FormTemplateID IN (" +
						"     SELECT c.FormTemplateID" +
						"     FROM tbl_frm_FormTemplate n, tbl_frm_FormTemplateTree t, tbl_frm_FormTemplate c" +
						"     WHERE n.FormTemplateID = ?" +
						"     AND n.FormTemplateID = t.ParentId" +
						"     AND t.FormTemplateID = c.FormTemplateID" +
						" )", date, formId, groupId);
    
    // markDeleted sets DirtyFlag and SyncUTC directly rather than through the change-detect token.
    // It must come after insertTemp, whose Deleted = 0 filter would otherwise find no answers to
    // audit.
    return new ObjectSqlQuery[] { dropTempTable, createTempTable, insertTemp, insertAuditLog, updateTableKey, dropTable, markDeleted };
	}

	/**
	 * Required because of a hierarchical table relationship between individual group form counts
	 * which means a hierarchical tree walk is required to reduce the counts for the parents.
	 */
	public static ObjectSqlQuery[] clearFormGroupCountsOnLogicalGroupDisabled(Uri uri) {
    // The first update subtracts the group's own AnswerCount and ActionCount from every group
    // count row of the templates listed as its parents in the tree table. The second zeroes both
    // counts on the rows of the group's tree children. Example: group G with 4 answers and 1
    // action takes 4 and 1 off page P and root R above it.
    String formId = uri.getQueryParameter("form_id");
    long formTemplateId = UriUtils.getIdFromParam(uri, "form_template_id");

		// Change group's answer and action count values from here up to the root

		final ObjectSqlQuery reduceParentCounts = new ObjectSqlQuery("UPDATE tbl_FRM_FormGroupCount" +
            " SET AnswerCount =" +
						"     AnswerCount -" +
						"     (" +
						"         SELECT AnswerCount" +
						"         FROM tbl_FRM_FormGroupCount" +
						"         WHERE FormTemplateID = ?" +
						"         AND FormID = ?" +
						"     ), ActionCount =" +
						"     ActionCount -" +
						"     (" +
						"         SELECT ActionCount" +
						"         FROM tbl_FRM_FormGroupCount" +
						"         WHERE FormTemplateID = ?" +
						"         AND FormID = ?" +
						"     ), __CHANGE_DETECT_ASSIGNMENTS__ Where FormID = ? AND " +
						"FormTemplateID IN (" +
						"     SELECT " +
						"tbl_FRM_FormTemplate.FormTemplateID" +
						"     FROM tbl_FRM_FormTemplate vFormTemplateNode, tbl_FRM_FormTemplateTree, " +
						"tbl_FRM_FormTemplate" +
						"     WHERE vFormTemplateNode.FormTemplateID = ?" +
						"     AND vFormTemplateNode.FormTemplateID = " +
						"tbl_FRM_FormTemplateTree.FormTemplateID" +
						"     AND tbl_FRM_FormTemplateTree.ParentID = tbl_FRM_FormTemplate.FormTemplateID" +
						" ); ", formTemplateId, formId,
		formTemplateId, formId, formId, formTemplateId);

    // Groups answer and action count values set to 0 for hierarchy members

    final ObjectSqlQuery clearChildCounts = new ObjectSqlQuery("UPDATE tbl_FRM_FormGroupCount" +
            " SET AnswerCount = 0, ActionCount = 0 , " +
						"__CHANGE_DETECT_ASSIGNMENTS__ WHERE FormID = ? AND " +
						"FormTemplateID IN (" +
						"     SELECT c.FormTemplateID" +
						"     FROM tbl_frm_FormTemplate n, tbl_frm_FormTemplateTree t, " +
						"tbl_frm_FormTemplate c" +
						"     WHERE n.FormTemplateID = ?" +
						"     AND n.FormTemplateID = t.ParentID" +
						"     AND t.FormTemplateID = c.FormTemplateID" +
						" );", formId, formTemplateId);
    
    return new ObjectSqlQuery[] { reduceParentCounts, clearChildCounts };
	}

	/**
	 * Updates the distribution table using info from the distribution configuration table for the form's new workflow.
	 * @param deviceId Device id, used as the prefix of the new distribution ids
	 * @param idOffset Offset added to the temporary ids
	 * @param workflowHistoryUri Uri with the form_id, form_template_link_id, workflow_template_detail_id and user_id parameters
	 * @return The queries, or an empty array if a parameter is missing
	 */
  public static ObjectSqlQuery[] populateDistributionOnWorkflowChange(long deviceId, long idOffset, Uri workflowHistoryUri) {
    String workflowHistoryFormId = workflowHistoryUri.getQueryParameter("form_id");
    String date = DateTimeUtil.getCurrentUtcDateTimeString();
    
    // Obtaining query parameters
    long formTemplateLinkId = UriUtils.getIdFromParam(workflowHistoryUri, "form_template_link_id");
    long workflowTemplateDetailId = UriUtils.getIdFromParam(workflowHistoryUri, "workflow_template_detail_id");
    long userId = UriUtils.getIdFromParam(workflowHistoryUri, "user_id");
    
    // An empty form id, or any id that is missing or not positive, logs the Uri and returns an
    // empty array, so the caller has nothing to run.
    if (TextUtils.isEmpty(workflowHistoryFormId) || formTemplateLinkId <= 0 || workflowTemplateDetailId <= 0 || userId <= 0) {
    	Log.e("Invalid uri parameters: " + workflowHistoryUri.toString());
    	return new ObjectSqlQuery[0];
    }
    
    // Dropping first clears a leftover table. SQLite names are case-insensitive, so
    // TMP_Distribution and TMP_DISTRIBUTION below are the same table.
    final ObjectSqlQuery dropTempTable = new ObjectSqlQuery("DROP TABLE IF EXISTS TMP_Distribution; ");

    final ObjectSqlQuery createTempTable = new ObjectSqlQuery("CREATE TABLE TMP_DISTRIBUTION" +
						" (TempDistID integer PRIMARY KEY AUTOINCREMENT, " +
						"OrganisationID integer, " +
						"PersonID text, " +
						"ExternalEmail text); ");

    // Persons come from distribution list recipients, from people named directly in the
    // configuration detail, and from the form's PersonID when NotifyIssuedByPerson is 1, all for
    // the configuration owned by the link id with OwnerTypeID 2 at the given step. The seven
    // arguments follow the placeholders in that order.
    final ObjectSqlQuery insertPersons = new ObjectSqlQuery("INSERT INTO TMP_Distribution" +
						" (PersonID)" +
						"     SELECT DISTINCT tbl_DIS_DistributionListRecipient.PersonID" +
						"     FROM tbl_DIS_DistributionConfiguration" +
						"     INNER JOIN tbl_DIS_DistributionConfigurationDetail" +
						" ON tbl_DIS_DistributionConfigurationDetail.DistributionConfigurationID = tbl_DIS_DistributionConfiguration.DistributionConfigurationID" +
						"     INNER JOIN tbl_DIS_DistributionList ON tbl_DIS_DistributionList.DistributionListID = tbl_DIS_DistributionConfigurationDetail.DistributionListID" +
						"     INNER JOIN tbl_DIS_DistributionListRecipient ON tbl_DIS_DistributionListRecipient.DistributionListID = tbl_DIS_DistributionList.DistributionListID" +
						"     WHERE (OwnerID= ?)" +
						"     AND (OwnerTypeID=2)" +
						"     AND (WorkflowTemplateDetailID= ?)" +
						"     AND (tbl_DIS_DistributionConfigurationDetail.DistributionListID IS NOT NULL) " +
						"UNION" +
						"     SELECT DISTINCT PersonID" +
						"     FROM tbl_DIS_DistributionConfiguration" +
						"     INNER JOIN tbl_DIS_DistributionConfigurationDetail ON tbl_DIS_DistributionConfigurationDetail.DistributionConfigurationID = tbl_DIS_DistributionConfiguration.DistributionConfigurationID" +
						"     WHERE (OwnerID= ?)" +
						"     AND (OwnerTypeID=2)" +
						"     AND (WorkflowTemplateDetailID= ?)" +
						"     AND (PersonID IS NOT NULL) "+
						"UNION" +
						"     SELECT CASE WHEN tbl_DIS_DistributionConfiguration.NotifyIssuedByPerson = 1" +
						" THEN (SELECT PersonID FROM tbl_FRM_Form WHERE FormID = ?) ELSE null END AS PersonID" +
						"     FROM tbl_DIS_DistributionConfiguration" +
						"     WHERE (OwnerID= ?)" +
						"     AND (OwnerTypeID=2)" +
						"     AND (WorkflowTemplateDetailID= ?); ",
						formTemplateLinkId, workflowTemplateDetailId, formTemplateLinkId, workflowTemplateDetailId, workflowHistoryFormId, formTemplateLinkId, workflowTemplateDetailId);

    // Organisations come from the detail rows, from the form's OrganisationID when
    // NotifyIssuedByOrganisation is 1, and from its IssuedToOrganisationID when
    // NotifyIssuedToOrganisation is 1. The form id appears twice among the eight arguments.
    final ObjectSqlQuery insertOrganisations = new ObjectSqlQuery("INSERT INTO TMP_Distribution" +
						" (OrganisationID)" +
						"     SELECT DISTINCT OrganisationID" +
						"     FROM tbl_DIS_DistributionConfiguration" +
						"     INNER JOIN tbl_DIS_DistributionConfigurationDetail ON tbl_DIS_DistributionConfigurationDetail.DistributionConfigurationID = tbl_DIS_DistributionConfiguration.DistributionConfigurationID" +
						"     WHERE (OwnerID= ?)" +
						"     AND (OwnerTypeID=2)" +
						"     AND (WorkflowTemplateDetailID= ?)" +
						"     AND (OrganisationID IS NOT NULL) " +
						"UNION" +
						"     SELECT CASE WHEN tbl_DIS_DistributionConfiguration.NotifyIssuedByOrganisation=1" +
						" THEN (SELECT OrganisationID FROM tbl_FRM_Form WHERE FormID = ?) ELSE null END AS OrganisationID" +
						"     FROM tbl_DIS_DistributionConfiguration" +
						"     WHERE (OwnerID= ?)" +
						"     AND (OwnerTypeID=2)" +
						"     AND (WorkflowTemplateDetailID= ?) " +
						"UNION" +
						"     SELECT CASE WHEN tbl_DIS_DistributionConfiguration.NotifyIssuedToOrganisation=1" +
						" THEN (SELECT IssuedToOrganisationID FROM tbl_FRM_Form WHERE FormID = ?) ELSE null END AS OrganisationID" +
						"     FROM tbl_DIS_DistributionConfiguration" +
						"     WHERE (OwnerID= ?)" +
						"     AND (OwnerTypeID=2)" +
						"     AND (WorkflowTemplateDetailID= ?); ",
						formTemplateLinkId, workflowTemplateDetailId, workflowHistoryFormId, formTemplateLinkId, workflowTemplateDetailId, workflowHistoryFormId, formTemplateLinkId, workflowTemplateDetailId);

    final ObjectSqlQuery insertExternalEmails = new ObjectSqlQuery("INSERT INTO TMP_Distribution" +
						" (ExternalEmail)" +
						"     SELECT DISTINCT ExternalEmail" +
						"     FROM tbl_DIS_DistributionConfiguration" +
						"     INNER JOIN tbl_DIS_DistributionConfigurationDetail ON tbl_DIS_DistributionConfigurationDetail.DistributionConfigurationID = tbl_DIS_DistributionConfiguration.DistributionConfigurationID" +
						"     WHERE (OwnerID= ?)" +
						"     AND (OwnerTypeID=2)" +
						"     AND (WorkflowTemplateDetailID= ?)" +
						"     AND (ExternalEmail IS NOT NULL);",
						formTemplateLinkId, workflowTemplateDetailId);

    // The CASE branches give null when a notify flag is off, leaving rows with every column null;
    // this delete removes them before ids are reserved.
    final ObjectSqlQuery deleteEmptyRows = new ObjectSqlQuery("DELETE FROM TMP_Distribution" +
						" WHERE PersonID IS NULL AND " +
						"ExternalEmail IS NULL AND " +
						"OrganisationID IS NULL; ");

    // MAX(TempDistID) is taken after the delete, so ids of removed empty rows still count toward
    // the amount NextID grows by.
    final ObjectSqlQuery updateTableKey = new ObjectSqlQuery("UPDATE tbl_DVC_TableKey SET NextID" +
						" = NextID + COALESCE((SELECT MAX(TempDistID) " +
						"FROM TMP_Distribution), 0), DirtyFlag = 1, " +
						"SyncUTC = ?  WHERE " +
						"TableName = 'tbl_RPT_Distribution'; ",
						date);

    // Each row gets id deviceId.(TempDistID + idOffset), the form as ParentID, ParentTypeID 2 and
    // the user as IssuedByUserID. A scratch row is skipped when the COUNT subquery finds a
    // distribution row for the form matching every column that scratch row sets, so rerunning for
    // the same step does not add the same recipient again.
    final ObjectSqlQuery insertDistribution = new ObjectSqlQuery("INSERT INTO tbl_RPT_Distribution" + 
						" (DistributionID, ParentID, " +
						"ParentTypeID, " +
						"PersonID, OrganisationID, " +
						"ExternalEmail, IssuedByUserID" +
						", DirtyFlag, SyncUTC)" +
						"     SELECT ? || '.' || (TempDistID + ?), ?, 2," +
						" PersonID, OrganisationID" +
						",        ExternalEmail, ?, " +
						"1, ?" +
						"     FROM TMP_Distribution a" +
						"     WHERE" +
						"     (" +
						"       SELECT COUNT(*)" +
						"       FROM tbl_RPT_Distribution b" +
						"       WHERE b.ParentID = ?" +
						"       AND (a.PersonID IS NULL OR a.PersonID = b.PersonID)" +
						"       AND (a.OrganisationID IS NULL OR a.OrganisationID = b.OrganisationID)" +
						"       AND (a.ExternalEmail IS NULL OR a.ExternalEmail = ExternalEmail)" +
						"     ) = 0; ",
						deviceId, idOffset, workflowHistoryFormId, userId, date, workflowHistoryFormId);

    final ObjectSqlQuery dropTable = new ObjectSqlQuery("Drop Table TMP_Distribution; ");
    
    return new ObjectSqlQuery[] { dropTempTable, createTempTable, insertPersons, insertOrganisations, insertExternalEmails, deleteEmptyRows, updateTableKey, insertDistribution, dropTable };
	}
  /**
   * Counts the child forms of the form in the Uri whose workflow state is not read-only.
   */
  public static SqlQuery getNotReadOnlyChildForms(Uri uri) {
    String formId = uri.getLastPathSegment();
    // IFNULL treats a child form with no workflow step, whose ReadOnly is null after the LEFT
    // JOINs, as not read-only, so it is counted.
    String sql = "SELECT COUNT(*) FROM tbl_FRM_Form f " +
                 "LEFT JOIN tbl_WKF_WorkFlow w ON f.CurrentWorkFlowID = w.WorkFlowID " +
                 "LEFT JOIN tbl_WKF_WorkFlowTemplateDetail td ON w.WorkFlowTemplateDetailID = td.WorkFlowTemplateDetailID " +
                 "WHERE f.FormParentID = ? AND IFNULL(td.ReadOnly, 0) = 0";
    return new SqlQuery(sql, formId);
  }

  /**
   * The files attached to the form template given by the Uri's "owner_id" parameter.
   */
  public static SqlQuery getFormTemplateBlobForOwner(Uri uri) {
    // Columns are aliased to camelCase names; the 'owner_id' parameter is bound as given.
    String sql = "SELECT FileHash AS fileHash, FileName AS fileName, MimeType AS mimeType " +
                 "FROM tbl_FRM_FormTemplateBlob WHERE OwnerID = ?";
    return new SqlQuery(sql, uri.getQueryParameter("owner_id"));
  }
}
