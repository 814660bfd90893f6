package com.dalrerix.fieldview.provider.uri;

import android.net.Uri;

/**
 * The class has only static members and keeps no instance state, so nothing in it needs an
 * instance; the work is done while the class initialises, not when an object is built.
 */
public class Uris {
	public static final Uri PROJECT_SETTINGS = appendPathToRootUri("project_settings");
	/**
	 * This path and the next both start with form_answer_ and differ only in their last word (for
	 * against with), so code that tells them apart must compare the whole path, not a prefix.
	 */
	public static final Uri FORM_ANSWERS_FOR_QUESTION = appendPathToRootUri("form_answer_for_question");
	public static final Uri FORM_ANSWER_WITH_QUESTION = appendPathToRootUri("form_answer_with_question");
	/**
	 * The path is delete_last_audit_log with no form_answer prefix, even though the constant name
	 * has one; the URI carries only the path text.
	 */
	public static final Uri FORM_ANSWER_DELETE_LAST_AUDIT_LOG = appendPathToRootUri("delete_last_audit_log");
	/**
	 * The path is the singular user. The later users_old_ paths are separate strings, not variants
	 * of this one.
	 */
	public static final Uri USERS = appendPathToRootUri("user");
	public static final Uri LOCATIONS = appendPathToRootUri("location");
	/**
	 * location, location_path and location_summary are three distinct single-segment paths.
	 * location is a string prefix of the other two but not a parent segment, so none of them is
	 * nested under LOCATIONS.
	 */
	public static final Uri LOCATION_PATH = appendPathToRootUri("location_path");
	public static final Uri LOCATION_SUMMARY = appendPathToRootUri("location_summary");
	public static final Uri NEWSFEED_MESSAGES = appendPathToRootUri("newsfeed_messages");
	/**
	 * The path reads unread_user_messages, which differs in wording from the constant name; keep
	 * the string exactly as written when adding a matching entry elsewhere.
	 */
	public static final Uri UNREAD_MESSAGE = appendPathToRootUri("unread_user_messages");
	public static final Uri USER_MESSAGE_READ = appendPathToRootUri("user_message_read");
	public static final Uri MESSAGES = appendPathToRootUri("messages");
	public static final Uri LIBRARY_TASK = appendPathToRootUri("library_task");
	public static final Uri LIBRARY_TASK_EXISTS = appendPathToRootUri("library_task_exists");
	public static final Uri TASK_TYPE = appendPathToRootUri("task_type");
	/**
	 * Same path text as TASK_TYPE, so the two constants yield equal URIs and nothing that receives
	 * the URI can tell which constant a caller used.
	 */
	public static final Uri TASK_TYPE_LIST = appendPathToRootUri("task_type");
	public static final Uri TASK_LIST = appendPathToRootUri("task_list");
	public static final Uri FORM_LIST = appendPathToRootUri("form_list");
	public static final Uri CAUSE = appendPathToRootUri("cause");
	public static final Uri PRIORITY = appendPathToRootUri("priority");
	public static final Uri SCORE = appendPathToRootUri("score");
	/**
	 * URI paths compare case-sensitively, so camel-case paths such as updateRights and
	 * updateFormRights must keep their exact capitals; update_rights would be a different URI.
	 */
	public static final Uri UPDATE_RIGHTS = appendPathToRootUri("updateRights"); 
	public static final Uri UPDATE_FORM_RIGHTS = appendPathToRootUri("updateFormRights");
	public static final Uri WORKFLOW = appendPathToRootUri("workflow");
	public static final Uri TASK_UPDATE_WORKFLOW = appendPathToRootUri("task_update_workflow");
	/**
	 * organisation, organisationFromPersonId and organisationFromOrgId are separate paths. The
	 * last two use camel case while the first is lower case, and each must be kept as written.
	 */
	public static final Uri ORGANISATION_LIST = appendPathToRootUri("organisation");
	public static final Uri ORGANISATION_FROM_ID = appendPathToRootUri("organisationFromPersonId");
	public static final Uri ORGANISATION_FROM_ORG_ID = appendPathToRootUri("organisationFromOrgId");
	public static final Uri LOG_LOGIN = appendPathToRootUri("log_login");
	public static final Uri USER_SETTING = appendPathToRootUri("user_setting");
	public static final Uri FORM_TEMPLATE_FILTERS = appendPathToRootUri("form_template_filters");
	public static final Uri FORM_TYPE_FILTERS = appendPathToRootUri("form_type_filters");
	
	/**
	 * person_list, person, project_person, person_id and person_exists further down are all
	 * distinct single-segment paths; none is nested under another.
	 */
	public static final Uri PERSON_LIST = appendPathToRootUri("person_list");
	public static final Uri MEDIA = appendPathToRootUri("media");
	/**
	 * The one path here with slashes: withAppendedPath takes its argument as already encoded, so
	 * the slashes stay as separators and this URI is .../media/owner/ with two segments and a
	 * trailing slash. It therefore starts with the MEDIA URI's path.
	 */
	public static final Uri MEDIA_OWNER = appendPathToRootUri("media/owner/");
	/**
	 * The path blob_for_owner has no form_template prefix, though the constant name does.
	 */
	public static final Uri FORM_TEMPLATE_BLOB_FOR_OWNER = appendPathToRootUri("blob_for_owner");
	public static final Uri WORKFLOW_SIGNATURE = appendPathToRootUri("workflow_signature");
	
	/**
	 * Another camel-case path, taskTypeFields; case must match exactly.
	 */
	public static final Uri TASK_TYPE_FIELD_LIST = appendPathToRootUri("taskTypeFields");
	public static final Uri ISSUED_TO_ORGANISATION_FROM_PACKAGE = appendPathToRootUri("issued_to_organisation_from_package");
	public static final Uri USERS_FOR_ORGANIZATION = appendPathToRootUri("users_for_organization");
	public static final Uri TASK = appendPathToRootUri("task");
	public static final Uri RESOLUTION_PERIOD = appendPathToRootUri("resolution_period");
	public static final Uri TASK_USAGE = appendPathToRootUri("task_usage");
	/**
	 * These filter paths mix upper- and lower-case letters, for example user_Filters and
	 * task_workFlow_Template_Filters, while priority_filters is all lower case. The letters are
	 * part of the value, so each string must be reproduced exactly wherever it is matched.
	 */
	public static final Uri USER_FILTERS = appendPathToRootUri("user_Filters");
	public static final Uri ISSUED_TO_ORGANISATION_FILTERS = appendPathToRootUri("issued_To_Organisation_Filters");
	public static final Uri ISSUED_TO_USER_FILTERS = appendPathToRootUri("issued_To_User_Filters");
	public static final Uri ISSUED_BY_ORGANISATION_FILTERS = appendPathToRootUri("issued_By_Organisation_Filters");
	public static final Uri TASK_WORKFLOW_TEMPLATE_FILTERS = appendPathToRootUri("task_workFlow_Template_Filters");
	public static final Uri FORM_WORKFLOW_TEMPLATE_FILTERS = appendPathToRootUri("form_workFlow_Template_Filters");
	public static final Uri ASSET_WORKFLOW_TEMPLATE_FILTERS = appendPathToRootUri("asset_workFlow_Template_Filters");
	public static final Uri PACKAGE_FILTERS = appendPathToRootUri("package_Filters");
	public static final Uri PRIORITY_FILTERS = appendPathToRootUri("priority_filters");
	public static final Uri TASK_TYPE_FILTERS = appendPathToRootUri("task_Type_Filters");
	/**
	 * media_for_owner is a different URI from MEDIA_OWNER's media/owner/, even though both
	 * constant names talk about media and owners.
	 */
	public static final Uri MEDIA_FOR_OWNER = appendPathToRootUri("media_for_owner");
	/**
	 * The id-style paths in this class (media_id, form_id, person_id, location_id, asset_id and
	 * others) carry no id value themselves; any id a caller needs has to be added to the URI after
	 * it is taken from here.
	 */
	public static final Uri MEDIA_ID = appendPathToRootUri("media_id");
	public static final Uri COMMENTS_FOR_OWNER = appendPathToRootUri("comments_for_owner");
	public static final Uri AUDIT_LOG = appendPathToRootUri("audit_log");
	public static final Uri AUDIT_LOG_DETAIL = appendPathToRootUri("audit_log_detail");
	public static final Uri RELEVANT_LOCATIONS = appendPathToRootUri("relevant_locations");
	public static final Uri FORM_UPDATE_WORKFLOW = appendPathToRootUri("form_update_workflow");
	public static final Uri FORM_TYPE_LIST = appendPathToRootUri("form_type_list");
	public static final Uri FORM_TEMPLATE_LIST = appendPathToRootUri("form_template_list");
	public static final Uri FORM_ELEMENT_LIST = appendPathToRootUri("form_element_list");
	public static final Uri PREDEFINED_ANSWER_LIST = appendPathToRootUri("predefined_answer_list");
	public static final Uri SQL_ANSWER_LIST = appendPathToRootUri("sql_answer_list");
	public static final Uri LOCATION_FROM_BARCODE = appendPathToRootUri("location_from_barcode");
	public static final Uri FORM = appendPathToRootUri("form");
	public static final Uri WORKFLOW_TEMPLATE_DETAIL_FIRST = appendPathToRootUri("workflow_template_detail_first");
	public static final Uri FORM_TEMPLATE_GROUP_LIST = appendPathToRootUri("form_template_group_list");
	public static final Uri FORM_TEMPLATE_GROUP = appendPathToRootUri("form_template_group");
	public static final Uri FORM_TEMPLATE_DEFAULT_ANSWERS = appendPathToRootUri("form_template_default_answer");
	public static final Uri FORM_TEMPLATE_LOGICAL_GROUP_DEFAULT_ANSWERS = appendPathToRootUri("form_template_logical_group_default_answers");
	/**
	 * form_answer is both a path of its own and the leading text of several longer paths such as
	 * form_answer_required; each is one segment, so none is a child of this one.
	 */
	public static final Uri FORM_ANSWER = appendPathToRootUri("form_answer");
	public static final Uri FORM_ID = appendPathToRootUri("form_id");
	public static final Uri FORM_UPDATE_TEMPLATE_GROUP_COUNT_TREE = appendPathToRootUri("form_update_template_group_count_tree");
	public static final Uri FORM_UNDO_TEMPLATE_GROUP_COUNT_TREE = appendPathToRootUri("form_undo_template_group_count_tree");
	public static final Uri CLIPBOARD_ITEM = appendPathToRootUri("clipboard_item");
	public static final Uri CLIPBOARD_ITEM_LIST = appendPathToRootUri("clipboad_item_list");
	public static final Uri FORM_TEMPLATE_GOOD_ANSWERS = appendPathToRootUri("form_template_good_answers");
	public static final Uri PROJECT_NAME = appendPathToRootUri("project_name");
	public static final Uri FORM_TEMPLATE_ID = appendPathToRootUri("form_template_id");
	public static final Uri FORM_WITH_ANSWERS = appendPathToRootUri("form_with_answers");
	public static final Uri PERSON_ID = appendPathToRootUri("person_id");
	/**
	 * Unlike the form_update_ paths around it, this path begins with forms_, and that exact text
	 * is what the URI carries.
	 */
	public static final Uri FORM_UPDATE_FORM_EXPIRY = appendPathToRootUri("forms_update_form_expiry"); 
	public static final Uri DISTRIBUTION_PEOPLE = appendPathToRootUri("distribution_people");
	/**
	 * The path is distribution_organisation in the singular; the constant name and the string
	 * differ, so look the value up by its string.
	 */
	public static final Uri DISTRIBUTION_OGRANISATIONS = appendPathToRootUri("distribution_organisation");
	public static final Uri DISTRIBUTE = appendPathToRootUri("distribute");
	public static final Uri DISTRIBUTION_DELETE = appendPathToRootUri("distribution_delete");
	public static final Uri CURRENT_WORKFLOW_TEMPLATE_DETAIL = appendPathToRootUri("current_workflow_template_detail");
	public static final Uri FORM_ALL_ACTIONS_CLOSED = appendPathToRootUri("form_all_action_closed");
	public static final Uri PREDEFINED_ANSWER_ACTION = appendPathToRootUri("predefined_answer_action");
	public static final Uri LOCATION_ID = appendPathToRootUri("location_id");
	public static final Uri TASK_UPDATE_ISSUED_TO_ORGANISATION_ID = appendPathToRootUri("task_update_issued_to_organisation_id");
	public static final Uri FORM_UPDATE_ISSUED_TO_ORGANISATION_ID = appendPathToRootUri("form_update_issued_to_organisation_id");
	public static final Uri FORM_ANSWER_UPDATE_HAS_ACTION = appendPathToRootUri("form_answer_update_has_action");
	public static final Uri FORM_UPDATE_ACTION_COUNT = appendPathToRootUri("form_update_action_count");
	public static final Uri TASK_UPDATE_ELEMENT_ID = appendPathToRootUri("task_update_element_id");
	public static final Uri FORM_UPDATE_ELEMENT_ID = appendPathToRootUri("form_update_element_id"); 
	/**
	 * The table group paths do not always follow their constant names: this one is
	 * table_group_header, and TABLE_GROUP_DYNAMIC_ROW_ANSWERS below uses table_group_row_answers
	 * with no dynamic in it.
	 */
	public static final Uri TABLE_GROUP_COLUMN_HEADER = appendPathToRootUri("table_group_header");
	public static final Uri TABLE_GROUP_STATIC_CHECK = appendPathToRootUri("table_group_static_check");
	public static final Uri TABLE_GROUP_STATIC_COLUMNS = appendPathToRootUri("table_group_static_columns");
	public static final Uri TABLE_GROUP_STATIC_ROWS = appendPathToRootUri("table_group_static_rows");
	public static final Uri TABLE_GROUP_DYNAMIC_ROWS = appendPathToRootUri("table_group_dynamic_rows");
	public static final Uri TABLE_GROUP_DYNAMIC_ROW_IDS = appendPathToRootUri("table_group_dynamic_row_ids");
	public static final Uri TABLE_GROUP_DYNAMIC_ROW_ANSWERS = appendPathToRootUri("table_group_row_answers");
	public static final Uri FORM_UPDATE_REQUIRED_QUESTION_COUNTS = appendPathToRootUri("form_update_required_question_count");
	public static final Uri FORM_UPDATE_TOTAL_QUESTION_COUNTS = appendPathToRootUri("form_update_total_question_count");
	public static final Uri FORM_ANSWER_REQUIRED = appendPathToRootUri("form_answer_required");
	public static final Uri FORM_TEMPLATE_ALLOW_GOOD = appendPathToRootUri("form_template_allow_good");
	public static final Uri DOCUMENT = appendPathToRootUri("document");	
	public static final Uri TABLE_GROUP_ROW_COMMENTS = appendPathToRootUri("table_group_row_comments");
	public static final Uri TABLE_GROUP_ROW_PHOTOS = appendPathToRootUri("table_group_row_photos");
	public static final Uri TABLE_GROUP_ROW_TASKS = appendPathToRootUri("table_group_row_tasks");
	public static final Uri TABLE_GROUP_ROW_FORMS = appendPathToRootUri("table_group_row_forms");
	/**
	 * The dynamic-table default answers path is form_template_table_default_answers, without the
	 * word dynamic, while the static one on the next line does say static.
	 */
	public static final Uri FORM_TEMPLATE_DYNAMIC_TABLE_DEFAULT_ANSWERS = appendPathToRootUri("form_template_table_default_answers");
	public static final Uri FORM_TEMPLATE_STATIC_TABLE_DEFAULT_ANSWERS = appendPathToRootUri("form_template_static_table_default_answers");
	public static final Uri FORM_TEMPATE_STATIC_TABLES = appendPathToRootUri("form_template_static_tables");
	public static final Uri PERSON_EXISTS = appendPathToRootUri("person_exists");
	public static final Uri FORM_DELETE = appendPathToRootUri("form_delete");
	public static final Uri PROCESS_FILTER = appendPathToRootUri("process_filter");
	public static final Uri PROCESS_TASKS = appendPathToRootUri("process_tasks");
	public static final Uri CHECK_USER_RIGHT_BY_ID = appendPathToRootUri("check_user_right_by_id");
	public static final Uri DEVICE_NAME = appendPathToRootUri("device_name");
	public static final Uri PROCESS_LIST_FOR_LOCATION = appendPathToRootUri("process_list_for_location");
	/**
	 * The path is process_workflow, without task, although the constant name includes it.
	 */
	public static final Uri PROCESS_TASK_WORKFLOW = appendPathToRootUri("process_workflow");
	public static final Uri FORMS_AT_LOCATION_WITH_NO_PARENT = appendPathToRootUri("forms_at_location_with_no_parent");
	public static final Uri FORM_UPDATE_PARENT_ID = appendPathToRootUri("form_update_parent_id");
	public static final Uri FORM_TEMPLATE_MOST_RECENT = appendPathToRootUri("form_template_most_recent");
	public static final Uri COMMENT = appendPathToRootUri("comment");
	public static final Uri CHILD_TASKS = appendPathToRootUri("child_tasks");
	public static final Uri CHILD_FORMS = appendPathToRootUri("child_forms");
	public static final Uri PROCESS_TASK_ID = appendPathToRootUri("process_task_id");
	public static final Uri PROCESS_ID = appendPathToRootUri("process_id");
	public static final Uri FORM_CLOSED = appendPathToRootUri("form_closed");
	public static final Uri FORM_COMPLETE = appendPathToRootUri("form_complete");
	public static final Uri PERSON = appendPathToRootUri("person");
	public static final Uri PROJECT_PERSON = appendPathToRootUri("project_person");
	public static final Uri FORM_TEMPLATE_BY_PREFIX = appendPathToRootUri("form_template_by_prefix");
	public static final Uri BARCODE_EXISTS_IN_ELEMENT = appendPathToRootUri("barcode_exists_in_element");
	public static final Uri LAST_FORM_BY_BARCODE = appendPathToRootUri("last_form_by_barcode");
	public static final Uri LAST_OPEN_FORM_BY_PREFIX_AND_BARCODE = appendPathToRootUri("last_open_form_by_prefix_and_barcode");
	public static final Uri FORM_TEMPLATE_BARCODE_QUESTION = appendPathToRootUri("form_template_barcode_question");
	public static final Uri FORM_TEMPLATE_ANSWER_REQUIRED = appendPathToRootUri("form_template_answer_required");
	/**
	 * The path is location_workflow, shorter than the constant name suggests.
	 */
	public static final Uri LOCATION_UPDATE_WORKFLOW = appendPathToRootUri("location_workflow");
	public static final Uri WORKFLOW_TEMPLATE_DETAIL_TASK = appendPathToRootUri("workflow_template_detail_task");
	public static final Uri WORKFLOW_TEMPLATE_DETAIL_ELEMENT = appendPathToRootUri("workflow_template_detail_element");
	public static final Uri WORKFLOW_TEMPLATE_DETAIL_FORM = appendPathToRootUri("workflow_template_detail_form");
	public static final Uri WORKFLOW_TEMPLATE_DETAIL_CURRENT = appendPathToRootUri("workflow_template_detail_current");
	
	public static final Uri ELEMENT_CLASSIFICATION_FILTERS = appendPathToRootUri("element_classification_filters");
	
	public static final Uri ASSET_LIST = appendPathToRootUri("asset_list");
	public static final Uri ASSET_ID = appendPathToRootUri("asset_id");
	public static final Uri ASSET_TASKS = appendPathToRootUri("asset_tasks");
	public static final Uri ASSET_FORMS = appendPathToRootUri("asset_forms");
	public static final Uri BUILD_ELEMENT_TREE = appendPathToRootUri("build_element_tree");
	public static final Uri ELEMENT_DUPLICATE_BARCODE = appendPathToRootUri("element_duplicate_barcode");
	/**
	 * The path spells out element_duplicate_description_in_branch; match on this string, not on
	 * the constant name.
	 */
	public static final Uri ELEMENT_DUPLICATE_DECRIPTION_IN_BRANCH = appendPathToRootUri("element_duplicate_description_in_branch");
	public static final Uri ELEMENT_CLASSIFICATION_LIST = appendPathToRootUri("element_classification_list");
	public static final Uri ELEMENT_PATH = appendPathToRootUri("element_path");
	public static final Uri ELEMENT_MAX_SORT_ORDER = appendPathToRootUri("element_max_sort_order");
	public static final Uri ASSET_NEW_ID = appendPathToRootUri("asset_new_id");
	public static final Uri CHECK_USER_RIGHT_BY_NAME = appendPathToRootUri("check_user_right_by_name");
	public static final Uri FORM_TEMPLATE_LINK_ID = appendPathToRootUri("form_template_link_id");
	public static final Uri WORKFLOW_TEMPLATE_DETAIL_COMPLETE = appendPathToRootUri("workflow_template_detail_complete");
	public static final Uri WORKFLOW_TEMPLATE_DETAIL_CLOSED = appendPathToRootUri("workflow_template_detail_closed");
	public static final Uri ASSET_PARENT_LOCATION = appendPathToRootUri("asset_parent_location");
	public static final Uri CALIBRATION_POINTS_FOR_LOCATION = appendPathToRootUri("calibration_points_for_location");
	public static final Uri CALIBRATION_POINTS_FOR_CHILD_LOCATIONS = appendPathToRootUri("calibration_points_for_child_locations");
	public static final Uri LOCATION_RECTS_THAT_CONTAIN_POINT = appendPathToRootUri("location_rects_that_contain_point");
	public static final Uri LOCATION_RECT = appendPathToRootUri("location_rect");
	public static final Uri PREDEFINED_ANSWER_GROUP = appendPathToRootUri("predefined_answer_group");
	public static final Uri FORM_ANSWER_COMMENT_COUNT = appendPathToRootUri("form_answer_comment_count");
	public static final Uri FORM_ANSWER_PHOTO_COUNT = appendPathToRootUri("form_answer_photo_count");
	public static final Uri STATIC_TABLE_GROUP_ROW_COMMENT_COUNT = appendPathToRootUri("static_table_group_row_comment_count");
	public static final Uri STATIC_TABLE_GROUP_ROW_PHOTO_COUNT = appendPathToRootUri("static_table_group_row_photo_count");
	public static final Uri DYNAMIC_TABLE_GROUP_ROW_COMMENT_COUNT = appendPathToRootUri("dynamic_table_group_row_comment_count");
	public static final Uri DYNAMIC_TABLE_GROUP_ROW_PHOTO_COUNT = appendPathToRootUri("dynamic_table_group_row_photo_count");
	public static final Uri LAST_SYNC_VALID = appendPathToRootUri("last_sync_valid");
	public static final Uri LAST_SYNC_DATE = appendPathToRootUri("last_sync_date");
	public static final Uri CUSTOM_VARIABLE_SIMPLE = appendPathToRootUri("custom_variable_simple");
	public static final Uri CUSTOM_VARIABLE_COMPLEX = appendPathToRootUri("custom_variable_complex");
	public static final Uri CUSTOM_VARIABLE_COLUMN_LOOKUP = appendPathToRootUri("custom_variable_column_lookup");
	public static final Uri CUSTOM_VARIABLE_ROW_LOOKUP = appendPathToRootUri("custom_variable_row_lookup");
	public static final Uri PREDEFINED_ANSWER_ID = appendPathToRootUri("predefined_answer_id");
	public static final Uri SCURVE_SERIES = appendPathToRootUri("scurve_series");
	public static final Uri FILTER_TILE = appendPathToRootUri("filter_tile");
	public static final Uri FILTER_TILE_DETAIL = appendPathToRootUri("filter_tile_detail"); 
	public static final Uri FORM_POPULATE_REQUIRED_QUESTIONS = appendPathToRootUri("form_populate_required_questions");
	public static final Uri FORM_REQUIRED_QUESTION = appendPathToRootUri("form_required_question");
	public static final Uri FORM_LOGICAL_GROUP_REQUIRED_QUESTIONS_ENABLED = appendPathToRootUri("form_logical_group_required_questions_enabled");
	public static final Uri DYNAMIC_TABLE_GROUP_ROW_POPULATE_REQUIRED_QUESTIONS = appendPathToRootUri("dynamic_table_group_row_populate_required_questions");
	public static final Uri DYNAMIC_TABLE_GROUP_DELETE_ADDED_ROWS = appendPathToRootUri("dynamic_table_group_delete_added_rows"); 
	/**
	 * These four constants end in _p1 to _p4 and are separate URIs. Nothing in this class links
	 * them or fixes an order of use.
	 */
	public static final Uri FORM_UNANSWERED_REQUIRED_QUESTIONS_PART1 = appendPathToRootUri("form_unanswered_required_questions_p1");
	public static final Uri FORM_UNANSWERED_REQUIRED_QUESTIONS_PART2 = appendPathToRootUri("form_unanswered_required_questions_p2");
	public static final Uri FORM_UNANSWERED_REQUIRED_QUESTIONS_PART3 = appendPathToRootUri("form_unanswered_required_questions_p3");
	public static final Uri FORM_UNANSWERED_REQUIRED_QUESTIONS_PART4 = appendPathToRootUri("form_unanswered_required_questions_p4");
	public static final Uri SCURVE_GRAPH_TILE_DATA = appendPathToRootUri("scurve_graph_tile_data");
	
	public static final Uri USER_RIGHTS = appendPathToRootUri("user_rights");
	public static final Uri FORM_LOGICAL_GROUP_CLEAR_GROUP_COUNTS = appendPathToRootUri("form_logical_group_clear_group_counts");
	public static final Uri FORM_POPULATE_DISTRIBUTION_ON_WORKFLOW_CHANGE = appendPathToRootUri("form_populate_distribution_on_workflow_change");
	public static final Uri FORM_TEMPLATE_FOR_FORM = appendPathToRootUri("form_template_for_form");
	public static final Uri FORM_MARK_ANSWERS_IN_GROUP_AS_DELETED = appendPathToRootUri("form_mark_answers_in_group_as_deleted");
	public static final Uri FORM_GET_OPEN_ACTIONS = appendPathToRootUri("form_get_open_actions");
	
	/**
	 * schema_version_table is built like every other entry and shares the DataProvider authority.
	 */
	public static final Uri SCHEMA_VERSION_TABLE = appendPathToRootUri("schema_version_table");
	public static final Uri PACKAGE_NAME_LIST = appendPathToRootUri("package_name_list");
	public static final Uri PACKAGE_ISSUED_TO  = appendPathToRootUri("package_issued_to");
	/**
	 * A tab before the equals sign is only whitespace; the path is location_from_element_image_id.
	 */
	public static final Uri LOCATION_FROM_ELEMENT_IMAGE_ID	= appendPathToRootUri("location_from_element_image_id");
	public static final Uri ORGANISATIONS_WHICH_CONTAIN_PERSONS = appendPathToRootUri("organisations_which_contain_persons");
	public static final Uri DEVICE = appendPathToRootUri("device");
	public static final Uri TABLE_KEYS = appendPathToRootUri("table_keys");

	public static final Uri TASK_RIGHT = appendPathToRootUri("task_right");
	public static final Uri SETTINGS = appendPathToRootUri("settings");
	/**
	 * The document cache paths use the short form doc (doc_cache_delete, create_doc_cache,
	 * find_doc_cache, find_old_doc_cache), not the document path of DOCUMENT.
	 */
	public static final Uri DOCUMENT_CACHE_DELETE = appendPathToRootUri("doc_cache_delete");
	public static final Uri CREATE_DOCUMENT_CACHE = appendPathToRootUri("create_doc_cache");
	public static final Uri FIND_DOCUMENT_CACHE = appendPathToRootUri("find_doc_cache");
	public static final Uri FIND_OLD_DOCUMENT_CACHE = appendPathToRootUri("find_old_doc_cache");

	public static final Uri FORM_ANSWERS_FOR_FORM = appendPathToRootUri("form_answers_for_form");
	/**
	 * form_answers_for_form and unsecured_form_answers_for_form are two distinct URIs; the word
	 * unsecured is only part of the path text.
	 */
	public static final Uri UNSECURED_FORM_ANSWERS_FOR_FORM = appendPathToRootUri("unsecured_form_answers_for_form");
	/**
	 * The path ends in answers, in the plural, while the constant name ends in the singular
	 * ANSWER.
	 */
	public static final Uri FORM_TEMPLATE_FOR_ANSWER = appendPathToRootUri("form_template_for_answers");
	public static final Uri WORK_LIST = appendPathToRootUri("work_list");
	public static final Uri OVERNIGHT_SYNC_SCHEDULE_SETTINGS = appendPathToRootUri("overnight_sync_schedule_settings");
	/**
	 * notReadOnlyChildForms is camel case and is a different path from child_forms in CHILD_FORMS.
	 */
	public static final Uri NOT_READ_ONLY_CHILD_FORMS = appendPathToRootUri("notReadOnlyChildForms");
	public static final Uri ROOT_LOCATION = appendPathToRootUri("root_location");
	public static final Uri SEARCH= appendPathToRootUri("search");
	/**
	 * users_old_2_24 and users_old_2_28 are plain path strings, distinct from each other and from
	 * user in USERS.
	 */
	public static final Uri USERS_OLD_2_24 = appendPathToRootUri("users_old_2_24");
	/**
	 * This is the only constant not built from the provider root. Its authority is
	 * "com.dalrerix.fieldview" without ".DataProvider", so it addresses a different authority
	 * from every other entry, and it must not be rewritten through appendPathToRootUri without
	 * also changing whatever serves that authority.
	 */
	public static final Uri SYNC_STATUS_FILE = Uri.withAppendedPath(Uri.parse("content://com.dalrerix.fieldview"), "sync_status_file");	
	public static final Uri ORGANISATION_TOP_LEVEL = appendPathToRootUri("com.dalrerix.fieldview.Organisation_top_level");
	public static final Uri USERS_OLD_2_28 = appendPathToRootUri("users_old_2_28");
	public static final Uri MEDIA_METADATA = appendPathToRootUri("media_metadata");
	public static final Uri GET_FORM_LOCATION_ANSWER = appendPathToRootUri("get_form_location_answer");
	public static final Uri GET_CLOCK_INCONSISTENCIES = appendPathToRootUri("get_clock_inconsistencies");
	
	
	/**
	 * Builds a URI under the root authority "com.dalrerix.fieldview.DataProvider". The root is
	 * parsed again on every call, which only matters during class initialisation because every
	 * constant is computed once there. Uri.withAppendedPath encodes the path as a single segment,
	 * so a slash inside the argument is encoded rather than starting a new segment.
	 */
	public static Uri appendPathToRootUri(String path){
		return Uri.withAppendedPath(Uri.parse("content://com.dalrerix.fieldview.DataProvider"),path);
	}

}
