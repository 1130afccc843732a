/*
 * Robolectric tests of TnetComm's dial tab. start sets the Setup fields as after the splash and
 * builds the activity; type presses keypad buttons by resolving their ids by name; shown reads
 * prefix, number and country name joined by "|". The tests cover keypad prefix matching, the flag
 * and both clocks, contact suggestions while typing, each branch of the dial button (empty field,
 * paid destination, the Vietnam popup, a call request outside Korea) and the add-contact intent.
 * CountryListTest reuses start and shown.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.stub.Contacts;
import com.widget.CountryButton;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// The dial tab's keypad, its matching contacts and the dial button.
@RunWith(RobolectricTestRunner.class)
public class DialTabTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    // The main screen on the dial tab, started as after the splash, my country kr unless set.
    static TnetComm start(String strMyCountry) {
        Setup.m_bAppStart = true;
        Setup.m_bFirstTime = false;
        Setup.m_strMyPhoneNumber = "01012345678";
        Setup.m_strMyCountry = strMyCountry;
        return Robolectric.buildActivity(TnetComm.class).setup().get();
    }

    // Presses the keypad's keys: digits, d for delete, D for a long delete.
    static void type(TnetComm clsTnet, String strKeys) {
        for (char c : strKeys.toCharArray()) {
            // d and D both press btnDel. Any other character is looked up as "btn" plus the
            // character; getIdentifier returns 0 for an unknown name, so only digits and d/D are
            // usable keys.
            View btnKey = clsTnet.findViewById(c == 'd' || c == 'D' ? R.id.btnDel
                    : clsTnet.getResources().getIdentifier("btn" + c, "id", Setup.m_strPackage));
            if (c == 'D')
                btnKey.performLongClick();
            else
                btnKey.performClick();
        }
    }

    static String text(TnetComm clsTnet, int iId) {
        return ((TextView) clsTnet.findViewById(iId)).getText().toString();
    }

    static int flag(TnetComm clsTnet, int iId) throws Exception {
        // The flag id is read from CountryButton's m_iFlagResourceId by reflection; setAccessible
        // lets the read pass Java's access checks.
        Field clsField = CountryButton.class.getDeclaredField("m_iFlagResourceId");
        clsField.setAccessible(true);
        return clsField.getInt(clsTnet.findViewById(iId));
    }

    static String shown(TnetComm clsTnet) {
        // For example, "82||대한민국" is prefix 82 with an empty number.
        return text(clsTnet, R.id.txtCallPrefix) + "|" + text(clsTnet, R.id.txtCallNumber) + "|" + text(clsTnet, R.id.txtCountryName);
    }

    static String error() {
        // The cast assumes the latest dialog is an AlertDialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void keypadFindsTheLongestPrefixAndTicksBothClocks() throws Exception {
        TnetComm clsTnet = start("kr");
        assertEquals("대한민국", text(clsTnet, R.id.txtMyCountryName));
        // Home kr opens with prefix 86 and 중국; dd clears both digits, and typing 8 and 2 selects
        // 대한민국.
        assertEquals("86||중국", shown(clsTnet));
        type(clsTnet, "dd82");
        assertEquals("82||대한민국", shown(clsTnet));
        assertEquals(R.drawable.nf_kr, flag(clsTnet, R.id.btnSelectCountry));
        // A 0 typed right after the prefix is not added to the number.
        type(clsTnet, "0");
        assertEquals("82||대한민국", shown(clsTnet));
        // The number keeps at most 15 digits: of the 20 typed, only 101234567890123 is kept, and
        // two deletes leave 13 digits.
        type(clsTnet, "10123456789012345678");
        assertEquals("82|101234567890123|대한민국", shown(clsTnet));
        type(clsTnet, "dd");
        assertEquals("82|1012345678901|대한민국", shown(clsTnet));
        // A long delete clears the number but keeps prefix 82.
        type(clsTnet, "D");
        assertEquals("82||대한민국", shown(clsTnet));
        // Two deletes empty the prefix, and a lone 0 then goes to the number with no country, so
        // m_strCountry is empty and the no_country flag shows.
        type(clsTnet, "dd0");
        assertEquals("|0|", shown(clsTnet));
        assertEquals("", Setup.m_strCountry);
        assertEquals(R.drawable.no_country, flag(clsTnet, R.id.btnSelectCountry));
        // Typing 1204 matches the longest prefix, giving 캐나다 rather than the country of 1 alone.
        type(clsTnet, "d1204");
        assertEquals("1204||캐나다", shown(clsTnet));
        assertEquals(R.drawable.nf_ca, flag(clsTnet, R.id.btnSelectCountry));
        assertEquals("ca", Setup.m_strCountry);
        type(clsTnet, "Ddddd51");
        assertEquals("51||페루", shown(clsTnet));
        // The country clock's hour must equal the current hour at GMT-05:00, the offset this test
        // expects for 페루.
        assertEquals(String.format("%02d", new GregorianCalendar(TimeZone.getTimeZone("GMT-05:00")).get(Calendar.HOUR_OF_DAY)),
                text(clsTnet, R.id.txtCountryTime).substring(0, 2));

        String strTime = text(clsTnet, R.id.txtCountryTime), strMyTime = text(clsTnet, R.id.txtMyCountryTime);
        // Both clock texts must change from the captured values, which shows that both keep
        // ticking.
        Host.waitFor(() -> text(clsTnet, R.id.txtCountryTime).equals(strTime) == false
                && text(clsTnet, R.id.txtMyCountryTime).equals(strMyTime) == false);

        clsTnet.findViewById(R.id.btnMyCountry).performClick();
        // Host.next is given DlgSetup as the activity that the click must start.
        Host.next(clsTnet, DlgSetup.class);
    }

    @Test
    public void typedDigitsListMatchingContactsAndAPickFillsTheNumber() {
        // Two mobile numbers start 139 after +86, and John Smith's starts +1-212.
        Contacts.Add(RuntimeEnvironment.getApplication(), "Li Wei", "+86-139-1234-5678", Phone.TYPE_MOBILE);
        Contacts.Add(RuntimeEnvironment.getApplication(), "Wang Fang", "+86-139-8765-4321", Phone.TYPE_MOBILE);
        Contacts.Add(RuntimeEnvironment.getApplication(), "John Smith", "+1-212-555-1234", Phone.TYPE_WORK);
        TnetComm clsTnet = start("kr");
        ListView clsList = clsTnet.findViewById(R.id.clsPhoneNumberList);
        View btnToggle = clsTnet.findViewById(R.id.btnPhoneNumberListDown);
        // The digits 1 and 3 match both +86 contacts, but only one row shows until the toggle
        // expands the list.
        type(clsTnet, "13");
        assertEquals(1, clsList.getAdapter().getCount());
        assertEquals(View.VISIBLE, btnToggle.getVisibility());
        btnToggle.performClick();
        assertEquals(2, clsList.getAdapter().getCount());
        assertEquals("Wang Fang", ((TabPayCall.PhoneNumberInfo) clsList.getAdapter().getItem(1)).m_strName);
        btnToggle.performClick();
        assertEquals(1, clsList.getAdapter().getCount());
        // A third click expands the list again so position 1, Wang Fang, can be clicked.
        btnToggle.performClick();

        clsList.performItemClick(null, 1, 1);
        // The picked number is split into prefix 86 and the digits without dashes, and the list
        // collapses to one row with the toggle hidden.
        assertEquals("86|13987654321|중국", shown(clsTnet));
        assertEquals("Wang Fang", clsTnet.m_clsTabPayCall.m_strName);
        assertEquals(1, clsList.getAdapter().getCount());
        assertEquals(View.INVISIBLE, btnToggle.getVisibility());

        type(clsTnet, "D");
        assertEquals(0, clsList.getAdapter().getCount());
        // After a long delete empties the list, dd clears 86 and typing 1 and 2 matches John
        // Smith's +1-212 number.
        type(clsTnet, "dd12");
        assertEquals("John Smith", ((TabPayCall.PhoneNumberInfo) clsList.getAdapter().getItem(0)).m_strName);
    }

    @Test
    public void emptyFieldLoadsTheRecentNumberElseAnError() {
        TnetComm clsTnet = start("kr");
        clsTnet.findViewById(R.id.btnDial).performClick();
        // With an empty field and no recent number, dialing shows error_phone_number.
        assertEquals(clsTnet.getString(R.string.error_phone_number), error());
        Setup.m_strRecentCallPhoneNumber = "12125551234";
        clsTnet.findViewById(R.id.btnDial).performClick();
        // With a recent number set, dialing an empty field fills it, split as prefix 1, number
        // 2125551234 and 미국.
        assertEquals("1|2125551234|미국", shown(clsTnet));
    }

    @Test
    public void paidDestinationOffersThePayAppOrItsStorePage() throws Exception {
        TnetComm clsTnet = start("kr");
        String strPay = "com.mytnetdialglobal.kr";
        // The first pass finds no launchable pay app and opens its store page. A launcher activity
        // is then registered for strPay, so the second pass starts that activity instead.
        for (int i = 0; i < 2; i++) {
            type(clsTnet, "1391234567");
            clsTnet.findViewById(R.id.btnDial).performClick();
            // The popup may not be showing right after the click, so the test waits for it.
            Host.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog clsPopup = ShadowDialog.getLatestDialog();
            clsPopup.findViewById(R.id.btnInstall).performClick();
            assertFalse(clsPopup.isShowing());
            Intent clsIntent = shadowOf(clsTnet).getNextStartedActivity();
            if (i == 0) {
                assertEquals("market://details?id=" + strPay, clsIntent.getDataString());
                ResolveInfo clsInfo = new ResolveInfo();
                clsInfo.activityInfo = new ActivityInfo();
                clsInfo.activityInfo.packageName = strPay;
                clsInfo.activityInfo.name = strPay + ".Main";
                shadowOf(clsTnet.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(strPay), clsInfo);
                // The long delete clears the number so the second pass types it again after prefix
                // 86.
                type(clsTnet, "D");
            } else {
                assertEquals(strPay + ".Main", clsIntent.getComponent().getClassName());
            }
        }
        // Neither pass places a call.
        assertFalse(CallUtility.m_bCalling);
    }

    @Test
    public void vietnamGoesThroughThe00766Popup() {
        TnetComm clsTnet = start("kr");
        // dd clears 86 and 84 selects Vietnam. Cancel in the popup starts nothing; Call starts
        // ACTION_CALL with 00766 placed before 84 and the number.
        type(clsTnet, "dd84912345678");
        clsTnet.findViewById(R.id.btnDial).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        assertEquals(null, shadowOf(clsTnet).getNextStartedActivity());
        clsTnet.findViewById(R.id.btnDial).performClick();
        Dialog clsPopup = ShadowDialog.getLatestDialog();
        clsPopup.findViewById(R.id.btnCall).performClick();
        assertFalse(clsPopup.isShowing());
        Intent clsCall = shadowOf(clsTnet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, clsCall.getAction());
        assertEquals("tel:0076684912345678", clsCall.getDataString());
    }

    @Test
    public void outsideKoreaTheNumberGoesToACallRequest() {
        TnetComm clsTnet = start("us");
        type(clsTnet, "dd821012345678");
        clsTnet.findViewById(R.id.btnDial).performClick();
        // With home us, dialing a Korean number opens DlgCallRequest, whose peer number drops the
        // 82.
        DlgCallRequest clsRequest = Host.next(clsTnet, DlgCallRequest.class);
        assertEquals("1012345678", ((TextView) clsRequest.findViewById(R.id.txtPeerPhoneNumber)).getText().toString());
    }

    @Test
    public void addContactOpensTheEditorWithTheWholeNumber() {
        TnetComm clsTnet = start("kr");
        clsTnet.findViewById(R.id.btnAddContact).performClick();
        // With an empty field, add contact shows the same error as dialing.
        assertEquals(clsTnet.getString(R.string.error_phone_number), error());
        type(clsTnet, "1391234567");
        clsTnet.findViewById(R.id.btnAddContact).performClick();
        Intent clsIntent = shadowOf(clsTnet).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, clsIntent.getAction());
        // The insert intent carries prefix and number together, 86 followed by 1391234567.
        assertEquals("861391234567", clsIntent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
