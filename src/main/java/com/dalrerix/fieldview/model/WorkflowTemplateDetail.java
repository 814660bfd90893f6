/*
 * Holds a workflow template detail record: its id, the template id, a description, a colour and
 * integer flags for closed, complete, final, read-only, read-only attachments and signature
 * required. Each setter is tagged with a @Mapper label, which differs from the setter name for
 * setId and setWorkflowTemplateId. The boolean helpers turn the integer flags into tests.
 */
package com.dalrerix.fieldview.model;

import com.dalrerix.fieldview.util.typewriter.annotation.Mapper;

public class WorkflowTemplateDetail
{
	private long id;
	private long workflowTemplateId;
	private String description;
	private int closed;
	private int complete;
	private int isFinal;
	private int readOnly;
	private int readOnlyAttachments;
	private int signatureRequired;
	private String colour;

	public int getClosed()
	{
		return closed;
	}

	public String getColour()
	{
		return colour;
	}

	public int getComplete()
	{
		return complete;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * This getter is backed by the field isFinal, but the getter itself is named getFinal.
	 */
	public int getFinal()
	{
		return isFinal;
	}

	public long getId()
	{
		return id;
	}

	public int getReadOnly()
	{
		return readOnly;
	}

	public int getReadOnlyAttachments()
	{
		return readOnlyAttachments;
	}

	public int getSignatureRequired()
	{
		return signatureRequired;
	}

	public long getWorkflowTemplateId()
	{
		return workflowTemplateId;
	}

	/**
	 * Any positive value counts as true here and in isReadOnly, so a value of 2 means read-only.
	 */
	public boolean hasReadOnlyAttachments()
	{
		return getReadOnlyAttachments() > 0;
	}

	public boolean isReadOnly()
	{
		return getReadOnly() > 0;
	}

	/**
	 * Only exactly 1 counts, unlike the > 0 tests above, so a signatureRequired of 2 returns
	 * false.
	 */
	public boolean isSignatureRequired()
	{
		return getSignatureRequired() == 1;
	}

	@Mapper("Closed")
	public void setClosed(int value)
	{
		closed = value;
	}

	@Mapper("Colour")
	public  void setColour(String value)
	{
		colour = value;
	}

	@Mapper("Complete")
	public  void setComplete(int value)
	{
		complete = value;
	}

	@Mapper("Description")
	public  void setDescription(String value)
	{
		description = value;
	}

	@Mapper("Final")
	public void setFinal(int value)
	{
		isFinal = value;
	}

	@Mapper("WorkFlowTemplateDetailID")
	public void setId(long value)
	{
		id = value;
	}

	@Mapper("ReadOnly")
	public void setReadOnly(int value)
	{
		readOnly = value;
	}

	@Mapper("ReadOnlyAttachments")
	public  void setReadOnlyAttachments(int value)
	{
		readOnlyAttachments = value;
	}

	@Mapper("SignatureRequired")
	public void setSignatureRequired(int value)
	{
		signatureRequired = value;
	}

	@Mapper("WorkFlowTemplateID")
	public void setWorkflowTemplateId(long value)
	{
		workflowTemplateId = value;
	}

	/**
	 * Returns description directly, so an unset description gives null.
	 */
	@Override
	public String toString()
	{
		return  description;
	}
}
