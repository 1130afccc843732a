/*
 * Shows one agreement text, chosen by the TERMS_TYPE extra, after downloading it with
 * Terms.Execute on a background thread. The thread stores the text in m_strText and posts an empty
 * message. The Handler created in onCreate on the main thread then puts that text into the
 * TextView. Show is the entry point other screens use, and the OK button only closes the screen.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.http.Terms;

//============================================================
//	이용약관 Activity.
//============================================================
public class DlgTermsShow extends Activity implements View.OnClickListener {
	LinearLayout m_lyTitle;
	TextView m_txtTerms;
	
	private String m_strFileName;
	/**
	 * Written by InnerThread and read by the handler only after sendEmptyMessage, so the view
	 * receives the finished text.
	 */
	private String m_strText;
	private Handler m_clsHandler;

    //------------------------------------------------------------
    // onCreate
    //------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_terms_show);
        
        m_lyTitle = (LinearLayout)findViewById(R.id.lyTitle);
        m_txtTerms = (TextView)findViewById(R.id.txtTerms);
        
        findViewById(R.id.btnOk).setOnClickListener(this);
        
        Intent clsIntent = getIntent();
        Bundle clsBundle = clsIntent.getExtras();
        if (clsBundle != null) {
        	// TERMS_USAGE selects the user agreement and TERMS_PERSONAL the personal one. Any other
        	// value, including a missing key (0), falls to the info agreement.
        	int iType = clsBundle.getInt(Code.TERMS_TYPE);
        	if (iType == Code.TERMS_USAGE) {
        		m_strFileName = "user_agreement";
        		m_lyTitle.setBackgroundResource(R.drawable.title_12);
        	} else if (iType == Code.TERMS_PERSONAL) {
        		m_strFileName = "personal_agreement";
        		m_lyTitle.setBackgroundResource(R.drawable.title_13);
        	} else {
        		m_strFileName = "info_agreement";
        		m_lyTitle.setBackgroundResource(R.drawable.title_14);
        	}
        }
        
        // Built on the main thread, so setText in handleMessage runs there; the TextView is never
        // touched from InnerThread.
        m_clsHandler = new Handler() {
			@Override
			public void handleMessage(Message m) {
				m_txtTerms.setText(m_strText);
			}
        };
        
        // Started after the file name is chosen above, since the thread reads m_strFileName.
        InnerThread clsThread = new InnerThread();
        clsThread.start();
	}
	
	//------------------------------------------------------------
	// onClick
	//------------------------------------------------------------
    @Override
	public void onClick(View v) {
    	// Only btnOk is registered with this listener, so any click here closes the screen.
    	finish();
	}
    
    //------------------------------------------------------------
	// 이용약관 Activity를 띄우는 함수
	//------------------------------------------------------------
    public static void Show(Context clsContext, int iType) {
		Intent clsIntent = new Intent(clsContext, DlgTermsShow.class);
		clsIntent.putExtra(Code.TERMS_TYPE, iType);
		clsContext.startActivity(clsIntent);
    }
    
	//------------------------------------------------------------
	// 스레드
	//------------------------------------------------------------
    private class InnerThread extends Thread {
    	public void run() {
    		// The blocking download runs here, off the main thread; its result is shown in
    		// handleMessage.
    		m_strText = Terms.Execute(m_strFileName);
			m_clsHandler.sendEmptyMessage(0);
    	}
	}
}
