/*
 * Builds a view intent for a sendurl link from a message, a URL and an app name, each URL-encoded
 * as UTF-8. The caller can check with canOpenMypeopleURL whether any installed activity resolves
 * it, and can open the store page at DOWNLOAD_URL instead.
 */
package com.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

/**
 * Sends a link through the MyPeople messenger's mypeople: URL scheme.
 */
public class MyPeople {
	static final String SEND_URL = "mypeople://sendurl";
	static final String DOWNLOAD_URL = "market://details?id=net.daum.android.air";

	public static class SendUrl {
		Context m_clsContext;
		Intent m_clsIntent;

		public SendUrl(Context clsContext, String strMessage, String strUrl, String strAppName) throws Exception {
			m_clsContext = clsContext;
			// A null message, URL or app name makes URLEncoder.encode throw before the intent is
			// built.
			String strLink = SEND_URL + "?msg=" + URLEncoder.encode(strMessage, "UTF-8")
					+ "&url=" + URLEncoder.encode(strUrl, "UTF-8")
					+ "&appname=" + URLEncoder.encode(strAppName, "UTF-8");
			m_clsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
		}

		// true when an installed app answers the link
		public boolean canOpenMypeopleURL() {
			return m_clsContext.getPackageManager().queryIntentActivities(m_clsIntent, 0).size() > 0;
		}

		public Intent getIntent() {
			return m_clsIntent;
		}
	}

	public static void openMypeopleDownloadPage(Context clsContext) {
		clsContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DOWNLOAD_URL)));
	}
}
