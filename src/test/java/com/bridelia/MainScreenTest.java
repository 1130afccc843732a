/*
 * Drives the main screen TnetComm under Robolectric from the statics Host.reset restores, with
 * setUp marking the app started, the first run over and my number set, and each test changing what
 * it needs before it builds its own activity. The tests check the number shown, the notification
 * held while the screen lives, tab switching through Host.tab, the back key and exit popup, the
 * options menu each tab prepares, the first-run path through PopupLanguage to DlgSetup, and a
 * language picked in settings surviving the restart. Every value the activity reads at creation
 * must be set before buildActivity(...).setup() runs.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

// The main screen TnetComm and the language picked in PopupLanguage.
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Before
	public void setUp() throws Exception {
		// Host.reset must come first: it puts m_bAppStart back to false and m_bFirstTime to true,
		// and the three lines after it override those so TnetComm opens as it does after the
		// splash.
		Host.reset();
		Setup.m_bAppStart = true;
		Setup.m_bFirstTime = false;
		Setup.m_strMyPhoneNumber = "01012345678";
	}

	/**
	 * Sends a back key-down straight to onKeyDown, then idles the main looper so the work the key
	 * posts has run before the caller asserts.
	 */
	static void back(TnetComm clsMain) {
		clsMain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.idle();
	}

	static String exitText(TnetComm clsMain) {
		// The exit label is the second child of the exit button's parent, so this depends on that
		// layout keeping the label at index 1.
		return ((TextView) ((ViewGroup) clsMain.findViewById(R.id.btnExit).getParent()).getChildAt(1)).getText().toString();
	}

	@Test
	public void mainScreenShowsMyNumberNotifiesAndSwitchesTabs() {
		// The controller is kept because this test later drives pause, stop and destroy by hand.
		ActivityController<TnetComm> clsController = Robolectric.buildActivity(TnetComm.class).setup();
		TnetComm clsMain = clsController.get();
		// The "01012345678" set in setUp is shown grouped as 010-1234-5678.
		assertEquals("010-1234-5678", ((TextView) clsMain.findViewById(R.id.txtMyPhoneNumber)).getText().toString());
		NotificationManager clsManager = (NotificationManager) clsMain.getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is posted while the screen is up; the check after destroy
		// expects it to be cancelled again.
		assertEquals(1, shadowOf(clsManager).size());
		// Tab 0, the dial tab, is the one added at start.
		assertTrue(clsMain.m_clsTabPayCall.isAdded());
		Host.tab(clsMain, 1);
		assertTrue(clsMain.m_clsTabPhoneContactList.isAdded());
		Host.tab(clsMain, 2);
		assertTrue(clsMain.m_clsTabCallHistoryList.isAdded());
		Host.tab(clsMain, 3);
		// By the time tab 3 shows, the dial tab's fragment is no longer added.
		assertTrue(clsMain.m_clsTabSetup.isAdded() && clsMain.m_clsTabPayCall.isAdded() == false);
		clsController.pause().stop().destroy();
		assertEquals(0, shadowOf(clsManager).size());
	}

	@Test
	public void backKeyAndExitButtonGoThroughPopupExit() {
		TnetComm clsMain = Robolectric.buildActivity(TnetComm.class).setup().get();
		// From tab 2 the first back key returns to the dial tab and shows no dialog; only a second
		// back key, on the dial tab, opens the exit popup.
		Host.tab(clsMain, 2);
		back(clsMain);
		assertTrue(clsMain.m_clsTabPayCall.isAdded());
		assertNull(ShadowDialog.getLatestDialog());
		back(clsMain);
		Dialog clsExit = ShadowDialog.getLatestDialog();
		// Cancel closes the popup and leaves the activity running.
		clsExit.findViewById(R.id.btnCancel).performClick();
		assertFalse(clsExit.isShowing() || clsMain.isFinishing());
		// The exit button opens the same popup, and its OK button finishes the activity.
		clsMain.findViewById(R.id.btnExit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		assertTrue(clsMain.isFinishing());
	}

	@Test
	public void contactsAndHistoryTabsHaveTheirOptionsMenus() {
		// The history row is written before the activity is built so the history tab finds it when
		// it loads.
		SQLiteDatabase clsDB = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		clsDB.execSQL("INSERT INTO CALL_HISTORY VALUES ('Kim', 'kr', '0101', '60', '2024-03-01 10:00:00')");
		TnetComm clsMain = Robolectric.buildActivity(TnetComm.class).setup().get();
		RoboMenu clsMenu = new RoboMenu(clsMain);
		// The dial tab contributes no options menu items.
		clsMain.onPrepareOptionsMenu(clsMenu);
		assertEquals(0, clsMenu.size());

		Host.tab(clsMain, 1);
		clsMain.onPrepareOptionsMenu(clsMenu);
		assertEquals(clsMain.getString(R.string.menu_contact), clsMenu.getItem(0).getTitle());
		((RoboMenuItem) clsMenu.getItem(0)).click();
		assertEquals(TabContactList.class.getName(), shadowOf(clsMain).getNextStartedActivity().getComponent().getClassName());

		// The same RoboMenu is reused, so a size of 1 here shows the prepare step replaced the
		// contacts tab's item instead of adding to it.
		Host.tab(clsMain, 2);
		clsMain.onPrepareOptionsMenu(clsMenu);
		assertEquals(1, clsMenu.size());
		((RoboMenuItem) clsMenu.getItem(0)).click();
		// Counting on the same database handle shows the history tab's menu item emptied
		// CALL_HISTORY.
		assertEquals(0, DatabaseUtils.queryNumEntries(clsDB, "CALL_HISTORY"));
	}

	@Test
	public void firstRunShowsPopupLanguageThenDlgSetupWithoutMyNumber() {
		Setup.m_bFirstTime = true;
		Setup.m_strMyPhoneNumber = "";
		TnetComm clsMain = Robolectric.buildActivity(TnetComm.class).setup().get();
		// On a first run the language popup is showing and m_bFirstTime is already cleared by the
		// time setup() returns.
		assertTrue(PopupLanguage.m_clsDlgLS.isShowing() && Setup.m_bFirstTime == false);
		// No activity is started until the language is confirmed; only then does the missing
		// number lead to DlgSetup.
		assertNull(shadowOf(clsMain).peekNextStartedActivity());
		PopupLanguage.m_clsDlgLS.findViewById(R.id.btnOk).performClick();
		assertEquals(DlgSetup.class.getName(), shadowOf(clsMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noNumberOfMineOpensDlgSetup() {
		// With the first run over but no number of mine, DlgSetup is started directly and no
		// dialog appears.
		Setup.m_strMyPhoneNumber = "";
		TnetComm clsMain = Robolectric.buildActivity(TnetComm.class).setup().get();
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(DlgSetup.class.getName(), shadowOf(clsMain).getNextStartedActivity().getComponent().getClassName());
	}

	// From the settings tab, en and then zh; each is saved and the restarted screen speaks it.
	@Test
	public void pickedLanguageIsSavedAndTheRestartShowsIt() throws Exception {
		// Setup.SetMyLanguage is called with the language Host.reset left at ko, and the first
		// check expects the Korean exit label.
		Setup.SetMyLanguage(RuntimeEnvironment.getApplication());
		TnetComm clsMain = Robolectric.buildActivity(TnetComm.class).setup().get();
		assertEquals("종료", exitText(clsMain));
		// The three arrays run in parallel: index i gives the language code, its button and the
		// exit label expected after the restart.
		String[] arrLanguage = {"en", "zh"};
		int[] arrButton = {R.id.btnEn, R.id.btnZh};
		String[] arrExit = {"Exit", "退出"};
		for (int i = 0; i < 2; i++) {
			// Each pass picks tab 3 again because from the second pass on clsMain is the restarted
			// activity.
			Host.tab(clsMain, 3);
			clsMain.findViewById(R.id.btnLanguage).performClick();
			Dialog clsPopup = ShadowDialog.getLatestDialog();
			clsPopup.findViewById(arrButton[i]).performClick();
			clsPopup.findViewById(R.id.btnOk).performClick();
			// The pick is already written to Setup.ini as Language=<code> before the restart is
			// confirmed.
			assertTrue(SplashTest.lines("Setup.ini").contains("Language=" + arrLanguage[i]));
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The positive button of the confirm alert finishes the current screen; Host.next then
			// builds the TnetComm it started, and that new screen must show the new exit label.
			Host.idle();
			assertTrue(clsMain.isFinishing());
			clsMain = Host.next(clsMain, TnetComm.class);
			assertEquals(arrExit[i], exitText(clsMain));
		}
	}
}
