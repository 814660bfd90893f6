/*
 * Plain data holder for one workflow record: its project, parent item, template detail, user,
 * date, comments and two int flags, with getters and setters and no logic. The parent is
 * identified by parentId together with parentTypeId.
 */
package com.dalrerix.fieldview.model;

public class Workflow
{
	/**
	 * These are the values for parentTypeId, and the codes are 1, 2 and 8 rather than consecutive.
	 */
	public static final int PARENT_TYPE_TASK = 1;
	public static final int PARENT_TYPE_FORM = 2;
	public static final int PARENT_TYPE_LOCATION = 8;

	/**
	 * id and parentId are strings, while projectId, userId and workflowTemplateDetailId are longs.
	 */
	private String          id;
	private long projectId;
	private String          parentId;
	private int parentTypeId;
	private long workflowTemplateDetailId;
	private long userId;
	private String          date;
	private String          comments;
	private int immediateDistribution;
	private int             dirtyFlag;

	public Workflow()
	{
	}

	/**
	 * Sets only the id, and every other field keeps its Java default of 0 or null.
	 */
	public Workflow(String id)
	{
		this.id = id;
	}

	public String getId()
	{
		return id;
	}

	public long getProjectId()
	{
		return projectId;
	}

	public String getParentId()
	{
		return parentId;
	}

	public int getParentTypeId()
	{
		return parentTypeId;
	}

	public long getWorkflowTemplateDetailId()
	{
		return workflowTemplateDetailId;
	}

	public long getUserId()
	{
		return userId;
	}

	public String getDate()
	{
		return date;
	}

	public String getComments()
	{
		return comments;
	}

	public int getImmediateDistribution()
	{
		return immediateDistribution;
	}

	public int getDirtyFlag()
	{
		return dirtyFlag;
	}

	public void setId(String value)
	{
		id = value;
	}

	public void setProjectId(long value)
	{
		projectId = value;
	}

	public void setParentId(String value)
	{
		parentId = value;
	}

	public void setParentTypeId(int value)
	{
		parentTypeId = value;
	}

	public void setWorkflowTemplateDetailId(long value)
	{
		workflowTemplateDetailId = value;
	}

	public void setUserId(long value)
	{
		userId = value;
	}

	public void setDate(String value)
	{
		date = value;
	}

	public void setComments(String value)
	{
		comments = value;
	}

	public void setImmediateDistribution(int value)
	{
		immediateDistribution = value;
	}

	public void setDirtyFlag(int value)
	{
		dirtyFlag = value;
	}
}
