/*
 * Tests the phone contacts tab of TnetComm over six phone rows added for five names in setUp,
 * which leaves the list on tab 1 with m_clsList fetched. Helpers click rows by adapter position,
 * flatten the list and its side index into one string, and check the dial tab, the popup texts and
 * the install-shortcut broadcast. Single numbers open a dial popup or go straight to the dial tab,
 * several numbers open a menu whose pick goes on the same way, and the popup leads to the dial tab
 * with its own or a picked country. SplashStart runs DlgSplash from a shortcut or link intent and
 * replaces m_clsComm with the TnetComm it starts, so later checks read that new screen.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.stub.Contacts;
import com.widget.TabCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// The phone contacts tab of TnetComm over the contacts stand-in, the dial popup,
// and the home-screen shortcut and tnetcomm:// link that start the app on the dial tab.
@RunWith(RobolectricTestRunner.class)
public class PhoneContactsTest {
    /**
     * Replaced by SplashStart with the TnetComm the splash starts.
     */
    private TnetComm m_clsComm;
    /**
     * Read from the fragment's current view, so ContactsTab must refetch it after the dial tab has
     * been shown.
     */
    private ListView m_clsList;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Context clsApp = RuntimeEnvironment.getApplication();
        // 김철수 gets three numbers of different types; the list groups them into one entry at
        // position 1.
        Contacts.Add(clsApp, "김철수", "010-1111-2222", Phone.TYPE_MOBILE);
        Contacts.Add(clsApp, "김철수", "02-333-4444", Phone.TYPE_HOME);
        Contacts.Add(clsApp, "김철수", "0010456", Phone.TYPE_OTHER);
        Contacts.Add(clsApp, "이영희", "01055556666", Phone.TYPE_MOBILE);
        Contacts.Add(clsApp, "alice", "+1-212-555-0000", Phone.TYPE_WORK);
        // From Korea, 001 is an international prefix and no country code starts with 0.
        Contacts.Add(clsApp, "Bob", "0010123", Phone.TYPE_OTHER);
        // Positions on the full list are 0 ㄱ, 1 김철수, 2 ㅇ, 3 이영희, 4 A, 5 alice, 6 B, 7 Bob, which
        // the tests click by number.
        m_clsComm = StartMain();
        ContactsTab();
    }

    // TnetComm as the splash leaves it: app started, language and number set, my country kr.
    static TnetComm StartMain() {
        // Korea as my country makes the popup offer kr and makes the dial tab turn 010… into 82….
        Setup.m_bAppStart = true;
        Setup.m_bFirstTime = false;
        Setup.m_strMyCountry = "kr";
        Setup.m_strMyPhoneNumber = "01012345678";
        return Robolectric.buildActivity(TnetComm.class).setup().get();
    }

    private void ContactsTab() {
        // Picks tab 1 again and rereads the list view from the fragment.
        Host.tab(m_clsComm, 1);
        m_clsList = m_clsComm.m_clsTabPhoneContactList.getView().findViewById(R.id.clsList);
    }

    private void Click(int iPosition) {
        // performItemClick wants the row's child view, whose index is the adapter position minus
        // the first visible position; with the list at the top, position 3 takes child 3.
        m_clsList.performItemClick(m_clsList.getChildAt(iPosition - m_clsList.getFirstVisiblePosition()), iPosition, iPosition);
        Host.idle();
    }

    // Section headers and contact names as the list shows them, then the side index's labels.
    private String Rows() {
        // Adapter items that are Strings are section headers, the others ContactData whose name is
        // used; each is followed by a comma, and the index labels are appended without separators,
        // e.g. the full list gives "ㄱ,김철수,ㅇ,이영희,A,alice,B,Bob,ㄱㅇAB".
        StringBuilder clsText = new StringBuilder();
        for (int i = 0; i < m_clsList.getAdapter().getCount(); i++) {
            Object clsItem = m_clsList.getAdapter().getItem(i);
            clsText.append(clsItem instanceof String ? clsItem : ((DlgPhoneContactList.ContactData) clsItem).m_strName).append(",");
        }
        ViewGroup clsIndex = m_clsComm.m_clsTabPhoneContactList.m_clsIndex;
        for (int i = 0; i < clsIndex.getChildCount(); i++)
            clsText.append(((TextView) clsIndex.getChildAt(i)).getText());
        return clsText.toString();
    }

    private static String Text(Dialog clsDialog, int iId) {
        return ((TextView) clsDialog.findViewById(iId)).getText().toString();
    }

    private void AssertDialTab(String strNumber, String strName) {
        // Tab index 0 is the dial tab; the number field and m_strName show what was handed to it.
        assertEquals(0, ((TabCtrl) m_clsComm.findViewById(R.id.clsTabCtrl)).GetCurrentTabIndex());
        assertEquals(strNumber, m_clsComm.m_clsTabPayCall.m_txtCallNumber.getText().toString());
        assertEquals(strName, m_clsComm.m_clsTabPayCall.m_strName);
    }

    private Intent LastShortcut(String strNumber, String strName) {
        // Reads the first broadcast the app sent; each test here sends one shortcut before this
        // check.
        Intent clsInstall = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", clsInstall.getAction());
        assertEquals(strName, clsInstall.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource clsIcon = clsInstall.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.class);
        assertEquals(m_clsComm.getResources().getResourceName(R.drawable.icon), clsIcon.resourceName);
        Intent clsShortcut = clsInstall.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT, Intent.class);
        // The shortcut's inner intent opens DlgSplash with PhoneNumber and Name extras, and is
        // returned so SplashStart can replay it.
        assertEquals(DlgSplash.class.getName(), clsShortcut.getComponent().getClassName());
        assertEquals(strNumber, clsShortcut.getStringExtra("PhoneNumber"));
        assertEquals(strName, clsShortcut.getStringExtra("Name"));
        return clsShortcut;
    }

    @Test
    public void sectionsSearchAndOneNumberToPopupOrDialTab() {
        assertEquals("ㄱ,김철수,ㅇ,이영희,A,alice,B,Bob,ㄱㅇAB", Rows());
        // 김철수 at position 1 holds all three of his numbers.
        assertEquals(3, ((DlgPhoneContactList.ContactData) m_clsList.getAdapter().getItem(1)).m_clsPhoneList.size());
        EditText txtSearch = m_clsComm.findViewById(R.id.txtSearch);
        // "ALI" matches alice without regard to case, "이ㅇ" matches by initial consonant, and
        // "0101111" matches 010-1111-2222 with its dashes ignored; the side index keeps only the
        // sections left.
        txtSearch.setText("ALI");
        assertEquals("A,alice,A", Rows());
        txtSearch.setText("이ㅇ");
        assertEquals("ㅇ,이영희,ㅇ", Rows());
        txtSearch.setText("0101111");
        assertEquals("ㄱ,김철수,ㄱ", Rows());
        // Clearing the search restores the full list, so positions 3 and 7 below are 이영희 and Bob
        // again.
        txtSearch.setText("");

        Click(3);
        Dialog clsPopup = ShadowDialog.getLatestDialog();
        assertEquals("이영희", Text(clsPopup, R.id.txtName));
        assertEquals("01055556666", Text(clsPopup, R.id.txtPhoneNumber));
        // The popup's country button names my country kr from StartMain.
        assertEquals(m_clsComm.getString(R.string.country_kr) + " 으로 전화걸기", Text(clsPopup, R.id.btnSelectedCountry));
        clsPopup.findViewById(R.id.btnExit).performClick();
        assertFalse(clsPopup.isShowing());

        // Bob's only number starts with the 001 prefix, and the click goes straight to the dial
        // tab with it unchanged instead of opening the popup.
        Click(7);
        AssertDialTab("0010123", "Bob");
    }

    @Test
    public void severalNumbersOpenTheMenuWhosePickGoesOnTheSameWay() {
        Click(1);
        AlertDialog clsMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("김철수", shadowOf(clsMenu).getTitle());
        // Menu items give the type label and the number without dashes; the TYPE_OTHER number has
        // no label.
        String[] arrItems = {m_clsComm.getString(R.string.handphone) + ": 01011112222", m_clsComm.getString(R.string.home) + ": 023334444", "0010456"};
        for (int i = 0; i < 3; i++)
            assertEquals(arrItems[i], shadowOf(clsMenu).getAdapter().getItem(i).toString());
        // Picking the home number opens the same dial popup a single number opens.
        shadowOf(clsMenu).clickOnItem(1);
        Host.idle();
        Dialog clsPopup = ShadowDialog.getLatestDialog();
        assertTrue(clsPopup.isShowing());
        assertEquals("023334444", Text(clsPopup, R.id.txtPhoneNumber));
        clsPopup.dismiss();

        Click(1);
        // Picking the 001 number goes straight to the dial tab, as Bob's did.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Host.idle();
        AssertDialTab("0010456", "김철수");
    }

    @Test
    public void addOptionsMenuAndTheRowsShortcut() {
        // The add button starts the system contact editor with an insert action.
        m_clsComm.findViewById(R.id.btnAdd).performClick();
        Intent clsEditor = shadowOf(m_clsComm).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, clsEditor.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, clsEditor.getType());

        RoboMenu clsMenu = new RoboMenu(m_clsComm);
        m_clsComm.onPrepareOptionsMenu(clsMenu);
        assertEquals(m_clsComm.getString(R.string.menu_contact), clsMenu.getItem(0).getTitle());
        ((RoboMenuItem) clsMenu.getItem(0)).click();
        assertEquals(TabContactList.class.getName(), shadowOf(m_clsComm).getNextStartedActivity().getComponent().getClassName());

        // 김철수's shortcut takes the mobile number
        m_clsList.getChildAt(1).findViewById(R.id.btnWallPaper).performClick();
        LastShortcut("01011112222", "김철수");
    }

    @Test
    public void popupCallsThroughTheDialTabWithItsOrAPickedCountry() {
        Click(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectedCountry).performClick();
        Host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // With kr the leading 0 is dropped for the field and 82 is put in front for the
        // destination: 01055556666 → 1055556666 → 821055556666.
        AssertDialTab("1055556666", "이영희");
        assertEquals("821055556666", m_clsComm.m_clsTabPayCall.m_strDestNum);

        // The dial tab was shown, so the list view must be fetched again before clicking.
        ContactsTab();
        Click(3);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectCountry).performClick();
        // PickCountry returns the picked country's calling code first; the destination is that
        // code plus 1055556666.
        String strCode = ContactListTest.PickCountry(m_clsComm)[0];
        assertEquals(strCode + "1055556666", m_clsComm.m_clsTabPayCall.m_strDestNum);
        assertEquals("이영희", m_clsComm.m_clsTabPayCall.m_strName);

        ContactsTab();
        Click(3);
        Dialog clsPopup = ShadowDialog.getLatestDialog();
        // The popup's shortcut button closes the popup and sends the install-shortcut broadcast
        // for its number.
        clsPopup.findViewById(R.id.btnWallPaper).performClick();
        assertFalse(clsPopup.isShowing());
        LastShortcut("01055556666", "이영희");
    }

    @Test
    public void shortcutStartEndsOnTheDialTabWithItsNumberAndName() throws Exception {
        m_clsList.getChildAt(3).findViewById(R.id.btnWallPaper).performClick();
        Intent clsShortcut = LastShortcut("01055556666", "이영희");
        // Replaying the shortcut intent through the splash ends on the dial tab with the trimmed
        // number and the name.
        SplashStart(clsShortcut);
        AssertDialTab("1055556666", "이영희");
    }

    @Test
    public void linkStartEndsOnTheDialTabWithItsNumberAndResumingKeepsThePickedTab() throws Exception {
        // In the link's 819012345678, 81 becomes the prefix and jp the destination country, the
        // rest is the number, and no name is set.
        SplashStart(new Intent(Intent.ACTION_VIEW, Uri.parse("tnetcomm://819012345678")));
        AssertDialTab("9012345678", null);
        assertEquals("81", m_clsComm.m_clsTabPayCall.m_txtCallPrefix.getText().toString());
        assertEquals("jp", Setup.m_strCountry);
        Host.tab(m_clsComm, 2);
        // A resume after tab 2 was picked keeps tab 2 rather than going back to the dial tab the
        // link opened.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(m_clsComm);
        assertEquals(2, ((TabCtrl) m_clsComm.findViewById(R.id.clsTabCtrl)).GetCurrentTabIndex());
    }

    // DlgSplash started from clsIntent with the terms agreed, on to the TnetComm it starts.
    private void SplashStart(Intent clsIntent) throws Exception {
        // m_bAppStart is cleared so the splash runs as on a launch and the terms are marked
        // agreed; Setup.Put is called with the current screen before the splash is built.
        Setup.m_bAppStart = false;
        Setup.m_bTerms = true;
        Setup.Put(m_clsComm);

        DlgSplash clsSplash = Robolectric.buildActivity(DlgSplash.class, clsIntent).setup().get();
        // the stand-in offers a newer version and a new notice: close both
        for (int i = 0; i < 2; i++) {
            // The splash's dialogs appear from work off the main thread, so this idles until one
            // is showing; after each close the latest dialog is no longer showing, so the second
            // pass waits for a new one.
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().findViewById(R.id.btnClose).performClick();
            Host.idle();
        }
        // The splash started TnetComm; it replaces m_clsComm so the assertions that follow read
        // the new screen.
        m_clsComm = Host.next(clsSplash, TnetComm.class);
        Host.idle();
    }
}
