/*
 * Shows a recommendation screen whose buttons open two fixed web pages in a browser, share an
 * install link through KakaoLink or MyPeople, or close the screen. Both share paths prefix the
 * user's phone number from Setup to the static message and send the store link and app name held
 * in the static fields below.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.recommend.KakaoLink;
import com.recommend.MyPeople;

public class DlgFriendRecommend extends Activity implements View.OnClickListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_recommend);

		findViewById(R.id.btnTwitter).setOnClickListener(this);
		findViewById(R.id.btnFaceBook).setOnClickListener(this);
		findViewById(R.id.btnKakao).setOnClickListener(this);
		findViewById(R.id.btnMyPeople).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.btnTwitter:
				Intent clsIntentTw = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp"));
				startActivity(clsIntentTw);
				break;
				
			case R.id.btnFaceBook:
				Intent clsIntentFb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/exampleapp"));
				startActivity(clsIntentFb);
				break;

			case R.id.btnOk:
				finish();
				break;
				
			case R.id.btnKakao:
				
				// Any exception from the sharing library is swallowed, so a failed share leaves
				// the screen open without a message.
				try
				{
					KakaoLink clsLink = KakaoLink.getLink(this);
					
			        clsLink.openKakaoLink( this,
	                                       m_strLinkUrl,
	                                       Setup.m_strMyPhoneNumberForHuman + m_strLinkMsg,
	                                       Setup.m_strPackage,
	                                       Version.m_strVersion,
	                                       m_strLinkAppName,
	                                       "UTF-8"
			        					 );    
				}
				catch(Exception e)
				{
				}
				
				break;
				
			case R.id.btnMyPeople:
				
				try
				{
					MyPeople.SendUrl clsLink = new MyPeople.SendUrl( this,
                            Setup.m_strMyPhoneNumberForHuman + m_strLinkMsg,
                            m_strLinkUrl,
                            m_strLinkAppName
			        								    );  
	
					// When canOpenMypeopleURL returns false, the MyPeople download page is opened
					// instead of sending the share intent.
					if(clsLink.canOpenMypeopleURL())
					{
						this.startActivity(clsLink.getIntent());
					}
					else
					{
						MyPeople.openMypeopleDownloadPage(this);
					}    
				}
				catch(Exception e)
				{
				}
				
				break;
		}
	}
	
	/**
	 * Static and shared by both share buttons; the message is appended right after the phone
	 * number, which is why it starts with a space.
	 */
	static String m_strLinkUrl     = "https://play.google.com/store/apps/details?id=com.bridelia";
	static String m_strLinkAppName = "무료국제전화 TNET(티넷)";
	static String m_strLinkMsg     = " 사용자가 무료국제전화 TNET(티넷)을 추천합니다.\r\n아래의 링크주소를 선택하시면 다운로드 화면으로 이동합니다.";

	String m_strContact;
}
