package com.dalrerix.fieldview.model;

/**
 * A task row of tbl_TSK_Task (or tbl_TSK_ProcessTasks). Every column is held by PointOfInterest,
 * whose setters match the aliases of TaskSql.getTask.
 */
public class Task extends PointOfInterest {
}
