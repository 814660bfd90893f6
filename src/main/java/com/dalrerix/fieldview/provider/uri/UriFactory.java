/*
 * Defines the content-provider address scheme in one place: authority strings and content roots,
 * path segment texts, query key texts, integer route codes, and one shared UriMatcher that maps an
 * incoming content URI to one of those codes. The static initializer fills the matcher when the
 * class is first initialized, so every pattern is registered before any code can call match
 * through it. A URI is built from a root or BASE_URI plus path constants and parameter keys. Code
 * that receives it can call URI_MATCHER.match and branch on the returned code, getting
 * UriMatcher.NO_MATCH (-1) for any path that was not registered. The registered patterns are
 * string literals and are not built from the path constants, so a path, its constant and its code
 * stay consistent only by hand.
 */
package com.dalrerix.fieldview.provider.uri;

import android.content.UriMatcher;
import android.net.Uri;

/**
 * Holds only static members and two nested constant interfaces, so it works as a namespace; its
 * one piece of mutable state is URI_MATCHER, which is shared by everything in the process that
 * uses this class.
 */
public class UriFactory
{
    // Parameter codes
    public static final String PARAM_SEARCH = "search";
    /**
     * Like PARAM_SEARCH above, each PARAM_ constant is only a key text. Wherever a key is read
     * with Uri.getQueryParameter, the comparison is exact and case-sensitive, so writer and reader
     * must use the same text. Constants below that hold identical text name one and the same key;
     * a URI carrying both would hold several values under that key, and getQueryParameter returns
     * the first of them.
     */
    public static final String PARAM_PARENT_ID = "parent_id";
    public static final String PARAM_ANSWER = "answer";
    public static final String PARAM_FORM_ID = "form_id";
    public static final String PARAM_FORM_REQUIRED_QUESTION_ANSWERED = "form_required_question_answered";
    public static final String PARAM_USER_ORGANISATION_ID = "user_organisation_id";
    public static final String PARAM_USER_ID = "user_id";
    public static final String PARAM_SETTING_NAME = "setting_name";
    public static final String PARAM_CUSTOM_VARIABLE_ID = "custom_variable_id";
    public static final String PARAM_CUSTOM_VARIABLE_COLUMN_VALUE = "custom_variable_column_value";
    public static final String PARAM_CUSTOM_VARIABLE_ROW_VALUE = "custom_variable_row_value";
    public static final String PARAM_TASK_ISSUED_TO_ORGANISATION_ID = "task_issued_to_organisation_id";
    public static final String PARAM_TASK_ISSUED_BY_ORGANISATION_ID = "task_issued_by_organisation_id";
    public static final String PARAM_BARCODE = "barcode";
    /**
     * The key text is just package, with no id suffix, so searching query strings for package_id
     * will not find values stored under this key; PACKAGE_ID further down is a path segment, not
     * this key.
     */
    public static final String PARAM_LIBRARY_TASK_PACKAGE_ID = "package";
    public static final String PARAM_ISSUED_TO_ORGANISATION_ID = "issued_to_organisation_id";
    public static final String PARAM_LIBRARY_TASK_PACKAGE_DESCRIPTION = "package_description";
    /**
     * Same text as PARAM_SEARCH, so the two constants are interchangeable: a value written under
     * one is read under the other.
     */
    public static final String PARAM_LIBRARY_TASK_SEARCH = "search";
    public static final String PARAM_LIBRARY_TASK_DESCRIPTION = "description";
    /**
     * The camel-case text issuedToOrganisationId is shared with
     * PARAM_RESOLUTION_ISSUED_TO_ORGANISATION_ID and PARAM_PACKAGE_LIST_ISSUED_TO_ORGANISATION_ID,
     * but differs from the snake-case issued_to_organisation_id of
     * PARAM_ISSUED_TO_ORGANISATION_ID. Under exact matching those are two separate keys, so a
     * writer using one and a reader using the other see no value.
     */
    public static final String PARAM_LIBRARY_TASK_ISSUED_TO_ORGANISATION_ID = "issuedToOrganisationId";

    /**
     * Same text, organisationId, as PARAM_PACKAGE_LIST_ORGANISATION_ID, and a different key from
     * user_organisation_id.
     */
    public static final String PARAM_PERSON_ORGANISATION_ID = "organisationId";
    public static final String PARAM_PERSON_FORENAME = "person_forename";
    public static final String PARAM_PERSON_SURNAME = "person_surname";

    /**
     * userId is a different key from the user_id of PARAM_USER_ID, because keys are matched by
     * exact text.
     */
    public static final String PARAM_TASK_USAGE_USER_ID = "userId";
    /**
     * Same text, taskTypeId, as PARAM_RESOLUTION_TASK_TYPE_ID, so those two constants address one
     * key.
     */
    public static final String PARAM_TASK_USAGE_TASK_TYPE_ID = "taskTypeId";

    public static final String PARAM_CHILD_BOOL = "child_bool";

    public static final String PARAM_FORM_PARENT_ID = "form_parent_id";
    public static final String PARAM_FORM_TYPE = "form_type";
    /**
     * The key text sent is include_static_tiles; searching for that text, not for the constant's
     * name, finds every place that uses the same key.
     */
    public static final String PARAM_HIDE_STATIC_TILES = "include_static_tiles";
    public static final String PARAM_BARCODE_PREFIX = "barcode_prefix";
    public static final String PARAM_FORM_TEMPLATE_ID = "form_template_id";

    public static final String PARAM_WORK_FLOW_TEMPLATE_DETAIL_ID = "workflow_template_detail_id";
    /**
     * The closedness key ends in _value and the completedness key does not, so each side should
     * use these constants rather than retype the text.
     */
    public static final String PARAM_WORK_FLOW_TEMPLATE_DETAIL_CLOSEDNESS_FILTER = "workflow_template_detail_closedness_filter_value";
    public static final String PARAM_WORK_FLOW_TEMPLATE_DETAIL_COMPLETEDNESS_FILTER = "workflow_template_detail_completedness_filter";

    public static final String PARAM_WORK_FLOW_TEMPLATE_ID = "workflow_template_id";
    public static final String PARAM_ENABLED = "enabled";

    public static final String PARAM_DOCUMENT_ID = "doc_id";

    public static final String PARAM_ASSET_FILTER = "use_asset_filter";

    public static final String PARAM_RESOLUTION_ISSUED_TO_ORGANISATION_ID = "issuedToOrganisationId";
    public static final String PARAM_RESOLUTION_PACKAGE_DESCRIPTION = "packageDescription";
    public static final String PARAM_RESOLUTION_TASK_TYPE_ID = "taskTypeId";

    public static final String PARAM_FOR_LOGICAL_GROUP = "for_logical_group";

    public static final String PARAM_FOR_PROCESSES = "for_processes";

    public static final String PARAM_FORM_ANSWER_LINK_ID = "form_answer_link_id";
    public static final String PARAM_FORM_TEMPLATE_LINK_ID = "form_template_link_id";
    public static final String PARAM_FORM_TEMPLATE_STATIC_COLUMN_ID = "form_template_static_column_id";

    public static final String PARAM_ELEMENT_DESCRIPTION = "element_description";

    public static final String PARAM_PREDEFINED_ANSWER_PARENT_ID = "predefined_answer_parent_id";
    public static final String PARAM_PREDEFINED_ANSWER_ID = "predefined_answer_id";

    public static final String PARAM_ELEMENT_ID = "elementID";

    public static final String PARAM_INCLUDE_EMPTY_ROW = "includeEmptyRow";

    public static final String PARAM_PROCESS_DETAILS = "process_details";
    /**
     * The limit number and offset travel as query text like every other key, so whatever reads
     * them has to parse them back to numbers and decide what a missing or non-numeric value means.
     */
    public static final String PARAM_LIMIT_NUMBER = "limit_number";

    public static final String PARAM_LIMIT_OFFSET = "limit_offset";

    public static final String PARAM_DOCUMENT_TYPE = "doc_type";

    public static final String PARAM_RIGHT_ID = "right_id";
    public static final String PARAM_RIGHT_NAME = "right_name";

    public static final String PARAM_IS_SYNCING = "isSyncing";

    public static final String PARAM_SERIES = "series";

    public static final String PARAM_MEDIA_TYPE_ID = "media_type_id";

    public static final String PARAM_USER_INACTIVE_EXCEPTION = "inactiveExceptionForUserId";

    /**
     * pointX and pointY are different keys from Params.POS_X and Params.POS_Y (posX, posY); the
     * two pairs are not interchangeable.
     */
    public static final String PARAM_POINT_X = "pointX";
    public static final String PARAM_POINT_Y = "pointY";

    public static final String PARAM_LOCATION_COUNTS = "getCounts";
    public static final String PARAM_ELEMENT_IMAGE_ID = "elementImageId";
    public static final String PARAM_LOCATION_DETAIL = "detail";

    /**
     * Both package-list keys reuse texts defined above, issuedToOrganisationId and organisationId,
     * so on one URI they cannot carry values separate from those other constants' keys.
     */
    public static final String PARAM_PACKAGE_LIST_ISSUED_TO_ORGANISATION_ID = "issuedToOrganisationId";
    public static final String PARAM_PACKAGE_LIST_ORGANISATION_ID = "organisationId";
    public static final String PARAM_PACKAGE_LIST_TOPLEVEL = "topLevel";



    /**
     * Integer route codes handed back by URI_MATCHER.match. Interface fields are implicitly public
     * static final, so each is a compile-time constant that can serve as a switch case label and
     * is inlined into code compiled against it, which means renumbering needs that code
     * recompiled. A code must never be -1, the value of UriMatcher.NO_MATCH, and a new code should
     * not reuse an existing value: the matcher could not tell the two routes apart, and a switch
     * with two equal case labels does not compile.
     */
    public interface URI_CODES
    {
        /**
         * Zero is a real route here, so a caller checking for an unmatched URI has to compare
         * against UriMatcher.NO_MATCH (-1) and must not treat 0 as a missing result.
         */
        int LOCATIONS = 0;
        int LOCATION = 1;
        /**
         * Values are grouped by topic, not sorted: 7 follows 1 and later entries jump back and
         * forth, so the next free number has to be found by scanning every value, not by taking
         * the last one plus one.
         */
        int NEWSFEED_MESSAGES = 7;
        int MESSAGES = 135;
        int UNREAD_MESSAGES = 133;
        int USER_MESSAGE_READ = 134;
        int LIBRARY_TASK = 8;
        int LIBRARY_TASK_EXISTS = 223;
        int DEEPZOOM_LAYOUT = 10;
        int DEEPZOOM_TILE = 11;
        int DEEPZOOM_URI = 60;
        int LOCATION_RECTS_THAT_CONTAIN_POINT = 12;
        int CALIBRATION_POINTS_FOR_CHILD_LOCATIONS = 13;
        int USERS = 3;
        int LOCATION_PATH = 6;
        int LOCATION_SUMMARY = 14;
        int SYNCLOG = 4;
        int TASK_TYPE_LIST = 9;
        int TASK_LIST = 15;
        int FORM_LIST = 16;
        int CAUSE = 17;
        int PRIORITY = 18;
        int SCORE = 19;
        int LOG_LOGIN = 28;
        int FORM_TYPE_LIST = 57;
        int FORM_TEMPLATE_LIST = 58;
        int FORM_ELEMENT_LIST = 59;
        int DEVICE_NAME = 136;

        int UPDATE_RIGHTS = 24;
        int TASK_UPDATE_WORKFLOW = 26;
        int FORM_UPDATE_WORKFLOW = 56;
        int WORKFLOW = 25;
        int ORGANISATION_FROM_USER = 27;
        int ORGANISATION_FROM_PERSON_ID = 231;
        int ORGANISATIONS_WHICH_CONTAIN_PERSONS = 226;
        int USER_SETTING = 225;
        int ISSUED_TO_ORGANISATION_FROM_PACKAGE = 34;
        int ORGANISATION_FROM_ORG_ID = 250;
        int ORGANISATION_LIST = 29;
        int PERSON_LIST = 30;
        int MEDIA = 31;

        int USER_SETTINGS = 33;
        int TASK_TYPE = 35;
        int TASK = 36;
        /**
         * TASK is reached by the bare task path and TASK_ID by task followed by one more segment
         * of any text, so a task id need not be numeric.
         */
        int TASK_ID = 37;
        int WORKFLOW_SIGNATURE = 32;
        int TASK_TYPE_FIELD_LIST = 20;
        int TASK_USAGE = 38;
        int RESOLUTION_PERIOD = 39;
        int FORM_TEMPLATE_FILTERS = 40;
        int FORM_TYPE_FILTERS = 41;
        int MARKERS = 42;
        int USER_FILTERS = 46;
        int USERS_FOR_ORGANIZATION = 270;
        int ISSUED_TO_ORGANISATION_FILTERS = 47;
        int ISSUED_TO_USER_FILTERS = 271;
        int ISSUED_BY_ORGANISATION_FILTERS = 48;
        int TASK_WORKFLOW_TEMPLATE_FILTERS = 251;
        int FORM_WORKFLOW_TEMPLATE_FILTERS = 252;
        int ASSET_WORKFLOW_TEMPLATE_FILTERS = 253;
        int PACKAGE_FILTERS = 50;
        int TASK_TYPE_FILTERS = 51;

        int MEDIA_OWNER = 82;
        int MEDIA_FOR_OWNER = 43;
        int MEDIA_ID = 44;
        int COMMENTS_FOR_OWNER = 45;

        int AUDIT_LOG = 52;
        int AUDIT_LOG_DETAIL = 53;
        int RELEVANT_LOCATIONS = 54;
        int LOCATION_FROM_BARCODE = 55;

        int PREDEFINED_ANSWER_LIST = 61;
        int SQL_ANSWER_LIST = 62;

        int FORM_TEMPLATE_DEFAULT_ANSWERS = 68;
        int FORM = 64;

        /**
         * Reached through location_id/#, a path separate from location/# (LOCATION), though both
         * require a numeric segment.
         */
        int LOCATION_ID = 97;

        int POI_AT_POSITION_AND_VIEWPORT = 63;

        int WORKFLOW_TEMPLATE_DETAIL_FIRST = 65;

        int FORM_TEMPLATE_GROUP_LIST = 66;
        int FORM_TEMPLATE_GROUP = 67;

        /**
         * Registered under BASE_AUTHORITY, not AUTHORITY, so it is reached from P2D2_BASE_ROOT.
         */
        int SYNC_STATUS_FILE = 70;

        int FORM_ID = 69;

        int FORM_ANSWER = 71;
        int FORM_ANSWER_ID = 72;

        int FORM_UPDATE_REQUIRED_QUESTION_COUNT = 73;

        int FORM_UPDATE_TEMPLATE_GROUP_COUNT_TREE = 74;
        int FORM_UNDO_TEMPLATE_GROUP_COUNT_TREE = 75;

        int CLIPBOARD_ITEM = 77;
        int CLIPBOARD_ITEM_LIST = 78;
        int CLIPBOARD_ITEM_ID = 79;

        int FORM_TEMPLATE_GOOD_ANSWERS = 80;

        int PROJECT_NAME = 81;

        int FORM_TEMPLATE_ID = 83;

        int FORM_WITH_ANSWERS = 84;
        int PERSON_ID = 85;

        int FORM_UPDATE_HAS_COMMENTS = 86;
        int FORM_UPDATE_HAS_IMAGES = 87;
        int FORM_UPDATE_FORM_EXPIRY = 88;
        int DISTRIBUTE = 89;
        int DISTRIBUTION_PEOPLE = 90;
        int DISTRIBUTION_ORGANISATIONS = 91;
        int DISTRIBUTION_DELETE = 92;
        int CURRENT_WORKFLOW_TEMPLATE_DETAIL = 93;

        int FORM_ALL_ACTIONS_CLOSED = 95;

        int PREDEFINED_ANSWER_ACTION = 96;

        int TASK_UPDATE_ISSUED_TO_ORGANISATION_ID = 98;

        int FORM_UPDATE_ISSUED_TO_ORGANISATION_ID = 99;
        int FORM_ANSWER_UPDATE_HAS_ACTION = 100;
        int FORM_UPDATE_ACTION_COUNT = 101;

        int TASK_UPDATE_ELEMENT_ID = 102;
        int FORM_UPDATE_ELEMENT_ID = 103;

        int FORM_ANSWER_DELETE = 106;

        int TABLE_GROUP_COLUMN_HEADER = 107;
        int TABLE_GROUP_STATIC_CHECK = 108;
        int TABLE_GROUP_STATIC_COLUMNS = 109;
        int TABLE_GROUP_STATIC_ROWS = 110;
        int TABLE_GROUP_DYNAMIC_ROWS = 111;
        int TABLE_GROUP_DYNAMIC_ROW_ANSWERS = 113;
        /**
         * Declared after TABLE_GROUP_DYNAMIC_ROW_ANSWERS but numbered one lower; declaration order
         * has no effect on matching.
         */
        int TABLE_GROUP_DYNAMIC_ROW_IDS = 112;

        int FORM_UPDATE_REQUIRED_QUESTION_COUNTS = 114;
        int FORM_UPDATE_TOTAL_QUESTION_COUNTS = 115;
        int FORM_ANSWER_REQUIRED = 116;
        int FORM_TEMPLATE_ALLOW_GOOD = 117;

        int TABLE_GROUP_ROW_COMMENTS = 118;
        int TABLE_GROUP_ROW_PHOTOS = 119;
        int TABLE_GROUP_ROW_TASKS = 120;
        int TABLE_GROUP_ROW_FORMS = 129;

        int FORM_TEMPLATE_DYNAMIC_TABLE_DEFAULT_ANSWERS = 121;
        int FORM_TEMPLATE_STATIC_TABLE_DEFAULT_ANSWERS = 122;
        int FORM_TEMPLATE_LOGICAL_GROUP_DEFAULT_ANSWERS = 205;

        int FORM_TEMPATE_STATIC_TABLES = 123;

        int PERSON_EXISTS = 124;

        int FORM_DELETE = 125;

        int PROCESS_FILTER = 127;

        int PROCESS_LIST_FOR_LOCATION = 130;
        int PROCESS_TASKS = 131;

        int CHECK_USER_RIGHT_BY_ID = 132;

        int PROCESS_TASK_WORKFLOW = 137;

        int FORMS_AT_LOCATION_WITH_NO_PARENT = 138;

        int FORM_UPDATE_PARENT_ID = 139;

        int FORM_TEMPLATE_MOST_RECENT = 141;
        int COMMENT = 144;
        int COMMENT_ID = 219;

        int CHILD_TASKS = 145;
        int CHILD_FORMS = 146;

        int PROCESS_TASK_ID = 147;
        int FORM_CLOSED = 148;
        int PERSON = 149;
        int FORM_COMPLETE = 265;

        int PROJECT_PERSON = 150;
        int FORM_TEMPLATE_BY_PREFIX = 151;

        int BARCODE_EXISTS_IN_ELEMENT = 152;

        int LAST_FORM_BY_BARCODE = 153;
        int FORM_TEMPLATE_BARCODE_QUESTION = 154;
        int FORM_TEMPLATE_ANSWER_REQUIRED = 155;

        int PACKAGE_ID = 156;

        int LOCATION_UPDATE_WORKFLOW = 157;

        int WORKFLOW_TEMPLATE_DETAIL_ELEMENT = 158;
        int WORKFLOW_TEMPLATE_DETAIL_TASK = 159;
        int WORKFLOW_TEMPLATE_DETAIL_FORM = 160;
        int WORKFLOW_TEMPLATE_DETAIL_CURRENT = 163;

        int ELEMENT_CLASSIFICATION_FILTERS = 168;

        int ASSET_LIST = 164;
        int ASSET_ID = 165;
        int ASSET_TASKS = 166;
        int ASSET_FORMS = 167;

        int BUILD_ELEMENT_TREE = 169;

        int ELEMENT_DUPLICATE_BARCODE = 170;
        int ELEMENT_DUPLICATE_DECRIPTION_IN_BRANCH = 171;
        int ELEMENT_CLASSIFICATION_LIST = 172;
        int ELEMENT_PATH = 173;
        int ELEMENT_MAX_SORT_ORDER = 174;

        int ASSET_NEW_ID = 175;

        int CHECK_USER_RIGHT_BY_NAME = 176;

        int FORM_TEMPLATE_LINK_ID = 177;

        int WORKFLOW_TEMPLATE_DETAIL_COMPLETE = 178;
        int WORKFLOW_TEMPLATE_DETAIL_CLOSED = 179;

        int ASSET_PARENT_LOCATION = 180;

        int CALIBRATION_POINTS_FOR_LOCATION = 181;

        int LOCATION_RECT = 182;

        int PREDEFINED_ANSWER_GROUP_ID = 183;

        int FORM_ANSWER_COMMENT_COUNT = 184;
        int FORM_ANSWER_PHOTO_COUNT = 185;
        int STATIC_TABLE_GROUP_ROW_COMMENT_COUNT = 186;
        int STATIC_TABLE_GROUP_ROW_PHOTO_COUNT = 187;
        int DYNAMIC_TABLE_GROUP_ROW_COMMENT_COUNT = 188;
        int DYNAMIC_TABLE_GROUP_ROW_PHOTO_COUNT = 190;
        int LAST_SYNC_VALID = 195;

        int CUSTOM_VARIABLE_SIMPLE = 191;
        int CUSTOM_VARIABLE_COMPLEX = 192;
        int CUSTOM_VARIABLE_COLUMN_LOOKUP = 193;
        int CUSTOM_VARIABLE_ROW_LOOKUP = 194;

        int PREDEFINED_ANSWER_ID = 196;

        int SCURVE_SERIES = 197;

        // Filter tile
        int FILTER_TILE = 198;
        int FILTER_TILE_ID = 199;
        int FILTER_TILE_DETAILS = 200;
        int FILTER_TILE_COUNT_FOR_USER = 201;
        int FILTER_TILE_FOR_USER = 202;
        int FILTER_TILE_DETAIL = 203;
        int FILTER_TILE_MAX_SORT_ORDER = 204;

        int FORM_POPULATE_REQUIRED_QUESTIONS = 206;
        int FORM_REQUIRED_QUESTION = 207;

        int FORM_LOGICAL_GROUP_REQUIRED_QUESTIONS_ENABLED = 208;
        int DYNAMIC_TABLE_GROUP_ROW_POPULATE_REQUIRED_QUESTIONS = 209;
        int DYNAMIC_TABLE_GROUP_DELETE_ADDED_ROWS = 210;

        int SCURVE_GRAPH_TILE_DATA = 212;

        /**
         * The four parts each have their own path, p1 to p4, taking one free-text segment, and use
         * the consecutive codes 233 to 236; 237 is already TASK_RIGHT, so a further part could not
         * take the next number.
         */
        int FORM_UNANSWERED_REQUIRED_QUESTIONS_PART1 = 233;
        int FORM_UNANSWERED_REQUIRED_QUESTIONS_PART2 = 234;
        int FORM_UNANSWERED_REQUIRED_QUESTIONS_PART3 = 235;
        int FORM_UNANSWERED_REQUIRED_QUESTIONS_PART4 = 236;

        int USER_RIGHTS  = 213;

        int FORM_LOGICAL_GROUP_CLEAR_GROUP_COUNTS = 214;

        int FORM_TEMPLATE_FOR_FORM = 215;

        int FORM_POPULATE_DISTRIBUTION_ON_WORKFLOW_CHANGE = 216;

        int FORM_MARK_ANSWERS_IN_GROUP_AS_DELETED = 217;

        int FORM_GET_OPEN_ACTIONS = 218;

        int SCHEMA_VERSION_TABLE = 220;

        int PACKAGE_NAME_LIST = 221;
        int PACKAGE_ISSUED_TO = 222;

        int LOCATION_FROM_ELEMENT_IMAGE_ID = 224;

        int DEVICE = 227;

        int TABLE_KEYS = 228;

        int FORM_ANSWER_DELETE_LAST_AUDIT_LOG = 229;

        int PROJECT_SETTINGS = 232;

        int FORM_ANSWERS_FOR_QUESTION = 230;
        int FORM_TEMPLATE_FOR_ANSWER = 247;
        int FORM_ANSWER_WITH_QUESTION = 246;

        int SETTINGS = 239;
        int PROCESS_ID = 238;

        int FIND_DOCUMENT_CACHE = 240;
        int FIND_OLD_DOCUMENT_CACHE = 241;
        int CREATE_DOCUMENT_CACHE = 242;
        int DOCUMENT_CACHE_DELETE = 126;

        int FORM_ANSWERS_FOR_FORM = 244;
        int DOCUMENT = 245;
        int TASK_RIGHT = 237;
        int PRIORITY_FILTERS = 249;

        int USER = 248;
        int USERS_OLD_2_24 = 263;
        int USERS_OLD_2_28 = 273;
        int OVERNIGHT_SYNC_SCHEDULE_SETTINGS = 264;

        int SEARCH = 262;

        int ROOT_LOCATION = 261;

        int WORK_LIST = 260;

        int UNSECURED_FORM_ANSWERS_FOR_FORM = 254;
        int LAST_SYNC_DATE = 266;

        int UPDATE_FORM_RIGHTS = 267;

        int NOT_READ_ONLY_CHILD_FORMS = 268;

        int FORM_TEMPLATE_BLOB_FOR_OWNER = 269;
        int ORGANISATION_TOP_LEVEL = 272;

        int MEDIA_METADATA = 274;

        int GET_FORM_LOCATION_ANSWER = 275;
        int GET_CLOCK_INCONSISTENCIES = 276;
        int LAST_OPEN_FORM_BY_PREFIX_AND_BARCODE = 277;
    }

    /**
     * Key texts for a point (posX, posY) and for the four edges of a rectangle. Nothing in this
     * class reads them or ties them to a pattern, so their meaning is set wherever they are used;
     * like all interface fields they are implicitly public static final.
     */
    public interface Params
    {
        String POS_X = "posX";
        String POS_Y = "posY";
        String LEFT = "left";
        String TOP = "top";
        String RIGHT = "right";
        String BOTTOM = "bottom";
    }

    // Authorities and roots
    public static final String BASE_AUTHORITY = "com.dalrerix.fieldview";
    /**
     * AUTHORITY begins with BASE_AUTHORITY, but UriMatcher compares the whole authority text.
     * Patterns registered under BASE_AUTHORITY, the deepzoom pair and sync_status_file, match only
     * URIs whose authority is exactly com.dalrerix.fieldview, and every other pattern matches only
     * URIs with the DataProvider authority.
     */
    public static final String AUTHORITY = "com.dalrerix.fieldview.DataProvider";
    /**
     * No pattern in URI_MATCHER is registered under this authority, so a URI built on
     * FORM_TEMPLATE_BLOB_URI returns NO_MATCH from that matcher.
     */
    public static final String FORM_TEMPLATE_BLOB_AUTHORITY = "com.dalrerix.fieldview.FormTemplateBlobDataProvider";
    public static final String P2D2_BASE_ROOT = "content://com.dalrerix.fieldview";
    public static final String P2D2_ROOT = "content://com.dalrerix.fieldview.DataProvider";
    public static final String FORM_TEMPLATE_BLOB_ROOT = "content://com.dalrerix.fieldview.FormTemplateBlobDataProvider";

    public static final Uri BASE_URI = Uri.parse(P2D2_ROOT);
    public static final Uri FORM_TEMPLATE_BLOB_URI = Uri.parse(FORM_TEMPLATE_BLOB_ROOT);
    /**
     * Created with NO_MATCH as its root code and filled only by the static block below, which must
     * stay after this declaration: Java rejects reads of URI_MATCHER by simple name in a static
     * block placed before it, and an initializer placed after the block would replace the filled
     * matcher. The field is not final, so assigning a new UriMatcher anywhere would drop every
     * registration. Class initialization completes before any other thread can use the class, so
     * readers of the matcher see the full table.
     */
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    // Maps each content path pattern to its URI_CODES value
    static
    {
        // Each pattern is split on / and matched segment by segment after the authority: # accepts
        // a segment made only of the digits 0 to 9, * accepts any text within one segment, and any
        // other text must equal the segment exactly, including case. The query string plays no
        // part, so location?search=x still yields LOCATIONS. Worked cases: location/42 yields
        // LOCATION, while location/abc and location/-1 yield NO_MATCH, since neither letters nor
        // the minus sign are digits.
        URI_MATCHER.addURI(AUTHORITY, "location", URI_CODES.LOCATIONS);
        URI_MATCHER.addURI(AUTHORITY, "location/#", URI_CODES.LOCATION);
        URI_MATCHER.addURI(AUTHORITY, "user", URI_CODES.USERS);
        URI_MATCHER.addURI(AUTHORITY, "user/#", URI_CODES.USER);
        URI_MATCHER.addURI(AUTHORITY, "synclog", URI_CODES.SYNCLOG);
        // location_path and location_summary each require a numeric segment; without one the path
        // ends on an intermediate node that has no code, so the bare path yields NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "location_path/#", URI_CODES.LOCATION_PATH);
        URI_MATCHER.addURI(AUTHORITY, "location_summary/#", URI_CODES.LOCATION_SUMMARY);
        URI_MATCHER.addURI(AUTHORITY, "newsfeed_messages", URI_CODES.NEWSFEED_MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "unread_user_messages/#", URI_CODES.UNREAD_MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "messages", URI_CODES.MESSAGES);
        URI_MATCHER.addURI(AUTHORITY, "user_message_read/#", URI_CODES.USER_MESSAGE_READ);
        URI_MATCHER.addURI(AUTHORITY, "library_task", URI_CODES.LIBRARY_TASK);
        URI_MATCHER.addURI(AUTHORITY, "library_task_exists", URI_CODES.LIBRARY_TASK_EXISTS);
        // task_type/# is added before the bare task_type, and the order does not matter: the
        // second call walks to the task_type node the first one created and sets its code, so
        // task_type yields TASK_TYPE_LIST and task_type/3 yields TASK_TYPE either way.
        URI_MATCHER.addURI(AUTHORITY, "task_type/#", URI_CODES.TASK_TYPE);
        URI_MATCHER.addURI(AUTHORITY, "task_type", URI_CODES.TASK_TYPE_LIST);
        URI_MATCHER.addURI(AUTHORITY, "task_list/#", URI_CODES.TASK_LIST);
        URI_MATCHER.addURI(AUTHORITY, "form_list/#", URI_CODES.FORM_LIST);
        URI_MATCHER.addURI(AUTHORITY, "cause", URI_CODES.CAUSE);
        URI_MATCHER.addURI(AUTHORITY, "priority/#", URI_CODES.PRIORITY);
        URI_MATCHER.addURI(AUTHORITY, "score/#", URI_CODES.SCORE);
        URI_MATCHER.addURI(AUTHORITY, "updateRights/#", URI_CODES.UPDATE_RIGHTS);
        URI_MATCHER.addURI(AUTHORITY, "workflow", URI_CODES.WORKFLOW);
        // A * segment here and in the other update paths below takes any text, so ids containing
        // letters or dashes are accepted; the matcher does not parse the value.
        URI_MATCHER.addURI(AUTHORITY, "task_update_workflow/*", URI_CODES.TASK_UPDATE_WORKFLOW);
        // Under deepzoom the # child is added before the literal tile child, and for each segment
        // the matcher tries children in the order they were added and keeps the first that fits.
        // deepzoom/7 stops at # and yields DEEPZOOM_LAYOUT, while deepzoom/tile fails # because t
        // is not a digit, then equals tile and yields DEEPZOOM_TILE.
        URI_MATCHER.addURI(BASE_AUTHORITY, "deepzoom/#", URI_CODES.DEEPZOOM_LAYOUT);
        URI_MATCHER.addURI(BASE_AUTHORITY, "deepzoom/tile", URI_CODES.DEEPZOOM_TILE);
        URI_MATCHER.addURI(AUTHORITY, "organisationFromUser/#", URI_CODES.ORGANISATION_FROM_USER);
        // The person id is matched with *, so it may be any text, whereas organisationFromUser
        // above needs a numeric user id.
        URI_MATCHER.addURI(AUTHORITY, "organisationFromPersonId/*", URI_CODES.ORGANISATION_FROM_PERSON_ID);
        URI_MATCHER.addURI(AUTHORITY, "organisationFromOrgId/*", URI_CODES.ORGANISATION_FROM_ORG_ID);
        URI_MATCHER.addURI(AUTHORITY, "log_login", URI_CODES.LOG_LOGIN);
        URI_MATCHER.addURI(AUTHORITY, "user_setting", URI_CODES.USER_SETTING);
        // user_setting alone yields USER_SETTING (225) and user_setting/# yields USER_SETTINGS
        // (33); the names differ by one letter, so check the pattern rather than relying on the
        // name.
        URI_MATCHER.addURI(AUTHORITY, "user_setting/#", URI_CODES.USER_SETTINGS);
        URI_MATCHER.addURI(AUTHORITY, "form_template_filters", URI_CODES.FORM_TEMPLATE_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "form_type_filters", URI_CODES.FORM_TYPE_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "organisation", URI_CODES.ORGANISATION_LIST);
        URI_MATCHER.addURI(AUTHORITY, "person_list/#", URI_CODES.PERSON_LIST);
        URI_MATCHER.addURI(AUTHORITY, "media", URI_CODES.MEDIA);
        URI_MATCHER.addURI(AUTHORITY, "workflow_signature", URI_CODES.WORKFLOW_SIGNATURE);
        URI_MATCHER.addURI(AUTHORITY, "taskTypeFields/#", URI_CODES.TASK_TYPE_FIELD_LIST);
        // The package is taken as free text here, while package_id/# further down requires digits.
        URI_MATCHER.addURI(AUTHORITY, "issued_to_organisation_from_package/*", URI_CODES.ISSUED_TO_ORGANISATION_FROM_PACKAGE);
        URI_MATCHER.addURI(AUTHORITY, "users_for_organization/#", URI_CODES.USERS_FOR_ORGANIZATION);
        URI_MATCHER.addURI(AUTHORITY, "task", URI_CODES.TASK);
        // task/-7 matches here because * takes any text, whereas location/-7 fails its # pattern.
        URI_MATCHER.addURI(AUTHORITY, "task/*", URI_CODES.TASK_ID);
        URI_MATCHER.addURI(AUTHORITY, "resolution_period", URI_CODES.RESOLUTION_PERIOD);
        URI_MATCHER.addURI(AUTHORITY, "task_usage", URI_CODES.TASK_USAGE);
        URI_MATCHER.addURI(AUTHORITY, "markers", URI_CODES.MARKERS);
        // These filter paths mix upper and lower case, and exact segments compare
        // case-sensitively, so user_filters gets NO_MATCH; the path constants hold the same
        // mixed-case text, so URIs built from them match.
        URI_MATCHER.addURI(AUTHORITY, "user_Filters", URI_CODES.USER_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "issued_To_Organisation_Filters", URI_CODES.ISSUED_TO_ORGANISATION_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "issued_To_User_Filters", URI_CODES.ISSUED_TO_USER_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "issued_By_Organisation_Filters", URI_CODES.ISSUED_BY_ORGANISATION_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "task_workFlow_Template_Filters", URI_CODES.TASK_WORKFLOW_TEMPLATE_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "form_workFlow_Template_Filters", URI_CODES.FORM_WORKFLOW_TEMPLATE_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "asset_workFlow_Template_Filters", URI_CODES.ASSET_WORKFLOW_TEMPLATE_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "package_Filters", URI_CODES.PACKAGE_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "task_Type_Filters", URI_CODES.TASK_TYPE_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "media_for_owner/*", URI_CODES.MEDIA_FOR_OWNER);
        URI_MATCHER.addURI(AUTHORITY, "media_id/*", URI_CODES.MEDIA_ID);
        URI_MATCHER.addURI(AUTHORITY, "comments_for_owner/*", URI_CODES.COMMENTS_FOR_OWNER);
        URI_MATCHER.addURI(AUTHORITY, "audit_log", URI_CODES.AUDIT_LOG);
        URI_MATCHER.addURI(AUTHORITY, "audit_log_detail", URI_CODES.AUDIT_LOG_DETAIL);
        URI_MATCHER.addURI(AUTHORITY, "relevant_locations", URI_CODES.RELEVANT_LOCATIONS);
        URI_MATCHER.addURI(AUTHORITY, "location_from_barcode/*", URI_CODES.LOCATION_FROM_BARCODE);
        URI_MATCHER.addURI(AUTHORITY, "form_update_workflow/*", URI_CODES.FORM_UPDATE_WORKFLOW);
        URI_MATCHER.addURI(AUTHORITY, "form_type_list", URI_CODES.FORM_TYPE_LIST);
        URI_MATCHER.addURI(AUTHORITY, "form_template_list/#", URI_CODES.FORM_TEMPLATE_LIST);
        URI_MATCHER.addURI(AUTHORITY, "form_element_list/#", URI_CODES.FORM_ELEMENT_LIST);
        URI_MATCHER.addURI(AUTHORITY, "deepzoomUri/*", URI_CODES.DEEPZOOM_URI);
        URI_MATCHER.addURI(AUTHORITY, "predefined_answer_list/#", URI_CODES.PREDEFINED_ANSWER_LIST);
        URI_MATCHER.addURI(AUTHORITY, "sql_answer_list/#", URI_CODES.SQL_ANSWER_LIST);
        URI_MATCHER.addURI(AUTHORITY, "poiAtPosition", URI_CODES.POI_AT_POSITION_AND_VIEWPORT);
        URI_MATCHER.addURI(AUTHORITY, "form", URI_CODES.FORM);
        URI_MATCHER.addURI(AUTHORITY, "workflow_template_detail_first/#", URI_CODES.WORKFLOW_TEMPLATE_DETAIL_FIRST);
        URI_MATCHER.addURI(AUTHORITY, "form_template_group_list/#", URI_CODES.FORM_TEMPLATE_GROUP_LIST);
        URI_MATCHER.addURI(AUTHORITY, "form_template_group", URI_CODES.FORM_TEMPLATE_GROUP);
        URI_MATCHER.addURI(AUTHORITY, "form_template_default_answer/#", URI_CODES.FORM_TEMPLATE_DEFAULT_ANSWERS);
        URI_MATCHER.addURI(AUTHORITY, "poiAtPosition", URI_CODES.POI_AT_POSITION_AND_VIEWPORT);
        URI_MATCHER.addURI(AUTHORITY, "form_id/*", URI_CODES.FORM_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_answer", URI_CODES.FORM_ANSWER);
        URI_MATCHER.addURI(AUTHORITY, "form_answer/*", URI_CODES.FORM_ANSWER_ID);
        // Two * segments: form_answer_for_question/a/b yields FORM_ANSWERS_FOR_QUESTION and leaves
        // both values in the path, at getPathSegments positions 1 and 2, for the receiver to read.
        URI_MATCHER.addURI(AUTHORITY, "form_answer_for_question/*/*", URI_CODES.FORM_ANSWERS_FOR_QUESTION);
        URI_MATCHER.addURI(AUTHORITY, "form_answer_with_question/*/*", URI_CODES.FORM_ANSWER_WITH_QUESTION);
        // This path has a capital U, while form_update_required_question_count further down is all
        // lower case; exact segments compare case-sensitively, so they are separate routes, the
        // first requiring one more free-text segment and the second none.
        URI_MATCHER.addURI(AUTHORITY, "form_Update_required_question_count/*", URI_CODES.FORM_UPDATE_REQUIRED_QUESTION_COUNT);
        // sync_status_file is the only pattern besides the deepzoom pair registered under
        // BASE_AUTHORITY.
        URI_MATCHER.addURI(BASE_AUTHORITY, "sync_status_file", URI_CODES.SYNC_STATUS_FILE);
        URI_MATCHER.addURI(AUTHORITY, "form_update_template_group_count_tree/*", URI_CODES.FORM_UPDATE_TEMPLATE_GROUP_COUNT_TREE);
        URI_MATCHER.addURI(AUTHORITY, "form_undo_template_group_count_tree/*", URI_CODES.FORM_UNDO_TEMPLATE_GROUP_COUNT_TREE);
        URI_MATCHER.addURI(AUTHORITY, "clipboard_item", URI_CODES.CLIPBOARD_ITEM);
        URI_MATCHER.addURI(AUTHORITY, "clipboad_item_list", URI_CODES.CLIPBOARD_ITEM_LIST);
        // clipboard_item alone yields CLIPBOARD_ITEM and clipboard_item followed by a numeric
        // segment yields CLIPBOARD_ITEM_ID; any other text in that segment yields NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "clipboard_item/#", URI_CODES.CLIPBOARD_ITEM_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_template_good_answers", URI_CODES.FORM_TEMPLATE_GOOD_ANSWERS);
        URI_MATCHER.addURI(AUTHORITY, "project_name", URI_CODES.PROJECT_NAME);
        // Adds an owner child below the existing media node. media/owner/x yields MEDIA_OWNER, but
        // media/owner alone yields NO_MATCH because the intermediate owner node has no code, and
        // media/5 also yields NO_MATCH since the only child of media is the literal owner.
        URI_MATCHER.addURI(AUTHORITY, "media/owner/*", URI_CODES.MEDIA_OWNER);
        URI_MATCHER.addURI(AUTHORITY, "form_template_id/#", URI_CODES.FORM_TEMPLATE_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_with_answers", URI_CODES.FORM_WITH_ANSWERS);
        URI_MATCHER.addURI(AUTHORITY, "person_id/*", URI_CODES.PERSON_ID);
        URI_MATCHER.addURI(AUTHORITY, "forms_update_has_comments/*", URI_CODES.FORM_UPDATE_HAS_COMMENTS);
        URI_MATCHER.addURI(AUTHORITY, "forms_update_has_images/*", URI_CODES.FORM_UPDATE_HAS_IMAGES);
        URI_MATCHER.addURI(AUTHORITY, "forms_update_form_expiry/*", URI_CODES.FORM_UPDATE_FORM_EXPIRY);
        URI_MATCHER.addURI(AUTHORITY, "distribution_people", URI_CODES.DISTRIBUTION_PEOPLE);
        URI_MATCHER.addURI(AUTHORITY, "distribution_organisation", URI_CODES.DISTRIBUTION_ORGANISATIONS);
        URI_MATCHER.addURI(AUTHORITY, "distribute", URI_CODES.DISTRIBUTE);
        URI_MATCHER.addURI(AUTHORITY, "distribution_delete/*", URI_CODES.DISTRIBUTION_DELETE);
        URI_MATCHER.addURI(AUTHORITY, "current_workflow_template_detail/*", URI_CODES.CURRENT_WORKFLOW_TEMPLATE_DETAIL);
        URI_MATCHER.addURI(AUTHORITY, "form_all_action_closed/*", URI_CODES.FORM_ALL_ACTIONS_CLOSED);
        URI_MATCHER.addURI(AUTHORITY, "predefined_answer_action", URI_CODES.PREDEFINED_ANSWER_ACTION);
        URI_MATCHER.addURI(AUTHORITY, "location_id/#", URI_CODES.LOCATION_ID);
        URI_MATCHER.addURI(AUTHORITY, "task_update_issued_to_organisation_id/*", URI_CODES.TASK_UPDATE_ISSUED_TO_ORGANISATION_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_update_issued_to_organisation_id/*", URI_CODES.FORM_UPDATE_ISSUED_TO_ORGANISATION_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_answer_update_has_action/*", URI_CODES.FORM_ANSWER_UPDATE_HAS_ACTION);
        URI_MATCHER.addURI(AUTHORITY, "form_update_action_count", URI_CODES.FORM_UPDATE_ACTION_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "task_update_element_id/*", URI_CODES.TASK_UPDATE_ELEMENT_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_update_element_id/*", URI_CODES.FORM_UPDATE_ELEMENT_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_answer_delete/*", URI_CODES.FORM_ANSWER_DELETE);
        URI_MATCHER.addURI(AUTHORITY, "table_group_header/*", URI_CODES.TABLE_GROUP_COLUMN_HEADER);
        URI_MATCHER.addURI(AUTHORITY, "table_group_static_check/*", URI_CODES.TABLE_GROUP_STATIC_CHECK);
        URI_MATCHER.addURI(AUTHORITY, "table_group_static_columns", URI_CODES.TABLE_GROUP_STATIC_COLUMNS);
        URI_MATCHER.addURI(AUTHORITY, "table_group_static_rows", URI_CODES.TABLE_GROUP_STATIC_ROWS);
        URI_MATCHER.addURI(AUTHORITY, "table_group_dynamic_row_ids", URI_CODES.TABLE_GROUP_DYNAMIC_ROW_IDS);
        URI_MATCHER.addURI(AUTHORITY, "table_group_dynamic_rows", URI_CODES.TABLE_GROUP_DYNAMIC_ROWS);
        URI_MATCHER.addURI(AUTHORITY, "table_group_row_answers/*", URI_CODES.TABLE_GROUP_DYNAMIC_ROW_ANSWERS);
        URI_MATCHER.addURI(AUTHORITY, "form_update_required_question_count", URI_CODES.FORM_UPDATE_REQUIRED_QUESTION_COUNTS);
        URI_MATCHER.addURI(AUTHORITY, "form_update_total_question_count", URI_CODES.FORM_UPDATE_TOTAL_QUESTION_COUNTS);
        URI_MATCHER.addURI(AUTHORITY, "form_answer_required", URI_CODES.FORM_ANSWER_REQUIRED);
        URI_MATCHER.addURI(AUTHORITY, "form_template_allow_good", URI_CODES.FORM_TEMPLATE_ALLOW_GOOD);
        URI_MATCHER.addURI(AUTHORITY, "table_group_row_comments/*", URI_CODES.TABLE_GROUP_ROW_COMMENTS);
        URI_MATCHER.addURI(AUTHORITY, "table_group_row_photos/*", URI_CODES.TABLE_GROUP_ROW_PHOTOS);
        URI_MATCHER.addURI(AUTHORITY, "table_group_row_tasks/*", URI_CODES.TABLE_GROUP_ROW_TASKS);
        URI_MATCHER.addURI(AUTHORITY, "table_group_row_forms/*", URI_CODES.TABLE_GROUP_ROW_FORMS);
        URI_MATCHER.addURI(AUTHORITY, "form_template_table_default_answers/#", URI_CODES.FORM_TEMPLATE_DYNAMIC_TABLE_DEFAULT_ANSWERS);
        URI_MATCHER.addURI(AUTHORITY, "form_template_static_table_default_answers/#", URI_CODES.FORM_TEMPLATE_STATIC_TABLE_DEFAULT_ANSWERS);
        URI_MATCHER.addURI(AUTHORITY, "form_template_logical_group_default_answers/#", URI_CODES.FORM_TEMPLATE_LOGICAL_GROUP_DEFAULT_ANSWERS);
        URI_MATCHER.addURI(AUTHORITY, "form_template_static_tables", URI_CODES.FORM_TEMPATE_STATIC_TABLES);
        URI_MATCHER.addURI(AUTHORITY, "person_exists", URI_CODES.PERSON_EXISTS);
        URI_MATCHER.addURI(AUTHORITY, "form_delete/*", URI_CODES.FORM_DELETE);
        URI_MATCHER.addURI(AUTHORITY, "process_filter", URI_CODES.PROCESS_FILTER);
        URI_MATCHER.addURI(AUTHORITY, "process_list_for_location/#", URI_CODES.PROCESS_LIST_FOR_LOCATION);
        URI_MATCHER.addURI(AUTHORITY, "check_user_right_by_id", URI_CODES.CHECK_USER_RIGHT_BY_ID);
        URI_MATCHER.addURI(AUTHORITY, "device_name", URI_CODES.DEVICE_NAME);
        // Two fixed words and two numeric ids: process_tasks/location/12/process/3 yields
        // PROCESS_TASKS, with 12 at path segment index 2 and 3 at index 4; a non-numeric id in
        // either place yields NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "process_tasks/location/#/process/#", URI_CODES.PROCESS_TASKS);
        // Both registrations set PROCESS_TASK_WORKFLOW, so process_workflow and
        // process_workflow/abc return the same code, and the receiver has to count path segments
        // to know whether an id was given.
        URI_MATCHER.addURI(AUTHORITY, "process_workflow", URI_CODES.PROCESS_TASK_WORKFLOW);
        URI_MATCHER.addURI(AUTHORITY, "process_workflow/*", URI_CODES.PROCESS_TASK_WORKFLOW);
        URI_MATCHER.addURI(AUTHORITY, "forms_at_location_with_no_parent", URI_CODES.FORMS_AT_LOCATION_WITH_NO_PARENT);
        URI_MATCHER.addURI(AUTHORITY, "form_update_parent_id", URI_CODES.FORM_UPDATE_PARENT_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_template_most_recent/#", URI_CODES.FORM_TEMPLATE_MOST_RECENT);
        URI_MATCHER.addURI(AUTHORITY, "comment", URI_CODES.COMMENT);
        URI_MATCHER.addURI(AUTHORITY, "comment/*", URI_CODES.COMMENT_ID);
        URI_MATCHER.addURI(AUTHORITY, "child_tasks/*", URI_CODES.CHILD_TASKS);
        URI_MATCHER.addURI(AUTHORITY, "child_forms/*", URI_CODES.CHILD_FORMS);
        URI_MATCHER.addURI(AUTHORITY, "process_task_id/*", URI_CODES.PROCESS_TASK_ID);
        URI_MATCHER.addURI(AUTHORITY, "process_id/#", URI_CODES.PROCESS_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_closed/*", URI_CODES.FORM_CLOSED);
        URI_MATCHER.addURI(AUTHORITY, "form_complete/*", URI_CODES.FORM_COMPLETE);
        URI_MATCHER.addURI(AUTHORITY, "person", URI_CODES.PERSON);
        URI_MATCHER.addURI(AUTHORITY, "project_person", URI_CODES.PROJECT_PERSON);
        URI_MATCHER.addURI(AUTHORITY, "form_template_by_prefix", URI_CODES.FORM_TEMPLATE_BY_PREFIX);
        URI_MATCHER.addURI(AUTHORITY, "barcode_exists_in_element", URI_CODES.BARCODE_EXISTS_IN_ELEMENT);
        URI_MATCHER.addURI(AUTHORITY, "last_form_by_barcode", URI_CODES.LAST_FORM_BY_BARCODE);
        URI_MATCHER.addURI(AUTHORITY, "form_template_barcode_question", URI_CODES.FORM_TEMPLATE_BARCODE_QUESTION);
        URI_MATCHER.addURI(AUTHORITY, "form_template_answer_required", URI_CODES.FORM_TEMPLATE_ANSWER_REQUIRED);
        URI_MATCHER.addURI(AUTHORITY, "package_id/#", URI_CODES.PACKAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "location_workflow/#", URI_CODES.LOCATION_UPDATE_WORKFLOW);
        URI_MATCHER.addURI(AUTHORITY, "workflow_template_detail_element", URI_CODES.WORKFLOW_TEMPLATE_DETAIL_ELEMENT);
        URI_MATCHER.addURI(AUTHORITY, "workflow_template_detail_task", URI_CODES.WORKFLOW_TEMPLATE_DETAIL_TASK);
        URI_MATCHER.addURI(AUTHORITY, "workflow_template_detail_form", URI_CODES.WORKFLOW_TEMPLATE_DETAIL_FORM);
        URI_MATCHER.addURI(AUTHORITY, "workflow_template_detail_current", URI_CODES.WORKFLOW_TEMPLATE_DETAIL_CURRENT);
        URI_MATCHER.addURI(AUTHORITY, "element_classification_filters", URI_CODES.ELEMENT_CLASSIFICATION_FILTERS);
        // asset_list takes one segment of any text, while asset_id, asset_tasks and asset_forms
        // below require digits.
        URI_MATCHER.addURI(AUTHORITY, "asset_list/*", URI_CODES.ASSET_LIST);
        URI_MATCHER.addURI(AUTHORITY, "asset_id/#", URI_CODES.ASSET_ID);
        URI_MATCHER.addURI(AUTHORITY, "asset_tasks/#", URI_CODES.ASSET_TASKS);
        URI_MATCHER.addURI(AUTHORITY, "asset_forms/#", URI_CODES.ASSET_FORMS);
        URI_MATCHER.addURI(AUTHORITY, "build_element_tree", URI_CODES.BUILD_ELEMENT_TREE);
        URI_MATCHER.addURI(AUTHORITY, "element_duplicate_barcode", URI_CODES.ELEMENT_DUPLICATE_BARCODE);
        URI_MATCHER.addURI(AUTHORITY, "element_duplicate_description_in_branch", URI_CODES.ELEMENT_DUPLICATE_DECRIPTION_IN_BRANCH);
        URI_MATCHER.addURI(AUTHORITY, "element_classification_list", URI_CODES.ELEMENT_CLASSIFICATION_LIST);
        URI_MATCHER.addURI(AUTHORITY, "element_path/#", URI_CODES.ELEMENT_PATH);
        // Both element paths require a numeric segment; element_path/abc yields NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "element_max_sort_order/#", URI_CODES.ELEMENT_MAX_SORT_ORDER);
        URI_MATCHER.addURI(AUTHORITY, "asset_new_id", URI_CODES.ASSET_NEW_ID);
        URI_MATCHER.addURI(AUTHORITY, "check_user_right_by_name", URI_CODES.CHECK_USER_RIGHT_BY_NAME);
        URI_MATCHER.addURI(AUTHORITY, "form_template_link_id", URI_CODES.FORM_TEMPLATE_LINK_ID);
        URI_MATCHER.addURI(AUTHORITY, "workflow_template_detail_complete/#", URI_CODES.WORKFLOW_TEMPLATE_DETAIL_COMPLETE);
        URI_MATCHER.addURI(AUTHORITY, "workflow_template_detail_closed/#", URI_CODES.WORKFLOW_TEMPLATE_DETAIL_CLOSED);
        URI_MATCHER.addURI(AUTHORITY, "asset_parent_location/#", URI_CODES.ASSET_PARENT_LOCATION);
        URI_MATCHER.addURI(AUTHORITY, "calibration_points_for_child_locations/#", URI_CODES.CALIBRATION_POINTS_FOR_CHILD_LOCATIONS);
        URI_MATCHER.addURI(AUTHORITY, "calibration_points_for_location/#", URI_CODES.CALIBRATION_POINTS_FOR_LOCATION);
        URI_MATCHER.addURI(AUTHORITY, "location_rects_that_contain_point", URI_CODES.LOCATION_RECTS_THAT_CONTAIN_POINT);
        URI_MATCHER.addURI(AUTHORITY, "location_rect/#", URI_CODES.LOCATION_RECT);
        URI_MATCHER.addURI(AUTHORITY, "predefined_answer_group/#", URI_CODES.PREDEFINED_ANSWER_GROUP_ID);
        URI_MATCHER.addURI(AUTHORITY, "form_answer_comment_count/*", URI_CODES.FORM_ANSWER_COMMENT_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "form_answer_photo_count/*", URI_CODES.FORM_ANSWER_PHOTO_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "static_table_group_row_comment_count", URI_CODES.STATIC_TABLE_GROUP_ROW_COMMENT_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "static_table_group_row_photo_count", URI_CODES.STATIC_TABLE_GROUP_ROW_PHOTO_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "dynamic_table_group_row_comment_count/*", URI_CODES.DYNAMIC_TABLE_GROUP_ROW_COMMENT_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "dynamic_table_group_row_photo_count/*", URI_CODES.DYNAMIC_TABLE_GROUP_ROW_PHOTO_COUNT);
        URI_MATCHER.addURI(AUTHORITY, "last_sync_valid", URI_CODES.LAST_SYNC_VALID);
        URI_MATCHER.addURI(AUTHORITY, "last_sync_date", URI_CODES.LAST_SYNC_DATE);
        URI_MATCHER.addURI(AUTHORITY, "custom_variable_simple", URI_CODES.CUSTOM_VARIABLE_SIMPLE);
        URI_MATCHER.addURI(AUTHORITY, "custom_variable_complex", URI_CODES.CUSTOM_VARIABLE_COMPLEX);
        URI_MATCHER.addURI(AUTHORITY, "custom_variable_column_lookup", URI_CODES.CUSTOM_VARIABLE_COLUMN_LOOKUP);
        URI_MATCHER.addURI(AUTHORITY, "custom_variable_row_lookup", URI_CODES.CUSTOM_VARIABLE_ROW_LOOKUP);
        URI_MATCHER.addURI(AUTHORITY, "predefined_answer_id/#", URI_CODES.PREDEFINED_ANSWER_ID);
        URI_MATCHER.addURI(AUTHORITY, "scurve_series", URI_CODES.SCURVE_SERIES);
        URI_MATCHER.addURI(AUTHORITY, "filter_tile", URI_CODES.FILTER_TILE);
        // Under filter_tile the literal user child is added before the * child, and once a child
        // fits, the matcher moves on without trying the others. filter_tile/abc yields
        // FILTER_TILE_ID and filter_tile/abc/details yields FILTER_TILE_DETAILS, but
        // filter_tile/user alone yields NO_MATCH rather than FILTER_TILE_ID, because user is taken
        // by the literal node, which has no code; filter_tile/user/x also yields NO_MATCH since x
        // is not digits.
        URI_MATCHER.addURI(AUTHORITY, "filter_tile/user/#", URI_CODES.FILTER_TILE_FOR_USER);
        // filter_tile/user/5 yields FILTER_TILE_FOR_USER, and count or max_sort_order as a fourth
        // segment selects the other two user codes.
        URI_MATCHER.addURI(AUTHORITY, "filter_tile/user/#/count", URI_CODES.FILTER_TILE_COUNT_FOR_USER);
        URI_MATCHER.addURI(AUTHORITY, "filter_tile/user/#/max_sort_order", URI_CODES.FILTER_TILE_MAX_SORT_ORDER);
        URI_MATCHER.addURI(AUTHORITY, "filter_tile/*", URI_CODES.FILTER_TILE_ID);
        URI_MATCHER.addURI(AUTHORITY, "filter_tile/*/details", URI_CODES.FILTER_TILE_DETAILS);
        URI_MATCHER.addURI(AUTHORITY, "filter_tile_detail", URI_CODES.FILTER_TILE_DETAIL);
        URI_MATCHER.addURI(AUTHORITY, "form_populate_required_questions", URI_CODES.FORM_POPULATE_REQUIRED_QUESTIONS);
        URI_MATCHER.addURI(AUTHORITY, "form_required_question", URI_CODES.FORM_REQUIRED_QUESTION);
        URI_MATCHER.addURI(AUTHORITY, "form_logical_group_required_questions_enabled", URI_CODES.FORM_LOGICAL_GROUP_REQUIRED_QUESTIONS_ENABLED);
        URI_MATCHER.addURI(AUTHORITY, "dynamic_table_group_row_populate_required_questions", URI_CODES.DYNAMIC_TABLE_GROUP_ROW_POPULATE_REQUIRED_QUESTIONS);
        URI_MATCHER.addURI(AUTHORITY, "dynamic_table_group_delete_added_rows", URI_CODES.DYNAMIC_TABLE_GROUP_DELETE_ADDED_ROWS);
        URI_MATCHER.addURI(AUTHORITY, "form_unanswered_required_questions_p1/*", URI_CODES.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART1);
        URI_MATCHER.addURI(AUTHORITY, "form_unanswered_required_questions_p2/*", URI_CODES.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART2);
        URI_MATCHER.addURI(AUTHORITY, "form_unanswered_required_questions_p3/*", URI_CODES.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART3);
        URI_MATCHER.addURI(AUTHORITY, "form_unanswered_required_questions_p4/*", URI_CODES.FORM_UNANSWERED_REQUIRED_QUESTIONS_PART4);
        URI_MATCHER.addURI(AUTHORITY, "scurve_graph_tile_data", URI_CODES.SCURVE_GRAPH_TILE_DATA);
        // user_rights requires a numeric segment, so the bare path yields NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "user_rights/#", URI_CODES.USER_RIGHTS);
        URI_MATCHER.addURI(AUTHORITY, "form_logical_group_clear_group_counts", URI_CODES.FORM_LOGICAL_GROUP_CLEAR_GROUP_COUNTS);
        URI_MATCHER.addURI(AUTHORITY, "form_template_for_form/*", URI_CODES.FORM_TEMPLATE_FOR_FORM);
        URI_MATCHER.addURI(AUTHORITY, "form_populate_distribution_on_workflow_change", URI_CODES.FORM_POPULATE_DISTRIBUTION_ON_WORKFLOW_CHANGE);
        URI_MATCHER.addURI(AUTHORITY, "form_mark_answers_in_group_as_deleted", URI_CODES.FORM_MARK_ANSWERS_IN_GROUP_AS_DELETED);
        URI_MATCHER.addURI(AUTHORITY, "form_get_open_actions/*", URI_CODES.FORM_GET_OPEN_ACTIONS);
        URI_MATCHER.addURI(AUTHORITY, "schema_version_table", URI_CODES.SCHEMA_VERSION_TABLE);
        URI_MATCHER.addURI(AUTHORITY, "package_name_list", URI_CODES.PACKAGE_NAME_LIST);
        // package_issued_to/7/abc yields PACKAGE_ISSUED_TO; the first segment must be digits and
        // the second may be any text, so package_issued_to/abc/7 yields NO_MATCH.
        URI_MATCHER.addURI(AUTHORITY, "package_issued_to/#/*", URI_CODES.PACKAGE_ISSUED_TO);
        URI_MATCHER.addURI(AUTHORITY, "location_from_element_image_id/#", URI_CODES.LOCATION_FROM_ELEMENT_IMAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "organisations_which_contain_persons", URI_CODES.ORGANISATIONS_WHICH_CONTAIN_PERSONS);
        URI_MATCHER.addURI(AUTHORITY, "device", URI_CODES.DEVICE);
        URI_MATCHER.addURI(AUTHORITY, "table_keys", URI_CODES.TABLE_KEYS);
        URI_MATCHER.addURI(AUTHORITY, "delete_last_audit_log/*", URI_CODES.FORM_ANSWER_DELETE_LAST_AUDIT_LOG);
        URI_MATCHER.addURI(AUTHORITY, "project_settings/*", URI_CODES.PROJECT_SETTINGS);
        URI_MATCHER.addURI(AUTHORITY, "task_right/*", URI_CODES.TASK_RIGHT);
        URI_MATCHER.addURI(AUTHORITY, "settings/*", URI_CODES.SETTINGS);
        URI_MATCHER.addURI(AUTHORITY, "find_doc_cache", URI_CODES.FIND_DOCUMENT_CACHE);
        URI_MATCHER.addURI(AUTHORITY, "find_old_doc_cache", URI_CODES.FIND_OLD_DOCUMENT_CACHE);
        URI_MATCHER.addURI(AUTHORITY, "create_doc_cache", URI_CODES.CREATE_DOCUMENT_CACHE);
        URI_MATCHER.addURI(AUTHORITY, "doc_cache_delete/*", URI_CODES.DOCUMENT_CACHE_DELETE);
        URI_MATCHER.addURI(AUTHORITY, "form_answers_for_form/*", URI_CODES.FORM_ANSWERS_FOR_FORM);
        URI_MATCHER.addURI(AUTHORITY, "document/*", URI_CODES.DOCUMENT);
        URI_MATCHER.addURI(AUTHORITY, "document", URI_CODES.DOCUMENT);
        // The numeric segment comes first and the free-text one second, as in
        // form_template_for_answers/12/abc.
        URI_MATCHER.addURI(AUTHORITY, "form_template_for_answers/#/*", URI_CODES.FORM_TEMPLATE_FOR_ANSWER);
        URI_MATCHER.addURI(AUTHORITY, "priority_filters", URI_CODES.PRIORITY_FILTERS);
        URI_MATCHER.addURI(AUTHORITY, "work_list", URI_CODES.WORK_LIST);
        URI_MATCHER.addURI(AUTHORITY, "unsecured_form_answers_for_form", URI_CODES.UNSECURED_FORM_ANSWERS_FOR_FORM);
        URI_MATCHER.addURI(AUTHORITY, "root_location", URI_CODES.ROOT_LOCATION);
        // The search text arrives as one path segment, read from getPathSegments position 1, so
        // characters such as / have to be encoded when building the URI; Uri.Builder.appendPath
        // encodes its argument.
        URI_MATCHER.addURI(AUTHORITY, "search/*", URI_CODES.SEARCH);
        URI_MATCHER.addURI(AUTHORITY, "users_old_2_24", URI_CODES.USERS_OLD_2_24);
        URI_MATCHER.addURI(AUTHORITY, "overnight_sync_schedule_settings", URI_CODES.OVERNIGHT_SYNC_SCHEDULE_SETTINGS);
        URI_MATCHER.addURI(AUTHORITY, "updateFormRights", URI_CODES.UPDATE_FORM_RIGHTS);
        URI_MATCHER.addURI(AUTHORITY, "notReadOnlyChildForms/*", URI_CODES.NOT_READ_ONLY_CHILD_FORMS);
        // blob_for_owner is registered under AUTHORITY, not FORM_TEMPLATE_BLOB_AUTHORITY, so only
        // a URI on the DataProvider authority reaches FORM_TEMPLATE_BLOB_FOR_OWNER through this
        // matcher.
        URI_MATCHER.addURI(AUTHORITY, "blob_for_owner", URI_CODES.FORM_TEMPLATE_BLOB_FOR_OWNER);
        URI_MATCHER.addURI(AUTHORITY, "com.dalrerix.fieldview.Organisation_top_level", URI_CODES.ORGANISATION_TOP_LEVEL);
        URI_MATCHER.addURI(AUTHORITY, "users_old_2_28", URI_CODES.USERS_OLD_2_28);
        URI_MATCHER.addURI(AUTHORITY, "media_metadata", URI_CODES.MEDIA_METADATA);
        URI_MATCHER.addURI(AUTHORITY, "get_form_location_answer/*", URI_CODES.GET_FORM_LOCATION_ANSWER);
        URI_MATCHER.addURI(AUTHORITY, "get_clock_inconsistencies", URI_CODES.GET_CLOCK_INCONSISTENCIES);
        // The path constant for this pattern is declared among the barcode paths below rather than
        // at the end of the list.
        URI_MATCHER.addURI(AUTHORITY, "last_open_form_by_prefix_and_barcode", URI_CODES.LAST_OPEN_FORM_BY_PREFIX_AND_BARCODE);
    }

    // Paths
    public static final String LOCATION_CONTENT = "location";
    /**
     * Path segment texts to append to BASE_URI or a root. Each must equal, character for character
     * and in case, the literal in its pattern above, because the patterns are literals and are not
     * built from these fields; for patterns with # or * segments the constant is only the first
     * segment and the caller appends the rest.
     */
    public static final String LOCATION_PATH_CONTENT = "location_path";
    public static final String LOCATION_SUMMARY_CONTENT = "location_summary";
    public static final String USER_CONTENT = "user";
    public static final String SYNCLOG_CONTENT = "synclog";
    public static final String NEWSFEED_MESSAGES = "newsfeed_messages";
    public static final String MESSAGES = "messages";
    public static final String UNREAD_MESSAGES = "unread_user_messages";
    public static final String USER_MESSAGE_READ = "user_message_read";
    public static final String LIBRARY_TASK = "library_task";
    public static final String LIBRARY_TASK_EXISTS = "library_task_exists";
    public static final String FILTER_TILE = "filter_tile";
    public static final String FILTER_TILE_DETAIL = "filter_tile_detail";
    /**
     * TASK_TYPE_LIST and TASK_TYPE below hold the same text, task_type; the code a URI gets
     * depends only on whether a numeric segment follows, not on which constant built it.
     */
    public static final String TASK_TYPE_LIST = "task_type";
    public static final String TASK_LIST = "task_list";
    public static final String FORM_LIST = "form_list";
    public static final String CAUSE = "cause";
    public static final String PRIORITY = "priority";
    public static final String SCORE = "score";
    public static final String TASK_TYPE_FIELD_LIST = "taskTypeFields";
    public static final String ISSUED_TO_ORGANISATION_FROM_PACKAGE = "issued_to_organisation_from_package";
    public static final String TASK_TYPE = "task_type";
    public static final String TASK = "task";
    public static final String WORKFLOW_SIGNATURE = "workflow_signature";
    public static final String USER_SETTING = "user_setting";
    public static final String TASK_USAGE = "task_usage";
    public static final String RESOLUTION_PERIOD = "resolution_period";
    /**
     * DEEPZOOM_TILE holds only tile, the second segment: a tile URI is deepzoom followed by tile
     * on the BASE_AUTHORITY root, P2D2_BASE_ROOT, not on BASE_URI.
     */
    public static final String DEEPZOOM_LAYOUT = "deepzoom";
    public static final String DEEPZOOM_TILE = "tile";
    public static final String DEEPZOOM_URI = "deepzoomUri";
    public static final String LOCATION_RECTS_THAT_CONTAIN_POINT = "location_rects_that_contain_point";
    public static final String CALIBRATION_POINTS_FOR_CHILD_LOCATIONS = "calibration_points_for_child_locations";
    public static final String FORM_TYPE_LIST = "form_type_list";
    public static final String FORM_TEMPLATE_LIST = "form_template_list";
    public static final String FORM_TEMPLATE_GROUP_LIST = "form_template_group_list";
    public static final String FORM_TEMPLATE_GROUP = "form_template_group";
    public static final String FORM_TEMPLATE_DEFAULT_ANSWERS = "form_template_default_answer";
    public static final String MARKERS = "markers";
    public static final String FORM_TYPE_FILTERS = "form_type_filters";
    public static final String FORM_ELEMENT_LIST = "form_element_list";
    public static final String FORM_TEMPLATE_FILTERS = "form_template_filters";
    public static final String ORGANISATION_FROM_USER = "organisationFromUser";
    public static final String ORGANISATION_FROM_PERSON_ID = "organisationFromPersonId";
    public static final String ORGANISATION_FROM_ORG_ID = "organisationFromOrgId";
    public static final String LOG_LOGIN = "log_login";
    public static final String ORGANISATION_LIST = "organisation";
    public static final String PERSON_LIST = "person_list";
    public static final String MEDIA = "media";
    public static final String CLIPBOARD_ITEM = "clipboard_item";
    public static final String CLIPBOARD_ITEM_LIST = "clipboad_item_list";
    public static final String FORM_ANSWER = "form_answer";
    public static final String FORM_ANSWERS_FOR_QUESTION = "form_answer_for_question";
    public static final String USER_FILTERS = "user_Filters";
    public static final String ISSUED_TO_USER_FILTERS = "issued_To_User_Filters";
    public static final String ISSUED_TO_ORGANISATION_FILTERS = "issued_To_Organisation_Filters";
    public static final String ISSUED_BY_ORGANISATION_FILTERS = "issued_By_Organisation_Filters";
    public static final String TASK_WORKFLOW_TEMPLATE_FILTERS = "task_workFlow_Template_Filters";
    public static final String FORM_WORKFLOW_TEMPLATE_FILTERS = "form_workFlow_Template_Filters";
    public static final String ASSET_WORKFLOW_TEMPLATE_FILTERS = "asset_workFlow_Template_Filters";
    public static final String PACKAGE_FILTERS = "package_Filters";
    public static final String TASK_TYPE_FILTERS = "task_Type_Filters";
    public static final String MEDIA_FOR_OWNER = "media_for_owner";
    public static final String MEDIA_ID = "media_id";
    public static final String COMMENTS_FOR_OWNER = "comments_for_owner";
    public static final String AUDIT_LOG = "audit_log";
    public static final String AUDIT_LOG_DETAIL = "audit_log_detail";
    public static final String RELEVANT_LOCATIONS = "relevant_locations";
    public static final String LOCATION_FROM_BARCODE = "location_from_barcode";
    public static final String FORM_UPDATE_WORKFLOW = "form_update_workflow";
    public static final String UPDATE_RIGHTS = "updateRights";
    public static final String TASK_UPDATE_WORKFLOW = "task_update_workflow";
    public static final String WORKFLOW = "workflow";
    public static final String PREDEFINED_ANSWER_LIST = "predefined_answer_list";
    public static final String SQL_ANSWER_LIST = "sql_answer_list";
    public static final String POI_AT_POSITION_AND_VIEWPORT = "poiAtPosition";
    public static final String FORM = "form";
    public static final String WORKFLOW_TEMPLATE_DETAIL_FIRST = "workflow_template_detail_first";
    public static final String WORKFLOW_TEMPLATE_DETAIL_COMPLETE = "workflow_template_detail_complete";
    public static final String WORKFLOW_TEMPLATE_DETAIL_CLOSED = "workflow_template_detail_closed";
    public static final String WORKFLOW_TEMPLATE_DETAIL_ELEMENT = "workflow_template_detail_element";
    public static final String WORKFLOW_TEMPLATE_DETAIL_TASK = "workflow_template_detail_task";
    public static final String WORKFLOW_TEMPLATE_DETAIL_FORM = "workflow_template_detail_form";
    public static final String WORKFLOW_TEMPLATE_DETAIL_CURRENT = "workflow_template_detail_current";
    public static final String CURRENT_WORKFLOW_TEMPLATE_DETAIL = "current_workflow_template_detail";
    public static final String FORM_ID = "form_id";
    public static final String SYNC_STATUS_FILE = "sync_status_file";
    public static final String FORM_TEMPLATE_GOOD_ANSWERS = "form_template_good_answers";
    public static final String PROJECT_NAME = "project_name";
    public static final String FORM_TEMPLATE_ID = "form_template_id";
    public static final String FORM_WITH_ANSWERS = "form_with_answers";
    public static final String PERSON_ID = "person_id";
    public static final String FORM_UPDATE_HAS_COMMENTS = "forms_update_has_comments";
    public static final String FORM_UPDATE_HAS_IMAGES = "forms_update_has_images";
    public static final String FORM_UPDATE_FORM_EXPIRY = "forms_update_form_expiry";
    public static final String DISTRIBUTION_PEOPLE = "distribution_people";
    public static final String DISTRIBUTION_ORGANISATIONS = "distribution_organisation";
    public static final String DISTRIBUTE = "distribute";
    public static final String DISTRIBUTION_DELETE = "distribution_delete";
    public static final String FORM_ALL_ACTIONS_CLOSED = "form_all_action_closed";
    public static final String PREDEFINED_ANSWER_ACTION = "predefined_answer_action";
    public static final String LOCATION_ID = "location_id";
    public static final String TASK_UPDATE_ISSUED_TO_ORGANISATION_ID = "task_update_issued_to_organisation_id";
    public static final String FORM_UPDATE_ISSED_TO_ORGANISTAION_ID = "form_update_issued_to_organisation_id";
    public static final String FORM_ANSWER_UPDATE_HAS_ACTION = "form_answer_update_has_action";
    public static final String FORM_UPDATE_ACTION_COUNT = "form_update_action_count";
    public static final String TASK_UPDATE_ELEMENT_ID = "task_update_element_id";
    public static final String FORM_UPDATE_ELEMENT_ID = "form_update_element_id";
    public static final String FORM_ANSWER_DELETE = "form_answer_delete";
    public static final String TABLE_GROUP_COLUMN_HEADER = "table_group_header";
    public static final String TABLE_GROUP_STATIC_CHECK = "table_group_static_check";
    public static final String TABLE_GROUP_STATIC_COLUMNS = "table_group_static_columns";
    public static final String TABLE_GROUP_STATIC_ROWS = "table_group_static_rows";
    public static final String TABLE_GROUP_DYNAMIC_ROW_IDS = "table_group_dynamic_row_ids";
    public static final String TABLE_GROUP_DYNAMIC_ROWS = "table_group_dynamic_rows";
    public static final String TABLE_GROUP_DYNAMIC_ROW_ANSWERS = "table_group_row_answers";
    /**
     * These two constants differ only in the case of one letter and match two distinct patterns,
     * so swapping them sends a URI to the other code or to none.
     */
    public static final String FORM_UPDATE_REQUIRED_QUESTION_COUNT = "form_Update_required_question_count";
    public static final String FORM_UPDATE_REQUIRED_QUESTION_COUNTS = "form_update_required_question_count";
    public static final String FORM_UPDATE_TOTAL_QUESTION_COUNTS = "form_update_total_question_count";
    public static final String FORM_UPDATE_TEMPLATE_GROUP_COUNT_TREE = "form_update_template_group_count_tree";
    public static final String FORM_UNDO_TEMPLATE_GROUP_COUNT_TREE = "form_undo_template_group_count_tree";
    public static final String FORM_ANSWER_REQUIRED = "form_answer_required";
    public static final String FORM_TEMPLATE_ALLOW_GOOD = "form_template_allow_good";
    public static final String TABLE_GROUP_ROW_COMMENTS = "table_group_row_comments";
    public static final String TABLE_GROUP_ROW_PHOTOS = "table_group_row_photos";
    public static final String TABLE_GROUP_ROW_TASKS = "table_group_row_tasks";
    public static final String TABLE_GROUP_ROW_FORMS = "table_group_row_forms";
    public static final String FORM_TEMPLATE_DYNAMIC_TABLE_DEFAULT_ANSWERS = "form_template_table_default_answers";
    public static final String FORM_TEMPLATE_STATIC_TABLE_DEFAULT_ANSWERS = "form_template_static_table_default_answers";
    public static final String FORM_TEMPLATE_LOGICAL_GROUP_DEFAULT_ANSWERS = "form_template_logical_group_default_answers";
    public static final String FORM_TEMPATE_STATIC_TABLES = "form_template_static_tables";
    public static final String PERSON_EXISTS = "person_exists";
    public static final String FORM_DELETE = "form_delete";
    public static final String PROCESS_FILTER = "process_filter";
    /**
     * process_id requires a numeric segment (process_id/#), while process_task_id below accepts
     * any text.
     */
    public static final String PROCESS_ID = "process_id";
    public static final String PROCESS_LIST_FOR_LOCATION = "process_list_for_location";
    public static final String CHECK_USER_RIGHT_BY_ID = "check_user_right_by_id";
    public static final String DEVICE_NAME = "device_name";
    /**
     * Only the first of five segments; a full URI also needs location, the location id, process
     * and the process id appended in that order.
     */
    public static final String PROCESS_TASKS = "process_tasks";
    public static final String PROCESS_TASK_WORKFLOW = "process_workflow";
    public static final String FORMS_AT_LOCATION_WITH_NO_PARENT = "forms_at_location_with_no_parent";
    public static final String FORM_UPDATE_PARENT_ID = "form_update_parent_id";
    public static final String FORM_TEMPLATE_MOST_RECENT = "form_template_most_recent";
    public static final String COMMENT = "comment";
    public static final String CHILD_TASKS = "child_tasks";
    public static final String CHILD_FORMS = "child_forms";
    public static final String PROCESS_TASK_ID = "process_task_id";
    public static final String FORM_CLOSED = "form_closed";
    public static final String FORM_COMPLETE = "form_complete";
    public static final String PERSON = "person";
    public static final String PROJECT_PERSON = "project_person";
    public static final String FORM_TEMPLATE_BY_PREFIX = "form_template_by_prefix";
    public static final String BARCODE_EXISTS_IN_ELEMENT = "barcode_exists_in_element";
    public static final String LAST_FORM_BY_BARCODE = "last_form_by_barcode";
    public static final String LAST_OPEN_FORM_BY_PREFIX_AND_BARCODE = "last_open_form_by_prefix_and_barcode";
    public static final String FORM_TEMPLATE_BARCODE_QUESTION = "form_template_barcode_question";
    public static final String FORM_TEMPLATE_ANSWER_REQUIRED = "form_template_answer_required";
    public static final String PACKAGE_ID = "package_id";
    public static final String LOCATION_UPDATE_WORKFLOW = "location_workflow";
    public static final String ELEMENT_CLASSIFICATION_FILTERS = "element_classification_filters";
    public static final String ASSET_LIST = "asset_list";
    public static final String ASSET_ID = "asset_id";
    public static final String ASSET_TASKS = "asset_tasks";
    public static final String ASSET_FORMS = "asset_forms";
    public static final String BUILD_ELEMENT_TREE = "build_element_tree";
    public static final String ELEMENT_DUPLICATE_BARCODE = "element_duplicate_barcode";
    public static final String ELEMENT_DUPLICATE_DECRIPTION_IN_BRANCH = "element_duplicate_description_in_branch";
    public static final String ELEMENT_CLASSIFICATION_LIST = "element_classification_list";
    public static final String ELEMENT_PATH = "element_path";
    public static final String ELEMENT_MAX_SORT_ORDER = "element_max_sort_order";
    public static final String ASSET_NEW_ID = "asset_new_id";
    public static final String CHECK_USER_RIGHT_BY_NAME = "check_user_right_by_name";
    public static final String FORM_TEMPLATE_LINK_ID = "form_template_link_id";
    public static final String ASSET_PARENT_LOCATION = "asset_parent_location";
    public static final String CALIBRATION_POINTS_FOR_LOCATION = "calibration_points_for_location";
    public static final String LOCATION_RECT = "location_rect";
    public static final String PREDEFINED_ANSWER_GROUP = "predefined_answer_group";
    public static final String FORM_ANSWER_COMMENT_COUNT = "form_answer_comment_count";
    public static final String FORM_ANSWER_PHOTO_COUNT = "form_answer_photo_count";
    public static final String STATIC_TABLE_GROUP_ROW_COMMENT_COUNT = "static_table_group_row_comment_count";
    public static final String STATIC_TABLE_GROUP_ROW_PHOTO_COUNT = "static_table_group_row_photo_count";
    public static final String DYNAMIC_TABLE_GROUP_ROW_COMMENT_COUNT = "dynamic_table_group_row_comment_count";
    public static final String DYNAMIC_TABLE_GROUP_ROW_PHOTO_COUNT = "dynamic_table_group_row_photo_count";
    public static final String LAST_SYNC_VALID = "last_sync_valid";
    public static final String LAST_SYNC_DATE = "last_sync_date";
    public static final String CUSTOM_VARIABLE_SIMPLE = "custom_variable_simple";
    public static final String CUSTOM_VARIABLE_COMPLEX = "custom_variable_complex";
    public static final String CUSTOM_VARIABLE_COLUMN_LOOKUP = "custom_variable_column_lookup";
    public static final String CUSTOM_VARIABLE_ROW_LOOKUP = "custom_variable_row_lookup";
    public static final String PREDEFINED_ANSWER_ID = "predefined_answer_id";
    public static final String SCURVE_SERIES = "scurve_series";
    public static final String FORM_POPULATE_REQUIRED_QUESTIONS = "form_populate_required_questions";
    public static final String FORM_REQUIRED_QUESTION = "form_required_question";
    public static final String FORM_LOGICAL_GROUP_REQUIRED_QUESTIONS_ENABLED = "form_logical_group_required_questions_enabled";
    public static final String DYNAMIC_TABLE_GROUP_ROW_POPULATE_REQUIRED_QUESTIONS = "dynamic_table_group_row_populate_required_questions";
    public static final String DYNAMIC_TABLE_GROUP_DELETE_ADDED_ROWS = "dynamic_table_group_delete_added_rows";

    public static final String FORM_UNANSWERED_REQUIRED_QUESTIONS_PART1 = "form_unanswered_required_questions_p1";
    public static final String FORM_UNANSWERED_REQUIRED_QUESTIONS_PART2 = "form_unanswered_required_questions_p2";
    public static final String FORM_UNANSWERED_REQUIRED_QUESTIONS_PART3 = "form_unanswered_required_questions_p3";
    public static final String FORM_UNANSWERED_REQUIRED_QUESTIONS_PART4 = "form_unanswered_required_questions_p4";
    public static final String SCURVE_GRAPH_TILE_DATA = "scurve_graph_tile_data";
    public static final String USER_RIGHTS  = "user_rights";

    public static final String FORM_LOGICAL_GROUP_CLEAR_GROUP_COUNTS = "form_logical_group_clear_group_counts";

    public static final String FORM_TEMPLATE_FOR_FORM = "form_template_for_form";

    public static final String FORM_POPULATE_DISTRIBUTION_ON_WORKFLOW_CHANGE = "form_populate_distribution_on_workflow_change";
    public static final String FORM_MARK_ANSWERS_IN_GROUP_AS_DELETED = "form_mark_answers_in_group_as_deleted";

    public static final String FORM_GET_OPEN_ACTIONS = "form_get_open_actions";
    public static final String FORM_ANSWER_DELETE_LAST_AUDIT_LOG = "delete_last_audit_log";

    public static final String SCHEMA_VERSION_TABLE = "schema_version_table";

    public static final String PACKAGE_NAME_LIST = "package_name_list";
    /**
     * Needs two more segments appended, a number and then any text.
     */
    public static final String PACKAGE_ISSUED_TO = "package_issued_to";
    public static final String LOCATION_FROM_ELEMENT_IMAGE_ID = "location_from_element_image_id";
    public static final String ORGANISATIONS_WHICH_CONTAIN_PERSONS = "organisations_which_contain_persons";

    public static final String DEVICE = "device";
    public static final String TABLE_KEYS = "table_keys";

    public static final String PROJECT_SETTINGS = "project_settings";

    public static final String TASK_RIGHT = "task_right";

    public static final String SETTINGS = "settings";

    public static final String FIND_DOCUMENT_CACHE = "find_doc_cache";
    public static final String FIND_OLD_DOCUMENT_CACHE = "find_old_doc_cache";
    public static final String CREATE_DOCUMENT_CACHE = "create_doc_cache";
    public static final String DOCUMENT_CACHE_DELETE = "doc_cache_delete";

    public static final String FORM_ANSWERS_FOR_FORM = "form_answers_for_form";
    public static final String DOCUMENT = "document";

    public static final String FORM_ANSWER_WITH_QUESTION = "form_answer_with_question";

    public static final String FORM_TEMPLATE_FOR_ANSWER = "form_template_for_answers";

    public static final String PRIORITY_FILTERS = "priority_filters";

    public static final String WORK_LIST = "work_list";

    public static final String UNSECURED_FORM_ANSWERS_FOR_FORM = "unsecured_form_answers_for_form";

    public static final String ROOT_LOCATION = "root_location";
    /**
     * search is also the text of PARAM_SEARCH; here it is a path segment and there a query key, so
     * the same word can appear in both places of one URI without conflict.
     */
    public static final String SEARCH = "search";
    public static final String USERS_OLD_2_24 = "users_old_2_24";
    public static final String USERS_OLD_2_28 = "users_old_2_28";

    public static final String OVERNIGHT_SYNC_SCHEDULE_SETTINGS = "overnight_sync_schedule_settings";

    public static final String UPDATE_FORM_RIGHTS = "updateFormRights";

    public static final String NOT_READ_ONLY_CHILD_FORMS = "notReadOnlyChildForms";

    /**
     * The pattern is registered on AUTHORITY, so this path is appended to BASE_URI; appended to
     * FORM_TEMPLATE_BLOB_URI it gives a URI that URI_MATCHER does not match.
     */
    public static final String FORM_TEMPLATE_BLOB_FOR_OWNER = "blob_for_owner";

    public static final String USERS_FOR_ORGANIZATION = "users_for_organization";

    /**
     * The dotted text is a path segment, not an authority; appending it to BASE_URI gives the
     * single-segment URI that yields ORGANISATION_TOP_LEVEL.
     */
    public static final String ORGANISATION_TOP_LEVEL = "com.dalrerix.fieldview.Organisation_top_level";

    public static final String MEDIA_METADATA = "media_metadata";

    /**
     * Its pattern needs one more segment of any text after this path, while
     * get_clock_inconsistencies below is matched on its own.
     */
    public static final String GET_FORM_LOCATION_ANSWER = "get_form_location_answer";

    public static final String GET_CLOCK_INCONSISTENCIES = "get_clock_inconsistencies";
}
