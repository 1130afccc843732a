/*
 * Robolectric tests of TabContactList and its editor DlgContactDetail over the CONTACT table.
 * setUp starts the main screen, writes two rows through DbHelper and builds the list. The helpers
 * click list rows, pick context-menu items by title prefix, type into the input dialog, and hand
 * each started activity's result back with receiveResult. The tests cover sections and search,
 * adding and updating through the editor (also across a recreated list), deleting after the
 * confirm, calling a number from the menu, the editor's error order and its insert_direct mode.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

// The app's own contact list (CONTACT table) and its editor DlgContactDetail.
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
    /**
     * The controller is kept so a test can recreate the list activity. m_clsTab and m_clsList must
     * then be fetched again from the new instance.
     */
    private ActivityController<TabContactList> m_clsController;
    private TabContactList m_clsTab;
    private ListView m_clsList;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // TnetComm loads the pay country list that DlgCountryList offers for a contact.
        PhoneContactsTest.StartMain();
        // One Latin and one Hangul name, so the list starts with an ㄱ section followed by an S
        // section.
        Insert("Smith", "us", "2025550100", "", "");
        Insert("김영수", "cn", "13912345678", "", "");
        m_clsController = Robolectric.buildActivity(TabContactList.class).setup();
        m_clsTab = m_clsController.get();
        m_clsList = m_clsTab.findViewById(R.id.clsList);
    }

    /**
     * Writes straight to the database without the editor; each call opens and closes its own
     * connection.
     */
    private static void Insert(String strName, String strCountry, String strHandPhone, String strHome, String strOffice) {
        ContentValues clsValues = new ContentValues();
        clsValues.put("name", strName);
        clsValues.put("country", strCountry);
        clsValues.put("handphone", strHandPhone);
        clsValues.put("home", strHome);
        clsValues.put("office", strOffice);
        clsValues.put("memo", "");
        SQLiteDatabase clsDB = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        clsDB.insert("CONTACT", null, clsValues);
        clsDB.close();
    }

    /**
     * Items that are not ContactData are section headers and are printed as they are, so the text
     * mixes headers and names, each followed by a comma.
     */
    private static String Rows(ListView clsList) {
        StringBuilder clsText = new StringBuilder();
        for (int i = 0; i < clsList.getAdapter().getCount(); i++) {
            Object clsItem = clsList.getAdapter().getItem(i);
            clsText.append(clsItem instanceof TabContactList.ContactData ? ((TabContactList.ContactData) clsItem).m_strName : clsItem).append(",");
        }
        return clsText.toString();
    }

    private static void Click(ListView clsList, int iPosition) {
        // performItemClick needs the row's child view, found by subtracting the first visible
        // position; a row scrolled out of view gives a null view.
        clsList.performItemClick(clsList.getChildAt(iPosition - clsList.getFirstVisiblePosition()), iPosition, iPosition);
        Host.idle();
    }

    // The row's context menu: picks the item whose title starts with strItem.
    private void Menu(int iPosition, String strItem) {
        // A plain click on a contact row opens its menu as a list AlertDialog.
        Click(m_clsList, iPosition);
        ShadowAlertDialog clsMenu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        for (int i = 0; i < clsMenu.getAdapter().getCount(); i++) {
            if (clsMenu.getAdapter().getItem(i).toString().startsWith(strItem)) {
                clsMenu.clickOnItem(i);
                Host.idle();
                return;
            }
        }
        // Failing with the sought title makes a missing menu item visible in the test report.
        throw new AssertionError(strItem);
    }

    // Alert.ShowInput of the editor's row: types the text and presses OK.
    private static void Type(ListView clsList, int iRow, String strText) {
        // Clicking an editor row opens Alert.ShowInput, whose text field is txtSearchName.
        Click(clsList, iRow);
        AlertDialog clsInput = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) clsInput.findViewById(R.id.txtSearchName)).setText(strText);
        clsInput.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }

    // DlgCountryList started for a result by clsFrom: picks its first country, hands the result
    // back, and gives {CountryCode, Country}.
    static String[] PickCountry(Activity clsFrom) {
        ShadowActivity.IntentForResult clsStarted = shadowOf(clsFrom).getNextStartedActivityForResult();
        // DlgCountryList is built from the very intent the caller started for a result, so it sees
        // the caller's extras.
        DlgCountryList clsCountryList = Robolectric.buildActivity(DlgCountryList.class, clsStarted.intent).setup().get();
        Click(clsCountryList.findViewById(R.id.clsList), 1);
        Intent clsResult = shadowOf(clsCountryList).getResultIntent();
        // The result goes back under the same intent that was started, so the caller's
        // onActivityResult can match it to its request.
        shadowOf(clsFrom).receiveResult(clsStarted.intent, shadowOf(clsCountryList).getResultCode(), clsResult);
        Host.idle();
        return new String[] {clsResult.getStringExtra("CountryCode"), clsResult.getStringExtra("Country")};
    }

    // The editor's result handed back to the list.
    private void Save(ShadowActivity.IntentForResult clsStarted, DlgContactDetail clsDetail) {
        // Row 6 of the editor list is the save entry; a save with valid fields finishes the
        // editor.
        Click(clsDetail.findViewById(R.id.clsList), 6);
        assertTrue(clsDetail.isFinishing());
        shadowOf(m_clsTab).receiveResult(clsStarted.intent, shadowOf(clsDetail).getResultCode(), shadowOf(clsDetail).getResultIntent());
    }

    private String Row(DlgContactDetail clsDetail, int iRow) {
        return ((ListView) clsDetail.findViewById(R.id.clsList)).getAdapter().getItem(iRow).toString();
    }

    private static String Error() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void sectionsSearchAndAddThroughTheEditor() {
        // Each section header comes before its names, and the Hangul section ㄱ sorts ahead of S.
        assertEquals("ㄱ,김영수,S,Smith,", Rows(m_clsList));
        EditText txtSearch = m_clsTab.findViewById(R.id.txtSearch);
        // Search ignores case: smi matches Smith.
        txtSearch.setText("smi");
        assertEquals("S,Smith,", Rows(m_clsList));
        // 김ㅇ matches 김영수 because its jamo ㄱㅣㅁㅇ begin the name's jamo.
        txtSearch.setText("김ㅇ");
        assertEquals("ㄱ,김영수,", Rows(m_clsList));
        txtSearch.setText("");

        m_clsTab.findViewById(R.id.btnAdd).performClick();
        ShadowActivity.IntentForResult clsStarted = shadowOf(m_clsTab).getNextStartedActivityForResult();
        DlgContactDetail clsDetail = Robolectric.buildActivity(DlgContactDetail.class, clsStarted.intent).setup().get();
        ListView clsRows = clsDetail.findViewById(R.id.clsList);
        Type(clsRows, 0, "박지성");
        // Row 1 is the country row; clicking it starts DlgCountryList for a result.
        Click(clsRows, 1);
        PickCountry(clsDetail);
        Type(clsRows, 2, "01077778888");
        Save(clsStarted, clsDetail);
        // The new contact is listed under ㅂ, between ㄱ and S.
        assertEquals("ㄱ,김영수,ㅂ,박지성,S,Smith,", Rows(m_clsList));
    }

    @Test
    public void updateThroughTheEditorAndDeleteAfterTheConfirm() {
        // Position 3 is Smith, since the rows are ㄱ, 김영수, S, Smith.
        Menu(3, m_clsTab.getString(R.string.update));
        ShadowActivity.IntentForResult clsStarted = shadowOf(m_clsTab).getNextStartedActivityForResult();
        DlgContactDetail clsDetail = Robolectric.buildActivity(DlgContactDetail.class, clsStarted.intent).setup().get();
        assertEquals(m_clsTab.getString(R.string.name) + " : Smith", Row(clsDetail, 0));
        assertEquals(m_clsTab.getString(R.string.country) + " : " + m_clsTab.getString(R.string.country_us), Row(clsDetail, 1));
        assertEquals(m_clsTab.getString(R.string.handphone) + " : 2025550100", Row(clsDetail, 2));
        Type(clsDetail.findViewById(R.id.clsList), 0, "Adams");
        // the list is recreated (a rotation) while the editor is open
        m_clsTab = m_clsController.recreate().get();
        m_clsList = m_clsTab.findViewById(R.id.clsList);
        Save(clsStarted, clsDetail);
        assertEquals("ㄱ,김영수,A,Adams,", Rows(m_clsList));

        Menu(1, m_clsTab.getString(R.string.delete));
        AlertDialog clsConfirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m_clsTab.getString(R.string.question_delete), shadowOf(clsConfirm).getMessage());
        // Cancelling the confirm keeps both rows; only the positive button deletes.
        clsConfirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals("ㄱ,김영수,A,Adams,", Rows(m_clsList));
        Menu(1, m_clsTab.getString(R.string.delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        // Deleting 김영수 also removes the ㄱ section it leaves empty.
        assertEquals("A,Adams,", Rows(m_clsList));
    }

    @Test
    public void aNumberFromTheMenuIsCalledWithItsCountryCode() {
        // With the data network off, the call goes out at once as an access-number dial string.
        Setup.m_bUseDataNet = false;
        Menu(3, m_clsTab.getString(R.string.handphone));
        Intent clsCall = shadowOf(m_clsTab).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, clsCall.getAction());
        // Smith's us number gets country code 1, and 김영수's cn number below gets 86.
        assertEquals("tel:15550100,12025550100%23", clsCall.getDataString());
        // No result is handed back, so the in-progress flag is cleared before the second call.
        CallUtility.m_bCalling = false;
        Menu(1, m_clsTab.getString(R.string.handphone));
        assertEquals("tel:15550100,8613912345678%23", shadowOf(m_clsTab).getNextStartedActivity().getDataString());
    }

    @Test
    public void editorFieldsCountryAndSaveErrorsInOrder() {
        DlgContactDetail clsDetail = Robolectric.buildActivity(DlgContactDetail.class).setup().get();
        ListView clsRows = clsDetail.findViewById(R.id.clsList);
        // Saving an empty editor reports the name first, then the country, then the phone. Each
        // error keeps the editor open.
        Click(clsRows, 6);
        assertEquals(clsDetail.getString(R.string.error_name), Error());
        Type(clsRows, 0, "Lee");
        Click(clsRows, 6);
        assertEquals(clsDetail.getString(R.string.error_country), Error());
        Click(clsRows, 1);
        String strCountry = PickCountry(clsDetail)[1];
        Click(clsRows, 6);
        assertEquals(clsDetail.getString(R.string.error_phone), Error());
        assertFalse(clsDetail.isFinishing());

        // Index 1 is filled after typing from the string resource country_ plus the picked code,
        // so each row reads title, " : ", value.
        String[] arrTyped = {"Lee", null, "0101", "0202", "0303", "friend"};
        int[] arrTitle = {R.string.name, R.string.country, R.string.handphone, R.string.home, R.string.office, R.string.memo};
        // Rows 2 to 5 are handphone, home, office and memo; row 0 already holds Lee.
        for (int i = 2; i < 6; i++)
            Type(clsRows, i, arrTyped[i]);
        arrTyped[1] = clsDetail.getString(clsDetail.getResources().getIdentifier("country_" + strCountry, "string", Setup.m_strPackage));
        for (int i = 0; i < 6; i++)
            assertEquals(clsDetail.getString(arrTitle[i]) + " : " + arrTyped[i], Row(clsDetail, i));
        Click(clsRows, 6);
        Intent clsResult = shadowOf(clsDetail).getResultIntent();
        // The plain editor does not write to the table. It returns type insert with the fields as
        // extras.
        assertEquals("insert", clsResult.getStringExtra("type"));
        assertEquals(strCountry, clsResult.getStringExtra("country"));
        assertEquals("0303", clsResult.getStringExtra("office"));
        assertEquals("friend", clsResult.getStringExtra("memo"));
    }

    @Test
    public void insertDirectWritesTheRowItself() {
        Intent clsIntent = new Intent(m_clsTab, DlgContactDetail.class);
        // insert_direct with country and handphone extras fills row 2 in advance and makes the
        // editor insert the row itself, with no result intent.
        clsIntent.putExtra("type", "insert_direct");
        clsIntent.putExtra("country", "jp");
        clsIntent.putExtra("handphone", "9012345678");
        DlgContactDetail clsDetail = Robolectric.buildActivity(DlgContactDetail.class, clsIntent).setup().get();
        assertEquals(clsDetail.getString(R.string.handphone) + " : 9012345678", Row(clsDetail, 2));
        Type(clsDetail.findViewById(R.id.clsList), 0, "Sato");
        Click(clsDetail.findViewById(R.id.clsList), 6);
        assertTrue(clsDetail.isFinishing());
        assertNull(shadowOf(clsDetail).getResultIntent());
        // The stored row is looked up by name; its country and handphone come from the starting
        // intent.
        Cursor clsCursor = new DbHelper(clsDetail).getReadableDatabase().query("CONTACT", new String[] {"country", "handphone"}, "name=?", new String[] {"Sato"}, null, null, null);
        assertTrue(clsCursor.moveToFirst());
        assertEquals("jp", clsCursor.getString(0));
        assertEquals("9012345678", clsCursor.getString(1));
        clsCursor.close();
    }
}
