/*
 * Downloads the itemised call list for a given date into m_clsList, with one comma-separated line
 * per call. Execute retries while an attempt throws, and it clears the list at the start of each
 * attempt so rows from a broken read do not mix into the retry. Lines with other than four fields
 * are skipped.
 */
package com.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class CallHistoryDetail {

	public static class Detail {

		public String m_strDate;
		public String m_strCallNumber;
		public String m_strDuration;
		public String m_strAmount;

		public String GetDate() {
			return DateString.toHuman(m_strDate);
		}

	}

	public Vector<Detail> m_clsList = new Vector<Detail>();

	public boolean Execute(String strCid, String strMyCountry, String strYear, String strMonth, String strDay) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		String strUrl = null;
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			clsConn = null;
			m_clsList.clear();
			try {
				strUrl = HttpUrl.MakeUrl(HttpUrl.CALL_HISTORY_DETAIL, strCid, strMyCountry)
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
					if (arrLine.length != 4)
						continue;
					Detail clsDetail = new Detail();
					clsDetail.m_strDate = arrLine[0];
					clsDetail.m_strCallNumber = arrLine[1];
					clsDetail.m_strDuration = arrLine[2];
					clsDetail.m_strAmount = arrLine[3];
					m_clsList.add(clsDetail);
				}
				in.close();
				// Success means the whole reply was read, even if no line matched and the list is
				// empty; a failed final attempt leaves whatever rows were read before the read
				// broke.
				bRes = true;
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
