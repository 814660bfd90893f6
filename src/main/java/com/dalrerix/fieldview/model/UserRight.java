/*
 * Holds the permission constants the app checks: numeric right IDs, the access levels 0, 1 and 2
 * for none, view and edit, and a few rights identified by name string instead of number. FormRight
 * and TaskRight bundle, for the view and edit levels, the rights that go with each level.
 * FormRight pairs the level with the names of the all-forms and business-unit-forms rights.
 * TaskRight pairs it with the numeric IDs for original tasks and for tasks issued by or to the
 * user's organisation.
 */
package com.dalrerix.fieldview.model;

public class UserRight
{
	public enum FormRight
	{
		/**
		 * EDIT and VIEW reuse USER_RIGHT_EDIT and USER_RIGHT_VIEW as rightValue, so
		 * FormRight.EDIT.rightValue is 2.
		 */
		EDIT (USER_RIGHT_EDIT ,EDIT_ALL_FORMS,EDIT_BUSINESS_UNIT_FORMS),
		VIEW (USER_RIGHT_VIEW, VIEW_ALL_FORMS,VIEW_BUSINESS_UNIT_FORMS);

		public final int    rightValue;
		/**
		 * Form rights are identified here by name strings, not by numeric IDs.
		 */
		public final String allFormsRightSuffix;
		public final String orgFormsRightSuffix;

		FormRight(int $value, String $allFormsRightSuffix, String $orgFormsRightSuffix)
		{
			rightValue		  = $value;
			allFormsRightSuffix = $allFormsRightSuffix;
			orgFormsRightSuffix = $orgFormsRightSuffix;
		}
	}

	/**
	 * These are access levels rather than right IDs, and FormRight and TaskRight carry them as
	 * rightValue.
	 */
	public static final int	 USER_RIGHT_NONE					= 0;
	public static final int	 USER_RIGHT_VIEW					= 1;
	public static final int	 USER_RIGHT_EDIT					= 2;

	public static final int	 ADD_PROJECT_LIBRARY_TASK		 = 15;

	public static final int	 ADD_GEOMETRY					 = 36;
	public static final int	 EDIT_GEOMETRY					 = 40;

	public static final int	 EDIT_MY_COMMENTS				 = 124;
	public static final int	 VIEW_COMMENTS					 = 125;
	public static final int	 EDIT_ALL_COMMENTS				 = 126;
	public static final int	 ADD_COMMENT					 = 122;

	public static final int	 VIEW_ALL_ORGANISATIONS_FORMS	 = 129;

	public static final int VIEW_PROJECTS                    = 99;
	public static final int CHANGE_PROJECT_ON_DEVICE         = 96;

	public static final String VIEW_ALL_FORMS                = "View All Forms";
	public static final String EDIT_ALL_FORMS                = "Edit All Forms";
	public static final String VIEW_BUSINESS_UNIT_FORMS      = "View Forms Created By/Issued To My Business Unit";
	public static final String EDIT_BUSINESS_UNIT_FORMS      = "Edit Forms Created By/Issued To My Business Unit";

	public static final int ADD_PERSON                       = 147;
	public static final int ADD_NON_USER                     = 155;

	public static final int	 VIEW_FORMS						= 131;

	public enum TaskRight
	{
		/**
		 * Each constant ties its level to three task right IDs; for example, VIEW holds 1, 183,
		 * 186 and 187.
		 */
		EDIT (USER_RIGHT_EDIT, EDIT_ORIGINAL_TASK, EDIT_TASKS_ISSUED_BY_MY_ORGANISATION, EDIT_TASKS_ISSUED_TO_MY_ORGANISATION),
		VIEW (USER_RIGHT_VIEW, VIEW_ORIGINAL_TASKS,VIEW_TASKS_ISSUED_BY_MY_ORGANISATION,VIEW_TASKS_ISSUED_TO_MY_ORGANISATION);

		public final int    rightValue;
		public final int originalTaskRight;
		public final int    issuedByMyOrgRight;
		public final int    issuedToMyOrgRight;

		TaskRight(int $value, int $originalTaskRight, int $issuedByMyOrgRight, int $issuedToOrgRight)
		{
			rightValue		  = $value;
			originalTaskRight = $originalTaskRight;
			issuedByMyOrgRight  = $issuedByMyOrgRight;
			issuedToMyOrgRight  = $issuedToOrgRight;
		}
	}

	/**
	 * These task right IDs are referenced by TaskRight, except FORWARD_TASKS, VIEW_PROCESS_TASKS
	 * and VIEW_TOP_LEVEL_PACKAGES, which belong to neither enum.
	 */
	public static final int	 EDIT_ORIGINAL_TASK			   = 178;
	public static final int	 EDIT_TASKS_ISSUED_BY_MY_ORGANISATION	= 179;
	public static final int	 EDIT_TASKS_ISSUED_TO_MY_ORGANISATION	= 180;
	public static final int FORWARD_TASKS                    = 181;
	public static final int VIEW_ORIGINAL_TASKS              = 183;
	public static final int VIEW_PROCESS_TASKS               = 184;
	public static final int VIEW_TASKS_ISSUED_BY_MY_ORGANISATION    = 186;
	public static final int VIEW_TASKS_ISSUED_TO_MY_ORGANISATION    = 187;
	public static final int VIEW_TOP_LEVEL_PACKAGES          = 188;

	public static final int VIEW_FORM_TEMPLATES                     = 57;
	public static final String CREATE_FORM = "Create Form";
	public static final int VIEW_DOCUMENTS = 388; // hex value 0x184
	public static final int UPLOAD_DOCUMENTS = 386; // hex value 0x182
}
