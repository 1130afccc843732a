/*
 * Asks the server to place a call request from one phone number to another and sends URL-encoded
 * text as the nickname. Success needs the first reply line to parse as the integer 0. A
 * non-numeric line throws, and the request is then retried up to HttpUrl.m_iTryCount times.
 */
package com.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CallRequest {

	public static boolean Execute(String strMyPhoneNumber, String strMyCountry, String strPeerPhoneNumber, String strContent) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		clsConn = null;
		try {
			// If encoding fails, the text is sent unchanged.
			strContent = URLEncoder.encode(strContent, "UTF-8");
		} catch (Exception e) { }
		// The server base comes from the "tnet.server" system property and falls back to the
		// built-in address when that property is unset.
		String strUrl = System.getProperty("tnet.server", "https://m.service.example") + "/app_abroad/tnet.php?ip_id=newtnet&file_gubun=sendcall&cid=" + strMyPhoneNumber
			+ "&country=" + strMyCountry + "&called=" + strPeerPhoneNumber + "&nickname=" + strContent;
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			try {
				URL clsUrl = new URL(strUrl);
				clsConn = (HttpURLConnection)clsUrl.openConnection();
				clsConn.setConnectTimeout(HttpUrl.m_iConnectTimeout);
				clsConn.setReadTimeout(HttpUrl.m_iReadTimeout);
				BufferedReader in = new BufferedReader(new InputStreamReader(clsConn.getInputStream()));
				String strLine = in.readLine();
				if (strLine != null) {
					int iRes = Integer.parseInt(strLine);
					if (iRes == 0)
						bRes = true;
				}
				in.close();
			} catch (Exception e) {
				bExcept = true;
			} finally {
				if (clsConn != null) {
					try {
						clsConn.disconnect();
					} catch (Exception e) { }
				}
			}
			if (bExcept)
				continue;
			break;
		}
		HttpUrl.Log(bRes, strUrl);
		return bRes;
	}

}
