/*
 * Main tabbed screen. When Setup.m_bAppStart is false, it closes itself and opens DlgSplash
 * instead. Otherwise it loads settings and language, fills the payment country list once from a
 * raw resource, and builds four tabs in TabCtrl. It also makes sure the database file exists,
 * shows the user's formatted phone number, and posts a status-bar notification that reopens this
 * activity. The back key, touch events, the options menu and activity results are routed by the
 * current tab index. That index follows the AddTab order: dial pad 0, phone book 1, history 2,
 * setup 3. State shared with other screens lives in static fields of Setup and DlgSplash.
 */
package com.bridelia;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.widget.TabCtrl;
import com.widget.TabCtrlCallBack;

import java.io.IOException;
import java.io.InputStream;

public class TnetComm extends FragmentActivity implements  TabCtrlCallBack, View.OnClickListener
{
    /**
     * Notification id used by notify in onCreate and by cancel in onDestroy, so repeated notifies
     * replace one entry and a single cancel removes it.
     */
    public static int STATUS_NOTIFY = 1;
	
	// 공통으로 사용되는 멤버변수들
	private TabCtrl m_clsTabCtrl;
	/**
	 * The tab fragments are created in onCreate, and their AddTab order fixes the indexes checked
	 * in onKeyDown, onTouchEvent and onPrepareOptionsMenu.
	 */
	TabPayCall m_clsTabPayCall = null;
	DlgPhoneContactList m_clsTabPhoneContactList = null;	// 주소록탭
	DlgCallHistoryList m_clsTabCallHistoryList = null;		// 히스토리화면
	TabSetup m_clsTabSetup = null;					// 설정화면

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("Tnet", "TnetComm.onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tnetcomm);
		
		// 앱이 초기화되지 않았으면 초기페지로 이동한다.
		if (!Setup.m_bAppStart)
		{
		    // Finishing before starting DlgSplash keeps this activity off the back stack; none of
		    // the tab setup below runs in this branch.
		    finish();
		    Intent clsIntent = new Intent(this, DlgSplash.class);
		    startActivity(clsIntent);
		}
		else
		{
		    // Settings are reloaded only when the country is empty, which keeps values already
		    // held in Setup from being reread.
		    if (Setup.m_strMyCountry == null || Setup.m_strMyCountry.length() ==0)
		        Setup.Get(this);
		    
		    Setup.SetMyLanguage(this);

		    // The country list is static, so the raw resource is parsed only while the list is
		    // still empty.
		    if (Setup.m_clsPayCountryList.m_clsList.size() == 0)
		    {
		        String strText = GetRawText(R.raw.countrylist_kr);
		        Setup.m_clsPayCountryList.Read(strText);
		    }

		    Resources r = getResources();

		    m_clsTabCtrl = (TabCtrl)findViewById(R.id.clsTabCtrl);
		    // TabCtrl receives the fragment manager before any tab is added.
		    m_clsTabCtrl.onCreate(getSupportFragmentManager());
		    m_clsTabCtrl.SetCallBack(this);

		    m_clsTabPayCall = new TabPayCall();
		    m_clsTabPhoneContactList = new DlgPhoneContactList();
		    m_clsTabCallHistoryList = new DlgCallHistoryList();
		    m_clsTabSetup = new TabSetup();

		    m_clsTabCtrl.AddTab(R.drawable.navi_dialpad_off, R.drawable.navi_dialpad_on, m_clsTabPayCall);
		    m_clsTabCtrl.AddTab(R.drawable.navi_phonebook_off, R.drawable.navi_phonebook_on, m_clsTabPhoneContactList);
		    m_clsTabCtrl.AddTab(R.drawable.navi_history_off, R.drawable.navi_history_on, m_clsTabCallHistoryList);
		    m_clsTabCtrl.AddTab(R.drawable.navi_setup_off, R.drawable.navi_setup_on, m_clsTabSetup);

		    // DB가 없으면 자동생성되도록 한다.
		    DbHelper clsDBHelper = new DbHelper(getApplicationContext());
		    SQLiteDatabase clsDB = clsDBHelper.getWritableDatabase();
		    clsDB.close();
		    clsDBHelper.close();

		    ShowHandPhoneNumber();

		    ImageButton btnExit = (ImageButton)findViewById(R.id.btnExit);
		    btnExit.setOnClickListener(this);
		    
            Intent clsIntent = new Intent(this, TnetComm.class);
            // CLEAR_TOP with SINGLE_TOP makes a tap on the notification bring back the existing
            // instance instead of stacking a new one.
            clsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, clsIntent, 0);
            NotificationManager clsNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            Notification clsNotification = new Notification.Builder(this)  
                    .setContentTitle(r.getString(R.string.app_name))  
                    .setContentText(r.getString(R.string.app_name))  
                    .setSmallIcon(R.drawable.statebar)  
                    .setContentIntent(pendingIntent).build();   
            
            // Reusing STATUS_NOTIFY means a restart replaces the earlier notification rather than
            // adding a second one.
            clsNotificationManager.notify(STATUS_NOTIFY, clsNotification);
		}
	}
	
	@Override
    protected void onResume()
    {
	    // A pending destination number, for example one stored by SetPhoneNumber, switches to the
	    // dial pad tab on every resume while it is non-null.
	    if (DlgSplash.m_strDestPhoneNumber != null)
	        SetCurrentTab(0);
	    
        super.onResume();
    }

    @Override
	protected void onDestroy()
	{
        super.onDestroy();
        
        NotificationManager clsNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the notification posted in onCreate once the activity is destroyed.
        clsNotificationManager.cancel(STATUS_NOTIFY);
	}

	// 설정에 대한 정보를 가져온다.
	void GetSetup()
	{
		Setup.Get(this);
	}

	void SetCurrentTab(int iIndex)
	{
    	m_clsTabCtrl.SetCurrentTab(iIndex);
	}

	private String GetRawText(int iId)
	{
        // Reads the whole resource in a single read sized by available() and decodes it with the
        // platform charset; an IOException yields an empty string.
        InputStream clsStream = getResources().openRawResource(iId);
        String strText = "";

        try {
            int iLen = clsStream.available();
            byte[] arrData = new byte[iLen];
            
            clsStream.read(arrData);
            strText = new String(arrData);
            clsStream.close();
        }
        catch (IOException e) {
        }
        
        return strText;
	}
	
	// Exit 체크한다.
    public void CheckExit()
    {
        PopupExit.Show(this);
    }

    /**
     * The destination is stored only once the dial pad tab exists; onResume then switches to that
     * tab.
     */
    public void SetPhoneNumber(String strPhoneNumber, String strName)
    {
        if (m_clsTabPayCall != null)
        {
            DlgSplash.m_strDestPhoneNumber = strPhoneNumber;
            DlgSplash.m_strDestName = strName;
        }
    }
    
    /**
     * The language is reapplied before the activity is recreated, so the new instance loads
     * resources in that language.
     */
    public void Restart()
    {
        Setup.SetMyLanguage(this);
        
        finish();
        Intent clsIntent = new Intent(this, TnetComm.class);
        startActivity(clsIntent);
    }
    
	@Override
	public void TabCtrlOnClick()
	{
	}

	public void ShowHandPhoneNumber()
	{
	    TextView txtMyPhoneNumber = (TextView)findViewById(R.id.txtMyPhoneNumber);
	    String strPhoneNumber = Setup.m_strMyPhoneNumber;
	    
	    // Numbers of 11 or more digits are split 3-4-rest, for example 01012345678 becomes
	    // 010-1234-5678; shorter numbers are shown unchanged.
	    if (strPhoneNumber.length() >= 11) {
	        strPhoneNumber = strPhoneNumber.substring(0, 3) + "-" + strPhoneNumber.substring(3, 7) + "-" + strPhoneNumber.substring(7);
	    }
	    
	    // The formatted form is kept in Setup for use outside this activity.
	    Setup.m_strMyPhoneNumberForHuman = strPhoneNumber;

	    txtMyPhoneNumber.setText(strPhoneNumber);
	}
	
	// 뒤로가기 키: 첫 탭이면 종료 확인, 아니면 첫 탭으로 이동한다.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
		    // On the first tab, back asks whether to exit; on any other tab, it returns to the
		    // first tab. Either way the key is consumed.
		    if (m_clsTabCtrl.GetCurrentTabIndex() == 0)
		        CheckExit();
		    else
		        SetCurrentTab(0);
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // On the phone book tab, the contact list's index widget gets the first chance to handle
        // the touch.
        if (m_clsTabCtrl.GetCurrentTabIndex() == 1)
        {
            if (m_clsTabPhoneContactList.m_clsIndex.onTouchEvent(event))
                return true;
            else
                return super.onTouchEvent(event);
        }
        else
            return super.onTouchEvent(event);
    }

	// 결과를 현재 탭에 전달한다.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	    
	    // The result goes to whichever tab fragment is showing, so the tab that started the
	    // request should still be current when the result arrives.
	    m_clsTabCtrl.GetCurrentFragment().onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        
        // The menu is rebuilt on every prepare; the dial pad and setup tabs get an empty menu.
        menu.clear();
        if (m_clsTabCtrl.GetCurrentTabIndex() == 1)
            m_clsTabPhoneContactList.PrepareOptionsMenu(menu);
        else if (m_clsTabCtrl.GetCurrentTabIndex() == 2)
        	m_clsTabCallHistoryList.PrepareOptionsMenu(menu);

        return true;
    }

    @Override
    public void onClick(View v)
    {
        // The exit button asks for the same confirmation as back on the first tab.
        if (v.getId() == R.id.btnExit)
        {
            CheckExit();
        }
    }
}
