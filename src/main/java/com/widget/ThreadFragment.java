/*
 * Base fragment that runs subclass work on a background thread and delivers the outcome on the
 * thread that created its Handler in onCreateView. StartThread can show an indeterminate progress
 * dialog, then starts a thread that calls ThreadFunction. The worker reports back through
 * SendMessage, which posts SUCCESS or ERROR. The handler then dismisses the dialog and calls
 * Response with the result and the stored error message id. onCreateView must run before any
 * SendMessage, since the Handler is created there.
 */
package com.widget;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ThreadFragment extends Fragment 
{
	protected static final int    SUCCESS = 0;
	protected static final int    ERROR   = -1;
	
	protected boolean		m_bDestory     = false;
	/**
	 * Read by the handler at delivery time. SendMessage(boolean) leaves it unchanged, so it keeps
	 * the id from the last two-argument call.
	 */
	protected int		    m_iErrorMessageId = 0;
	
	private Handler         m_clsHandler;
	private ProgressDialog  m_clsProgress;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	    super.onCreateView(inflater, container, savedInstanceState);
	  	
		// With no Looper argument, the Handler binds to the looper of the thread running
		// onCreateView.
		m_clsHandler = new Handler() 
    	{
    		@Override
			public void handleMessage(Message m) 
    		{
		    	if (m_clsProgress != null)
		    	{
			    	m_clsProgress.dismiss();
			    	m_clsProgress = null;
		    	}
		    	
		    	Response(m.what == SUCCESS, m_iErrorMessageId);
		    }
		};
			
		// Returns no view of its own, and only sets up the Handler.
		return null;
	}

	@Override
	public void onDestroy() 
	{
		// After this point SendMessage drops results, so no new Response is queued for a destroyed
		// fragment, and a result already queued is removed.
		m_bDestory = true;
		if (m_clsHandler != null)
			m_clsHandler.removeCallbacksAndMessages(null);
		
    	if (m_clsProgress != null)
    	{
	    	m_clsProgress.dismiss();
	    	m_clsProgress = null;
    	}
    	
		super.onDestroy();
	}
	
	protected abstract void Response(boolean bSuccess, int iErrorMessageId);	
	protected abstract void ThreadFunction();	

	protected void SendMessage(boolean bSuccess)
	{
		if (!m_bDestory)
		{
			m_clsHandler.sendEmptyMessage(bSuccess ? SUCCESS : ERROR);
		}
	}	
	
	protected void SendMessage(boolean bSuccess, int iErrorMessageId)
	{
		if (!m_bDestory)
		{
			// Stored before posting, so the handler reads the id that goes with this result.
			m_iErrorMessageId = iErrorMessageId;
			m_clsHandler.sendEmptyMessage(bSuccess ? SUCCESS : ERROR);
		}
	}	
	
	protected void StartThread(int iProgressMessageId)
	{
		// Resource ids are positive, so 0 or a negative value means no dialog.
		if (iProgressMessageId > 0)
		{
			m_clsProgress = ShowProgress(iProgressMessageId);
		}
		else
		{
			m_clsProgress = null;
		}
		
	    InnerThread clsThread = new InnerThread();
	    
	    clsThread.start();
	}	
	
	/**
	 * Needs an attached activity for the dialog. The dialog is shown right away and dismissed when
	 * the result arrives or the fragment is destroyed.
	 */
	public ProgressDialog ShowProgress(int iMessageId) 
    {
		ProgressDialog clsProgress = new ProgressDialog(getActivity());
		
		Resources r = getResources();   
		
		String strMessage = r.getString(iMessageId);
		
		clsProgress.setMessage(strMessage);     
		clsProgress.setIndeterminate(true);
		clsProgress.show();
		
        return(clsProgress);
    }
	
	private class InnerThread extends Thread
	{		
		@Override
		public void run()
		{
			ThreadFunction();
		}
	}
}
