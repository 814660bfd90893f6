package com.dalrerix.fieldview.fragment.form;

/**
 * Implemented by views that show the result of a calculation together with any error from it.
 */
public interface ICalculationResultDisplayer {

	/**
	 * Updates the view with the given text.
	 */
	public void updateErrorAndText(String errorMessage, String calculationResult);
}
