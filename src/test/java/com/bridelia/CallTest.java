/*
 * Robolectric tests of placing calls through CallUtility from TnetComm's dial tab. dial types keys
 * with DialTabTest.type, presses btnDial, waits until an activity start is queued and returns that
 * ACTION_CALL intent. The tests follow a web call through DlgCalling to its CALL_HISTORY row and
 * Setup.ini entry, check the alerts for refused calls, and check the access-number dial string
 * used when the data network is off or the server is stopped. Where no call result is handed back,
 * the tests clear CallUtility.m_bCalling themselves before the next call.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.stub.CallServer;

import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Placing a call through CallUtility, the calling screen and the call's log.
@RunWith(RobolectricTestRunner.class)
public class CallTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    // Dials the typed number from the dial tab and returns the call the app placed.
    static Intent dial(TnetComm clsTnet, String strKeys) throws Exception {
        DialTabTest.type(clsTnet, "D" + strKeys);
        clsTnet.findViewById(R.id.btnDial).performClick();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // takes it.
        Host.waitFor(() -> shadowOf(clsTnet).peekNextStartedActivity() != null);
        Intent clsCall = shadowOf(clsTnet).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, clsCall.getAction());
        return clsCall;
    }

    @Test
    public void webCallShowsTheCallingScreenAndIsLogged() throws Exception {
        TnetComm clsTnet = DialTabTest.start("kr");
        DbHelper clsHelper = new DbHelper(clsTnet);
        ContentValues clsContact = new ContentValues();
        clsContact.put("name", "John Smith");
        clsContact.put("country", "us");
        clsContact.put("handphone", "2125559876");
        clsHelper.getWritableDatabase().insert("CONTACT", null, clsContact);
        TelephonyManager clsPhone = clsTnet.getSystemService(TelephonyManager.class);
        DialTabTest.type(clsTnet, "dd1");
        // Each pair is a dialed number and the name expected in CALL_HISTORY. An unsaved number
        // logs its number with country code 1 as the name, while the saved contact logs as John
        // Smith.
        String[][] arrCall = {{"2125551234", "12125551234"}, {"2125559876", "John Smith"}};
        for (String[] arrDest : arrCall) {
            Intent clsCall = dial(clsTnet, arrDest[0]);
            // On the web path both calls dial the same number, and the toast is wait_calling.
            assertEquals("tel:1600-0082", clsCall.getDataString());
            assertEquals(clsTnet.getString(R.string.wait_calling), ShadowToast.getTextOfLatestToast());

            // Setting the call state to OFFHOOK brings up DlgCalling. It shows the number with
            // country code 1 and then finishes by itself.
            shadowOf(clsPhone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
            DlgCalling clsCalling = Host.next(clsTnet, DlgCalling.class);
            assertEquals("1" + arrDest[0], ((TextView) clsCalling.findViewById(R.id.txtPhoneNumber)).getText().toString());
            Host.waitFor(clsCalling::isFinishing);

            // Handing back the call's result clears m_bCalling and keeps the number as the recent
            // call.
            shadowOf(clsTnet).receiveResult(clsCall, Activity.RESULT_CANCELED, null);
            assertFalse(CallUtility.m_bCalling);
            assertEquals("1" + arrDest[0], Setup.m_strRecentCallPhoneNumber);
        }
        SQLiteDatabase clsDb = clsHelper.getReadableDatabase();
        Cursor clsRows = clsDb.rawQuery("SELECT name, country, phone FROM CALL_HISTORY ORDER BY rowid", null);
        for (String[] arrDest : arrCall) {
            assertTrue(clsRows.moveToNext());
            assertEquals(arrDest[1] + ",us,1" + arrDest[0], clsRows.getString(0) + "," + clsRows.getString(1) + "," + clsRows.getString(2));
        }
        assertFalse(clsRows.moveToNext());
        clsRows.close();
        // After two calls Setup.ini holds the later number, so the recent number is written to the
        // file as well as to the static.
        String strSetup = new String(Files.readAllBytes(clsTnet.getFileStreamPath("Setup.ini").toPath()));
        assertTrue(strSetup.contains("RecentCallPhoneNumber=12125559876"));
    }

    @Test
    public void refusedCallsShowTheirErrors() throws Exception {
        TnetComm clsTnet = DialTabTest.start("kr");
        // This destination is refused before anything is dialed, with call_error_27 shown and no
        // call left in progress.
        DialTabTest.type(clsTnet, "dd4420794600");
        clsTnet.findViewById(R.id.btnDial).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(CallUtility.m_bCalling);
        assertEquals(clsTnet.getString(R.string.call_error_27), DialTabTest.error());

        // Each CallServer reply is paired with the name of the error string expected; the string
        // is looked up by that name through getIdentifier.
        String[][] arrReply = {{"ok\nN\n\n5\n", "error_webserver"}, {"ok\nN\n\n77\n", "call_error_77"},
                {"ok\nT\n", "call_error_temporary_service_problem"}};
        for (String[] arrCase : arrReply) {
            CallServer.Reply(arrCase[0], 1);
            // Call returns true even when the server then refuses, so the error shows up only
            // after m_bCalling drops to false.
            assertTrue(CallUtility.Call(clsTnet, "us", "12125551234", "1", null));
            Host.waitFor(() -> CallUtility.m_bCalling == false);
            assertEquals(clsTnet.getString(clsTnet.getResources().getIdentifier(arrCase[1], "string", Setup.m_strPackage)), DialTabTest.error());
        }
        // None of the refused calls started an activity.
        assertEquals(null, shadowOf(clsTnet).getNextStartedActivity());
    }

    @Test
    public void withoutTheWebTheAccessNumberCarriesTheDestination() throws Exception {
        TnetComm clsTnet = DialTabTest.start("kr");
        Setup.m_bUseDataNet = false;
        // With m_bUseDataNet off, the dial string is the access number for my country kr, then the
        // destination with country code, then an encoded #.
        assertEquals("tel:15550100,12125551234%23", dial(clsTnet, "dd12125551234").getDataString());
        assertEquals(clsTnet.getString(R.string.wait_dtmf_calling), ShadowToast.getTextOfLatestToast());

        // Each of my countries has its own access number: cn and us each dial one that differs
        // from kr's.
        String[][] arrCountry = {{"cn", "tel:4005550100,"}, {"us", "tel:8005550100,"}};
        for (String[] arrMy : arrCountry) {
            CallUtility.m_bCalling = false;
            Setup.m_strMyCountry = arrMy[0];
            CallUtility.Call(clsTnet, "kr", "821012345678", "82", null);
            assertEquals(arrMy[1] + "821012345678%23", shadowOf(clsTnet).getNextStartedActivity().getDataString());
        }

        // web on, but the server does not answer
        CallUtility.m_bCalling = false;
        Setup.m_strMyCountry = "kr";
        Setup.m_bUseDataNet = true;
        // With the server stopped, the web call falls back to the same access-number string as
        // with the web off.
        CallServer.Stop();
        assertEquals("tel:15550100,12125551234%23", dial(clsTnet, "2125551234").getDataString());

        // a number of no known country is not logged, but its return frees the next call
        CallUtility.m_bCalling = false;
        Intent clsCall = dial(clsTnet, "d9991234");
        // Here the dialed digits reach the dial string with no country code in front.
        assertEquals("tel:15550100,9991234%23", clsCall.getDataString());
        shadowOf(clsTnet).receiveResult(clsCall, Activity.RESULT_CANCELED, null);
        assertFalse(CallUtility.m_bCalling);
    }
}
