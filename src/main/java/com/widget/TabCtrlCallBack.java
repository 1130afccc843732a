/*
 * Hook that TabHeader calls on every tab button click, before the selection changes.
 */
package com.widget;

public interface TabCtrlCallBack 
{	
	public void TabCtrlOnClick();
}
