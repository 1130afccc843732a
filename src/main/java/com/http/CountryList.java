/*
 * Holds countries with fixed-line and mobile call flags and an optional call-quality value. The
 * list can be filled from the server, from a private app file or from text. Every source passes
 * its lines through AddList, which parses "country,type[,quality]". Put writes the list back in
 * the same form for Get to reload, and Append merges in another list while skipping countries
 * already present.
 */
package com.http;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class CountryList {

	public static class Detail {
		public String m_strCountry;
		public String m_strCallQuality;
		public boolean m_bFixCall = false;
		public boolean m_bMobileCall = false;
	}

	public Vector<Detail> m_clsList = new Vector<Detail>();

	/**
	 * The list is cleared on each attempt and after a failed read, so rows from a failed read
	 * neither mix into the retry nor stand as the result. The result depends only on the list
	 * being non-empty.
	 */
	public boolean Execute(String strCid, String strMyCountry, boolean bFree) {
		HttpURLConnection clsConn;
		boolean bExcept;
		boolean bRes = false;
		String strUrl = null;
		for (int i = 0 ; i < HttpUrl.m_iTryCount ; i++) {
			bExcept = false;
			clsConn = null;
			m_clsList.clear();
			try {
				strUrl = HttpUrl.MakeUrl(HttpUrl.COUNTRY_LIST, strCid, strMyCountry) + "&type=";
				if (bFree)
					strUrl += "free";
				else
					strUrl += "pay";
				URL clsUrl = new URL(strUrl);
				clsConn = (HttpURLConnection)clsUrl.openConnection();
				clsConn.setConnectTimeout(HttpUrl.m_iConnectTimeout);
				clsConn.setReadTimeout(HttpUrl.m_iReadTimeout);
				BufferedReader clsInput = new BufferedReader(new InputStreamReader(clsConn.getInputStream()));
				Read(clsInput);
				clsInput.close();
			} catch (Exception e) {
				bExcept = true;
				m_clsList.clear();
			} finally {
				if (clsConn != null)
					clsConn.disconnect();
			}
			if (bExcept)
				continue;
			break;
		}
		if (m_clsList.size() > 0)
			bRes = true;
		HttpUrl.Log(bRes, strUrl);
		return bRes;
	}

	/**
	 * Replaces the list with the rows of the named app file. Returns true whenever the file opened
	 * and was read, even if it held no valid row, and false if the file is missing or unreadable.
	 */
	public boolean Get(Context clsContext, String strFileName) {
		boolean bRes = false;
		m_clsList.clear();
		try {
			BufferedReader clsInput = new BufferedReader(new InputStreamReader(clsContext.openFileInput(strFileName)));
			Read(clsInput);
			clsInput.close();
			bRes = true;
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
		}
		return bRes;
	}

	/**
	 * Writes each row as the country, the type letters ("l" fixed, "m" mobile) and the quality
	 * when it is set; a row with both flags and quality "3" becomes "A,lm,3". Returns false if the
	 * file cannot be opened or written.
	 */
	public boolean Put(Context clsContext, String strFileName) {
		boolean bRes = false;
		// The stream is closed also when a write fails.
		try (FileOutputStream clsOutput = clsContext.openFileOutput(strFileName, Context.MODE_PRIVATE)) {
			for (int i = 0, iSize = m_clsList.size(); i < iSize; i++) {
				Detail clsDetail = m_clsList.get(i);
				String strType = "";
				if (clsDetail.m_bFixCall)
					strType += "l";
				if (clsDetail.m_bMobileCall)
					strType += "m";
				String strLine;
				if (clsDetail.m_strCallQuality != null)
					strLine = String.format("%s,%s,%s\n", clsDetail.m_strCountry, strType, clsDetail.m_strCallQuality);
				else
					strLine = String.format("%s,%s\n", clsDetail.m_strCountry, strType);
				clsOutput.write(strLine.getBytes());
			}
			clsOutput.close();
			bRes = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return bRes;
	}

	/**
	 * When this list is empty, every row of the other list is taken, duplicates included.
	 * Otherwise a row is added only if its country is absent, checked against the growing list, so
	 * repeats inside the other list are dropped too. The same Detail objects are added rather than
	 * copies.
	 */
	public void Append(CountryList clsList) {
		if (m_clsList.size() == 0) {
			for (int i = 0, iCount = clsList.m_clsList.size(); i < iCount; i++) {
				Detail clsDetail = clsList.m_clsList.get(i);
				m_clsList.add(clsDetail);
			}
			return;
		}
		for (int i = 0, iCount = clsList.m_clsList.size(); i < iCount; i++) {
			Detail clsDetail = clsList.m_clsList.get(i);
			if (!IsExist(clsDetail))
				m_clsList.add(clsDetail);
		}
	}

	/**
	 * Returns true for any non-empty text, even when no line forms a valid row.
	 */
	public boolean Read(String strText) {
		boolean bRes = false;
		if (strText.length() != 0) {
			String[] arrLine = strText.split("\n");
			for (int i = 0, iCount = arrLine.length; i < iCount; i++) {
				AddList(arrLine[i]);
			}
			bRes = true;
		}
		return bRes;
	}

	/**
	 * Rows match on country alone.
	 */
	private boolean IsExist(Detail clsInputDetail) {
		boolean bRes = false;
		for (int i = 0, iCount = m_clsList.size(); i < iCount; i++) {
			Detail clsDetail = m_clsList.get(i);
			if (clsDetail.m_strCountry.equals(clsInputDetail.m_strCountry)) {
				bRes = true;
				break;
			}
		}
		return bRes;
	}

	private void Read(BufferedReader clsInput) throws IOException {
		while (true) {
			String strLine = clsInput.readLine();
			if (strLine == null)
				break;
			AddList(strLine);
		}
	}

	private void AddList(String strLine) {
		String[] arrLine = strLine.split(",");
		// A row needs a country and a non-empty type field: "A,x" is kept with neither flag set,
		// while "A," splits into one field and is dropped, as is any row Put wrote with neither
		// flag.
		if (arrLine.length < 2)
			return;
		int iLen = arrLine[1].length();
		if (iLen == 0)
			return;
		Detail clsDetail = new Detail();
		clsDetail.m_strCountry = arrLine[0];
		for (int i = 0; i < iLen; i++) {
			if (arrLine[1].charAt(i) == 'l')
				clsDetail.m_bFixCall = true;
			else if (arrLine[1].charAt(i) == 'm')
				clsDetail.m_bMobileCall = true;
		}
		// Quality is taken only when there are exactly three fields, so a fourth field leaves it
		// null.
		if (arrLine.length == 3)
			clsDetail.m_strCallQuality = arrLine[2];
		m_clsList.add(clsDetail);
	}

}
