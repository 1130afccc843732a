/*
 * Requests day and month call totals for a given date and parses them from comma-separated reply
 * lines. Execute retries while an attempt throws and succeeds only once two well-formed lines
 * arrive. The first fills m_clsDay and the second fills m_clsMonth.
 */
package com.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CallHistory {

	public static class Detail {
		public String m_strCount;
		public String m_strDuration;
		public String m_strAmount;
	}

	public Detail m_clsDay;
	public Detail m_clsMonth;

	public boolean Execute(String strCid, String strMyCountry, String strYear, String strMonth, String strDay) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		String strUrl = null;
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			clsConn = null;
			// Cleared on each attempt so a retry never keeps a day total from an earlier one; a
			// reply with one valid line sets m_clsDay but still fails.
			m_clsDay = null;
			m_clsMonth = null;
			try {
				strUrl = HttpUrl.MakeUrl(HttpUrl.CALL_HISTORY, strCid, strMyCountry)
					+ "&year=" + strYear + "&month=" + strMonth + "&day=" + strDay;
				URL clsUrl = new URL(strUrl);
				clsConn = (HttpURLConnection)clsUrl.openConnection();
				clsConn.setConnectTimeout(HttpUrl.m_iConnectTimeout);
				clsConn.setReadTimeout(HttpUrl.m_iReadTimeout);
				BufferedReader in = new BufferedReader(new InputStreamReader(clsConn.getInputStream()));
				while (true) {
					String strLine = in.readLine();
					if (strLine == null)
						break;
					String[] arrLine = strLine.split(",");
					// Lines without exactly three fields are skipped; "12,340,5600" gives count
					// "12", duration "340", amount "5600".
					if (arrLine.length != 3)
						continue;
					Detail clsDetail = new Detail();
					clsDetail.m_strCount = arrLine[0];
					clsDetail.m_strDuration = arrLine[1];
					clsDetail.m_strAmount = arrLine[2];
					if (m_clsDay == null) {
						m_clsDay = clsDetail;
						continue;
					}
					if (m_clsMonth != null)
						continue;
					m_clsMonth = clsDetail;
					bRes = true;
					break;
				}
				in.close();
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
		HttpUrl.Log(bRes, strUrl);
		return bRes;
	}

}
