/*
 * Shows a web page in an activity with JavaScript enabled and the cache cleared before loading.
 * show passes a title image resource and a URL as extras; showNotice passes none, which makes
 * onCreate build the popup URL from Setup and mark the screen as the notice, so closing it also
 * starts TnetComm.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.http.HttpUrl;

public class DlgNotice extends Activity implements View.OnClickListener
{
    static final String TITLE = "title";
    static final String URL = "url";
    static final String IS_NOTICE = "is_notice";
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.notice);
				
		m_clsContext = this;
		
		WebView webNotice  = (WebView)findViewById(R.id.webInfo);
		
		String strUrl     = null;
		
		Intent clsIntent = getIntent();
		Bundle clsBundle = clsIntent.getExtras();
			
		// Any extras at all select the titled mode, so callers must supply both TITLE and URL;
		// getInt yields 0 when TITLE is absent.
		if(clsBundle != null)
		{
			int iTitleId = clsBundle.getInt(TITLE);
    		ImageView imgTitle = (ImageView)findViewById(R.id.imgTitle);
    		imgTitle.setBackgroundResource(iTitleId);
			
			strUrl  = clsBundle.getString(URL);
		}
		else
		{
			m_bNotice = true;
			
			setTitle(R.string.notice);
			strUrl = HttpUrl.MakeUrl( HttpUrl.strPopup,
									  Setup.m_strCid,
									  Setup.m_strMyCountry
									);
		}
		
		// Clears the cache every time so the page is fetched again instead of reusing an earlier
		// load.
		webNotice.clearCache(true);
		
		WebSettings clsSettings = webNotice.getSettings(); 
		clsSettings.setJavaScriptEnabled(true);
		webNotice.setWebViewClient(new MyWebViewClient(m_clsContext));
		webNotice.loadUrl(strUrl);

		findViewById(R.id.btnClose).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnClose:
			{
				// Only notice mode starts TnetComm on close; titled mode just finishes and returns
				// to whatever started it.
				if(m_bNotice)
				{
					Intent clsIntentMain = new Intent(this, TnetComm.class);
					startActivity(clsIntentMain);
				}
				
				finish();
				break;				
			}
		}
	}
	
	public static void showNotice(Context clsContext)
	{
		Intent clsNoticeIntent = new Intent(clsContext, DlgNotice.class);
    	clsContext.startActivity(clsNoticeIntent);
	}
	
	public static void show(Context clsContext, int iTitle, String strUrl)
	{
		Intent clsNoticeIntent = new Intent(clsContext, DlgNotice.class);
		clsNoticeIntent.putExtra(DlgNotice.TITLE, iTitle);
		clsNoticeIntent.putExtra(DlgNotice.URL, strUrl);
    	clsContext.startActivity(clsNoticeIntent);
	}
	
	private Context m_clsContext;
    private boolean m_bNotice = false;
}
