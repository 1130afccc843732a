/*
 * Fetches the price of calling one destination from the user's country, using the cid and country
 * held in Setup. The first reply line is parsed as an integer and returned. When every attempt
 * fails or the reply is empty, 0 is returned. A non-numeric line throws and leads to a retry.
 */
package com.http;

import com.bridelia.Setup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DestPrice {

	public static int Execute(String strDest) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		String strUrl = null;
		int iPrice = 0;
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			clsConn = null;
			try {
				strUrl = HttpUrl.MakeUrl(HttpUrl.DEST_PRICE, Setup.m_strCid, Setup.m_strMyCountry)
					+ "&from=" + Setup.m_strMyCountry + "&dest=" + strDest;
				URL clsUrl = new URL(strUrl);
				clsConn = (HttpURLConnection)clsUrl.openConnection();
				clsConn.setConnectTimeout(HttpUrl.m_iConnectTimeout);
				clsConn.setReadTimeout(HttpUrl.m_iReadTimeout);
				BufferedReader in = new BufferedReader(new InputStreamReader(clsConn.getInputStream()));
				String strLine = in.readLine();
				in.close();
				if (strLine != null && strLine.length() > 0) {
					bRes = true;
					iPrice = Integer.parseInt(strLine);
				}
			} catch (Exception e) {
				bExcept = true;
			} finally {
				if (clsConn != null)
					clsConn.disconnect();
			}
			if (bExcept)
				continue;
			break;
		}
		// The price is added to the logged URL, so the log shows the value that is returned.
		HttpUrl.Log(bRes, strUrl + " => price(" + iPrice + ")");
		return iPrice;
	}

}
