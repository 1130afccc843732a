/*
 * Fetches a balance string from the server over HTTP, retrying up to HttpUrl.m_iTryCount times
 * while an attempt throws. The first reply line is kept in m_strBalance, and the call succeeds
 * only if that line is non-empty; the outcome is logged with the last URL tried.
 */
package com.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Balance {

	public String m_strBalance;

	public boolean Execute(String strCid, String strMyCountry) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		String strUrl = null;
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			clsConn = null;
			try {
				strUrl = HttpUrl.MakeUrl(HttpUrl.BALANCE, strCid, strMyCountry);
				URL clsUrl = new URL(strUrl);
				clsConn = (HttpURLConnection)clsUrl.openConnection();
				clsConn.setConnectTimeout(HttpUrl.m_iConnectTimeout);
				clsConn.setReadTimeout(HttpUrl.m_iReadTimeout);
				BufferedReader in = new BufferedReader(new InputStreamReader(clsConn.getInputStream()));
				m_strBalance = in.readLine();
				if (m_strBalance != null && m_strBalance.length() > 0) {
					bRes = true;
				}
				in.close();
			} catch (Exception e) {
				bExcept = true;
			} finally {
				if (clsConn != null)
					clsConn.disconnect();
			}
			// Only an exception leads to a retry; a finished read ends the loop even when the
			// reply was empty.
			if (bExcept)
				continue;
			break;
		}
		HttpUrl.Log(bRes, strUrl);
		return bRes;
	}

}
