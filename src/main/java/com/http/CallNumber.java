/*
 * Fetches the call number and the dates of the pay and free country lists, one value per reply
 * line, plus an optional popup-notice integer. Execute retries while an attempt throws and
 * succeeds once the first three lines arrive. It also records the HTTP response code and flags a
 * Wi-Fi login page.
 */
package com.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CallNumber {

	public String m_strCallNumber;
	public String m_strCallNumber080;
	public String m_strPayCountryListDate;
	public String m_strFreeCountryListDate;
	public int m_iResponseCode = 0;
	public int m_iPopupNotice = 0;
	public boolean m_bWiFiLogin = false;

	public boolean Execute(String strCid, String strMyCountry) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		clsConn = null;
		String strUrl = null;
		m_bWiFiLogin = false;
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			try {
				strUrl = HttpUrl.MakeUrl(HttpUrl.CALL_NUMBER, strCid, strMyCountry);
				URL clsUrl = new URL(strUrl);
				clsConn = (HttpURLConnection)clsUrl.openConnection();
				clsConn.setConnectTimeout(HttpUrl.m_iConnectTimeout);
				clsConn.setReadTimeout(HttpUrl.m_iReadTimeout);
				BufferedReader in = new BufferedReader(new InputStreamReader(clsConn.getInputStream()));
				int iRow = 0;
				while (true) {
					String strLine = in.readLine();
					if (strLine == null)
						break;
					// iRow counts the lines read: row 0 is the call number, row 1 the pay-list
					// date, row 2 the free-list date and row 3 the popup notice; reading stops
					// after row 3.
					switch (iRow) {
					case 0:
						// an empty or HTML answer means a Wi-Fi login page intercepted the request
						if (strLine.length() == 0 || strLine.startsWith("<")) {
							m_bWiFiLogin = true;
							// Returning here skips the retries and the log call, but the finally
							// block still records the response code and disconnects.
							return false;
						}
						m_strCallNumber = strLine;
						break;
					case 1:
						m_strPayCountryListDate = strLine;
						break;
					case 2:
						m_strFreeCountryListDate = strLine;
						break;
					case 3:
						m_iPopupNotice = Integer.parseInt(strLine);
						break;
					}
					if (iRow == 2) {
						bRes = true;
						iRow++;
						continue;
					}
					if (iRow != 3) {
						iRow++;
						continue;
					}
					break;
				}
				in.close();
			} catch (Exception e) {
				bExcept = true;
			} finally {
				try {
					if (clsConn != null) {
						// Read after the body, so it holds the code of the last attempt's
						// connection; if reading the code throws, the previous value stays.
						m_iResponseCode = clsConn.getResponseCode();
						clsConn.disconnect();
					}
				} catch (IOException e) { }
			}
			if (bExcept)
				continue;
			break;
		}
		HttpUrl.Log(bRes, strUrl);
		if (bRes && HttpUrl.m_bDebug)
			Log.d("MakeUrl", "callnumber(" + m_strCallNumber + ")");
		return bRes;
	}

}
