/*
 * Integer type codes 1 to 3 for task, form and element.
 */
package com.dalrerix.fieldview.model;

public class WorkFlowTemplateUriType
{
	public static final int TASK = 1;
	public static final int FORM = 2;
	public static final int ELEMENT = 3;
}
