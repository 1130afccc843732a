/*
 * Vertical tab container with a TabHeader row of image buttons on top, sized from the display
 * height, and a FrameLayout body below that shows the selected tab's fragment. Each AddTab appends
 * a header button and a fragment entry at the same index, so header and body indexes stay in step.
 * onCreate must supply the FragmentManager before the first AddTab, because adding the first tab
 * selects it at once and commits a fragment transaction. Header clicks return here because the
 * header is given this control as its parent and calls SetCurrentTab.
 */
package com.widget;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Vector;

public class TabCtrl extends LinearLayout 
{
	/**
	 * Holds the fragment for one tab. Its position in the list matches its header button's index.
	 */
	private static class BodyEntry
	{
		Fragment		m_clsFragment;
	}
    
	private TabHeader		    m_clsTabHeader; 
	private FrameLayout			m_clsTabBody;
	
	private FragmentManager 	m_clsFragmentManager;
	
	private Vector<BodyEntry>	m_clsBodyList = new Vector<BodyEntry>();
	
	
	/**
	 * Stays -1 until the first tab is added.
	 */
	private int					m_iCurrentTab = -1;
	
	private TabCtrlCallBack     m_clsCallBack = null;
	
	public TabCtrl(Context context)
	{
		super(context);
		InitView(context);
	}

	public TabCtrl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitView(context);
	}
	
	/**
	 * Must run before AddTab, since the first AddTab begins a transaction on this manager.
	 */
	public void onCreate(FragmentManager clsFragmentManager)
	{
		m_clsFragmentManager = clsFragmentManager;
	}
	
	/**
	 * Passed through to the header, which fires it on every button click and mutes button click
	 * sounds while it is non-null.
	 */
	public void SetCallBack(TabCtrlCallBack clsCallBack)
	{
		m_clsCallBack = clsCallBack;
		
		m_clsTabHeader.SetCallBack(m_clsCallBack);
	}
	
	public void SetBackGround(int iBackGroundId)
	{
		m_clsTabHeader.setBackgroundResource(iBackGroundId);
	}
	
	public void AddTab(int iResourceId, int iSelectedResourceId, Fragment clsFragment)
	{
		m_clsTabHeader.AddImageButton(iResourceId, iSelectedResourceId);
		
		BodyEntry clsEntry = new BodyEntry();
		
		clsEntry.m_clsFragment = clsFragment;
		
		m_clsBodyList.add(clsEntry);
		
		// Only the first tab added is selected automatically, and later additions leave the
		// selection alone.
		if (m_clsBodyList.size() == 1)
		{
			SetCurrentTab(0);
		}
	}
	
	/**
	 * Returns false without committing when the index is already current or lies outside 0 to
	 * size-1, so clicking the selected tab does not reload its fragment.
	 */
	public boolean SetCurrentTab(int iIndex)
	{		
		int iSize = m_clsBodyList.size();
		
		boolean bResult = false;
		
		if (m_iCurrentTab != iIndex && iIndex >= 0 && iIndex < iSize)
		{			
			m_clsTabHeader.SetCurrentTab(iIndex);

			FragmentTransaction clsTransaction = m_clsFragmentManager.beginTransaction();

			// replace removes whatever fragment is in the body container and puts the chosen one
			// there.
			clsTransaction.replace(m_clsTabBody.getId(), m_clsBodyList.get(iIndex).m_clsFragment);
			
			clsTransaction.commit();
			
			m_iCurrentTab = iIndex;
			
			bResult = true;
		}		
		
		return(bResult);
	}
	
	public boolean SetTabImage(int iIndex, int iResourceId, int iSelectedResourceId)
	{		
	   return m_clsTabHeader.SetTabImage(iIndex, iResourceId, iSelectedResourceId);
	}
	
	public int GetCurrentTabIndex()
	{		
		return(m_iCurrentTab);
	}
	
	/**
	 * Needs a selected tab. Before any tab is added the index is -1, and Vector.get throws.
	 */
	public Fragment GetCurrentFragment()
	{		
		return(m_clsBodyList.get(m_iCurrentTab).m_clsFragment);
	}
	
    private void InitView(Context context) 
    { 
    	WindowManager clsWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	Display       clsDisplay = clsWindowManager.getDefaultDisplay();
    	
		Point clsSize = new Point();
		
		clsDisplay.getSize(clsSize);
		
		int iHeight = clsSize.y;
    	
    	// The header gets 100 px per 800 px of screen height. For example, a 1920 px tall display
    	// gives 1920 / 800 * 100 = 240 px.
    	int iTabHeight = (int)(iHeight / 800.0 * 100);
    			
    	setOrientation(LinearLayout.VERTICAL);
    	
    	m_clsTabHeader = new TabHeader(context);
    	// Setting the parent puts the header in forwarding mode, where clicks call SetCurrentTab
    	// here.
    	m_clsTabHeader.SetParent(this);
    	addView(m_clsTabHeader, LayoutParams.MATCH_PARENT, iTabHeight);
    	
    	m_clsTabBody = new FrameLayout(context);  
    	// The generated id is the container the fragment transaction targets in SetCurrentTab.
    	m_clsTabBody.setId(View.generateViewId());
    	addView(m_clsTabBody, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    } 
}
