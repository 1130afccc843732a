package com.http;

import com.bridelia.Setup;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class CallCommand {

	public static String m_strSecondLine = "";
	public static String m_strThirdLine = "";
	public static String m_strForthLine = "";

	public static boolean Execute(String strDestNum, String strDestCountryCode) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		// These fields are static and are reset on every call, so they never hold an earlier reply.
		// A failed call leaves them empty, or holding the lines read before its reply broke off.
		m_strSecondLine = "";
		m_strThirdLine = "";
		m_strForthLine = "";
		String strUrl = HttpUrl.MakeUrl(HttpUrl.ABROAD, Setup.m_strCid, Setup.m_strMyCountry);
		strUrl += "&dest_no=" + strDestNum + "&RCV_NAT_CD=" + strDestCountryCode;
		clsConn = null;
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			try {
				URL clsUrl = new URL(strUrl);
				clsConn = (HttpURLConnection)clsUrl.openConnection();
				clsConn.setConnectTimeout(HttpUrl.m_iConnectTimeout);
				clsConn.setReadTimeout(HttpUrl.m_iReadTimeout);
				BufferedReader in = new BufferedReader(new InputStreamReader(clsConn.getInputStream()));
				String strLine = in.readLine();
				// Only a first line of exactly "ok" counts as success. Up to three following lines
				// are stored in order, and any that are missing stay empty.
				if (strLine != null && strLine.equals("ok")) {
					bRes = true;
					strLine = in.readLine();
					if (strLine != null) {
						m_strSecondLine = strLine;
						strLine = in.readLine();
						if (strLine != null) {
							m_strThirdLine = strLine;
							strLine = in.readLine();
							if (strLine != null) {
								m_strForthLine = strLine;
							}
						}
					}
				}
				in.close();
			} catch (Exception e) {
				// After "ok" the server has the command: it is not sent again, and the call fails.
				bExcept = !bRes;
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
