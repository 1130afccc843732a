/*
 * Row of equally weighted image buttons used as tab headers, each showing either its normal or its
 * selected background resource. It works in two modes. With a TabCtrl parent set, a click is
 * forwarded to the parent's SetCurrentTab, which calls back into SetCurrentTab here and swaps the
 * body fragment. Without a parent, the header selects the clicked button itself and selects its
 * first button automatically. An optional TabCtrlCallBack is told of every click, and while one is
 * set the buttons' click sounds are off.
 */
package com.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.Vector;

public class TabHeader extends LinearLayout implements View.OnClickListener
{	
	/**
	 * One entry per button, in the same order as the buttons in the layout, keeping both images so
	 * selection can swap them.
	 */
	private static class ImageButtonEntry
	{
		ImageButton		m_btnButton;
		int				m_iResourceId;
		int				m_iSelectedResourceId;		
	}
    
	private Context				m_clsContext;
	private TabCtrl			    m_clsParent;
	/**
	 * Inner layout that holds the buttons. A LinearLayout is horizontal by default, so the buttons
	 * sit side by side.
	 */
	private LinearLayout 		m_clsButtonLayout;
	
	private Vector<ImageButtonEntry> m_clsButtonList = new Vector<ImageButtonEntry>();
	
	/**
	 * -1 means no button is selected yet.
	 */
	private int					     m_iCurrentTab = -1;
	
	private TabCtrlCallBack          m_clsCallBack = null;
	
	public TabHeader(Context context)
	{
		super(context);
		InitView(context);
	}
	
	public TabHeader(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView(context);
	}
	
	/**
	 * A non-null callback turns click sounds off on existing buttons, and clearing it turns them
	 * back on. AddImageButton applies the same rule to buttons added later.
	 */
	public void SetCallBack(TabCtrlCallBack clsCallBack)
	{
		m_clsCallBack = clsCallBack;
		
		boolean bSound = false;
		
		if (m_clsCallBack == null)
		{
			bSound = true;
		}
		
		int iSize = m_clsButtonList.size();
		
		for (int i = 0; i < iSize; i++)
		{
			ImageButtonEntry clsEntry = m_clsButtonList.get(i);
			
			clsEntry.m_btnButton.setSoundEffectsEnabled(bSound);
		}
	}
	
	public void AddImageButton(int iResourceId, int iSelectedResourceId)
	{
		ImageButton btnTemp = new ImageButton(m_clsContext);
		
		btnTemp.setBackgroundResource(iResourceId);
		
		btnTemp.setOnClickListener(this);
		
		if (m_clsCallBack != null)
		{
			btnTemp.setSoundEffectsEnabled(false);
		}
		
		LinearLayout.LayoutParams clsParams = generateDefaultLayoutParams();
		
		// Each button gets weight 1, so spare width is shared equally. With four buttons, each
		// gets a quarter of the leftover space.
		clsParams.weight = 1;
		clsParams.width  = LayoutParams.WRAP_CONTENT;
		clsParams.height = LayoutParams.MATCH_PARENT;
		
		m_clsButtonLayout.addView(btnTemp, clsParams);
		
		ImageButtonEntry clsEntry = new ImageButtonEntry();
		
		clsEntry.m_btnButton = btnTemp;
		clsEntry.m_iResourceId = iResourceId;
		clsEntry.m_iSelectedResourceId = iSelectedResourceId;
		
		m_clsButtonList.add(clsEntry);		

		//if tab not belong to an tabctrl, we do the set current tab here
		if (m_clsParent == null)
		{
		    if (m_clsButtonList.size() == 1)
		    {
			    SetCurrentTab(0);     
		    }
		}
	}
	
	/**
	 * Repaints every button so that only iIndex shows its selected image. Returns false for the
	 * current index or an out-of-range index, and never fires the callback.
	 */
	public boolean SetCurrentTab(int iIndex)
	{
		int iSize = m_clsButtonList.size();
		
		boolean bResult = false;

		if (iIndex != m_iCurrentTab && iIndex >= 0 && iIndex < iSize)
		{
			for (int i = 0; i < iSize; i++)
			{
				ImageButtonEntry clsEntry = m_clsButtonList.get(i);
				
				if (i == iIndex)
				{
					clsEntry.m_btnButton.setBackgroundResource(clsEntry.m_iSelectedResourceId);
				}
				else
				{
					clsEntry.m_btnButton.setBackgroundResource(clsEntry.m_iResourceId);
				}
			}
			
			m_iCurrentTab = iIndex;

			bResult = true;
		}

		return(bResult);
	}
	
	/**
	 * Has no same-index check. It stores the new ids and repaints with whichever matches the
	 * selection. For example, if index 2 is current, SetTabImage(2, a, b) shows b at once.
	 */
	public boolean SetTabImage(int iIndex, int iResourceId, int iSelectedResourceId)
	{
		int iSize = m_clsButtonList.size();
		
		boolean bResult = false;

		if (iIndex >= 0 && iIndex < iSize)
		{
			ImageButtonEntry clsEntry = m_clsButtonList.get(iIndex);
			
			clsEntry.m_iResourceId = iResourceId;
			clsEntry.m_iSelectedResourceId = iSelectedResourceId;
			
			if (m_iCurrentTab == iIndex)
			{
				clsEntry.m_btnButton.setBackgroundResource(clsEntry.m_iSelectedResourceId);
			}
			else
			{
				clsEntry.m_btnButton.setBackgroundResource(clsEntry.m_iResourceId);
			}

			bResult = true;
		}

		return(bResult);
	}
	
	/**
	 * Switches the header between standalone mode and forwarding mode.
	 */
	public void SetParent(TabCtrl clsTabCtrl)
	{
		m_clsParent = clsTabCtrl;
	}
	
    private void InitView(Context context) 
    { 
    	m_clsContext = context;
    	
    	LinearLayout.LayoutParams clsMiddleParams = generateDefaultLayoutParams();
    			
		m_clsButtonLayout = new LinearLayout(context);

		clsMiddleParams.width  = LayoutParams.MATCH_PARENT;
		clsMiddleParams.height = LayoutParams.MATCH_PARENT;

		addView(m_clsButtonLayout, clsMiddleParams);
    }

	@Override
	public void onClick(View v) 
	{
		// The callback fires before any selection change, including when the clicked tab is
		// already selected.
		if (m_clsCallBack != null)
		{
			m_clsCallBack.TabCtrlOnClick();
		}
		
		int iSize = m_clsButtonList.size();
		
		if (m_clsParent != null)
		{		    
		    for (int i = 0; i < iSize; i++)
		    {
			    ImageButtonEntry clsEntry = m_clsButtonList.get(i);
			
			    if (clsEntry.m_btnButton == v)
			    {
			    	// The parent ignores an already-current index, so clicking the selected tab
			    	// changes nothing.
			    	m_clsParent.SetCurrentTab(i);
			    	return;
			    }
		    }
		}
		else
		{
		    // The standalone path repaints every button on each click, even when the clicked one
		    // was already selected.
		    for (int i = 0; i < iSize; i++)
		    {
			    ImageButtonEntry clsEntry = m_clsButtonList.get(i);
			
			    if (clsEntry.m_btnButton == v)
			    {
				    clsEntry.m_btnButton.setBackgroundResource(clsEntry.m_iSelectedResourceId);
				    m_iCurrentTab = i;
			    }
			    else
			    {
				    clsEntry.m_btnButton.setBackgroundResource(clsEntry.m_iResourceId);
			    }
		    }
		}
	}
}
