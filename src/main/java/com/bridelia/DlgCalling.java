/*
 * Shows a short-lived screen with a title, a name and a phone number, then closes itself. Show
 * packs the three strings into intent extras and starts the activity. onCreate reads them back
 * into the text views and starts a background thread. That thread waits three seconds and posts a
 * message to a handler, which calls finish on the main thread.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

public class DlgCalling extends Activity
{
    private static final int NOTIFY = 0;
    Activity m_clsContext;
    
    String  m_strTitle;
    String  m_strName;
    String  m_strDestNum;
    
    TextView m_txtTitle;
    TextView m_txtName;
    TextView m_txtPhoneNumber;
    
    private Handler m_clsHandler;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_calling);
        m_clsContext = this;
                
        m_txtTitle = (TextView)findViewById(R.id.txtTitle);
        m_txtName = (TextView)findViewById(R.id.txtName);
        m_txtPhoneNumber = (TextView)findViewById(R.id.txtPhoneNumber);
        
        Intent clsIntent = getIntent();
        Bundle clsBundle = clsIntent.getExtras();
        if (clsBundle != null) {
            m_strTitle = clsBundle.getString(Code.TITLE);
            m_strName = clsBundle.getString(Code.NAME);
            m_strDestNum = clsBundle.getString(Code.PHONE_NUMBER);
            
            m_txtTitle.setText(m_strTitle);
            m_txtName.setText(m_strName);
            m_txtPhoneNumber.setText(m_strDestNum);
        }
        
        // Created on the main thread with no looper argument, so handleMessage and finish run on
        // the UI thread. It must be assigned before the thread starts, because run reads this
        // field.
        m_clsHandler = new Handler() {
            public void handleMessage(Message msg) {
                finish();
            }
        };

        // Close the dialog automatically after a short delay
        InnerThread clsThread = new InnerThread();
        clsThread.start();
    }
    
    private class InnerThread extends Thread {
        public void run() {
            try {
                // An interrupt is swallowed and the message is still sent, so in that case the
                // screen closes early instead of staying open.
                Thread.sleep(3000);
            } catch (Exception e) { }
            m_clsHandler.sendEmptyMessage(NOTIFY);
          }
    }

    
    public static void Show(Activity clsActivity, String strName, String strDestNum, boolean bFree)
    {
        Resources r = clsActivity.getResources();
        
        Intent clsIntent = new Intent(clsActivity, DlgCalling.class);
        // The title comes from a string resource, while name and number are passed through as
        // given.
        clsIntent.putExtra(Code.TITLE, r.getString(R.string.dlg_calling_title_free));
        clsIntent.putExtra(Code.NAME, strName);
        clsIntent.putExtra(Code.PHONE_NUMBER, strDestNum);
        // NEW_TASK together with MULTIPLE_TASK launches the screen in a separate task each time
        // rather than on top of the caller's stack.
        clsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        clsActivity.startActivity(clsIntent);
    }
}
