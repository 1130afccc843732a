/*
 * Tests DlgSetup, reached from the settings tab or built directly, with the country picked in
 * DlgCountryList through pick and the number entered and confirmed through ok. Confirming rejects
 * an empty number or a missing country with an alert, and otherwise saves my country and number to
 * Setup.ini. Changing my country fetches the call number and pay country list again and resets the
 * destination, and the main screen shows the new number once it gets the result.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// My info in DlgSetup, the country from DlgCountryList, the call number fetched again.
@RunWith(RobolectricTestRunner.class)
public class SetupScreensTest {
	@Before
	public void setUp() throws Exception {
		Host.reset();
		Setup.m_bAppStart = true;
		Setup.m_bFirstTime = false;
		// The language is applied so names such as 대한민국 and 일본 appear in Korean.
		Setup.SetMyLanguage(RuntimeEnvironment.getApplication());
	}

	// Picks the country named strName in DlgCountryList, opened from DlgSetup's select button.
	static void pick(DlgSetup clsSetup, String strName) {
		clsSetup.findViewById(R.id.btnSelectCountry).performClick();
		// DlgSetup starts DlgCountryList for a result; its intent is used to build that screen and
		// later to route the result back.
		Intent clsIntent = shadowOf(clsSetup).getNextStartedActivityForResult().intent;
		DlgCountryList clsList = Robolectric.buildActivity(DlgCountryList.class, clsIntent).setup().get();
		((EditText) clsList.findViewById(R.id.txtSearch)).setText(strName);
		((ListView) clsList.findViewById(R.id.clsList)).performItemClick(null, 1, 0);
		// receiveResult hands the picked country back to DlgSetup as if DlgCountryList had
		// returned.
		shadowOf(clsSetup).receiveResult(clsIntent, shadowOf(clsList).getResultCode(), shadowOf(clsList).getResultIntent());
	}

	static void ok(DlgSetup clsSetup, String strNumber, int iError) {
		((EditText) clsSetup.findViewById(R.id.txtMyPhoneNumber)).setText(strNumber);
		// A nonzero iError expects an alert with that message and an unfinished screen; 0 expects
		// the screen to finish.
		clsSetup.findViewById(R.id.btnOk).performClick();
		if (iError != 0)
			assertEquals(clsSetup.getString(iError), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertEquals(iError == 0, clsSetup.isFinishing());
	}

	@Test
	public void myInfoShowsTheSimAndSavesCountryAndNumber() throws Exception {
		TelephonyManager clsManager = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM country and operator set here are what DlgSetup shows.
		shadowOf(clsManager).setSimCountryIso("kr");
		shadowOf(clsManager).setNetworkOperatorName("SKTelecom");
		Setup.m_strMyCountry = "kr";
		Setup.m_strMyPhoneNumber = "01012345678";
		TnetComm clsMain = Robolectric.buildActivity(TnetComm.class).setup().get();
		Host.tab(clsMain, 3);
		clsMain.findViewById(R.id.btnMyInfo).performClick();
		Intent clsIntent = shadowOf(clsMain).getNextStartedActivityForResult().intent;
		DlgSetup clsSetup = Robolectric.buildActivity(DlgSetup.class, clsIntent).setup().get();
		assertEquals("대한민국 SKTelecom", ((TextView) clsSetup.findViewById(R.id.txtTelcoCountry)).getText() + " "
				+ ((TextView) clsSetup.findViewById(R.id.txtTelco)).getText());

		// An empty number is rejected before any country is picked.
		ok(clsSetup, "", R.string.error_phone_number);
		pick(clsSetup, "일본");
		assertEquals("일본", ((TextView) clsSetup.findViewById(R.id.txtMyCountry)).getText().toString());
		// "+81312345678" is saved as 81312345678, without the plus, with MyCountry=jp.
		ok(clsSetup, "+81312345678", 0);
		List<String> arrIni = SplashTest.lines("Setup.ini");
		assertTrue(arrIni.contains("MyCountry=jp") && arrIni.contains("MyPhoneNumber=81312345678"));
		// the changed country fetched the call number and the pay list again, and the destination is Korea
		assertTrue(SplashTest.lines(Setup.m_strPayCountryListFileName).contains("kr,lm,3"));
		assertTrue(arrIni.contains("Country=kr") && arrIni.contains("CountryCode=82"));

		// Handing RESULT_OK to the main screen refreshes the number it shows, 81312345678 grouped
		// as 813-1234-5678.
		shadowOf(clsMain).receiveResult(clsIntent, Activity.RESULT_OK, null);
		assertEquals("813-1234-5678", ((TextView) clsMain.findViewById(R.id.txtMyPhoneNumber)).getText().toString());
	}

	@Test
	public void missingCountryIsAnErrorAndKoreaResetsTheDestinationToChina() throws Exception {
		Setup.m_strCountry = "us";
		Setup.m_strCountryCode = "1";
		DlgSetup clsSetup = Robolectric.buildActivity(DlgSetup.class).setup().get();
		// Built with no country of mine, OK fails on the country even with a valid number.
		ok(clsSetup, "01012345678", R.string.error_country);
		pick(clsSetup, "대한민국");
		ok(clsSetup, "01012345678", 0);
		// After Korea is picked, the Cid is 82 plus the number without its leading 0, the
		// destination is reset to cn with code 86, and the pay list date is filled in.
		assertEquals("kr 821012345678 cn 86 20240301", String.join(" ", Setup.m_strMyCountry, Setup.m_strCid, Setup.m_strCountry,
				Setup.m_strCountryCode, Setup.m_strPayCountryListDate));
	}
}
