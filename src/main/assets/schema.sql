-- Schema of the project database (the file BaseFileStructure.getDatabaseFilePath() names,
-- MCS/Database/Priority1.sdf). On a device this database arrives by sync; here it is built from
-- this file and then sample_project.sql. It holds the tables and columns that provider/sql,
-- provider/DataProvider, the database handlers and the loaders read and write.
--
-- Id columns: rows made on the device get ids from tbl_DVC_TableKey as text "DeviceID.NextID"
-- (tasks "T7.42", forms "F7.42"), so those ids and every column holding them are TEXT. Ids that
-- only the server hands out are INTEGER (INTEGER PRIMARY KEY where they key their table).
-- SyncUTC and DirtyFlag mark rows changed on the device; dates are UTC text "yyyy-MM-dd HH:mm:ss".
--
-- One statement per line group, each ending with ";" at the end of its last line; no triggers.
--
-- Read by DatabaseHelper as version 15; 0 also works (onCreate does nothing).
PRAGMA user_version = 15;

-- The schema version is part of the table name: AppValidationHandler and UserHandler read it
-- from sqlite_master; its major.minor must equal the app's versionName major.minor.
CREATE TABLE "tbl_VER_SchemaVersion_3.0.0" (
    SchemaVersionID INTEGER PRIMARY KEY,
    Version TEXT,
    DateApplied TEXT
);

-- Device and sync state --------------------------------------------------------------------

CREATE TABLE tbl_DVC_Device (
    DeviceID INTEGER PRIMARY KEY,
    Name TEXT,
    ProjectID INTEGER
);

CREATE TABLE tbl_DVC_LastSync (
    LastSyncID INTEGER PRIMARY KEY,
    LastSync TEXT
);

CREATE TABLE tbl_DVC_TableKey (
    TableKeyID INTEGER PRIMARY KEY,
    TableName TEXT NOT NULL,
    DeviceID INTEGER NOT NULL,
    NextID INTEGER NOT NULL DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Same definition as ClipboardSql.createClipboardTable (run there with IF NOT EXISTS).
CREATE TABLE IF NOT EXISTS tbl_DVC_Clipboard (
    ClipboardID integer primary key autoincrement,
    TaskID integer not null,
    Copy integer default 0,
    Cut integer default 0
);

-- Same definition as DocumentCacheSql.createTempTable (run there with IF NOT EXISTS).
CREATE TABLE IF NOT EXISTS tbl_DVC_DocumentCache (
    DocumentCacheId integer primary key autoincrement,
    Guid string not null,
    DocumentType string not null,
    DocumentId string not null
);

-- Project -----------------------------------------------------------------------------------

CREATE TABLE tbl_PRJ_Project (
    ProjectID INTEGER PRIMARY KEY,
    Name TEXT,
    OrganisationID INTEGER,
    ResolutionPeriod INTEGER DEFAULT 0
);

CREATE TABLE tbl_PRJ_ProjectPerson (
    DeviceProjectPersonID TEXT PRIMARY KEY,
    PersonID TEXT,
    ProjectOrganisationTreeID INTEGER,
    ProjectID INTEGER,
    Active INTEGER DEFAULT 1,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_PRJ_TaskTypeFields (
    TaskTypeFieldID INTEGER PRIMARY KEY,
    TaskTypeID INTEGER,
    FieldNameID INTEGER,
    FieldName TEXT,
    Required INTEGER DEFAULT 0
);

CREATE TABLE tbl_PRJ_ElementProcess (
    ElementProcessID INTEGER PRIMARY KEY,
    ElementID INTEGER,
    ProcessID INTEGER
);

-- Organisations and people ------------------------------------------------------------------

-- ParentID holds the parent's ProjectOrganisationTreeID (0 at the top); the sample keeps
-- ProjectOrganisationTreeID equal to OrganisationID.
CREATE TABLE tbl_ORG_Organisation (
    OrganisationID INTEGER PRIMARY KEY,
    Name TEXT,
    ProjectOrganisationTreeID INTEGER,
    ParentID INTEGER DEFAULT 0,
    Active INTEGER DEFAULT 1,
    Email TEXT,
    OrganisationGuid TEXT,
    SalesForceID TEXT
);

CREATE TABLE tbl_ORG_Person (
    PersonID TEXT PRIMARY KEY,
    Forename TEXT,
    Surname TEXT,
    JobTitle TEXT,
    Email TEXT,
    OrganisationID INTEGER,
    Active INTEGER DEFAULT 1,
    ProjectOnly INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_ORG_Package (
    PackageID INTEGER PRIMARY KEY,
    Description TEXT,
    OrganisationID INTEGER,
    IssuedToOrganisationID INTEGER,
    ParentID INTEGER DEFAULT 0,
    Active INTEGER DEFAULT 1,
    ResolutionPeriod INTEGER DEFAULT 0
);

CREATE TABLE tbl_ORG_Trade (
    TradeID INTEGER PRIMARY KEY,
    Description TEXT,
    Active INTEGER DEFAULT 1
);

-- Users and rights --------------------------------------------------------------------------

-- Password / OfflinePassword hold what the sign-in compares the typed password with (see
-- SCHEMA_NOTES.md). Forename/Surname are copies of the person's name (FormSql's user list reads
-- them from this table).
CREATE TABLE tbl_SEC_User (
    UserID INTEGER PRIMARY KEY,
    LoginName TEXT,
    PersonID TEXT,
    Password TEXT,
    OfflinePassword TEXT,
    UserAccountID INTEGER,
    OrganisationID INTEGER,
    Forename TEXT,
    Surname TEXT,
    Locked INTEGER DEFAULT 0,
    Active INTEGER DEFAULT 1,
    PPCUser INTEGER DEFAULT 1
);

CREATE TABLE tbl_SEC_UserAccount (
    UserAccountID INTEGER PRIMARY KEY,
    Identity TEXT,
    MobilePinHash TEXT
);

CREATE TABLE tbl_SEC_Right (
    RightID INTEGER PRIMARY KEY,
    Name TEXT
);

CREATE TABLE tbl_SEC_UserRole (
    UserRoleID INTEGER PRIMARY KEY,
    UserID INTEGER,
    RoleID INTEGER
);

CREATE TABLE tbl_SEC_RightRole (
    RightRoleID INTEGER PRIMARY KEY,
    RoleID INTEGER,
    RightID INTEGER,
    Enabled INTEGER DEFAULT 1
);

-- A right that applies to one object: the right name is CustomRightID (the form template link
-- id or workflow template id) followed by tbl_SEC_Right.Name, e.g. "1Create Form". One
-- CustomRightID has a row per right, so it is not a key.
CREATE TABLE tbl_SEC_CustomRight (
    CustomRightID INTEGER NOT NULL,
    RightID INTEGER NOT NULL
);

-- Rebuilt for the signed-in user by RightRoleSql.updateRecordsWithUserRights; exists empty
-- until then so the queries reading it run.
CREATE TABLE tbl_SEC_UserCustomRight ( RightName VARCHAR );

-- Locations and assets (elements) -----------------------------------------------------------

-- ElementTypeID 1 = location, 2 = asset. ParentID 0 = top level. Rows with a
-- DeviceRecordPoolDeviceID are ids reserved for assets made on the device.
CREATE TABLE tbl_GEO_Element (
    ElementID INTEGER PRIMARY KEY,
    ProjectID INTEGER,
    ParentID INTEGER DEFAULT 0,
    ElementTypeID INTEGER,
    Description TEXT,
    SortOrder INTEGER DEFAULT 0,
    ElementImageID INTEGER,
    CalibratedElementImageID INTEGER,
    DrawingOnDevice INTEGER DEFAULT 0,
    CurrentWorkFlowID TEXT,
    Barcode TEXT,
    Quantity INTEGER,
    ElementCode TEXT,
    ExpiryDate TEXT,
    ElementModelNo TEXT,
    DrawingNo TEXT,
    ResponsiblePersonID TEXT,
    ResponsibleOrganisationID INTEGER,
    ElementClassificationID INTEGER,
    OrganisationID INTEGER,
    DeviceRecordPoolDeviceID INTEGER,
    Path TEXT,
    ReversePath TEXT,
    Active INTEGER DEFAULT 1,
    HasComment INTEGER DEFAULT 0,
    HasImage INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Ancestor closure: one row per (element, ancestor) including (element, element) at Level 0;
-- Level is the number of steps up to the ancestor.
CREATE TABLE tbl_GEO_ElementTree (
    StampedElementTreeID INTEGER PRIMARY KEY,
    ElementID INTEGER,
    ParentID INTEGER,
    Level INTEGER,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- A plan image; DeepZoomURI names its deep zoom set under MCS/Projects/{ProjectID}/DeepZoom.
CREATE TABLE tbl_GEO_ElementImage (
    ElementImageID INTEGER PRIMARY KEY,
    DeepZoomURI TEXT,
    ImageWidth INTEGER,
    ImageHeight INTEGER
);

-- Bounding rectangle of a location on its parent's plan image (plan pixels).
CREATE TABLE tbl_GEO_ElementRect (
    ElementRectID INTEGER PRIMARY KEY,
    ElementID INTEGER,
    ElementImageID INTEGER,
    MinX REAL,
    MinY REAL,
    MaxX REAL,
    MaxY REAL,
    CalibrationCount INTEGER DEFAULT 0
);

-- Outline points of a location on the plan image named by the element's CalibratedElementImageID.
CREATE TABLE tbl_GEO_ElementCalibration (
    ElementCalibrationID INTEGER PRIMARY KEY,
    ElementID INTEGER,
    PointNumber INTEGER,
    PositionX REAL,
    PositionY REAL
);

CREATE TABLE tbl_GEO_ElementClassification (
    ElementClassificationID INTEGER PRIMARY KEY,
    Description TEXT
);

-- Workflows -------------------------------------------------------------------------------

CREATE TABLE tbl_WKF_WorkFlowTemplateDetail (
    WorkFlowTemplateDetailID INTEGER PRIMARY KEY,
    WorkFlowTemplateID INTEGER,
    Description TEXT,
    Colour TEXT,
    Complete INTEGER DEFAULT 0,
    Closed INTEGER DEFAULT 0,
    Final INTEGER DEFAULT 0,
    ReadOnly INTEGER DEFAULT 0,
    ReadOnlyAttachments INTEGER DEFAULT 0,
    SignatureRequired INTEGER DEFAULT 0,
    SortOrder INTEGER DEFAULT 0,
    Active INTEGER DEFAULT 1
);

-- The workflow history of a task, form or element (ParentID); the owner's CurrentWorkFlowID
-- names its current row.
CREATE TABLE tbl_WKF_WorkFlow (
    WorkFlowID TEXT PRIMARY KEY,
    ParentID TEXT,
    ParentTypeID INTEGER,
    ProjectID INTEGER,
    WorkFlowTemplateDetailID INTEGER,
    UserID INTEGER,
    Date TEXT,
    Comments TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_WKF_WorkFlowSignature (
    WorkFlowSignatureID TEXT PRIMARY KEY,
    WorkFlowID TEXT,
    MediaID TEXT,
    PersonID TEXT,
    SignatoryName TEXT,
    Comments TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Tasks -----------------------------------------------------------------------------------

-- TaskTypeID 750 is the task row every form has (TaskID = FormID).
CREATE TABLE tbl_TSK_TaskType (
    TaskTypeID INTEGER PRIMARY KEY,
    TaskTypeLinkID INTEGER,
    Description TEXT,
    WorkFlowTemplateID INTEGER,
    ResolutionPeriod INTEGER DEFAULT 0,
    Active INTEGER DEFAULT 1,
    Hidden INTEGER DEFAULT 0,
    Process INTEGER DEFAULT 0
);

CREATE TABLE tbl_TSK_Priority (
    PriorityID INTEGER PRIMARY KEY,
    TaskTypeID INTEGER,
    Description TEXT,
    SortOrder INTEGER DEFAULT 0
);

CREATE TABLE tbl_TSK_Score (
    ScoreID INTEGER PRIMARY KEY,
    TaskTypeID INTEGER,
    Description TEXT,
    SortOrder INTEGER DEFAULT 0
);

CREATE TABLE tbl_TSK_Cause (
    CauseID INTEGER PRIMARY KEY,
    Description TEXT,
    Active INTEGER DEFAULT 1
);

-- Tasks and, under TaskTypeID 750, forms (TaskID = FormID). Right is the signed-in user's access
-- (0 none, 1 view, 2 edit), set by RightRoleSql.
CREATE TABLE tbl_TSK_Task (
    TaskID TEXT PRIMARY KEY,
    ProjectID INTEGER,
    TaskTypeID INTEGER,
    UserID INTEGER,
    PersonID TEXT,
    ParentTypeID INTEGER,
    ElementID INTEGER,
    IssuedByOrganisationID INTEGER,
    IssuedToOrganisationID INTEGER,
    IssuedToUserPersonID TEXT,
    CauseID INTEGER,
    CausedByOrganisationID INTEGER,
    PercentageComplete INTEGER DEFAULT 0,
    Right INTEGER DEFAULT 0,
    Library INTEGER DEFAULT 0,
    PlanLocationX INTEGER DEFAULT 0,
    PlanLocationY INTEGER DEFAULT 0,
    PackageID INTEGER,
    ElementImageID INTEGER,
    SortOrder INTEGER DEFAULT 0,
    PriorityID INTEGER,
    ScoreID INTEGER,
    ProcessID INTEGER,
    Description TEXT,
    Notes TEXT,
    Resolution TEXT,
    TaskDate TEXT,
    TargetDate TEXT,
    PlannedStartDate TEXT,
    ActualStartDate TEXT,
    ActualFinishDate TEXT,
    TaskParentID TEXT,
    CurrentWorkFlowID TEXT,
    RemainingDuration REAL,
    GPSLatitude REAL,
    GPSLongitude REAL,
    GPSAccuracy REAL,
    Cost REAL,
    HasImage INTEGER DEFAULT 0,
    HasComment INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Same columns as tbl_TSK_Task (DataProvider writes both with one key list).
CREATE TABLE tbl_TSK_LibraryTask (
    TaskID TEXT PRIMARY KEY,
    ProjectID INTEGER,
    TaskTypeID INTEGER,
    UserID INTEGER,
    PersonID TEXT,
    ParentTypeID INTEGER,
    ElementID INTEGER,
    IssuedByOrganisationID INTEGER,
    IssuedToOrganisationID INTEGER,
    IssuedToUserPersonID TEXT,
    CauseID INTEGER,
    CausedByOrganisationID INTEGER,
    PercentageComplete INTEGER DEFAULT 0,
    Right INTEGER DEFAULT 0,
    Library INTEGER DEFAULT 1,
    PlanLocationX INTEGER DEFAULT 0,
    PlanLocationY INTEGER DEFAULT 0,
    PackageID INTEGER,
    ElementImageID INTEGER,
    SortOrder INTEGER DEFAULT 0,
    PriorityID INTEGER,
    ScoreID INTEGER,
    ProcessID INTEGER,
    Description TEXT,
    Notes TEXT,
    Resolution TEXT,
    TaskDate TEXT,
    TargetDate TEXT,
    PlannedStartDate TEXT,
    ActualStartDate TEXT,
    ActualFinishDate TEXT,
    TaskParentID TEXT,
    CurrentWorkFlowID TEXT,
    RemainingDuration REAL,
    GPSLatitude REAL,
    GPSLongitude REAL,
    GPSAccuracy REAL,
    Cost REAL,
    HasImage INTEGER DEFAULT 0,
    HasComment INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_TSK_TaskUsage (
    TaskUsageID TEXT PRIMARY KEY,
    ProjectID INTEGER,
    UserID INTEGER,
    PackageID INTEGER,
    TaskTypeID INTEGER,
    Description TEXT,
    PackageDescription TEXT,
    TaskTypeDescription TEXT,
    LastUsedDate TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Processes: a tree of processes (ParentID 0 = top level), the task templates of each process
-- and the process tasks made from them at an element.
CREATE TABLE tbl_TSK_Process (
    ProcessID INTEGER PRIMARY KEY,
    ParentID INTEGER DEFAULT 0,
    Description TEXT,
    SortOrder INTEGER DEFAULT 0,
    Active INTEGER DEFAULT 1
);

CREATE TABLE tbl_TSK_ProcessTree (
    ProcessTreeID INTEGER PRIMARY KEY,
    ProcessID INTEGER,
    ParentID INTEGER,
    Level INTEGER
);

CREATE TABLE tbl_TSK_ProcessTemplate (
    ProcessTemplateID INTEGER PRIMARY KEY,
    ProcessID INTEGER,
    TopLevelProcessID INTEGER,
    Description TEXT,
    TaskTypeID INTEGER,
    PackageID INTEGER,
    IssuedByOrganisationID INTEGER,
    IssuedToOrganisationID INTEGER,
    FormTemplateLinkID INTEGER,
    FormRequired INTEGER DEFAULT 0,
    SortOrder INTEGER DEFAULT 0,
    Right INTEGER DEFAULT 0
);

-- tbl_TSK_Task's columns (DataProvider writes both with one key list) plus the process ones.
CREATE TABLE tbl_TSK_ProcessTasks (
    TaskID TEXT PRIMARY KEY,
    ProcessID INTEGER,
    TopLevelProcessID INTEGER,
    FormTemplateLinkID INTEGER,
    FormRequired INTEGER DEFAULT 0,
    DetailedDescription TEXT,
    ProjectID INTEGER,
    TaskTypeID INTEGER,
    UserID INTEGER,
    PersonID TEXT,
    ParentTypeID INTEGER,
    ElementID INTEGER,
    IssuedByOrganisationID INTEGER,
    IssuedToOrganisationID INTEGER,
    IssuedToUserPersonID TEXT,
    CauseID INTEGER,
    CausedByOrganisationID INTEGER,
    PercentageComplete INTEGER DEFAULT 0,
    Right INTEGER DEFAULT 0,
    Library INTEGER DEFAULT 0,
    PlanLocationX INTEGER DEFAULT 0,
    PlanLocationY INTEGER DEFAULT 0,
    PackageID INTEGER,
    ElementImageID INTEGER,
    SortOrder INTEGER DEFAULT 0,
    PriorityID INTEGER,
    ScoreID INTEGER,
    Description TEXT,
    Notes TEXT,
    Resolution TEXT,
    TaskDate TEXT,
    TargetDate TEXT,
    PlannedStartDate TEXT,
    ActualStartDate TEXT,
    ActualFinishDate TEXT,
    TaskParentID TEXT,
    CurrentWorkFlowID TEXT,
    RemainingDuration REAL,
    GPSLatitude REAL,
    GPSLongitude REAL,
    GPSAccuracy REAL,
    Cost REAL,
    HasImage INTEGER DEFAULT 0,
    HasComment INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Workflow history of process tasks (same columns as tbl_WKF_WorkFlow, ids from its key).
CREATE TABLE tbl_TSK_ProcessWorkFlow (
    WorkFlowID TEXT PRIMARY KEY,
    ParentID TEXT,
    ParentTypeID INTEGER,
    ProjectID INTEGER,
    WorkFlowTemplateDetailID INTEGER,
    UserID INTEGER,
    Date TEXT,
    Comments TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- S-curve data prepared by the server: one row per task with the week numbers it was found,
-- completed and closed in, and the tile's points (Series Found/Complete/Closed).
CREATE TABLE tbl_TSK_TaskScurve (
    TaskScurveID INTEGER PRIMARY KEY,
    TaskID TEXT,
    IssuedToOrganisationID INTEGER,
    FoundWeek INTEGER,
    CompleteWeek INTEGER,
    ClosedWeek INTEGER
);

CREATE TABLE tbl_TSK_TileScurve (
    TileScurveID INTEGER PRIMARY KEY,
    Series TEXT,
    Week INTEGER,
    WeekTotal INTEGER
);

-- Forms -----------------------------------------------------------------------------------

CREATE TABLE tbl_FRM_FormType (
    FormTypeID INTEGER PRIMARY KEY,
    Description TEXT
);

-- Every node of a form template: the template itself (FormTemplateNodeTypeID 1), groups (3),
-- questions (4), table groups (6), static columns (7), static text (8), page breaks (9) ...
-- SortOrder orders the nodes of one template as a whole.
CREATE TABLE tbl_FRM_FormTemplate (
    FormTemplateID INTEGER PRIMARY KEY,
    FormTemplateLinkID INTEGER,
    FormTypeID INTEGER,
    ParentID INTEGER DEFAULT 0,
    SortOrder INTEGER DEFAULT 0,
    FormTemplateNodeTypeID INTEGER,
    QuestionTypeID INTEGER,
    ShortQuestion TEXT,
    LongQuestion TEXT,
    FormTitle INTEGER DEFAULT 0,
    AnswerRequired INTEGER DEFAULT 0,
    AnswerReadOnly INTEGER DEFAULT 0,
    MultiAnswer INTEGER DEFAULT 0,
    Multiselect INTEGER DEFAULT 0,
    AllowOther INTEGER DEFAULT 0,
    AllowMarkGood INTEGER DEFAULT 0,
    GoodAnswer TEXT,
    ActionTaskTypeID INTEGER,
    PredefinedAnswerGroupID INTEGER,
    PredefinedAnswerCount INTEGER DEFAULT 0,
    QuestionCount INTEGER DEFAULT 0,
    CalculationExpression TEXT,
    EditSecuredQuestionRightID INTEGER,
    WorkFlowTemplateID INTEGER,
    TasksClosedBeforeFormClosed INTEGER DEFAULT 0,
    BarcodePrefix TEXT,
    Searchable INTEGER DEFAULT 0,
    OrganisationID INTEGER,
    DefaultElementID INTEGER,
    StartDate TEXT,
    FinishDate TEXT,
    Version TEXT DEFAULT '1',
    InternalVersion INTEGER DEFAULT 1
);

-- Descendant closure of the template nodes: one row per (node, ancestor) including
-- (node, node) at Level 0.
CREATE TABLE tbl_FRM_FormTemplateTree (
    FormTemplateTreeID INTEGER PRIMARY KEY,
    FormTemplateID INTEGER,
    ParentID INTEGER,
    Level INTEGER
);

CREATE TABLE tbl_FRM_PredefinedAnswerGroup (
    PredefinedAnswerGroupID INTEGER PRIMARY KEY,
    Description TEXT,
    Hierarchical INTEGER DEFAULT 0,
    Measurement INTEGER DEFAULT 0,
    ParentsCanBeAnswers INTEGER DEFAULT 0,
    AllowOther INTEGER DEFAULT 0
);

CREATE TABLE tbl_FRM_PredefinedAnswer (
    PredefinedAnswerID INTEGER PRIMARY KEY,
    PredefinedAnswerGroupID INTEGER,
    ParentID INTEGER DEFAULT 0,
    Description TEXT,
    Score INTEGER DEFAULT 0,
    Colour TEXT,
    SortOrder INTEGER DEFAULT 0,
    Active INTEGER DEFAULT 1
);

-- What answering FormTemplateID with Answer (or PredefinedAnswerID) does: enable the logic group
-- LogicFormTemplateID, raise a task of ActionTaskTypeID or open a form of ActionFormTemplateID.
CREATE TABLE tbl_FRM_PredefinedAnswerAction (
    PredefinedAnswerActionID INTEGER PRIMARY KEY,
    FormTemplateID INTEGER,
    PredefinedAnswerID INTEGER,
    Answer TEXT,
    LogicFormTemplateID INTEGER,
    ActionTaskTypeID INTEGER,
    ActionFormTemplateID INTEGER
);

CREATE TABLE tbl_FRM_FormDefaultAnswer (
    FormDefaultAnswerID INTEGER PRIMARY KEY,
    FormTemplateID INTEGER,
    TopFormTemplateID INTEGER,
    QuestionTypeID INTEGER,
    DefaultAnswer TEXT,
    AnswerText TEXT,
    AnswerRequired INTEGER DEFAULT 0,
    ParentFormTemplateNodeTypeID INTEGER,
    ParentFormTemplateID INTEGER,
    LogicFormTemplateID INTEGER
);

CREATE TABLE tbl_FRM_RequiredQuestionTemplate (
    RequiredQuestionTemplateID INTEGER PRIMARY KEY,
    FormTemplateID INTEGER,
    TopFormTemplateID INTEGER,
    LogicGroupFormTemplateID INTEGER
);

CREATE TABLE tbl_FRM_Form (
    FormID TEXT PRIMARY KEY,
    FormTemplateID INTEGER,
    ProjectID INTEGER,
    ElementID INTEGER,
    UserID INTEGER,
    PersonID TEXT,
    OrganisationID INTEGER,
    IssuedToOrganisationID INTEGER,
    Description TEXT,
    Title TEXT,
    Notes TEXT,
    Date TEXT,
    FormExpiry TEXT,
    FormParentID TEXT,
    ParentTypeID INTEGER,
    CurrentWorkFlowID TEXT,
    Right INTEGER DEFAULT 0,
    StampedOpenActionCount INTEGER DEFAULT 0,
    RequiredQuestionCount INTEGER DEFAULT 0,
    RequiredQuestionsAnsweredCount INTEGER DEFAULT 0,
    TotalQuestionCount INTEGER DEFAULT 0,
    Deleted INTEGER DEFAULT 0,
    HasComment INTEGER DEFAULT 0,
    HasImage INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Answers; a dynamic table row is the answers sharing a FormAnswerLinkID, a static table cell is
-- the answer with the row's FormTemplateStaticColumnID.
CREATE TABLE tbl_FRM_FormAnswer (
    FormAnswerID TEXT PRIMARY KEY,
    FormID TEXT,
    FormTemplateID INTEGER,
    UserID INTEGER,
    ActionType INTEGER,
    AnswerValue TEXT,
    AnswerText TEXT,
    OtherAnswer TEXT,
    Date TEXT,
    FormAnswerLinkID TEXT,
    FormAnswerLinkDate TEXT,
    FormTemplateStaticColumnID INTEGER,
    HasAction INTEGER DEFAULT 0,
    Deleted INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_FRM_FormGroupCount (
    FormGroupCountID TEXT PRIMARY KEY,
    FormID TEXT,
    FormTemplateID INTEGER,
    ActionCount INTEGER DEFAULT 0,
    AnswerCount INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_FRM_RequiredQuestion (
    RequiredQuestionID TEXT PRIMARY KEY,
    FormID TEXT,
    FormTemplateID INTEGER,
    Answered INTEGER DEFAULT 0,
    Enabled INTEGER DEFAULT 1,
    Deleted INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Custom variables of calculation questions (FormCustomVariableSql): a simple variable has one
-- Value; a complex one is a table of Values by (RowValue, ColumnValue).
CREATE TABLE tbl_FRM_CustomVariable (
    CustomVariableID INTEGER PRIMARY KEY,
    Name TEXT,
    Value TEXT
);

CREATE TABLE tbl_FRM_CustomVariableDetail (
    CustomVariableDetailID INTEGER PRIMARY KEY,
    CustomVariableID INTEGER,
    RowValue TEXT,
    ColumnValue TEXT,
    Value TEXT
);

-- Files attached to form template nodes (embedded images / files, OwnerID = FormTemplateID); the
-- file data itself is kept by the host's blob store under FileHash.
CREATE TABLE tbl_FRM_FormTemplateBlob (
    FormTemplateBlobID INTEGER PRIMARY KEY,
    OwnerID INTEGER,
    FileHash TEXT,
    FileName TEXT,
    MimeType TEXT
);

-- Attachments: comments, photos (MediaTypeID 7 = form answer photo), documents ----------------

CREATE TABLE tbl_CMT_Comment (
    CommentID TEXT PRIMARY KEY,
    OwnerID TEXT,
    UserID INTEGER,
    ProjectID INTEGER,
    OrganisationID INTEGER,
    CommentTypeID INTEGER,
    Comments TEXT,
    Date TEXT,
    Private INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_MDA_Media (
    MediaID TEXT PRIMARY KEY,
    OwnerID TEXT,
    MediaTypeID INTEGER,
    ProjectID INTEGER,
    DateRecorded TEXT,
    Media BLOB,
    Comments TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_MDA_MediaMetadata (
    MediaID TEXT PRIMARY KEY,
    DateTimeTaken TEXT,
    XResolution INTEGER,
    YResolution INTEGER,
    GPSLatitude REAL,
    GPSLongitude REAL,
    GPSAccuracy REAL,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- ParentTypeID 1 = process task, 3 = form answer, 8 = element.
CREATE TABLE tbl_DOC_Document (
    DocumentID INTEGER,
    DocumentName TEXT,
    DocumentType TEXT,
    MIMEType TEXT,
    ParentID TEXT,
    ParentTypeID INTEGER,
    UserID INTEGER,
    Date TEXT,
    Notes TEXT,
    Version INTEGER,
    LastModified TEXT
);

-- Logs ------------------------------------------------------------------------------------

CREATE TABLE tbl_LOG_Logins (
    LoginsID TEXT PRIMARY KEY,
    ProjectID INTEGER,
    UserID INTEGER,
    DeviceID INTEGER,
    StartTime TEXT,
    ImpersonatedByName TEXT,
    ImpersonatedByUserName TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- OwnerTypeID 2 = form, 3 = form answer.
CREATE TABLE tbl_LOG_AuditLog (
    AuditLogID TEXT PRIMARY KEY,
    OwnerID TEXT,
    OwnerTypeID INTEGER,
    UserID INTEGER,
    DeviceID INTEGER,
    DateChanged TEXT,
    ActionDesc TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_LOG_AuditLogDetail (
    AuditLogDetailID TEXT PRIMARY KEY,
    AuditLogID TEXT,
    FieldName TEXT,
    OldData TEXT,
    NewData TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Distribution of forms -------------------------------------------------------------------

CREATE TABLE tbl_RPT_Distribution (
    DistributionID TEXT PRIMARY KEY,
    ParentID TEXT,
    ParentTypeID INTEGER,
    PersonID TEXT,
    OrganisationID INTEGER,
    ExternalEmail TEXT,
    IssuedByUserID INTEGER,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Who gets a form when it reaches a workflow state: OwnerID is the form template link id
-- (OwnerTypeID 2).
CREATE TABLE tbl_DIS_DistributionConfiguration (
    DistributionConfigurationID INTEGER PRIMARY KEY,
    OwnerID INTEGER,
    OwnerTypeID INTEGER,
    WorkflowTemplateDetailID INTEGER,
    NotifyIssuedByPerson INTEGER DEFAULT 0,
    NotifyIssuedByOrganisation INTEGER DEFAULT 0,
    NotifyIssuedToOrganisation INTEGER DEFAULT 0
);

CREATE TABLE tbl_DIS_DistributionConfigurationDetail (
    DistributionConfigurationDetailID INTEGER PRIMARY KEY,
    DistributionConfigurationID INTEGER,
    DistributionListID INTEGER,
    PersonID TEXT,
    OrganisationID INTEGER,
    ExternalEmail TEXT
);

CREATE TABLE tbl_DIS_DistributionList (
    DistributionListID INTEGER PRIMARY KEY,
    Name TEXT
);

CREATE TABLE tbl_DIS_DistributionListRecipient (
    DistributionListRecipientID INTEGER PRIMARY KEY,
    DistributionListID INTEGER,
    PersonID TEXT
);

-- Settings (UserID NULL = project setting), messages, tiles -------------------------------

CREATE TABLE tbl_SET_Setting (
    SettingID INTEGER PRIMARY KEY,
    UserID INTEGER,
    SettingName TEXT,
    SettingValue TEXT,
    LastModified TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Newsfeed 1 = shown in the news feed, 0 = shown once to each user at sign-in.
CREATE TABLE tbl_SYS_Message (
    MessageID INTEGER PRIMARY KEY,
    Message TEXT,
    MessageTypeID INTEGER,
    Newsfeed INTEGER DEFAULT 0,
    StartDate TEXT,
    FinishDate TEXT
);

CREATE TABLE tbl_SYS_MessageRead (
    MessageReadID TEXT PRIMARY KEY,
    MessageID INTEGER,
    UserID INTEGER,
    Date TEXT,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- Numbers 0..N for the S-curve weeks.
CREATE TABLE tbl_SYS_Tally (
    N INTEGER PRIMARY KEY
);

CREATE TABLE tbl_TIL_FilterTile (
    FilterTileID TEXT PRIMARY KEY,
    Name TEXT,
    ProjectID INTEGER,
    UserID INTEGER,
    ItemType INTEGER,
    SortOrder INTEGER DEFAULT 0,
    Deleted INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

CREATE TABLE tbl_TIL_FilterTileDetail (
    FilterTileDetailID TEXT PRIMARY KEY,
    FilterTileID TEXT,
    FilterName TEXT,
    FilterValue TEXT,
    FilterValueText TEXT,
    Deleted INTEGER DEFAULT 0,
    DirtyFlag INTEGER DEFAULT 0,
    SyncUTC TEXT
);

-- The 12 x 6 grid of plan marker cells (MinX..MaxX, MinY..MaxY in cell units) PlanSql groups
-- markers by when too many are in view.
CREATE TABLE tbl_TMP_Grid (
    GridID INTEGER PRIMARY KEY,
    MinX INTEGER,
    MaxX INTEGER,
    MinY INTEGER,
    MaxY INTEGER
);

-- Indexes for the joins the location and form screens run often.
CREATE INDEX IX_GEO_Element_ParentID ON tbl_GEO_Element (ParentID);
CREATE INDEX IX_GEO_ElementTree_ElementID ON tbl_GEO_ElementTree (ElementID);
CREATE INDEX IX_GEO_ElementTree_ParentID ON tbl_GEO_ElementTree (ParentID);
CREATE INDEX IX_TSK_Task_ElementID ON tbl_TSK_Task (ElementID);
CREATE INDEX IX_FRM_FormTemplate_ParentID ON tbl_FRM_FormTemplate (ParentID);
CREATE INDEX IX_FRM_FormTemplateTree_ParentID ON tbl_FRM_FormTemplateTree (ParentID);
CREATE INDEX IX_FRM_FormAnswer_FormID ON tbl_FRM_FormAnswer (FormID);
CREATE INDEX IX_CMT_Comment_OwnerID ON tbl_CMT_Comment (OwnerID);
CREATE INDEX IX_MDA_Media_OwnerID ON tbl_MDA_Media (OwnerID);
