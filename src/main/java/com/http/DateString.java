package com.http;

public class DateString {
	/**
	 * The server's compact date yyyyMMdd[HHmm[ss]] as yyyy-MM-dd[ HH:mm[:ss]]; anything else is
	 * returned as given.
	 */
	public static String toHuman(String strDate) {
		if (strDate == null || strDate.matches("\\d{8}(\\d{4}(\\d{2})?)?") == false) {
			return strDate;
		}
		String strRes = strDate.substring(0, 4) + "-" + strDate.substring(4, 6) + "-" + strDate.substring(6, 8);
		if (strDate.length() >= 12) {
			strRes += " " + strDate.substring(8, 10) + ":" + strDate.substring(10, 12);
		}
		if (strDate.length() == 14) {
			strRes += ":" + strDate.substring(12, 14);
		}
		return strRes;
	}
}
