/*
 * Plain data holder for a signature on a workflow: the workflow id, a media id, the signing
 * person's id and name, comments and a dirty flag, exposed only through getters and setters.
 */
package com.dalrerix.fieldview.model;

public class WorkflowSignature
{
	/**
	 * Every identifier here is a String, and a new instance has all of them null and dirtyFlag 0.
	 */
	private String workflowSignatureId;
	private String workflowId;
	private String mediaId;
	private String comments;
	private String personId;
	private String signatoryName;
	private int    dirtyFlag;


	public String getComments()
	{
		return comments;
	}

	public int getDirtyFlag()
	{
		return dirtyFlag;
	}

	public String getMediaId()
	{
		return mediaId;
	}

	public String getPersonId()
	{
		return personId;
	}

	public String getSignatoryName()
	{
		return signatoryName;
	}

	public String getWorkflowId()
	{
		return workflowId;
	}

	public String getWorkflowSignatureId()
	{
		return workflowSignatureId;
	}


	public void setComments(String value)
	{
		comments = value;
	}

	public void setDirtyFlag(int value)
	{
		dirtyFlag = value;
	}

	public void setMediaId(String value)
	{
		mediaId = value;
	}

	public void setPersonId(String  value)
	{
		personId = value;
	}

	public void setSignatoryName(String value)
	{
		signatoryName = value;
	}

	public void setWorkflowId(String value)
	{
		workflowId = value;
	}

	public void setWorkflowSignatureId(String value)
	{
		workflowSignatureId = value;
	}
}
