/*
 * Callback that receives a string value tagged with an integer mode.
 */
package com.bridelia;

public interface InputResult  {
	public void SetValue(int iMode, String strValue);
}
