/*
 * Downloads the charge history as comma-separated date,charge lines into m_clsList. Execute
 * retries while an attempt throws, and it clears both the list and the result after each failure
 * so rows from a broken read are not kept. It succeeds only if at least one two-field line was
 * read. An empty reply ends the loop without a retry and returns false.
 */
package com.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class ChargeHistory {

	public static class Detail {

		public String m_strDate;
		public String m_strCharge;

		public String GetDate() {
			return DateString.toHuman(m_strDate);
		}

	}

	public Vector<Detail> m_clsList = new Vector<Detail>();

	public boolean Execute(String strCid, String strMyCountry) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		String strUrl = null;
		m_clsList.clear();
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			clsConn = null;
			try {
				strUrl = HttpUrl.MakeUrl(HttpUrl.CHARGE_HISTORY, strCid, strMyCountry);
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
					// A third field drops the row, but a trailing comma does not, because split
					// discards trailing empty strings: "a,b," still yields two fields.
					if (arrLine.length != 2)
						continue;
					Detail clsDetail = new Detail();
					clsDetail.m_strDate = arrLine[0];
					clsDetail.m_strCharge = arrLine[1];
					m_clsList.add(clsDetail);
					bRes = true;
				}
				in.close();
			} catch (Exception e) {
				bExcept = true;
				m_clsList.clear();
				bRes = false;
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
