/*
 * Builds two static lookup tables from a fixed list of entries: a key such as "us" maps to a
 * CountryInfo holding a calling code and a time zone ID, and the reverse table maps each code back
 * to the first key that registered it. Init fills both tables through Insert, and each public
 * lookup calls Init lazily if its table is still empty, so callers need no set-up step. The
 * two-argument SelectWithCallPrefix builds on the one-argument lookup to find the country for a
 * whole dialled number by trying its longest leading digits first.
 */
package com.bridelia;

import java.util.HashMap;

public class CountryInfoMap {	
	/**
	 * Key to CountryInfo; a later Insert with the same key replaces the earlier entry.
	 */
	static private HashMap<String, CountryInfo> m_clsMap = new HashMap<String, CountryInfo>();
	/**
	 * Code to key, first writer wins: a code already present is never overwritten, so repeated
	 * codes resolve to whichever key was inserted earliest in Init.
	 */
	static private HashMap<String, String> m_clsCodeMap = new HashMap<String, String>();
	/**
	 * Always creates a fresh CountryInfo, so callers holding a result from an earlier Select do
	 * not see later changes to that key.
	 */
	static private void Insert(String strKey, String strCode, String strTimeZone) {
		CountryInfo clsInfo = new CountryInfo();
		clsInfo.m_strCode = strCode;
		clsInfo.m_strTimeZone = strTimeZone;
		m_clsMap.put(strKey, clsInfo);
		
		// Keeps the first key for a shared code, e.g. "1" stays "us" even after "ca" inserts "1"
		// later.
		if (m_clsCodeMap.get(strCode) == null) {
			m_clsCodeMap.put(strCode, strKey);
		}
	}
	
	/**
	 * Fills both maps; order matters because it decides which key owns a code used more than once.
	 * Running it again rewrites identical data and leaves the reverse map unchanged.
	 */
	static public void Init() {
		Insert("us", "1", "Etc/GMT+5");
		Insert("af", "93", "Asia/Kabul");
		Insert("al", "355", "Etc/GMT-1");
		Insert("dz", "213", "Etc/GMT-1");
		Insert("as", "684", "Etc/GMT+11");
		Insert("ad", "376", "Etc/GMT-1");
		Insert("ao", "244", "Etc/GMT-1");
		Insert("ai", "1264", "Etc/GMT+4");
		Insert("aq", "6721", "Etc/GMT-4");
		Insert("ag", "1268", "Etc/GMT+4");
		Insert("an", "599", "Etc/GMT+4");
		Insert("ar", "54", "Etc/GMT+3");
		Insert("am", "374", "Etc/GMT-4");
		Insert("aw", "2978", "Etc/GMT+4");
		Insert("s1", "247", "Etc/GMT");
		Insert("au", "61", "Etc/GMT-10");
		Insert("at", "43", "Etc/GMT-1");
		Insert("az", "994", "Etc/GMT-4");
		Insert("p1", "351", "Etc/GMT+1");
		Insert("bs", "1242", "Etc/GMT+5");
		Insert("bh", "973", "Etc/GMT-3");
		Insert("bd", "880", "Etc/GMT-6");
		Insert("bb", "1246", "Etc/GMT+4");
		Insert("by", "375", "Etc/GMT-2");
		Insert("be", "32", "Etc/GMT-1");
		Insert("bz", "501", "Etc/GMT+6");
		Insert("bj", "229", "Etc/GMT-1");
		Insert("bm", "1441", "Etc/GMT+4");
		Insert("bt", "975", "Etc/GMT-6");
		Insert("bo", "591", "Etc/GMT+4");
		Insert("ba", "387", "Etc/GMT-1");
		Insert("bw", "267", "Etc/GMT-2");
		Insert("br", "55", "Etc/GMT+3");
		Insert("bn", "673", "Etc/GMT-8");
		Insert("bg", "359", "Etc/GMT-2");
		Insert("bf", "226", "Etc/GMT");
		Insert("bi", "257", "Etc/GMT-2");
		Insert("kh", "855", "Etc/GMT-7");
		Insert("cm", "237", "Etc/GMT-1");
		// Shares "1" with "us", so the reverse lookup for "1" returns "us"; this entry only
		// affects Select("ca") until the loop below replaces it.
		Insert("ca", "1", "Etc/GMT+5");
		Insert("cv", "238", "Etc/GMT+1");
		Insert("ky", "1345", "Etc/GMT+5");
		Insert("cf", "236", "Etc/GMT-1");
		Insert("td", "235", "Etc/GMT-1");
		Insert("cl", "56", "Etc/GMT+4");
		Insert("cn", "86", "Etc/GMT-8");
		Insert("co", "57", "Etc/GMT+5");
		Insert("km", "269", "Etc/GMT-3");
		Insert("cg", "242", "Etc/GMT-1");
		Insert("ck", "682", "Etc/GMT+10");
		Insert("cr", "506", "Etc/GMT+6");
		Insert("ci", "225", "Etc/GMT");
		Insert("hr", "385", "Etc/GMT-1");
		Insert("cu", "53", "Etc/GMT+5");
		Insert("cy", "357", "Etc/GMT-2");
		Insert("cz", "420", "Etc/GMT-1");
		Insert("cd", "243", "Etc/GMT-1");
		Insert("dk", "45", "Etc/GMT-1");
		Insert("io", "246", "Etc/GMT-6");
		Insert("dj", "253", "Etc/GMT-3");
		Insert("dm", "1767", "Etc/GMT+4");
		Insert("do", "1809", "Etc/GMT+4");
		Insert("tl", "670", "Etc/GMT-9");
		Insert("ec", "593", "Etc/GMT+5");
		Insert("eg", "20", "Etc/GMT-2");
		Insert("sv", "503", "Etc/GMT+6");
		Insert("gq", "240", "Etc/GMT-1");
		Insert("er", "291", "Etc/GMT-3");
		Insert("ee", "372", "Etc/GMT-2");
		Insert("et", "251", "Etc/GMT-3");
		Insert("fo", "298", "Etc/GMT");
		Insert("fk", "500", "Etc/GMT+4");
		Insert("fj", "679", "Etc/GMT-12");
		Insert("fi", "358", "Etc/GMT-2");
		Insert("fr", "33", "Etc/GMT-1");
		Insert("gf", "594", "Etc/GMT+3");
		Insert("pf", "689", "Etc/GMT+10");
		Insert("ga", "241", "Etc/GMT-1");
		Insert("gm", "220", "Etc/GMT");
		Insert("ge", "995", "Etc/GMT-4");
		Insert("de", "49", "Etc/GMT-1");
		Insert("gh", "233", "Etc/GMT");
		Insert("gi", "350", "Etc/GMT-1");
		Insert("gr", "30", "Etc/GMT-2");
		Insert("gl", "299", "Etc/GMT+3");
		Insert("gd", "1473", "Etc/GMT+4");
		Insert("gp", "590", "Etc/GMT+4");
		Insert("gu", "1671", "Etc/GMT-10");
		Insert("gt", "502", "Etc/GMT+6");
		Insert("gn", "224", "Etc/GMT");
		Insert("gw", "245", "Etc/GMT");
		Insert("gy", "592", "Etc/GMT+4");
		Insert("ht", "509", "Etc/GMT+5");
		Insert("hn", "504", "Etc/GMT+6");
		Insert("hk", "852", "Etc/GMT-8");
		Insert("hu", "36", "Etc/GMT-1");
		Insert("is", "354", "Etc/GMT");
		Insert("in", "91", "Asia/Colombo");
		Insert("id", "62", "Etc/GMT-7");
		Insert("ir", "98", "Asia/Tehran");
		Insert("iq", "964", "Etc/GMT-3");
		Insert("ie", "353", "Etc/GMT");
		Insert("il", "972", "Etc/GMT-2");
		Insert("it", "39", "Etc/GMT-1");
		Insert("jm", "1876", "Etc/GMT+5");
		Insert("jp", "81", "Etc/GMT-9");
		Insert("jo", "962", "Etc/GMT-2");
		Insert("kz", "77", "Etc/GMT-6");
		Insert("ke", "254", "Etc/GMT-3");
		Insert("ki", "686", "Etc/GMT-12");
		Insert("kp", "850", "Etc/GMT-9");
		// Registers "381" before "rs" and "me" do, so SelectWithCallPrefix("381") returns "xk".
		Insert("xk", "381", "Etc/GMT-1");
		Insert("kw", "965", "Etc/GMT-3");
		Insert("kg", "996", "Etc/GMT-6");
		Insert("la", "856", "Etc/GMT-7");
		Insert("lv", "371", "Etc/GMT-2");
		Insert("lb", "961", "Etc/GMT-2");
		Insert("ls", "266", "Etc/GMT-2");
		Insert("lr", "231", "Etc/GMT");
		Insert("ly", "218", "Etc/GMT-2");
		Insert("li", "423", "Etc/GMT-1");
		Insert("lt", "370", "Etc/GMT-2");
		Insert("lu", "352", "Etc/GMT-1");
		Insert("mo", "853", "Etc/GMT-8");
		Insert("mk", "389", "Etc/GMT-1");
		Insert("mg", "261", "Etc/GMT-3");
		Insert("p2", "351291", "Etc/GMT+0");
		Insert("mw", "265", "Etc/GMT-2");
		Insert("my", "60", "Etc/GMT-8");
		Insert("mv", "960", "Etc/GMT-5");
		Insert("ml", "223", "Etc/GMT");
		Insert("mt", "356", "Etc/GMT-1");
		Insert("mh", "692", "Etc/GMT-12");
		Insert("mq", "596", "Etc/GMT+4");
		Insert("mr", "222", "Etc/GMT");
		Insert("mu", "230", "Etc/GMT-4");
		Insert("yt", "2696", "Etc/GMT-3");
		Insert("mx", "52", "Etc/GMT+6");
		Insert("fm", "691", "Etc/GMT-11");
		Insert("md", "373", "Etc/GMT-2");
		Insert("mc", "377", "Etc/GMT-1");
		Insert("mn", "976", "Etc/GMT-8");
		Insert("ms", "1664", "Etc/GMT+4");
		Insert("ma", "212", "Etc/GMT");
		Insert("mz", "258", "Etc/GMT-2");
		Insert("mm", "95", "Asia/Rangoon");
		Insert("na", "264", "Etc/GMT-1");
		Insert("nr", "674", "Etc/GMT-12");
		Insert("np", "977", "Asia/Kathmandu");
		Insert("nl", "31", "Etc/GMT-1");
		Insert("nc", "687", "Etc/GMT-11");
		Insert("nz", "64", "Etc/GMT-12");
		Insert("ni", "505", "Etc/GMT+6");
		Insert("ne", "227", "Etc/GMT-1");
		Insert("ng", "234", "Etc/GMT-1");
		Insert("nu", "683", "Etc/GMT+11");
		Insert("nf", "672", "Pacific/Norfolk");
		Insert("mp", "1670", "Etc/GMT-10");
		Insert("no", "47", "Etc/GMT-1");
		Insert("om", "968", "Etc/GMT-4");
		Insert("pk", "92", "Etc/GMT-5");
		Insert("pw", "680", "Etc/GMT-9");
		Insert("ps", "970", "Etc/GMT-2");
		Insert("pa", "507", "Etc/GMT+5");
		Insert("pg", "675", "Etc/GMT-10");
		Insert("py", "595", "Etc/GMT+4");
		Insert("pe", "51", "Etc/GMT+5");
		Insert("ph", "63", "Etc/GMT-8");
		Insert("pl", "48", "Etc/GMT-1");
		Insert("pt", "351", "Etc/GMT");
		Insert("pr", "1787", "Etc/GMT+4");
		Insert("qa", "974", "Etc/GMT-3");
		Insert("re", "262", "Etc/GMT-4");
		Insert("ro", "40", "Etc/GMT-2");
		Insert("ru", "7", "Etc/GMT-3");
		Insert("rw", "250", "Etc/GMT-2");
		Insert("sm", "378", "Etc/GMT-1");
		Insert("st", "239", "Etc/GMT");
		Insert("sa", "966", "Etc/GMT-3");
		Insert("sn", "221", "Etc/GMT");
		// The reverse map already holds "381" from "xk", so this and the next line only add
		// forward entries.
		Insert("rs", "381", "Etc/GMT-1");
		Insert("me", "381", "Etc/GMT-1");
		Insert("sc", "248", "Etc/GMT-4");
		Insert("sl", "232", "Etc/GMT");
		Insert("sg", "65", "Etc/GMT-8");
		Insert("sk", "421", "Etc/GMT-1");
		Insert("si", "386", "Etc/GMT-1");
		Insert("sb", "677", "Etc/GMT-11");
		Insert("so", "252", "Etc/GMT-3");
		Insert("za", "27", "Etc/GMT-2");
		Insert("es", "34", "Etc/GMT-1");
		Insert("lk", "94", "Asia/Colombo");
		Insert("sh", "290", "Etc/GMT");
		Insert("kn", "1869", "Etc/GMT+4");
		Insert("lc", "1758", "Etc/GMT+4");
		Insert("pm", "508", "Etc/GMT+3");
		Insert("vc", "1784", "Etc/GMT+4");
		Insert("sd", "249", "Etc/GMT-3");
		Insert("sr", "597", "Etc/GMT+3");
		Insert("sz", "268", "Etc/GMT-2");
		Insert("se", "46", "Etc/GMT-1");
		Insert("ch", "41", "Etc/GMT-1");
		Insert("sy", "963", "Etc/GMT-2");
		Insert("tw", "886", "Etc/GMT-8");
		Insert("tj", "992", "Etc/GMT-5");
		Insert("tz", "255", "Etc/GMT-3");
		Insert("th", "66", "Etc/GMT-7");
		Insert("tg", "228", "Etc/GMT");
		Insert("tk", "690", "Etc/GMT+10");
		Insert("to", "676", "Pacific/Tongatapu");
		Insert("tt", "1868", "Etc/GMT+4");
		Insert("tn", "216", "Etc/GMT-1");
		Insert("tr", "90", "Etc/GMT-2");
		Insert("tm", "993", "Etc/GMT-5");
		Insert("tc", "1649", "Etc/GMT+5");
		Insert("tv", "688", "Etc/GMT-12");
		Insert("ug", "256", "Etc/GMT-3");
		Insert("gb", "44", "Etc/GMT");
		Insert("ua", "380", "Etc/GMT-2");
		Insert("ae", "971", "Etc/GMT-4");
		Insert("uy", "598", "Etc/GMT+3");
		Insert("uz", "998", "Etc/GMT-5");
		Insert("vu", "678", "Etc/GMT-11");
		Insert("ve", "58", "America/Caracas");
		Insert("vn", "84", "Etc/GMT-7");
		Insert("vg", "1284", "Etc/GMT+4");
		Insert("vi", "1340", "Etc/GMT+4");
		Insert("wf", "681", "Etc/GMT-12");
		Insert("ws", "685", "Etc/GMT+11");
		Insert("ye", "967", "Etc/GMT-3");
		Insert("zm", "260", "Etc/GMT-2");
		Insert("zw", "263", "Etc/GMT-2");
		
		
		Insert("kr", "82", "Asia/Seoul"); //KOREA SOUTH
		// Code "372" was already registered by "ee", so the reverse lookup for "372" still returns
		// "ee"; only Select("ts") sees this entry.
		Insert("ts", "372", "Asia/Seoul"); // KOREA SOUTH
		
		//CANADA
		String[] arrCanada = {"1204" , "1226" , "1249" , "1250" , "1289" , "1306" , "1343" , "1403" , "1416" , "1418" , "1438" , "1450" , "1506" , "1514" , "1519" , "1579" , "1581" , "1587" , "1600" , "1604" , "1613" , "1647" , "1705" , "1709" , "1778" , "1780" , "1807" , "1819" , "1867" , "1902" , "1905"};
		
		// Each iteration adds a longer "ca" code to the reverse map, letting numbers such as
		// "1204..." resolve to "ca" rather than to "us" through "1".
		int iCount = arrCanada.length;
		for (int i = 0; i < iCount; ++i) {
			// Also overwrites the forward "ca" entry each time, so after Init Select("ca") holds
			// the array's last code "1905".
			Insert("ca", arrCanada[i], "Etc/GMT+5");
		}
	}
	
	/**
	 * Returns null for an unknown key; the empty-map check triggers the one-time fill on first
	 * use.
	 */
	static public CountryInfo Select(String strCountry) {
		if (m_clsMap.size() == 0) {
			Init();
		}
		
		return m_clsMap.get(strCountry);
	}

	/**
	 * Exact match on a whole code string; returns null if no key registered that code.
	 */
	static public String SelectWithCallPrefix(String strCallPrefix) {
		if (m_clsCodeMap.size() == 0) {
			Init();
		}
		return m_clsCodeMap.get(strCallPrefix);
	}
	
	/**
	 * Finds the country for a full dialled number by longest-prefix match, trying at most
	 * iPrefixMaxLen leading characters. Example with "12045551234" and max 4: "1204" is tried
	 * first and maps to "ca", so "ca" is returned without falling back to "1" ("us"). With
	 * "4420..." the loop tries "4420" and "442", both absent, then "44" gives "gb".
	 */
	static public String SelectWithCallPrefix(String strCallNumber, int iPrefixMaxLen) {
		int iLen = strCallNumber.length();
		// Caps the search at the longest code length the caller allows, e.g. a 3-digit number with
		// max 4 starts from length 3.
		if (iLen > iPrefixMaxLen) {
			iLen = iPrefixMaxLen;
		}
		
		// longest matching prefix wins
		String strCountry = null;
		// Counts down from the longest candidate; if iLen is zero or negative the loop never runs
		// and null is returned.
		for (int i = iLen; i > 0; --i) {
			// Always a leading substring, so only prefixes of the number are tested, never inner
			// digit runs.
			String strTemp = strCallNumber.substring(0, i);
			strCountry = CountryInfoMap.SelectWithCallPrefix(strTemp);
			if (strCountry != null) {
				break;
			}
		}
		
		return strCountry;
	}	
	/**
	 * Plain value holder with public mutable fields; instances returned by Select are the ones
	 * stored in the map, so changing their fields changes later lookups.
	 */
	static public class CountryInfo {
		public String m_strCode;
		public String m_strTimeZone;
	}

}
