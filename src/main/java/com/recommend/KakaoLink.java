package com.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

/**
 * Sends a link through the KakaoTalk messenger's kakaolink: URL scheme.
 */
public class KakaoLink {
	static final String SEND_URL = "kakaolink://sendurl";

	public static KakaoLink getLink(Context clsContext) {
		return new KakaoLink();
	}

	/**
	 * Starts the messenger with the link; a bad encoding or a missing messenger throws.
	 */
	public void openKakaoLink(Activity clsActivity, String strUrl, String strMessage, String strAppId,
			String strAppVersion, String strAppName, String strEncoding) throws Exception {
		String strLink = SEND_URL + "?msg=" + URLEncoder.encode(strMessage, strEncoding)
				+ "&url=" + URLEncoder.encode(strUrl, strEncoding)
				+ "&appid=" + URLEncoder.encode(strAppId, strEncoding)
				+ "&appver=" + URLEncoder.encode(strAppVersion, strEncoding)
				+ "&appname=" + URLEncoder.encode(strAppName, strEncoding);
		clsActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strLink)));
	}
}
