package com.bridelia;

//============================================================
//	한글 자소 분리 (검색용)
//============================================================
public class Hangul {
	// 초성, 중성, 종성 (호환 자모)
	static final String CHO = "ㄱㄲㄴㄷㄸㄹㅁㅂㅃㅅㅆㅇㅈㅉㅊㅋㅌㅍㅎ";
	static final String JUNG = "ㅏㅐㅑㅒㅓㅔㅕㅖㅗㅘㅙㅚㅛㅜㅝㅞㅟㅠㅡㅢㅣ";
	static final String JONG = " ㄱㄲㄳㄴㄵㄶㄷㄹㄺㄻㄼㄽㄾㄿㅀㅁㅂㅄㅅㅆㅇㅈㅊㅋㅌㅍㅎ";

	/**
	 * Splits each precomposed syllable into its initial, vowel and final jamo; other characters
	 * stay as they are.
	 */
	public static String hangulToJaso(String strText) {
		StringBuilder clsBuf = new StringBuilder();
		for (int i = 0; i < strText.length(); i++) {
			char c = strText.charAt(i);
			if (c >= 0xAC00 && c <= 0xD7A3) {
				int iCode = c - 0xAC00;
				clsBuf.append(CHO.charAt(iCode / (21 * 28)));
				clsBuf.append(JUNG.charAt((iCode % (21 * 28)) / 28));
				if (iCode % 28 > 0) {
					clsBuf.append(JONG.charAt(iCode % 28));
				}
			} else {
				clsBuf.append(c);
			}
		}
		return clsBuf.toString();
	}
}
