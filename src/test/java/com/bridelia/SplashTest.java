/*
 * Robolectric tests of DlgSplash's network step, which talks to CallServer, and of the Setup
 * settings file. Each test starts by launching the splash through start(), which blocks until that
 * step ends in a dialog or a started activity. The test then clicks dialog buttons and checks what
 * was written to the app's files with lines(). Setup keeps its state in static fields, so setUp
 * restores it before every test. It sets m_bTerms so the launch goes on to the network step
 * instead of the terms screen.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import com.stub.CallServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The splash's network step against the call server stand-in, and the settings file.
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * The application whose private files directory holds Setup.ini and the pay country list file
	 * that these tests read and write.
	 */
	Context m_clsApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.reset();
		// Set after Host.reset() so that the reset cannot clear it again.
		Setup.m_bTerms = true;
	}

	// Starts the splash and waits for the network step's end: a dialog or the next screen.
	DlgSplash start() throws Exception {
		// Captured before the launch so the wait can tell a new dialog by identity; it is null
		// when no dialog has been shown yet.
		Dialog clsOld = ShadowDialog.getLatestDialog();
		// setup() runs create, start and resume, so the network step has already been started when
		// the activity is returned.
		DlgSplash clsSplash = Robolectric.buildActivity(DlgSplash.class).setup().get();
		// peekNextStartedActivity leaves the intent queued, so tests can still take it later with
		// getNextStartedActivity.
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != clsOld || shadowOf(clsSplash).peekNextStartedActivity() != null);
		return clsSplash;
	}

	static List<String> lines(String strFile) throws Exception {
		// Reads through java.nio, which throws when the file was never written.
		return Files.readAllLines(RuntimeEnvironment.getApplication().getFileStreamPath(strFile).toPath(), StandardCharsets.UTF_8);
	}

	@Test
	public void networkStepSavesTheListThenUpdateAndNoticeLeadToTheMainScreen() throws Exception {
		DlgSplash clsSplash = start();
		// "kr,lm,3" is the first pay row in CallServer's countrypartlist answer, in the form
		// country, call types, quality. The date is the paydate line of its callnumber answer.
		assertTrue(lines(Setup.m_strPayCountryListFileName).contains("kr,lm,3"));
		assertTrue(lines("Setup.ini").contains("PayCountryListDate=20240301"));

		// The update dialog comes first. Ticking "not show forever" before closing it is what
		// stores Version=1.9, the server's version, in Setup.ini.
		Dialog clsUpdate = ShadowDialog.getLatestDialog();
		((CheckBox) clsUpdate.findViewById(R.id.btnNotShowForever)).setChecked(true);
		clsUpdate.findViewById(R.id.btnClose).performClick();
		assertTrue(lines("Setup.ini").contains("Version=1.9"));
		Dialog clsNotice = ShadowDialog.getLatestDialog();
		assertNotNull(clsNotice.findViewById(R.id.clsWebView));
		// While the notice is open nothing is started; TnetComm starts only when the notice is
		// closed.
		assertNull(shadowOf(clsSplash).peekNextStartedActivity());
		clsNotice.findViewById(R.id.btnClose).performClick();
		assertEquals(TnetComm.class.getName(), shadowOf(clsSplash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(clsSplash.isFinishing());

		// the next start skips the update: the notice comes first
		start();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.clsWebView));
	}

	@Test
	public void upgradeOpensTheStorePage() throws Exception {
		// Set before the launch so the network step shows the dialog that has the upgrade button.
		Setup.m_iPopupNotice = 2;
		DlgSplash clsSplash = start();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnUpgrade).performClick();
		// Intents come off the queue in order: the store page first, then TnetComm.
		assertEquals("market://details?id=com.bridelia", shadowOf(clsSplash).getNextStartedActivity().getDataString());
		assertEquals(TnetComm.class.getName(), shadowOf(clsSplash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void stoppedServerOffersRetryOrQuit() throws Exception {
		// Stop() keeps the port recorded but refuses every connection until the next Start().
		CallServer.Stop();
		DlgSplash clsSplash = start();
		AlertDialog clsDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(clsSplash.getString(R.string.confirm_reconnect), shadowOf(clsDialog).getMessage());
		// The positive button retries. With the server still stopped, the retry fails and shows a
		// fresh dialog, and its negative button quits.
		clsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != clsDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		assertTrue(clsSplash.isFinishing());
		// Quitting finishes the splash without starting any screen.
		assertNull(shadowOf(clsSplash).getNextStartedActivity());
	}

	@Test
	public void wifiLoginPageOffersTheWebsite() throws Exception {
		// One reply is enough: an HTML first line marks a Wi-Fi login page, and that case is not
		// retried.
		CallServer.Reply("<html><body>login</body></html>\n", 1);
		DlgSplash clsSplash = start();
		AlertDialog clsDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(clsSplash.getString(R.string.error_wifi_login), shadowOf(clsDialog).getMessage());
		clsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		Intent clsIntent = shadowOf(clsSplash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, clsIntent.getAction());
		assertEquals(clsSplash.getString(R.string.website_detail), clsIntent.getDataString());
	}

	@Test
	public void payCountryListIsReadBackWhenTheServerDateIsNotNewer() throws Exception {
		Setup.m_strMyCountry = "kr";
		// The stored date equals the server's paydate, so GetCallNumber reads the list back from
		// the file written here. The list holds the single jp row, not the server's rows, while
		// the notice value 2 still comes from the server.
		Setup.m_strPayCountryListDate = "20240301";
		Files.write(m_clsApp.getFileStreamPath(Setup.m_strPayCountryListFileName).toPath(), "jp,l,1\n".getBytes());
		assertTrue(Setup.GetCallNumber(m_clsApp));
		assertEquals(1, Setup.m_clsPayCountryList.m_clsList.size());
		assertEquals("jp", Setup.m_clsPayCountryList.m_clsList.get(0).m_strCountry);
		assertEquals(2, Setup.m_iRecvPopupNotice);
	}

	@Test
	public void settingsFileKeepsEveryField() throws Exception {
		Setup.m_strCountryCode = "81";
		Setup.m_strCountry = "jp";
		Setup.m_strMyCountry = "us";
		Setup.m_strMyPhoneNumber = "2125551234";
		Setup.m_bUseDataNet = false;
		Setup.m_strPayCountryListDate = "20240101";
		Setup.m_strRecentCallPhoneNumber = "8190123";
		Setup.m_bFirstTime = false;
		Setup.m_strVersion = "1.9";
		Setup.m_iPopupNotice = 3;
		Setup.m_strLanguage = "zh";
		Setup.m_bTerms = true;
		// Put followed by reset and Get proves every field goes through the file, not through the
		// static fields.
		assertTrue(Setup.Put(m_clsApp));
		Host.reset();
		assertTrue(Setup.Get(m_clsApp));
		// m_strCid is never set here. Get derives it from the country and the number: us gives "1"
		// plus 2125551234, which is 12125551234.
		assertEquals("81,jp,us,12125551234,2125551234,20240101,8190123,1.9,zh", String.join(",", Setup.m_strCountryCode, Setup.m_strCountry,
				Setup.m_strMyCountry, Setup.m_strCid, Setup.m_strMyPhoneNumber, Setup.m_strPayCountryListDate, Setup.m_strRecentCallPhoneNumber,
				Setup.m_strVersion, Setup.m_strLanguage));
		assertTrue(Setup.m_bUseDataNet == false && Setup.m_bFirstTime == false && Setup.m_bTerms && Setup.m_iPopupNotice == 3);
	}

	@Test
	public void simNumberFillsMyCountryNumberAndCid() {
		TelephonyManager clsManager = (TelephonyManager) m_clsApp.getSystemService(Context.TELEPHONY_SERVICE);
		// The SIM number +821012345678 yields kr, the national form 01012345678 with a leading 0,
		// and the cid 821012345678 without the plus.
		shadowOf(clsManager).setLine1Number("+821012345678");
		Setup.Get(m_clsApp);
		assertEquals("kr 01012345678 821012345678", Setup.m_strMyCountry + " " + Setup.m_strMyPhoneNumber + " " + Setup.m_strCid);
	}
}
