/*
 * Runs each com.http request class directly against CallServer. CallServer computes its replies
 * from the files in stubs/data and from the calls it has accepted so far in this JVM. Expected
 * numbers follow from those files: for example, CID's charges minus its calls give its balance.
 * Tests make a reply fail with CallServer.Reply, which overrides the next n requests; a "\0" in
 * the reply cuts it there. They can also stop the server. setUp undoes both before each test.
 */
package com.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bridelia.Setup;
import com.stub.CallServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The server calls of com.http as their callers make them, against the call server
// stand-in and its data (stubs/data), with the error paths their comments state.
@RunWith(RobolectricTestRunner.class)
public class HttpCallsTest {
	/**
	 * The caller for most requests. The charges and calls in stubs/data that the balance and
	 * history tests total are keyed by it.
	 */
	static final String CID = "821012345678";

	@Before
	public void setUp() throws Exception {
		// Start() returns at once if the server is already up. After a Stop() it binds the same
		// port again.
		CallServer.Start();
		// Clears any override an earlier test left with requests still to answer.
		CallServer.Reply(null, 0);
		Setup.m_strCid = CID;
		Setup.m_strMyCountry = "kr";
		Setup.m_strTelecom = "SKT";
		Setup.m_strDeviceName = "phone";
	}

	@Test
	public void callNumberGivesMyCountrysAccessNumberTheListDatesAndTheNotice() {
		CallNumber clsCallNumber = new CallNumber();
		assertTrue(clsCallNumber.Execute(CID, "kr"));
		// The callnumber answer has four lines: access number, pay list date, free list date,
		// notice. The last field is the HTTP status.
		assertEquals("1600-0082|20240301|20240215|2|200", clsCallNumber.m_strCallNumber + "|" + clsCallNumber.m_strPayCountryListDate
			+ "|" + clsCallNumber.m_strFreeCountryListDate + "|" + clsCallNumber.m_iPopupNotice + "|" + clsCallNumber.m_iResponseCode);
		assertTrue(clsCallNumber.Execute(CID, "jp"));
		// Access takes the country's own column in countries.txt, otherwise the access property,
		// so jp gets a different number from kr.
		assertEquals("1600-0000", clsCallNumber.m_strCallNumber);
	}

	@Test
	public void anHtmlOrEmptyFirstLineMarksTheWiFiLoginWithoutRetry() {
		CallNumber clsCallNumber = new CallNumber();
		for (String strPage : new String[] {"<html><body>Wi-Fi login</body></html>\n", "\n1600-0082\n20240301\n20240215\n"}) {
			// Only one request is overridden. A retry would reach the normal answer and return
			// true, so false shows there was no retry.
			CallServer.Reply(strPage, 1);
			assertFalse(clsCallNumber.Execute(CID, "kr"));
			assertTrue(clsCallNumber.m_bWiFiLogin);
		}
		assertTrue(clsCallNumber.Execute(CID, "kr"));
		// The flag is set again on every Execute, so one good answer clears it.
		assertFalse(clsCallNumber.m_bWiFiLogin);
	}

	@Test
	public void aStoppedServerFailsEveryTry() throws Exception {
		CallServer.Stop();
		try {
			CallNumber clsCallNumber = new CallNumber();
			assertFalse(clsCallNumber.Execute(CID, "kr"));
			assertFalse(clsCallNumber.m_bWiFiLogin);
			assertNull(GetVersion.Execute(CID, "kr"));
			assertEquals("", Terms.Execute("user_agreement"));
		} finally {
			// Restarted in finally so that a failed assertion cannot leave the server down.
			CallServer.Start();
		}
	}

	@Test
	public void countryListsComeDownAndComeBackFromTheirFile() {
		Context clsContext = RuntimeEnvironment.getApplication();
		// Pay rows carry a quality and free rows do not, so Rows prints free rows with no third
		// field.
		String[] arrRows = {"kr,lm,3 cn,lm,3 jp,lm,3 us,lm,3 ca,lm,2 vn,lm,2 ph,l,1 ", "jp,l us,lm ca,l "};
		for (int i = 0; i < 2; i++) {
			CountryList clsList = new CountryList();
			// true asks for the free list; CallServer answers only the rows whose free types are
			// not empty.
			assertTrue(clsList.Execute(CID, "kr", i == 1));
			assertEquals(arrRows[i], Rows(clsList));
			assertTrue(clsList.Put(clsContext, "list" + i));
			CountryList clsBack = new CountryList();
			assertTrue(clsBack.Get(clsContext, "list" + i));
			assertEquals(arrRows[i], Rows(clsBack));
		}
		// No attempt gets past a cut reply, so a partial list is never accepted.
		CallServer.Reply("kr,lm,3\n\0", 3); // every try cut after a row
		assertFalse(new CountryList().Execute(CID, "kr", false));
	}

	@Test
	public void versionIsTwoNumbersOrNothing() {
		assertEquals("1.9", GetVersion.Execute(CID, "kr"));
		for (String strReply : new String[] {"1.5.2", "15", "1.x"}) {
			CallServer.Reply(strReply + "\n", 1);
			// Each bad form gets one reply, and a retry would get "1.9". null therefore means the
			// reply was rejected and not retried; the reply string labels the failing case.
			assertNull(strReply, GetVersion.Execute(CID, "kr"));
		}
	}

	@Test
	public void destPriceIsTheLongestDialingCodesAndANonNumericReplyIsRetried() {
		assertEquals(120, DestPrice.Execute("8613912345678"));
		// Both numbers start with 1 but get different prices, so the country is matched on the
		// longest dialing code, not just "1". 0 means free for fixed and mobile, or not served.
		assertEquals(60, DestPrice.Execute("12045551234"));
		assertEquals(0, DestPrice.Execute("12125551234"));
		CallServer.Reply("free\n", 1);
		// The non-numeric "free" uses up the one override; the retry gets the real price.
		assertEquals(150, DestPrice.Execute("84912345678"));
	}

	@Test
	public void callCommandGivesTheAccessNumberAndCountsTheCallOrGivesTheErrorCode() {
		// CallCommand reads this cid. CallServer's accepted calls last for the whole JVM, so using
		// a separate cid keeps CID's balance and history fixed for the other tests.
		Setup.m_strCid = "821055550000";
		// Read before the call because calls accepted by earlier tests are counted too.
		int iBefore = Integer.parseInt(Today().m_clsDay.m_strCount);
		assertTrue(CallCommand.Execute("8613912345678", "86"));
		// An accepted abroad6 answer is ok, Y, access number. CallServer records it as a 60-second
		// call stamped now, so today's count rises by one.
		assertEquals("Y|1600-0082|", CallCommand.m_strSecondLine + "|" + CallCommand.m_strThirdLine + "|" + CallCommand.m_strForthLine);
		assertEquals(iBefore + 1, Integer.parseInt(Today().m_clsDay.m_strCount));
		assertTrue(CallCommand.Execute("23412345678", "234"));
		// 234 matches no served country, so the answer is ok, N, empty, and the refused code. This
		// is still true because the reply is complete, and nothing is recorded.
		assertEquals("N||27", CallCommand.m_strSecondLine + "|" + CallCommand.m_strThirdLine + "|" + CallCommand.m_strForthLine);
		assertEquals(iBefore + 1, Integer.parseInt(Today().m_clsDay.m_strCount));
		CallServer.Reply("ok\n\0", 1); // taken, then cut: not sent again, and no success
		assertFalse(CallCommand.Execute("8613912345678", "86"));
		// The cut reply was the override, not abroad6, so no call was recorded.
		assertEquals(iBefore + 1, Integer.parseInt(Today().m_clsDay.m_strCount));
	}

	@Test
	public void callRequestNeedsBothNumbersAndANonNumericReplyIsRetried() {
		assertTrue(CallRequest.Execute("821055550000", "us", "821098765432", "안녕 & bye"));
		// The nickname, with its Korean text and "&", arrives whole after URL decoding.
		assertEquals("821055550000,821098765432,안녕 & bye", CallServer.m_clsSent.lastElement());
		// An empty called number gives false.
		assertFalse(CallRequest.Execute("821055550000", "us", "", "hi"));
		CallServer.Reply("busy\n", 1);
		assertTrue(CallRequest.Execute("821055550000", "us", "821098765432", "again"));
	}

	@Test
	public void termsGiveEachWholeDocument() throws Exception {
		for (String strName : new String[] {"user_agreement", "personal_agreement", "info_agreement"}) {
			String strDoc = new String(Files.readAllBytes(Paths.get("stubs/data", strName + ".txt")), StandardCharsets.UTF_8);
			assertEquals(strDoc, Terms.Execute(strName));
		}
	}

	@Test
	public void balanceIsTheCreditLessTheCalls() {
		Balance clsBalance = new Balance();
		assertTrue(clsBalance.Execute(CID, "kr"));
		// CID's charges are 10000 + 5000 = 15000 and its calls cost 1110, the month total below,
		// so 15000 − 1110 = 13890.
		assertEquals("13890", clsBalance.m_strBalance);
		assertTrue(clsBalance.Execute("821099990000", "kr"));
		assertEquals("2910", clsBalance.m_strBalance);
	}

	@Test
	public void callHistoryGivesTheDayAndMonthTotals() {
		CallHistory clsHistory = new CallHistory();
		assertTrue(clsHistory.Execute(CID, "kr", "2024", "03", "05"));
		// Day 05 has 2 calls (125 + 60 = 185 s, 360 + 0 = 360); day 18 has 1 call (300 s, 750).
		// The month is 3 calls, 185 + 300 = 485 s, and 360 + 750 = 1110.
		assertEquals("2,185,360 3,485,1110", Totals(clsHistory));
		assertTrue(clsHistory.Execute(CID, "kr", "2024", "03", "18"));
		assertEquals("1,300,750 3,485,1110", Totals(clsHistory));
		CallServer.Reply("9,9,9\n\0", 1); // cut after the day row, then retried
		assertTrue(clsHistory.Execute(CID, "kr", "2024", "03", "18"));
		assertEquals("1,300,750 3,485,1110", Totals(clsHistory));
	}

	@Test
	public void callHistoryDetailGivesTheDaysCallsWithReadableDates() {
		CallHistoryDetail clsDetail = new CallHistoryDetail();
		assertTrue(clsDetail.Execute(CID, "kr", "2024", "03", "05"));
		String strRows = "";
		for (CallHistoryDetail.Detail clsRow : clsDetail.m_clsList)
			strRows += clsRow.GetDate() + "," + clsRow.m_strCallNumber + "," + clsRow.m_strDuration + "," + clsRow.m_strAmount + " ";
		// GetDate turns the stored yyyyMMddHHmmss into yyyy-MM-dd HH:mm:ss.
		assertEquals("2024-03-05 09:30:00,8613912345678,125,360 2024-03-05 21:15:00,12125551234,60,0 ", strRows);
		assertTrue(clsDetail.Execute(CID, "kr", "2024", "03", "06"));
		// A day with no calls gives true and an empty list.
		assertEquals(0, clsDetail.m_clsList.size());
		CallServer.Reply("20240306100000,12125551234,60,0\n\0", 1); // cut after a row, then retried
		assertTrue(clsDetail.Execute(CID, "kr", "2024", "03", "06"));
		assertEquals(0, clsDetail.m_clsList.size());
	}

	@Test
	public void chargeHistoryGivesTheCidsChargesWithReadableDatesAndNoneIsFalse() {
		ChargeHistory clsCharge = new ChargeHistory();
		assertTrue(clsCharge.Execute(CID, "kr"));
		String strRows = "";
		for (ChargeHistory.Detail clsRow : clsCharge.m_clsList)
			strRows += clsRow.GetDate() + "," + clsRow.m_strCharge + " ";
		assertEquals("2024-03-01 10:00:00,10000 2024-03-15 10:00:00,5000 ", strRows);
		// This cid has no charges, and an empty answer gives false.
		assertFalse(clsCharge.Execute("821055550000", "kr"));
	}

	private static CallHistory Today() {
		// Today's totals, because CallServer stamps each accepted call with the current time. The
		// month goes out without a leading zero, and CallServer parses it and pads it.
		Calendar clsNow = Calendar.getInstance();
		CallHistory clsHistory = new CallHistory();
		assertTrue(clsHistory.Execute(Setup.m_strCid, Setup.m_strMyCountry, "" + clsNow.get(Calendar.YEAR),
			"" + (clsNow.get(Calendar.MONTH) + 1), "" + clsNow.get(Calendar.DAY_OF_MONTH)));
		return clsHistory;
	}

	private static String Totals(CallHistory clsHistory) {
		return clsHistory.m_clsDay.m_strCount + "," + clsHistory.m_clsDay.m_strDuration + "," + clsHistory.m_clsDay.m_strAmount + " "
			+ clsHistory.m_clsMonth.m_strCount + "," + clsHistory.m_clsMonth.m_strDuration + "," + clsHistory.m_clsMonth.m_strAmount;
	}

	private static String Rows(CountryList clsList) {
		String strRows = "";
		for (CountryList.Detail clsRow : clsList.m_clsList)
			strRows += clsRow.m_strCountry + "," + (clsRow.m_bFixCall ? "l" : "") + (clsRow.m_bMobileCall ? "m" : "")
				+ (clsRow.m_strCallQuality != null ? "," + clsRow.m_strCallQuality : "") + " ";
		return strRows;
	}
}
