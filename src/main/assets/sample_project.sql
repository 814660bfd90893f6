-- Sample project: the data a fresh sync of a small project would leave in the project database.
-- Runs after schema.sql. One statement per line; every statement ends with ";" at the end of its line.
-- Sign in: user "demo" (all rights) or "viewer" (view rights only), password "demo" for both.
-- Dates the app checks against today (last sync, table keys) are stamped with datetime('now') as a sync would.

-- Schema version, device, last sync, table keys (device 7 hands out ids "7.1001", "T7.1001", "F7.1001" ...)
INSERT INTO "tbl_VER_SchemaVersion_3.0.0" (SchemaVersionID, Version, DateApplied) VALUES (1, '3.0.0', datetime('now'));
INSERT INTO tbl_DVC_Device (DeviceID, Name, ProjectID) VALUES (7, 'Sample Device', 1);
INSERT INTO tbl_DVC_LastSync (LastSyncID, LastSync) VALUES (1, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (1, 'tbl_TSK_Task', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (2, 'tbl_FRM_Form', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (3, 'tbl_FRM_FormAnswer', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (4, 'tbl_FRM_FormGroupCount', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (5, 'tbl_FRM_RequiredQuestion', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (6, 'tbl_WKF_WorkFlow', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (7, 'tbl_WKF_WorkFlowSignature', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (8, 'tbl_MDA_Media', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (9, 'tbl_CMT_Comment', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (10, 'tbl_LOG_Logins', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (11, 'tbl_LOG_AuditLog', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (12, 'tbl_LOG_AuditLogDetail', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (13, 'tbl_TSK_TaskUsage', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (14, 'tbl_RPT_Distribution', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (15, 'tbl_SYS_MessageRead', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (16, 'tbl_ORG_Person', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (17, 'tbl_PRJ_ProjectPerson', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (18, 'tbl_TIL_FilterTile', 7, 1000, 0, datetime('now'));
INSERT INTO tbl_DVC_TableKey (TableKeyID, TableName, DeviceID, NextID, DirtyFlag, SyncUTC) VALUES (19, 'tbl_TIL_FilterTileDetail', 7, 1000, 0, datetime('now'));

-- Organisations (ProjectOrganisationTreeID = OrganisationID; ParentID = parent's tree id, 0 at the top), people, project
INSERT INTO tbl_ORG_Organisation (OrganisationID, Name, ProjectOrganisationTreeID, ParentID, Active, Email, OrganisationGuid, SalesForceID) VALUES (1, 'Dalrerix Demo Holdings', 1, 0, 1, 'office@example.com', '6f1c2a4e-0000-4000-8000-000000000001', 'SF-0001');
INSERT INTO tbl_ORG_Organisation (OrganisationID, Name, ProjectOrganisationTreeID, ParentID, Active, Email, OrganisationGuid, SalesForceID) VALUES (2, 'Northgate Construction', 2, 1, 1, 'site@northgate.example.com', NULL, NULL);
INSERT INTO tbl_ORG_Organisation (OrganisationID, Name, ProjectOrganisationTreeID, ParentID, Active, Email, OrganisationGuid, SalesForceID) VALUES (3, 'Brightline Electrical', 3, 1, 1, 'jobs@brightline.example.com', NULL, NULL);
INSERT INTO tbl_ORG_Organisation (OrganisationID, Name, ProjectOrganisationTreeID, ParentID, Active, Email, OrganisationGuid, SalesForceID) VALUES (4, 'Clearflow Plumbing', 4, 1, 1, 'info@clearflow.example.com', NULL, NULL);
INSERT INTO tbl_PRJ_Project (ProjectID, Name, OrganisationID, ResolutionPeriod) VALUES (1, 'Riverside Offices Refurbishment', 2, 14);
INSERT INTO tbl_ORG_Person (PersonID, Forename, Surname, JobTitle, Email, OrganisationID, Active, ProjectOnly, DirtyFlag, SyncUTC) VALUES ('1', 'Alice', 'Archer', 'Site Inspector', 'alice@northgate.example.com', 2, 1, 0, 0, NULL);
INSERT INTO tbl_ORG_Person (PersonID, Forename, Surname, JobTitle, Email, OrganisationID, Active, ProjectOnly, DirtyFlag, SyncUTC) VALUES ('2', 'Ben', 'Carter', 'Project Engineer', 'ben@northgate.example.com', 2, 1, 0, 0, NULL);
INSERT INTO tbl_ORG_Person (PersonID, Forename, Surname, JobTitle, Email, OrganisationID, Active, ProjectOnly, DirtyFlag, SyncUTC) VALUES ('3', 'Chloe', 'Davies', 'Electrician', 'chloe@brightline.example.com', 3, 1, 0, 0, NULL);
INSERT INTO tbl_ORG_Person (PersonID, Forename, Surname, JobTitle, Email, OrganisationID, Active, ProjectOnly, DirtyFlag, SyncUTC) VALUES ('4', 'Dan', 'Evans', 'Plumber', 'dan@clearflow.example.com', 4, 1, 0, 0, NULL);
INSERT INTO tbl_PRJ_ProjectPerson (DeviceProjectPersonID, PersonID, ProjectOrganisationTreeID, ProjectID, Active, DirtyFlag, SyncUTC) VALUES ('1.1', '1', 2, 1, 1, 0, NULL);
INSERT INTO tbl_PRJ_ProjectPerson (DeviceProjectPersonID, PersonID, ProjectOrganisationTreeID, ProjectID, Active, DirtyFlag, SyncUTC) VALUES ('1.2', '2', 2, 1, 1, 0, NULL);
INSERT INTO tbl_PRJ_ProjectPerson (DeviceProjectPersonID, PersonID, ProjectOrganisationTreeID, ProjectID, Active, DirtyFlag, SyncUTC) VALUES ('1.3', '3', 3, 1, 1, 0, NULL);
INSERT INTO tbl_PRJ_ProjectPerson (DeviceProjectPersonID, PersonID, ProjectOrganisationTreeID, ProjectID, Active, DirtyFlag, SyncUTC) VALUES ('1.4', '4', 4, 1, 1, 0, NULL);
INSERT INTO tbl_ORG_Package (PackageID, Description, OrganisationID, IssuedToOrganisationID, ParentID, Active, ResolutionPeriod) VALUES (1, 'Electrical', 2, 3, 0, 1, 10);
INSERT INTO tbl_ORG_Package (PackageID, Description, OrganisationID, IssuedToOrganisationID, ParentID, Active, ResolutionPeriod) VALUES (2, 'Plumbing', 2, 4, 0, 1, 10);
INSERT INTO tbl_ORG_Package (PackageID, Description, OrganisationID, IssuedToOrganisationID, ParentID, Active, ResolutionPeriod) VALUES (3, 'General Works', 2, 2, 0, 1, 7);
INSERT INTO tbl_ORG_Trade (TradeID, Description, Active) VALUES (1, 'Electrician', 1);
INSERT INTO tbl_ORG_Trade (TradeID, Description, Active) VALUES (2, 'Plumber', 1);
INSERT INTO tbl_ORG_Trade (TradeID, Description, Active) VALUES (3, 'Carpenter', 1);

-- Users. Both have no user account (UserAccountID NULL), so they sign in with the password held in
-- Password / OfflinePassword (plain text "demo"; a SHA-256 hex digest is accepted as well).
INSERT INTO tbl_SEC_User (UserID, LoginName, PersonID, Password, OfflinePassword, UserAccountID, OrganisationID, Forename, Surname, Locked, Active, PPCUser) VALUES (1, 'demo', '1', 'demo', 'demo', NULL, 2, 'Alice', 'Archer', 0, 1, 1);
INSERT INTO tbl_SEC_User (UserID, LoginName, PersonID, Password, OfflinePassword, UserAccountID, OrganisationID, Forename, Surname, Locked, Active, PPCUser) VALUES (2, 'viewer', '2', 'demo', 'demo', NULL, 2, 'Ben', 'Carter', 0, 1, 1);
INSERT INTO tbl_LOG_Logins (LoginsID, ProjectID, UserID, DeviceID, StartTime, DirtyFlag, SyncUTC) VALUES ('1.1', 1, 1, 7, '2024-05-03 08:55:00', 0, NULL);

-- Rights. Role 1 (user demo) has every right; role 2 (user viewer) the view rights, the edit rights off.
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (15, 'Add Project Library Task');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (36, 'Add Geometry');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (40, 'Edit Geometry');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (57, 'View Form Templates');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (96, 'Change Project On Device');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (99, 'View Projects');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (122, 'Add Comment');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (124, 'Edit My Comments');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (125, 'View Comments');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (126, 'Edit All Comments');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (129, 'View All Organisations Forms');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (131, 'View Forms');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (147, 'Add Person');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (155, 'Add Non User');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (178, 'Edit Original Task');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (179, 'Edit Tasks Issued By My Organisation');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (180, 'Edit Tasks Issued To My Organisation');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (181, 'Forward Tasks');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (183, 'View Original Tasks');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (184, 'View Process Tasks');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (186, 'View Tasks Issued By My Organisation');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (187, 'View Tasks Issued To My Organisation');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (188, 'View Top Level Packages');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (386, 'Upload Documents');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (388, 'View Documents');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1001, 'Create Form');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1002, 'View All Forms');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1003, 'Edit All Forms');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1004, 'View Forms Created By/Issued To My Business Unit');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1005, 'Edit Forms Created By/Issued To My Business Unit');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1006, 'Email Form');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1011, 'All Tasks - Open');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1012, 'All Tasks - In Progress');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1013, 'All Tasks - Complete');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1014, 'All Tasks - Closed');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1015, 'Tasks Issued By - Open');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1016, 'Tasks Issued By - In Progress');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1017, 'Tasks Issued By - Complete');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1018, 'Tasks Issued By - Closed');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1019, 'Tasks Issued To - Open');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1020, 'Tasks Issued To - In Progress');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1021, 'Tasks Issued To - Complete');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1022, 'Tasks Issued To - Closed');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1031, 'Form - Draft');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1032, 'Form - Submitted');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1033, 'Form - Approved');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1034, 'Form - Closed');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1041, 'Asset\ Location Check - Not Checked');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1042, 'Asset\ Location Check - Checked OK');
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (1043, 'Asset\ Location Check - Defect Found');

-- Custom rights: CustomRightID is the form template link id (11, 12) or the workflow template id (1 tasks,
-- 2 forms, 3 asset/location checks); the right names read "11Create Form", "1All Tasks - Open" ...
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (11, 1001);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (11, 1002);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (11, 1003);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (11, 1004);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (11, 1005);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (11, 1006);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (12, 1001);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (12, 1002);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (12, 1003);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (12, 1004);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (12, 1005);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (12, 1006);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1011);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1012);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1013);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1014);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1015);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1016);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1017);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1018);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1019);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1020);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1021);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (1, 1022);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (2, 1031);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (2, 1032);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (2, 1033);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (2, 1034);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (3, 1041);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (3, 1042);
INSERT INTO tbl_SEC_CustomRight (CustomRightID, RightID) VALUES (3, 1043);
INSERT INTO tbl_SEC_UserRole (UserRoleID, UserID, RoleID) VALUES (1, 1, 1);
INSERT INTO tbl_SEC_UserRole (UserRoleID, UserID, RoleID) VALUES (2, 2, 2);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (1, 1, 15, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (2, 1, 36, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (3, 1, 40, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (4, 1, 57, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (5, 1, 96, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (6, 1, 99, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (7, 1, 122, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (8, 1, 124, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (9, 1, 125, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (10, 1, 126, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (11, 1, 129, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (12, 1, 131, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (13, 1, 147, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (14, 1, 155, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (15, 1, 178, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (16, 1, 179, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (17, 1, 180, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (18, 1, 181, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (19, 1, 183, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (20, 1, 184, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (21, 1, 186, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (22, 1, 187, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (23, 1, 188, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (24, 1, 386, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (25, 1, 388, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (26, 1, 1001, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (27, 1, 1002, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (28, 1, 1003, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (29, 1, 1004, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (30, 1, 1005, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (31, 1, 1006, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (32, 1, 1011, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (33, 1, 1012, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (34, 1, 1013, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (35, 1, 1014, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (36, 1, 1015, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (37, 1, 1016, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (38, 1, 1017, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (39, 1, 1018, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (40, 1, 1019, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (41, 1, 1020, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (42, 1, 1021, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (43, 1, 1022, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (44, 1, 1031, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (45, 1, 1032, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (46, 1, 1033, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (47, 1, 1034, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (48, 1, 1041, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (49, 1, 1042, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (50, 1, 1043, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (51, 2, 57, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (52, 2, 99, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (53, 2, 125, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (54, 2, 129, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (55, 2, 131, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (56, 2, 183, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (57, 2, 184, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (58, 2, 186, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (59, 2, 187, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (60, 2, 188, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (61, 2, 388, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (62, 2, 1002, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (63, 2, 1004, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (64, 2, 122, 0);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (65, 2, 124, 0);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (66, 2, 126, 0);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (67, 2, 178, 0);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (68, 2, 179, 0);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (69, 2, 180, 0);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (70, 2, 386, 0);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (71, 2, 1001, 0);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (72, 2, 1003, 0);

-- Workflows: template 1 tasks (and process tasks), 2 forms, 3 asset/location checks
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (1, 1, 'Open', '#E53935', 0, 0, 0, 0, 0, 0, 1, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (2, 1, 'In Progress', '#FB8C00', 0, 0, 0, 0, 0, 0, 2, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (3, 1, 'Complete', '#43A047', 1, 0, 0, 0, 0, 0, 3, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (4, 1, 'Closed', '#757575', 1, 1, 1, 1, 0, 0, 4, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (5, 2, 'Draft', '#1E88E5', 0, 0, 0, 0, 0, 0, 1, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (6, 2, 'Submitted', '#8E24AA', 1, 0, 0, 0, 0, 0, 2, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (7, 2, 'Approved', '#00897B', 1, 0, 0, 0, 0, 1, 3, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (8, 2, 'Closed', '#757575', 1, 1, 1, 1, 1, 0, 4, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (9, 3, 'Not Checked', '#FDD835', 0, 0, 0, 0, 0, 0, 1, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (10, 3, 'Checked OK', '#43A047', 1, 0, 0, 0, 0, 0, 2, 1);
INSERT INTO tbl_WKF_WorkFlowTemplateDetail (WorkFlowTemplateDetailID, WorkFlowTemplateID, Description, Colour, Complete, Closed, Final, ReadOnly, ReadOnlyAttachments, SignatureRequired, SortOrder, Active) VALUES (11, 3, 'Defect Found', '#E53935', 0, 0, 0, 0, 0, 0, 3, 1);

-- Locations (ElementTypeID 1) three deep below the site, plans, and assets (ElementTypeID 2)
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (1, 1, 0, 1, 'Riverside Offices', 1, 2, NULL, NULL, 'LOC-SITE', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Riverside Offices', 'Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (2, 1, 1, 1, 'Building A', 1, NULL, 2, NULL, 'LOC-A', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Riverside Offices>Building A', 'Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (3, 1, 2, 1, 'Ground Floor', 1, 1, NULL, NULL, 'LOC-A-GF', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Riverside Offices>Building A>Ground Floor', 'Ground Floor>Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (4, 1, 3, 1, 'Room G01 - Reception', 1, NULL, 1, '1.33', 'LOC-A-G01', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Riverside Offices>Building A>Ground Floor>Room G01 - Reception', 'Room G01 - Reception>Ground Floor>Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (5, 1, 3, 1, 'Room G02 - Plant Room', 2, NULL, 1, '1.34', 'LOC-A-G02', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Riverside Offices>Building A>Ground Floor>Room G02 - Plant Room', 'Room G02 - Plant Room>Ground Floor>Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (6, 1, 2, 1, 'First Floor', 2, NULL, NULL, NULL, 'LOC-A-1F', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Riverside Offices>Building A>First Floor', 'First Floor>Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (7, 1, 6, 1, 'Room 101 - Open Office', 1, NULL, NULL, NULL, 'LOC-A-101', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Riverside Offices>Building A>First Floor>Room 101 - Open Office', 'Room 101 - Open Office>First Floor>Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (8, 1, 1, 1, 'Building B', 2, NULL, NULL, NULL, 'LOC-B', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Riverside Offices>Building B', 'Building B>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (20, 1, 4, 2, 'Fire Extinguisher FE-01', 1, NULL, NULL, '1.30', 'FE-01', 1, 'FE01', '2030-06-30 00:00:00', 'CO2-5KG', 'A-GF-101', '1', 2, 1, 2, NULL, 'Riverside Offices>Building A>Ground Floor>Room G01 - Reception>Fire Extinguisher FE-01', 'Fire Extinguisher FE-01>Room G01 - Reception>Ground Floor>Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (21, 1, 5, 2, 'Distribution Board DB-1', 1, NULL, NULL, '1.31', 'DB-1', 1, 'DB1', '2024-01-31 00:00:00', 'TPN-12', 'E-GF-201', '3', 3, 2, 2, NULL, 'Riverside Offices>Building A>Ground Floor>Room G02 - Plant Room>Distribution Board DB-1', 'Distribution Board DB-1>Room G02 - Plant Room>Ground Floor>Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (22, 1, 21, 2, 'Circuit Breaker CB-3', 1, NULL, NULL, NULL, 'CB-3', 3, 'CB3', NULL, NULL, NULL, NULL, 3, 2, 2, NULL, 'Riverside Offices>Building A>Ground Floor>Room G02 - Plant Room>Distribution Board DB-1>Circuit Breaker CB-3', 'Circuit Breaker CB-3>Distribution Board DB-1>Room G02 - Plant Room>Ground Floor>Building A>Riverside Offices', 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (23, 1, 5, 2, 'Boiler B-1', 2, NULL, NULL, '1.32', 'BLR-1', 1, 'B1', '2026-09-30 00:00:00', 'Condensing 30kW', NULL, NULL, 4, 3, 2, NULL, 'Riverside Offices>Building A>Ground Floor>Room G02 - Plant Room>Boiler B-1', 'Boiler B-1>Room G02 - Plant Room>Ground Floor>Building A>Riverside Offices', 1);

-- Ids reserved for assets made on this device (AssetSql.getNewAssetIdFromPool); ParentID -1 keeps them out of every list
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (90, 1, -1, 2, '', 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 7, NULL, NULL, 1);
INSERT INTO tbl_GEO_Element (ElementID, ProjectID, ParentID, ElementTypeID, Description, SortOrder, ElementImageID, CalibratedElementImageID, CurrentWorkFlowID, Barcode, Quantity, ElementCode, ExpiryDate, ElementModelNo, DrawingNo, ResponsiblePersonID, ResponsibleOrganisationID, ElementClassificationID, OrganisationID, DeviceRecordPoolDeviceID, Path, ReversePath, Active) VALUES (91, 1, -1, 2, '', 0, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 7, NULL, NULL, 1);

-- Element tree: one row per (element, ancestor), the element itself at Level 0 (the pool ids have their own
-- row; AssetSql.buildElementTree adds the ancestors when an asset takes the id)
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (1000000001, 1, 1, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (2000000002, 2, 2, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (2000000001, 2, 1, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (3000000003, 3, 3, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (3000000002, 3, 2, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (3000000001, 3, 1, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (4000000004, 4, 4, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (4000000003, 4, 3, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (4000000002, 4, 2, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (4000000001, 4, 1, 3, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (5000000005, 5, 5, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (5000000003, 5, 3, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (5000000002, 5, 2, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (5000000001, 5, 1, 3, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (6000000006, 6, 6, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (6000000002, 6, 2, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (6000000001, 6, 1, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (7000000007, 7, 7, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (7000000006, 7, 6, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (7000000002, 7, 2, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (7000000001, 7, 1, 3, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (8000000008, 8, 8, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (8000000001, 8, 1, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (20000000020, 20, 20, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (20000000004, 20, 4, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (20000000003, 20, 3, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (20000000002, 20, 2, 3, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (20000000001, 20, 1, 4, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (21000000021, 21, 21, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (21000000005, 21, 5, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (21000000003, 21, 3, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (21000000002, 21, 2, 3, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (21000000001, 21, 1, 4, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (22000000022, 22, 22, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (22000000021, 22, 21, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (22000000005, 22, 5, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (22000000003, 22, 3, 3, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (22000000002, 22, 2, 4, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (22000000001, 22, 1, 5, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (23000000023, 23, 23, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (23000000005, 23, 5, 1, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (23000000003, 23, 3, 2, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (23000000002, 23, 2, 3, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (23000000001, 23, 1, 4, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (90000000090, 90, 90, 0, 0, NULL);
INSERT INTO tbl_GEO_ElementTree (StampedElementTreeID, ElementID, ParentID, Level, DirtyFlag, SyncUTC) VALUES (91000000091, 91, 91, 0, 0, NULL);

-- Plans: image 1 (Ground Floor) and 2 (site plan on Riverside Offices), 1024 x 768 plan pixels. The deep zoom
-- set of each lives under MCS/Projects/1/DeepZoom/{DeepZoomURI}_images/ (see SCHEMA_NOTES.md).
INSERT INTO tbl_GEO_ElementImage (ElementImageID, DeepZoomURI, ImageWidth, ImageHeight) VALUES (1, 'GroundFloorPlan', 1024, 768);
INSERT INTO tbl_GEO_ElementImage (ElementImageID, DeepZoomURI, ImageWidth, ImageHeight) VALUES (2, 'SitePlan', 1024, 768);
INSERT INTO tbl_GEO_ElementRect (ElementRectID, ElementID, ElementImageID, MinX, MinY, MaxX, MaxY, CalibrationCount) VALUES (1, 4, 1, 100.0, 100.0, 450.0, 400.0, 4);
INSERT INTO tbl_GEO_ElementRect (ElementRectID, ElementID, ElementImageID, MinX, MinY, MaxX, MaxY, CalibrationCount) VALUES (2, 5, 1, 500.0, 100.0, 900.0, 400.0, 4);
INSERT INTO tbl_GEO_ElementRect (ElementRectID, ElementID, ElementImageID, MinX, MinY, MaxX, MaxY, CalibrationCount) VALUES (3, 2, 2, 100.0, 150.0, 500.0, 600.0, 4);
INSERT INTO tbl_GEO_ElementRect (ElementRectID, ElementID, ElementImageID, MinX, MinY, MaxX, MaxY, CalibrationCount) VALUES (4, 8, 2, 600.0, 150.0, 950.0, 600.0, 0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (1, 4, 1, 100.0, 100.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (2, 4, 2, 450.0, 100.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (3, 4, 3, 450.0, 400.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (4, 4, 4, 100.0, 400.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (5, 5, 1, 500.0, 100.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (6, 5, 2, 900.0, 100.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (7, 5, 3, 900.0, 400.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (8, 5, 4, 500.0, 400.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (9, 2, 1, 100.0, 150.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (10, 2, 2, 500.0, 150.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (11, 2, 3, 500.0, 600.0);
INSERT INTO tbl_GEO_ElementCalibration (ElementCalibrationID, ElementID, PointNumber, PositionX, PositionY) VALUES (12, 2, 4, 100.0, 600.0);
INSERT INTO tbl_GEO_ElementClassification (ElementClassificationID, Description) VALUES (1, 'Fire Safety');
INSERT INTO tbl_GEO_ElementClassification (ElementClassificationID, Description) VALUES (2, 'Electrical');
INSERT INTO tbl_GEO_ElementClassification (ElementClassificationID, Description) VALUES (3, 'Mechanical');

-- Task types (750 = the task row of a form, hidden), priorities, scores, causes, task type fields
INSERT INTO tbl_TSK_TaskType (TaskTypeID, TaskTypeLinkID, Description, WorkFlowTemplateID, ResolutionPeriod, Active, Hidden, Process) VALUES (1, 1, 'Defect', 1, 7, 1, 0, 0);
INSERT INTO tbl_TSK_TaskType (TaskTypeID, TaskTypeLinkID, Description, WorkFlowTemplateID, ResolutionPeriod, Active, Hidden, Process) VALUES (2, 2, 'Snag', 1, 14, 1, 0, 0);
INSERT INTO tbl_TSK_TaskType (TaskTypeID, TaskTypeLinkID, Description, WorkFlowTemplateID, ResolutionPeriod, Active, Hidden, Process) VALUES (3, 3, 'Safety Observation', 1, 2, 1, 0, 0);
INSERT INTO tbl_TSK_TaskType (TaskTypeID, TaskTypeLinkID, Description, WorkFlowTemplateID, ResolutionPeriod, Active, Hidden, Process) VALUES (4, 4, 'Process Step', 1, 0, 1, 1, 1);
INSERT INTO tbl_TSK_TaskType (TaskTypeID, TaskTypeLinkID, Description, WorkFlowTemplateID, ResolutionPeriod, Active, Hidden, Process) VALUES (750, 750, 'Form', 2, 0, 1, 1, 0);
INSERT INTO tbl_TSK_Priority (PriorityID, TaskTypeID, Description, SortOrder) VALUES (1, 1, 'High', 1);
INSERT INTO tbl_TSK_Priority (PriorityID, TaskTypeID, Description, SortOrder) VALUES (2, 1, 'Medium', 2);
INSERT INTO tbl_TSK_Priority (PriorityID, TaskTypeID, Description, SortOrder) VALUES (3, 1, 'Low', 3);
INSERT INTO tbl_TSK_Priority (PriorityID, TaskTypeID, Description, SortOrder) VALUES (4, 2, 'High', 1);
INSERT INTO tbl_TSK_Priority (PriorityID, TaskTypeID, Description, SortOrder) VALUES (5, 2, 'Low', 2);
INSERT INTO tbl_TSK_Priority (PriorityID, TaskTypeID, Description, SortOrder) VALUES (6, 3, 'Urgent', 1);
INSERT INTO tbl_TSK_Priority (PriorityID, TaskTypeID, Description, SortOrder) VALUES (7, 3, 'Routine', 2);
INSERT INTO tbl_TSK_Score (ScoreID, TaskTypeID, Description, SortOrder) VALUES (1, 1, 'Minor', 1);
INSERT INTO tbl_TSK_Score (ScoreID, TaskTypeID, Description, SortOrder) VALUES (2, 1, 'Major', 2);
INSERT INTO tbl_TSK_Score (ScoreID, TaskTypeID, Description, SortOrder) VALUES (3, 3, '1 - Low risk', 1);
INSERT INTO tbl_TSK_Score (ScoreID, TaskTypeID, Description, SortOrder) VALUES (4, 3, '5 - High risk', 2);
INSERT INTO tbl_TSK_Cause (CauseID, Description, Active) VALUES (1, 'Workmanship', 1);
INSERT INTO tbl_TSK_Cause (CauseID, Description, Active) VALUES (2, 'Design change', 1);
INSERT INTO tbl_TSK_Cause (CauseID, Description, Active) VALUES (3, 'Damage by others', 1);
INSERT INTO tbl_PRJ_TaskTypeFields (TaskTypeFieldID, TaskTypeID, FieldNameID, FieldName, Required) VALUES (1, 1, 1, 'Priority', 1);
INSERT INTO tbl_PRJ_TaskTypeFields (TaskTypeFieldID, TaskTypeID, FieldNameID, FieldName, Required) VALUES (2, 1, 2, 'Score', 0);
INSERT INTO tbl_PRJ_TaskTypeFields (TaskTypeFieldID, TaskTypeID, FieldNameID, FieldName, Required) VALUES (3, 1, 3, 'Cause', 0);
INSERT INTO tbl_PRJ_TaskTypeFields (TaskTypeFieldID, TaskTypeID, FieldNameID, FieldName, Required) VALUES (4, 1, 4, 'TargetDate', 1);
INSERT INTO tbl_PRJ_TaskTypeFields (TaskTypeFieldID, TaskTypeID, FieldNameID, FieldName, Required) VALUES (5, 3, 1, 'Priority', 1);
INSERT INTO tbl_PRJ_TaskTypeFields (TaskTypeFieldID, TaskTypeID, FieldNameID, FieldName, Required) VALUES (6, 3, 2, 'Score', 1);

-- Tasks (Right 2 = edit, as the rights update at sign-in leaves them for user demo)
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, Cost, HasImage, HasComment) VALUES ('T1.1', 1, 1, 1, '1', NULL, 4, 2, 2, '1', 1, 2, 0, 2, 0, 220, 260, 3, 1, 1, 1, 1, 'Cracked floor tile at entrance', 'Tile by the main door is cracked across.', NULL, '2024-05-02 09:15:00', '2024-05-16 17:00:00', NULL, NULL, NULL, NULL, '1.1', 0.0, 1, 1);
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, Cost, HasImage, HasComment) VALUES ('T1.2', 1, 3, 1, '1', NULL, 5, 2, 3, '3', NULL, NULL, 40, 2, 0, 700, 250, 1, 1, 2, 6, 4, 'Exposed wiring in plant room', 'Cover missing from junction box.', NULL, '2024-05-02 10:40:00', '2024-05-04 17:00:00', '2024-05-03 08:00:00', '2024-05-03 08:30:00', NULL, NULL, '1.3', 120.0, 0, 0);
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, Cost, HasImage, HasComment) VALUES ('T1.3', 1, 1, 1, '1', NULL, 5, 2, 4, '4', 1, 4, 100, 2, 0, 820, 330, 2, 1, 3, 2, 1, 'Leaking pipe under sink', NULL, 'Joint resealed.', '2024-04-25 14:00:00', '2024-05-02 17:00:00', NULL, '2024-04-26 09:00:00', '2024-04-26 11:00:00', NULL, '1.4', 45.5, 0, 0);
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, Cost, HasImage, HasComment) VALUES ('T1.4', 1, 2, 2, '2', NULL, 7, 2, 2, NULL, NULL, NULL, 100, 2, 0, 0, 0, 3, NULL, 4, 4, NULL, 'Replace damaged ceiling tile', NULL, 'Tile replaced.', '2024-04-18 11:00:00', '2024-05-02 17:00:00', NULL, '2024-04-22 09:00:00', '2024-04-22 10:00:00', NULL, '1.5', 15.0, 0, 0);
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, Cost, HasImage, HasComment) VALUES ('T1.5', 1, 1, 1, '1', NULL, 20, 2, 2, '1', NULL, NULL, 0, 2, 0, 0, 0, 3, NULL, 5, 2, NULL, 'Check extinguisher pressure', NULL, NULL, '2024-05-03 09:00:00', '2024-06-03 17:00:00', NULL, NULL, NULL, NULL, '1.6', NULL, 0, 0);
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, Cost, HasImage, HasComment) VALUES ('T1.6', 1, 1, 1, '1', 3, 4, 2, 2, NULL, NULL, NULL, 0, 2, 0, 0, 0, 3, NULL, 6, 2, NULL, 'Fit missing first aid kit', 'Raised from the site inspection.', NULL, '2024-05-03 10:25:00', '2024-05-10 17:00:00', NULL, NULL, NULL, '1.109', '1.7', NULL, 0, 0);
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, Cost, HasImage, HasComment) VALUES ('F1.1', 1, 750, 1, '1', NULL, 4, 2, 2, NULL, NULL, NULL, 0, 2, 0, 300, 180, NULL, 1, 7, NULL, NULL, 'Site Inspection', NULL, NULL, '2024-05-03 10:00:00', '2024-05-17 17:00:00', NULL, NULL, NULL, NULL, '1.20', NULL, 0, 0);
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, Cost, HasImage, HasComment) VALUES ('F1.2', 1, 750, 1, '1', NULL, 5, 2, 3, NULL, NULL, NULL, 0, 2, 0, 650, 300, NULL, 1, 8, NULL, NULL, 'Handover Checklist', NULL, NULL, '2024-05-01 15:00:00', NULL, NULL, NULL, NULL, NULL, '1.22', NULL, 0, 0);
INSERT INTO tbl_TSK_LibraryTask (TaskID, ProjectID, TaskTypeID, UserID, Library, Description, PackageID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PriorityID) VALUES ('T1.100', 1, 2, 1, 1, 'Clean up debris', 3, 2, NULL, NULL, NULL, 5);
INSERT INTO tbl_TSK_LibraryTask (TaskID, ProjectID, TaskTypeID, UserID, Library, Description, PackageID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PriorityID) VALUES ('T1.101', 1, 1, 1, 1, 'Test smoke detector', 1, 3, '3', 1, 3, 2);
INSERT INTO tbl_TSK_LibraryTask (TaskID, ProjectID, TaskTypeID, UserID, Library, Description, PackageID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PriorityID) VALUES ('T1.102', 1, 1, 1, 1, 'Fix dripping tap', 2, 4, '4', NULL, NULL, 3);
INSERT INTO tbl_TSK_TaskUsage (TaskUsageID, ProjectID, UserID, PackageID, TaskTypeID, Description, PackageDescription, TaskTypeDescription, LastUsedDate, DirtyFlag, SyncUTC) VALUES ('1.1', 1, 1, 3, 1, 'Cracked floor tile at entrance', 'General Works', 'Defect', '2024-05-02 09:15:00', 0, NULL);

-- Workflow history (ParentTypeID 1 task, 2 form, 8 element); each owner's CurrentWorkFlowID names its current row
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.1', 'T1.1', 1, 1, 1, 1, '2024-05-02 09:15:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.2', 'T1.2', 1, 1, 1, 1, '2024-05-02 10:40:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.3', 'T1.2', 1, 1, 2, 1, '2024-05-03 08:30:00', 'Electrician on site');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.4', 'T1.3', 1, 1, 3, 1, '2024-04-26 11:00:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.5', 'T1.4', 1, 1, 4, 2, '2024-04-22 10:00:00', 'Checked and closed');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.6', 'T1.5', 1, 1, 1, 1, '2024-05-03 09:00:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.7', 'T1.6', 1, 1, 1, 1, '2024-05-03 10:25:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.20', 'F1.1', 2, 1, 5, 1, '2024-05-03 10:00:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.21', 'F1.2', 2, 1, 5, 1, '2024-05-01 15:00:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.22', 'F1.2', 2, 1, 6, 1, '2024-05-01 16:30:00', 'Submitted for approval');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.30', '20', 8, 1, 10, 1, '2024-05-03 09:05:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.31', '21', 8, 1, 11, 1, '2024-05-02 10:45:00', 'Cover missing');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.32', '23', 8, 1, 9, 1, '2024-04-20 12:00:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.33', '4', 8, 1, 10, 1, '2024-05-03 10:30:00', '');
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.34', '5', 8, 1, 11, 1, '2024-05-02 10:45:00', '');

-- Processes: "Fit-out" with the child process "First fix", their task templates and two process tasks on First Floor
INSERT INTO tbl_TSK_Process (ProcessID, ParentID, Description, SortOrder, Active) VALUES (1, 0, 'Fit-out', 1, 1);
INSERT INTO tbl_TSK_Process (ProcessID, ParentID, Description, SortOrder, Active) VALUES (2, 1, 'First fix', 2, 1);
INSERT INTO tbl_TSK_ProcessTree (ProcessTreeID, ProcessID, ParentID, Level) VALUES (1, 1, 1, 0);
INSERT INTO tbl_TSK_ProcessTree (ProcessTreeID, ProcessID, ParentID, Level) VALUES (2, 2, 2, 0);
INSERT INTO tbl_TSK_ProcessTree (ProcessTreeID, ProcessID, ParentID, Level) VALUES (3, 2, 1, 1);
INSERT INTO tbl_TSK_ProcessTemplate (ProcessTemplateID, ProcessID, TopLevelProcessID, Description, TaskTypeID, PackageID, IssuedByOrganisationID, IssuedToOrganisationID, FormTemplateLinkID, FormRequired, SortOrder, Right) VALUES (1, 1, 1, 'Install partitions', 4, 3, 2, 2, 0, 0, 1, 2);
INSERT INTO tbl_TSK_ProcessTemplate (ProcessTemplateID, ProcessID, TopLevelProcessID, Description, TaskTypeID, PackageID, IssuedByOrganisationID, IssuedToOrganisationID, FormTemplateLinkID, FormRequired, SortOrder, Right) VALUES (2, 2, 1, 'First fix electrics', 4, 1, 2, 3, 11, 1, 3, 2);
INSERT INTO tbl_PRJ_ElementProcess (ElementProcessID, ElementID, ProcessID) VALUES (1, 6, 1);
INSERT INTO tbl_TSK_ProcessTasks (TaskID, ProcessID, TopLevelProcessID, FormTemplateLinkID, FormRequired, DetailedDescription, ProjectID, TaskTypeID, UserID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, PackageID, SortOrder, Right, Description, TaskDate, ActualStartDate, ActualFinishDate, CurrentWorkFlowID) VALUES ('T1.50', 1, 1, 0, 0, 'Stud partitions to the meeting rooms.', 1, 4, 1, 6, 2, 2, 3, 1, 2, 'Install partitions', '2024-04-15 08:00:00', '2024-04-15 08:00:00', '2024-04-19 16:00:00', '1.50');
INSERT INTO tbl_TSK_ProcessTasks (TaskID, ProcessID, TopLevelProcessID, FormTemplateLinkID, FormRequired, DetailedDescription, ProjectID, TaskTypeID, UserID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, PackageID, SortOrder, Right, Description, TaskDate, ActualStartDate, ActualFinishDate, CurrentWorkFlowID) VALUES ('T1.51', 2, 1, 11, 1, 'Cable runs and back boxes before boarding.', 1, 4, 1, 6, 2, 3, 1, 3, 2, 'First fix electrics', '2024-04-22 08:00:00', NULL, NULL, '1.51');
INSERT INTO tbl_TSK_ProcessWorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.50', 'T1.50', 1, 1, 3, 1, '2024-04-19 16:00:00', '');
INSERT INTO tbl_TSK_ProcessWorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('1.51', 'T1.51', 1, 1, 1, 1, '2024-04-22 08:00:00', '');

-- Form types and predefined answers (group 3 is a measurement unit list, group 4 hierarchical)
INSERT INTO tbl_FRM_FormType (FormTypeID, Description) VALUES (1, 'Inspections');
INSERT INTO tbl_FRM_FormType (FormTypeID, Description) VALUES (2, 'Handover');
INSERT INTO tbl_FRM_PredefinedAnswerGroup (PredefinedAnswerGroupID, Description, Hierarchical, Measurement, ParentsCanBeAnswers, AllowOther) VALUES (1, 'Condition', 0, 0, 0, 0);
INSERT INTO tbl_FRM_PredefinedAnswerGroup (PredefinedAnswerGroupID, Description, Hierarchical, Measurement, ParentsCanBeAnswers, AllowOther) VALUES (2, 'Severity', 0, 0, 0, 1);
INSERT INTO tbl_FRM_PredefinedAnswerGroup (PredefinedAnswerGroupID, Description, Hierarchical, Measurement, ParentsCanBeAnswers, AllowOther) VALUES (3, 'Length units', 0, 1, 0, 0);
INSERT INTO tbl_FRM_PredefinedAnswerGroup (PredefinedAnswerGroupID, Description, Hierarchical, Measurement, ParentsCanBeAnswers, AllowOther) VALUES (4, 'Areas', 1, 0, 0, 0);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (1, 1, 0, 'Good', 3, '#43A047', 1, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (2, 1, 0, 'Fair', 2, '#FB8C00', 2, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (3, 1, 0, 'Poor', 1, '#E53935', 3, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (4, 2, 0, 'Minor', 1, '#FDD835', 1, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (5, 2, 0, 'Moderate', 2, '#FB8C00', 2, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (6, 2, 0, 'Critical', 3, '#E53935', 3, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (7, 3, 0, 'm', 0, NULL, 1, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (8, 3, 0, 'cm', 0, NULL, 2, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (9, 3, 0, 'mm', 0, NULL, 3, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (10, 4, 0, 'Ground Floor', 0, NULL, 1, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (11, 4, 10, 'Reception', 0, NULL, 2, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (12, 4, 10, 'Plant Room', 0, NULL, 3, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (13, 4, 0, 'First Floor', 0, NULL, 4, 1);
INSERT INTO tbl_FRM_PredefinedAnswer (PredefinedAnswerID, PredefinedAnswerGroupID, ParentID, Description, Score, Colour, SortOrder, Active) VALUES (14, 4, 13, 'Open Office', 0, NULL, 5, 1);

-- Form templates. Node types: 1 template, 3 group, 4 question, 6 table group, 7 static column, 8 static text,
-- 9 page break. SortOrder runs through the whole template; nodes other than the templates have link id 1000 + id.
-- Template 100 "Site Inspection" (link 11) has a question of every question type, a conditional group (111,
-- shown when 110 is answered Yes), a static table (134: rows 136 and 137 under the header node 135) and a dynamic
-- table (140). Template 200 "Handover Checklist" (link 12) has a hierarchical predefined answer.
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (100, 11, 1, 0, 0, 1, NULL, 'Site Inspection', 'Weekly site inspection', 0, 0, 0, 0, 0, 0, 1, NULL, NULL, NULL, 0, 40, NULL, 2, 1, 'INSP', 0, 2, '2024-01-01 00:00:00', NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (101, 1101, 1, 100, 1, 3, NULL, 'General', NULL, 0, 0, 0, 0, 0, 0, 1, NULL, NULL, NULL, 0, 9, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (102, 1102, 1, 101, 2, 4, 9, 'Inspection title', 'Short title shown on the form list', 1, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (103, 1103, 1, 101, 3, 4, 2, 'Inspection date', NULL, 0, 1, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (104, 1104, 1, 101, 4, 4, 10, 'Start time', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (105, 1105, 1, 101, 5, 4, 21, 'Next visit', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (106, 1106, 1, 101, 6, 4, 3, 'Workers on site', NULL, 0, 1, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (107, 1107, 1, 101, 7, 4, 1, 'Equipment tag', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 1, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (108, 1108, 1, 101, 8, 4, 26, 'Detailed observations', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (109, 1109, 1, 101, 9, 4, 11, 'Overall condition', NULL, 0, 1, 0, 0, 0, 0, 0, '1', NULL, 1, 3, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (110, 1110, 1, 101, 10, 4, 14, 'Hazards present?', NULL, 0, 0, 0, 0, 0, 0, 0, 'No', NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (111, 1111, 1, 100, 11, 3, NULL, 'Hazard details', 'Shown when hazards are present', 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 2, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (112, 1112, 1, 111, 12, 4, 9, 'Describe the hazard', NULL, 0, 1, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (113, 1113, 1, 111, 13, 4, 4, 'Hazard photo', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (114, 1114, 1, 100, 14, 9, NULL, 'Page break', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (115, 1115, 1, 100, 15, 3, NULL, 'Measurements and references', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 16, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (116, 1116, 1, 115, 16, 4, 15, 'Cable run length', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, 3, 3, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (117, 1117, 1, 115, 17, 4, 3, 'Room width (m)', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (118, 1118, 1, 115, 18, 4, 3, 'Room length (m)', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (119, 1119, 1, 115, 19, 4, 27, 'Floor area (m2)', 'Room width times room length', 0, 0, 1, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, 'Q(117)*Q(118)', NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (120, 1120, 1, 115, 20, 4, 6, 'Sketch of layout', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (121, 1121, 1, 115, 21, 4, 12, 'Location of issue', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (122, 1122, 1, 115, 22, 4, 13, 'Asset inspected', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (123, 1123, 1, 115, 23, 4, 16, 'Package', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (124, 1124, 1, 115, 24, 4, 17, 'Organisation', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (125, 1125, 1, 115, 25, 4, 18, 'Trade', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (126, 1126, 1, 115, 26, 4, 19, 'Person present', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (127, 1127, 1, 115, 27, 4, 20, 'Form expiry', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (128, 1128, 1, 115, 28, 4, 22, 'Cause', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (129, 1129, 1, 115, 29, 4, 24, 'Form location', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (130, 1130, 1, 115, 30, 4, 25, 'Issued to', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (131, 1131, 1, 115, 31, 4, 28, 'GPS position', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (132, 1132, 1, 100, 32, 8, NULL, 'Check each item of safety equipment below.', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (134, 1134, 1, 100, 34, 6, NULL, 'Safety equipment', 'One row per item', 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 2, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (135, 1135, 1, 134, 35, 7, NULL, 'Static Column', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (136, 1136, 1, 135, 36, 7, NULL, 'Fire extinguisher', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (137, 1137, 1, 135, 37, 7, NULL, 'First aid kit', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (138, 1138, 1, 134, 38, 4, 14, 'Present', NULL, 0, 1, 0, 0, 0, 0, 0, NULL, 1, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (139, 1139, 1, 134, 39, 4, 9, 'Comment', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (140, 1140, 1, 100, 40, 6, NULL, 'Defects found', 'Add a row per defect', 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 2, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (141, 1141, 1, 140, 41, 4, 9, 'Defect', NULL, 0, 1, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (142, 1142, 1, 140, 42, 4, 11, 'Severity', NULL, 0, 0, 0, 0, 0, 1, 0, NULL, NULL, 2, 3, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (143, 1143, 1, 100, 43, 4, 5, 'Inspector signature', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (144, 1144, 1, 100, 44, 4, 8, 'Summary sign-off', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (200, 12, 2, 0, 0, 1, NULL, 'Handover Checklist', 'Room handover to the client', 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 3, NULL, 2, 0, 'HND', 0, 2, '2024-01-01 00:00:00', NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (201, 1201, 2, 200, 1, 4, 9, 'Handover notes', NULL, 1, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (202, 1202, 2, 200, 2, 4, 11, 'Area handed over', NULL, 0, 1, 0, 0, 0, 0, 0, NULL, NULL, 4, 5, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);
INSERT INTO tbl_FRM_FormTemplate (FormTemplateID, FormTemplateLinkID, FormTypeID, ParentID, SortOrder, FormTemplateNodeTypeID, QuestionTypeID, ShortQuestion, LongQuestion, FormTitle, AnswerRequired, AnswerReadOnly, MultiAnswer, Multiselect, AllowOther, AllowMarkGood, GoodAnswer, ActionTaskTypeID, PredefinedAnswerGroupID, PredefinedAnswerCount, QuestionCount, CalculationExpression, WorkFlowTemplateID, TasksClosedBeforeFormClosed, BarcodePrefix, Searchable, OrganisationID, StartDate, FinishDate, Version, InternalVersion) VALUES (203, 1203, 2, 200, 3, 4, 5, 'Client signature', NULL, 0, 0, 0, 0, 0, 0, 0, NULL, NULL, NULL, 0, 0, NULL, NULL, 0, NULL, 0, NULL, NULL, NULL, 1, 1);

-- Template tree: one row per (node, ancestor), the node itself at Level 0
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (1, 100, 100, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (2, 101, 101, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (3, 101, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (4, 102, 102, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (5, 102, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (6, 102, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (7, 103, 103, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (8, 103, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (9, 103, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (10, 104, 104, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (11, 104, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (12, 104, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (13, 105, 105, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (14, 105, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (15, 105, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (16, 106, 106, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (17, 106, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (18, 106, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (19, 107, 107, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (20, 107, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (21, 107, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (22, 108, 108, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (23, 108, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (24, 108, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (25, 109, 109, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (26, 109, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (27, 109, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (28, 110, 110, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (29, 110, 101, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (30, 110, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (31, 111, 111, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (32, 111, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (33, 112, 112, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (34, 112, 111, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (35, 112, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (36, 113, 113, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (37, 113, 111, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (38, 113, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (39, 114, 114, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (40, 114, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (41, 115, 115, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (42, 115, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (43, 116, 116, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (44, 116, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (45, 116, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (46, 117, 117, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (47, 117, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (48, 117, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (49, 118, 118, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (50, 118, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (51, 118, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (52, 119, 119, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (53, 119, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (54, 119, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (55, 120, 120, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (56, 120, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (57, 120, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (58, 121, 121, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (59, 121, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (60, 121, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (61, 122, 122, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (62, 122, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (63, 122, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (64, 123, 123, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (65, 123, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (66, 123, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (67, 124, 124, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (68, 124, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (69, 124, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (70, 125, 125, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (71, 125, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (72, 125, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (73, 126, 126, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (74, 126, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (75, 126, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (76, 127, 127, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (77, 127, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (78, 127, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (79, 128, 128, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (80, 128, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (81, 128, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (82, 129, 129, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (83, 129, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (84, 129, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (85, 130, 130, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (86, 130, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (87, 130, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (88, 131, 131, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (89, 131, 115, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (90, 131, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (91, 132, 132, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (92, 132, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (93, 134, 134, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (94, 134, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (95, 135, 135, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (96, 135, 134, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (97, 135, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (98, 136, 136, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (99, 136, 135, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (100, 136, 134, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (101, 136, 100, 3);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (102, 137, 137, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (103, 137, 135, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (104, 137, 134, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (105, 137, 100, 3);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (106, 138, 138, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (107, 138, 134, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (108, 138, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (109, 139, 139, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (110, 139, 134, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (111, 139, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (112, 140, 140, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (113, 140, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (114, 141, 141, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (115, 141, 140, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (116, 141, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (117, 142, 142, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (118, 142, 140, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (119, 142, 100, 2);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (120, 143, 143, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (121, 143, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (122, 144, 144, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (123, 144, 100, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (124, 200, 200, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (125, 201, 201, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (126, 201, 200, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (127, 202, 202, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (128, 202, 200, 1);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (129, 203, 203, 0);
INSERT INTO tbl_FRM_FormTemplateTree (FormTemplateTreeID, FormTemplateID, ParentID, Level) VALUES (130, 203, 200, 1);

-- Answer actions: 110 = Yes enables group 111; Poor on 109 raises a Defect; No on 138 raises a Defect;
-- Critical on 142 opens a Handover Checklist
INSERT INTO tbl_FRM_PredefinedAnswerAction (PredefinedAnswerActionID, FormTemplateID, PredefinedAnswerID, Answer, LogicFormTemplateID, ActionTaskTypeID, ActionFormTemplateID) VALUES (1, 110, NULL, 'Yes', 111, NULL, NULL);
INSERT INTO tbl_FRM_PredefinedAnswerAction (PredefinedAnswerActionID, FormTemplateID, PredefinedAnswerID, Answer, LogicFormTemplateID, ActionTaskTypeID, ActionFormTemplateID) VALUES (2, 109, 3, 'Poor', NULL, 1, NULL);
INSERT INTO tbl_FRM_PredefinedAnswerAction (PredefinedAnswerActionID, FormTemplateID, PredefinedAnswerID, Answer, LogicFormTemplateID, ActionTaskTypeID, ActionFormTemplateID) VALUES (3, 138, NULL, 'No', NULL, 1, NULL);
INSERT INTO tbl_FRM_PredefinedAnswerAction (PredefinedAnswerActionID, FormTemplateID, PredefinedAnswerID, Answer, LogicFormTemplateID, ActionTaskTypeID, ActionFormTemplateID) VALUES (4, 142, 6, 'Critical', NULL, NULL, 200);
INSERT INTO tbl_FRM_FormDefaultAnswer (FormDefaultAnswerID, FormTemplateID, TopFormTemplateID, QuestionTypeID, DefaultAnswer, AnswerText, AnswerRequired, ParentFormTemplateNodeTypeID, ParentFormTemplateID, LogicFormTemplateID) VALUES (1, 110, 100, 14, 'No', 'No', 0, 3, 101, NULL);
INSERT INTO tbl_FRM_FormDefaultAnswer (FormDefaultAnswerID, FormTemplateID, TopFormTemplateID, QuestionTypeID, DefaultAnswer, AnswerText, AnswerRequired, ParentFormTemplateNodeTypeID, ParentFormTemplateID, LogicFormTemplateID) VALUES (2, 112, 100, 9, 'Trip hazard', 'Trip hazard', 1, 3, 111, 111);
INSERT INTO tbl_FRM_FormDefaultAnswer (FormDefaultAnswerID, FormTemplateID, TopFormTemplateID, QuestionTypeID, DefaultAnswer, AnswerText, AnswerRequired, ParentFormTemplateNodeTypeID, ParentFormTemplateID, LogicFormTemplateID) VALUES (3, 139, 100, 9, 'OK', 'OK', 0, 6, 134, NULL);
INSERT INTO tbl_FRM_FormDefaultAnswer (FormDefaultAnswerID, FormTemplateID, TopFormTemplateID, QuestionTypeID, DefaultAnswer, AnswerText, AnswerRequired, ParentFormTemplateNodeTypeID, ParentFormTemplateID, LogicFormTemplateID) VALUES (4, 142, 100, 11, '4', 'Minor', 0, 6, 140, NULL);
INSERT INTO tbl_FRM_RequiredQuestionTemplate (RequiredQuestionTemplateID, FormTemplateID, TopFormTemplateID, LogicGroupFormTemplateID) VALUES (1, 103, 100, NULL);
INSERT INTO tbl_FRM_RequiredQuestionTemplate (RequiredQuestionTemplateID, FormTemplateID, TopFormTemplateID, LogicGroupFormTemplateID) VALUES (2, 106, 100, NULL);
INSERT INTO tbl_FRM_RequiredQuestionTemplate (RequiredQuestionTemplateID, FormTemplateID, TopFormTemplateID, LogicGroupFormTemplateID) VALUES (3, 109, 100, NULL);
INSERT INTO tbl_FRM_RequiredQuestionTemplate (RequiredQuestionTemplateID, FormTemplateID, TopFormTemplateID, LogicGroupFormTemplateID) VALUES (4, 112, 100, 111);
INSERT INTO tbl_FRM_RequiredQuestionTemplate (RequiredQuestionTemplateID, FormTemplateID, TopFormTemplateID, LogicGroupFormTemplateID) VALUES (5, 138, 100, NULL);
INSERT INTO tbl_FRM_RequiredQuestionTemplate (RequiredQuestionTemplateID, FormTemplateID, TopFormTemplateID, LogicGroupFormTemplateID) VALUES (6, 141, NULL, NULL);
INSERT INTO tbl_FRM_RequiredQuestionTemplate (RequiredQuestionTemplateID, FormTemplateID, TopFormTemplateID, LogicGroupFormTemplateID) VALUES (7, 202, 200, NULL);
INSERT INTO tbl_FRM_CustomVariable (CustomVariableID, Name, Value) VALUES (1, 'VAT rate', '0.2');
INSERT INTO tbl_FRM_CustomVariable (CustomVariableID, Name, Value) VALUES (2, 'Labour rates', NULL);
INSERT INTO tbl_FRM_CustomVariableDetail (CustomVariableDetailID, CustomVariableID, RowValue, ColumnValue, Value) VALUES (1, 2, 'Electrician', 'Day', '320');
INSERT INTO tbl_FRM_CustomVariableDetail (CustomVariableDetailID, CustomVariableID, RowValue, ColumnValue, Value) VALUES (2, 2, 'Electrician', 'Night', '480');
INSERT INTO tbl_FRM_CustomVariableDetail (CustomVariableDetailID, CustomVariableID, RowValue, ColumnValue, Value) VALUES (3, 2, 'Plumber', 'Day', '300');
INSERT INTO tbl_FRM_CustomVariableDetail (CustomVariableDetailID, CustomVariableID, RowValue, ColumnValue, Value) VALUES (4, 2, 'Plumber', 'Night', '450');

-- Forms: F1.1 (Site Inspection, Draft) in Room G01 with answers, tables and an action; F1.2 (Handover, Submitted)
INSERT INTO tbl_FRM_Form (FormID, FormTemplateID, ProjectID, ElementID, UserID, PersonID, OrganisationID, IssuedToOrganisationID, Description, Title, Date, FormExpiry, FormParentID, ParentTypeID, CurrentWorkFlowID, Right, StampedOpenActionCount, RequiredQuestionCount, RequiredQuestionsAnsweredCount, TotalQuestionCount, Deleted) VALUES ('F1.1', 100, 1, 4, 1, '1', 2, 2, 'Site Inspection', 'Weekly inspection - reception', '2024-05-03 10:00:00', '2024-05-17 17:00:00', NULL, 0, '1.20', 2, 1, 5, 4, 40, 0);
INSERT INTO tbl_FRM_Form (FormID, FormTemplateID, ProjectID, ElementID, UserID, PersonID, OrganisationID, IssuedToOrganisationID, Description, Title, Date, FormExpiry, FormParentID, ParentTypeID, CurrentWorkFlowID, Right, StampedOpenActionCount, RequiredQuestionCount, RequiredQuestionsAnsweredCount, TotalQuestionCount, Deleted) VALUES ('F1.2', 200, 1, 5, 1, '1', 2, 3, 'Handover Checklist', 'All areas clean and keys returned', '2024-05-01 15:00:00', NULL, NULL, 0, '1.22', 2, 0, 1, 1, 3, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.101', 'F1.1', 102, 1, 'Weekly inspection - reception', 'Weekly inspection - reception', NULL, '2024-05-03 10:10:00', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.102', 'F1.1', 103, 1, '2024-05-03', '2024-05-03', NULL, '2024-05-03 10:10:10', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.103', 'F1.1', 104, 1, '09:30', '09:30', NULL, '2024-05-03 10:10:20', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.104', 'F1.1', 106, 1, '12', '12', NULL, '2024-05-03 10:10:30', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.105', 'F1.1', 109, 1, '2', 'Fair', NULL, '2024-05-03 10:10:40', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.106', 'F1.1', 110, 1, 'No', 'No', NULL, '2024-05-03 10:10:50', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.107', 'F1.1', 138, 1, 'Yes', 'Yes', NULL, '2024-05-03 10:11:00', NULL, NULL, 136, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.108', 'F1.1', 139, 1, 'OK', 'OK', NULL, '2024-05-03 10:11:10', NULL, NULL, 136, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.109', 'F1.1', 138, 1, 'No', 'No', NULL, '2024-05-03 10:11:20', NULL, NULL, 137, 1, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.110', 'F1.1', 141, 1, 'Loose handrail', 'Loose handrail', NULL, '2024-05-03 10:12:00', 'L1.1', '2024-05-03 10:12:00', NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.111', 'F1.1', 142, 1, '5', 'Moderate', NULL, '2024-05-03 10:12:10', 'L1.1', '2024-05-03 10:12:00', NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.112', 'F1.1', 117, 1, '4.5', '4.5', NULL, '2024-05-03 10:13:00', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.113', 'F1.1', 118, 1, '6', '6', NULL, '2024-05-03 10:13:10', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.114', 'F1.1', 119, 1, '27', '27', NULL, '2024-05-03 10:13:20', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.120', 'F1.2', 201, 1, 'All areas clean and keys returned', 'All areas clean and keys returned', NULL, '2024-05-01 15:05:00', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormAnswer (FormAnswerID, FormID, FormTemplateID, UserID, AnswerValue, AnswerText, OtherAnswer, Date, FormAnswerLinkID, FormAnswerLinkDate, FormTemplateStaticColumnID, HasAction, Deleted) VALUES ('1.121', 'F1.2', 202, 1, '11', 'Reception', NULL, '2024-05-01 15:06:00', NULL, NULL, NULL, 0, 0);
INSERT INTO tbl_FRM_FormGroupCount (FormGroupCountID, FormID, FormTemplateID, ActionCount, AnswerCount) VALUES ('1.1', 'F1.1', 100, 1, 14);
INSERT INTO tbl_FRM_FormGroupCount (FormGroupCountID, FormID, FormTemplateID, ActionCount, AnswerCount) VALUES ('1.2', 'F1.1', 101, 0, 6);
INSERT INTO tbl_FRM_FormGroupCount (FormGroupCountID, FormID, FormTemplateID, ActionCount, AnswerCount) VALUES ('1.3', 'F1.1', 111, 0, 0);
INSERT INTO tbl_FRM_FormGroupCount (FormGroupCountID, FormID, FormTemplateID, ActionCount, AnswerCount) VALUES ('1.4', 'F1.1', 115, 0, 3);
INSERT INTO tbl_FRM_FormGroupCount (FormGroupCountID, FormID, FormTemplateID, ActionCount, AnswerCount) VALUES ('1.5', 'F1.1', 134, 1, 3);
INSERT INTO tbl_FRM_FormGroupCount (FormGroupCountID, FormID, FormTemplateID, ActionCount, AnswerCount) VALUES ('1.6', 'F1.1', 140, 0, 2);
INSERT INTO tbl_FRM_FormGroupCount (FormGroupCountID, FormID, FormTemplateID, ActionCount, AnswerCount) VALUES ('1.7', 'F1.2', 200, 0, 2);
INSERT INTO tbl_FRM_RequiredQuestion (RequiredQuestionID, FormID, FormTemplateID, Answered, Enabled, Deleted) VALUES ('1.1', 'F1.1', 103, 1, 1, 0);
INSERT INTO tbl_FRM_RequiredQuestion (RequiredQuestionID, FormID, FormTemplateID, Answered, Enabled, Deleted) VALUES ('1.2', 'F1.1', 106, 1, 1, 0);
INSERT INTO tbl_FRM_RequiredQuestion (RequiredQuestionID, FormID, FormTemplateID, Answered, Enabled, Deleted) VALUES ('1.3', 'F1.1', 109, 1, 1, 0);
INSERT INTO tbl_FRM_RequiredQuestion (RequiredQuestionID, FormID, FormTemplateID, Answered, Enabled, Deleted) VALUES ('1.4', 'F1.1', 112, 0, 0, 0);
INSERT INTO tbl_FRM_RequiredQuestion (RequiredQuestionID, FormID, FormTemplateID, Answered, Enabled, Deleted) VALUES ('1.5', 'F1.1', 138, 1, 1, 0);
INSERT INTO tbl_FRM_RequiredQuestion (RequiredQuestionID, FormID, FormTemplateID, Answered, Enabled, Deleted) VALUES ('1.6', 'F1.1', 141, 1, 1, 0);
INSERT INTO tbl_FRM_RequiredQuestion (RequiredQuestionID, FormID, FormTemplateID, Answered, Enabled, Deleted) VALUES ('1.7', 'F1.2', 202, 1, 1, 0);

-- Distribution: forms of link 11 reaching Submitted go to the "Site managers" list, Ben Carter, Brightline and a
-- client address; F1.2 was distributed to Ben Carter
INSERT INTO tbl_DIS_DistributionConfiguration (DistributionConfigurationID, OwnerID, OwnerTypeID, WorkflowTemplateDetailID, NotifyIssuedByPerson, NotifyIssuedByOrganisation, NotifyIssuedToOrganisation) VALUES (1, 11, 2, 6, 1, 0, 1);
INSERT INTO tbl_DIS_DistributionConfiguration (DistributionConfigurationID, OwnerID, OwnerTypeID, WorkflowTemplateDetailID, NotifyIssuedByPerson, NotifyIssuedByOrganisation, NotifyIssuedToOrganisation) VALUES (2, 12, 2, 6, 0, 1, 0);
INSERT INTO tbl_DIS_DistributionConfigurationDetail (DistributionConfigurationDetailID, DistributionConfigurationID, DistributionListID, PersonID, OrganisationID, ExternalEmail) VALUES (1, 1, 1, NULL, NULL, NULL);
INSERT INTO tbl_DIS_DistributionConfigurationDetail (DistributionConfigurationDetailID, DistributionConfigurationID, DistributionListID, PersonID, OrganisationID, ExternalEmail) VALUES (2, 1, NULL, '2', NULL, NULL);
INSERT INTO tbl_DIS_DistributionConfigurationDetail (DistributionConfigurationDetailID, DistributionConfigurationID, DistributionListID, PersonID, OrganisationID, ExternalEmail) VALUES (3, 1, NULL, NULL, 3, NULL);
INSERT INTO tbl_DIS_DistributionConfigurationDetail (DistributionConfigurationDetailID, DistributionConfigurationID, DistributionListID, PersonID, OrganisationID, ExternalEmail) VALUES (4, 1, NULL, NULL, NULL, 'client@example.com');
INSERT INTO tbl_DIS_DistributionConfigurationDetail (DistributionConfigurationDetailID, DistributionConfigurationID, DistributionListID, PersonID, OrganisationID, ExternalEmail) VALUES (5, 2, NULL, '2', NULL, NULL);
INSERT INTO tbl_DIS_DistributionList (DistributionListID, Name) VALUES (1, 'Site managers');
INSERT INTO tbl_DIS_DistributionListRecipient (DistributionListRecipientID, DistributionListID, PersonID) VALUES (1, 1, '2');
INSERT INTO tbl_RPT_Distribution (DistributionID, ParentID, ParentTypeID, PersonID, OrganisationID, ExternalEmail, IssuedByUserID) VALUES ('1.1', 'F1.2', 2, '2', NULL, NULL, 1);

-- Attachments: comments (CommentTypeID 1 task, 2 form answer, 4 asset), a task photo (MediaTypeID 1) with its
-- metadata, a signature (MediaTypeID 5) on the Submitted step of F1.2, a document on the extinguisher
INSERT INTO tbl_CMT_Comment (CommentID, OwnerID, UserID, ProjectID, OrganisationID, CommentTypeID, Comments, Date, Private) VALUES ('1.1', 'T1.1', 1, 1, 2, 1, 'Contractor informed, photo attached.', '2024-05-02 09:20:00', 0);
INSERT INTO tbl_CMT_Comment (CommentID, OwnerID, UserID, ProjectID, OrganisationID, CommentTypeID, Comments, Date, Private) VALUES ('1.2', 'T1.1', 2, 1, 2, 1, 'Replacement tiles ordered.', '2024-05-02 13:05:00', 0);
INSERT INTO tbl_CMT_Comment (CommentID, OwnerID, UserID, ProjectID, OrganisationID, CommentTypeID, Comments, Date, Private) VALUES ('1.3', '20', 1, 1, 2, 4, 'Pressure gauge in the green zone.', '2024-05-03 09:05:00', 0);
INSERT INTO tbl_CMT_Comment (CommentID, OwnerID, UserID, ProjectID, OrganisationID, CommentTypeID, Comments, Date, Private) VALUES ('1.4', '1.101', 2, 1, 2, 2, 'Reviewed.', '2024-05-03 12:00:00', 0);
INSERT INTO tbl_MDA_Media (MediaID, OwnerID, MediaTypeID, ProjectID, DateRecorded, Media, Comments) VALUES ('1.1', 'T1.1', 1, 1, '2024-05-02 09:18:00', X'89504E470D0A1A0A0000000D4948445200000020000000180802000000143168630000002449444154789C63D8D01B4E53C4306AC1A805A3168C5A306AC1A805A3168C5A30342C0000271FBC3DCA3977EA0000000049454E44AE426082', 'Cracked tile');
INSERT INTO tbl_MDA_Media (MediaID, OwnerID, MediaTypeID, ProjectID, DateRecorded, Media, Comments) VALUES ('1.2', '1.22', 5, 1, '2024-05-01 16:30:00', X'89504E470D0A1A0A0000000D4948445200000040000000180802000000C5D66C130000004249444154789CEDCF410900300CC0C04AA9B4F95731117B1C8340045C66F77CDD7041035AD0801634A0050D6841035AD0801634A0050D6841035AD0801634A0058F5D8EFBC02E7EBD35D30000000049454E44AE426082', 'Signature');
INSERT INTO tbl_MDA_MediaMetadata (MediaID, DateTimeTaken, XResolution, YResolution, GPSLatitude, GPSLongitude, GPSAccuracy) VALUES ('1.1', '2024-05-02 09:18:00', 32, 24, 51.5007, -0.1246, 8.0);
INSERT INTO tbl_WKF_WorkFlowSignature (WorkFlowSignatureID, WorkFlowID, MediaID, PersonID, SignatoryName, Comments) VALUES ('1.1', '1.22', '1.2', '2', 'Ben Carter', 'Accepted');
INSERT INTO tbl_DOC_Document (DocumentID, DocumentName, DocumentType, MIMEType, ParentID, ParentTypeID, UserID, Date, Notes, Version, LastModified) VALUES (1, 'FE-01 service certificate', 'pdf', 'application/pdf', '20', 8, 1, '2024-03-01 09:00:00', 'Annual service', 1, '2024-03-01 09:00:00');

-- Audit log: the extinguisher (OwnerTypeID 22) was created and then edited; form F1.1 (OwnerTypeID 2) created
INSERT INTO tbl_LOG_AuditLog (AuditLogID, OwnerID, OwnerTypeID, UserID, DeviceID, DateChanged, ActionDesc) VALUES ('1.1', '20', 22, 1, 7, '2024-04-10 09:00:00', 'create element');
INSERT INTO tbl_LOG_AuditLog (AuditLogID, OwnerID, OwnerTypeID, UserID, DeviceID, DateChanged, ActionDesc) VALUES ('1.2', '20', 22, 1, 7, '2024-05-03 09:04:00', 'edit element');
INSERT INTO tbl_LOG_AuditLog (AuditLogID, OwnerID, OwnerTypeID, UserID, DeviceID, DateChanged, ActionDesc) VALUES ('1.3', 'F1.1', 2, 1, 7, '2024-05-03 10:00:00', 'create form');
INSERT INTO tbl_LOG_AuditLogDetail (AuditLogDetailID, AuditLogID, FieldName, OldData, NewData) VALUES ('1.1', '1.2', 'ExpiryDate', '2025-06-30 00:00:00', '2030-06-30 00:00:00');
INSERT INTO tbl_LOG_AuditLogDetail (AuditLogDetailID, AuditLogID, FieldName, OldData, NewData) VALUES ('1.2', '1.2', 'ElementModelNo', 'CO2-2KG', 'CO2-5KG');

-- Settings: project settings (UserID NULL) and each user's own. Network addresses point at this machine.
INSERT INTO tbl_SET_Setting (SettingID, UserID, SettingName, SettingValue, LastModified) VALUES (1, NULL, 'MobileApiUrl', 'http://localhost:8080/api/', NULL);
INSERT INTO tbl_SET_Setting (SettingID, UserID, SettingName, SettingValue, LastModified) VALUES (2, NULL, 'WebBaseUrl', 'http://localhost:8080/', NULL);
INSERT INTO tbl_SET_Setting (SettingID, UserID, SettingName, SettingValue, LastModified) VALUES (3, NULL, 'DocumentUploadExtensions', 'pdf,docx,xlsx,jpg,png,txt', NULL);
INSERT INTO tbl_SET_Setting (SettingID, UserID, SettingName, SettingValue, LastModified) VALUES (4, 1, 'ViewLocationTreeCounts', '1', NULL);
INSERT INTO tbl_SET_Setting (SettingID, UserID, SettingName, SettingValue, LastModified) VALUES (5, 1, 'IssuedToMe', '0', NULL);
INSERT INTO tbl_SET_Setting (SettingID, UserID, SettingName, SettingValue, LastModified) VALUES (6, 2, 'ViewLocationTreeCounts', '1', NULL);
INSERT INTO tbl_SET_Setting (SettingID, UserID, SettingName, SettingValue, LastModified) VALUES (7, 2, 'IssuedToMe', '0', NULL);

-- Messages: one news feed item, and one system message shown once to each user after sign-in (user viewer has read it)
INSERT INTO tbl_SYS_Message (MessageID, Message, MessageTypeID, Newsfeed, StartDate, FinishDate) VALUES (1, 'Welcome to the Riverside Offices sample project.', 2, 1, '2024-01-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO tbl_SYS_Message (MessageID, Message, MessageTypeID, Newsfeed, StartDate, FinishDate) VALUES (2, 'This is sample data: changes stay on this device.', 1, 0, '2024-01-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO tbl_SYS_MessageRead (MessageReadID, MessageID, UserID, Date) VALUES ('1.1', 2, 2, '2024-05-01 08:00:00');

-- Dashboard tiles of user demo (ItemType 0 tasks, 1 forms) with their filters
INSERT INTO tbl_TIL_FilterTile (FilterTileID, Name, ProjectID, UserID, ItemType, SortOrder, Deleted) VALUES ('1.1', 'Open defects', 1, 1, 0, 1, 0);
INSERT INTO tbl_TIL_FilterTile (FilterTileID, Name, ProjectID, UserID, ItemType, SortOrder, Deleted) VALUES ('1.2', 'Draft forms', 1, 1, 1, 2, 0);
INSERT INTO tbl_TIL_FilterTileDetail (FilterTileDetailID, FilterTileID, FilterName, FilterValue, FilterValueText, Deleted) VALUES ('1.1', '1.1', 'Task Status', '-105', 'Open', 0);
INSERT INTO tbl_TIL_FilterTileDetail (FilterTileDetailID, FilterTileID, FilterName, FilterValue, FilterValueText, Deleted) VALUES ('1.2', '1.1', 'Task Type', '1', 'Defect', 0);
INSERT INTO tbl_TIL_FilterTileDetail (FilterTileDetailID, FilterTileID, FilterName, FilterValue, FilterValueText, Deleted) VALUES ('1.3', '1.2', 'Form Status Description', 'Draft', 'Draft', 0);

-- S-curve: the week each task was found / completed / closed, and the tile's prepared points
INSERT INTO tbl_TSK_TaskScurve (TaskScurveID, TaskID, IssuedToOrganisationID, FoundWeek, CompleteWeek, ClosedWeek) VALUES (1, 'T1.1', 2, 3, NULL, NULL);
INSERT INTO tbl_TSK_TaskScurve (TaskScurveID, TaskID, IssuedToOrganisationID, FoundWeek, CompleteWeek, ClosedWeek) VALUES (2, 'T1.2', 3, 3, NULL, NULL);
INSERT INTO tbl_TSK_TaskScurve (TaskScurveID, TaskID, IssuedToOrganisationID, FoundWeek, CompleteWeek, ClosedWeek) VALUES (3, 'T1.3', 4, 2, 2, NULL);
INSERT INTO tbl_TSK_TaskScurve (TaskScurveID, TaskID, IssuedToOrganisationID, FoundWeek, CompleteWeek, ClosedWeek) VALUES (4, 'T1.4', 2, 1, 1, 2);
INSERT INTO tbl_TSK_TaskScurve (TaskScurveID, TaskID, IssuedToOrganisationID, FoundWeek, CompleteWeek, ClosedWeek) VALUES (5, 'T1.5', 2, 3, NULL, NULL);
INSERT INTO tbl_TSK_TaskScurve (TaskScurveID, TaskID, IssuedToOrganisationID, FoundWeek, CompleteWeek, ClosedWeek) VALUES (6, 'T1.6', 2, 3, NULL, NULL);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (1, 'Found', 1, 1);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (2, 'Found', 2, 2);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (3, 'Found', 3, 6);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (4, 'Found', 4, 6);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (5, 'Complete', 1, 1);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (6, 'Complete', 2, 2);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (7, 'Complete', 3, 2);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (8, 'Complete', 4, 2);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (9, 'Closed', 1, 0);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (10, 'Closed', 2, 1);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (11, 'Closed', 3, 1);
INSERT INTO tbl_TSK_TileScurve (TileScurveID, Series, Week, WeekTotal) VALUES (12, 'Closed', 4, 1);

-- Numbers 0 to 520 and the 12 x 6 marker grid (cell column 0..11, row 0..5)
INSERT INTO tbl_SYS_Tally (N) WITH RECURSIVE c(n) AS (SELECT 0 UNION ALL SELECT n + 1 FROM c WHERE n < 520) SELECT n FROM c;
INSERT INTO tbl_TMP_Grid (GridID, MinX, MaxX, MinY, MaxY) WITH RECURSIVE c(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM c WHERE i < 71) SELECT i + 1, i % 12, i % 12 + 1, i / 12, i / 12 + 1 FROM c;

-- Tasks, attachments, assets. Right 172 (add a task: AddPoiFragment and the attachment action tabs) for role 1, off for role 2
INSERT INTO tbl_SEC_Right (RightID, Name) VALUES (172, 'Add Task');
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (700, 1, 172, 1);
INSERT INTO tbl_SEC_RightRole (RightRoleID, RoleID, RightID, Enabled) VALUES (701, 2, 172, 0);
-- A second recent task of user demo, used after the sample's 1.1, so the recent list starts with it
INSERT INTO tbl_TSK_TaskUsage (TaskUsageID, ProjectID, UserID, PackageID, TaskTypeID, Description, PackageDescription, TaskTypeDescription, LastUsedDate, DirtyFlag, SyncUTC) VALUES ('7.7001', 1, 1, 3, 2, 'Loose handrail on stairs', 'General Works', 'Snag', '2024-05-03 08:00:00', 0, NULL);

-- Messages. A second unread system message for user demo (viewer has read it) and one that has ended (never shown)
INSERT INTO tbl_SYS_Message (MessageID, Message, MessageTypeID, Newsfeed, StartDate, FinishDate) VALUES (900, 'Site induction is required before entering Building B.', 1, 0, '2024-02-01 00:00:00', '2099-12-31 23:59:59');
INSERT INTO tbl_SYS_Message (MessageID, Message, MessageTypeID, Newsfeed, StartDate, FinishDate) VALUES (901, 'The lift in Building A was out of service.', 1, 0, '2023-01-01 00:00:00', '2023-06-30 23:59:59');
INSERT INTO tbl_SYS_MessageRead (MessageReadID, MessageID, UserID, Date) VALUES ('7.9001', 900, 2, '2024-05-01 08:00:00');

-- A snag in Building B, placed on the site plan, with a stored GPS fix (the GPS options and the compass open from it)
INSERT INTO tbl_TSK_Task (TaskID, ProjectID, TaskTypeID, UserID, PersonID, ParentTypeID, ElementID, IssuedByOrganisationID, IssuedToOrganisationID, IssuedToUserPersonID, CauseID, CausedByOrganisationID, PercentageComplete, Right, Library, PlanLocationX, PlanLocationY, PackageID, ElementImageID, SortOrder, PriorityID, ScoreID, Description, Notes, Resolution, TaskDate, TargetDate, PlannedStartDate, ActualStartDate, ActualFinishDate, TaskParentID, CurrentWorkFlowID, GPSLatitude, GPSLongitude, GPSAccuracy, Cost, HasImage, HasComment) VALUES ('T7.5001', 1, 2, 1, '1', NULL, 8, 2, 2, NULL, NULL, NULL, 0, 2, 0, 700, 400, 3, 2, 500, NULL, NULL, 'Gate latch missing', NULL, NULL, '2024-05-06 09:00:00', NULL, NULL, NULL, NULL, NULL, '7.5001', 51.5074, -0.1278, 8.0, NULL, 0, 0);
INSERT INTO tbl_WKF_WorkFlow (WorkFlowID, ParentID, ParentTypeID, ProjectID, WorkFlowTemplateDetailID, UserID, Date, Comments) VALUES ('7.5001', 'T7.5001', 1, 1, 1, 1, '2024-05-06 09:00:00', '');
-- A document of form F1.1 (ParentTypeID 2), listed by the form's document attachments
INSERT INTO tbl_DOC_Document (DocumentID, DocumentName, DocumentType, MIMEType, ParentID, ParentTypeID, UserID, Date, Notes, Version, LastModified) VALUES (700, 'Inspection brief.pdf', 'pdf', 'application/pdf', 'F1.1', 2, 1, '2024-05-03 09:50:00', 'Scope of the weekly inspection', 1, '2024-05-03 09:50:00');
