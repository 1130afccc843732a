/*
 * Robolectric tests of DlgCallRequest. setUp sets the Setup statics (my country cn, my number,
 * peer country kr) before the activity is built. send presses btnCallRequest, idles, and returns
 * the newest alert's message. The tests compare that text and what CallServer recorded in
 * m_clsSent. They cover a request opened from TnetComm's settings tab, the order of the
 * empty-number errors, a refused request, and the btnGetMyInfo and btnInfo buttons.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.stub.CallServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The call request screen, its request reaching the call server stand-in.
@RunWith(RobolectricTestRunner.class)
public class CallRequestTest {
    DlgCallRequest m_clsRequest;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        // These are set after Host.reset and before setupActivity so they are in place when the
        // screen starts.
        Setup.m_bAppStart = true;
        Setup.m_strMyCountry = "cn";
        Setup.m_strMyPhoneNumber = "013912345678";
        Setup.m_strCountry = "kr";
        m_clsRequest = Robolectric.setupActivity(DlgCallRequest.class);
    }

    void type(int iId, String strText) {
        ((EditText) m_clsRequest.findViewById(iId)).setText(strText);
    }

    String text(int iId) {
        return ((EditText) m_clsRequest.findViewById(iId)).getText().toString();
    }

    String send() {
        m_clsRequest.findViewById(R.id.btnCallRequest).performClick();
        Host.idle();
        // Reads only the newest dialog, so each call sees the alert raised by its own click.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void aRequestFromTheSettingsTabReachesTheServerWithBothCountryCodes() {
        TnetComm clsComm = Robolectric.buildActivity(TnetComm.class).setup().get();
        // Tab index 3 holds the btnCallRequest that opens this screen. Host.next returns the
        // DlgCallRequest it started, which replaces the one from setUp.
        Host.tab(clsComm, 3);
        clsComm.findViewById(R.id.btnCallRequest).performClick();
        m_clsRequest = Host.next(clsComm, DlgCallRequest.class);
        assertEquals("86", text(R.id.txtMyCountryPrefix));
        assertEquals("82", text(R.id.txtPeerCountryPrefix));
        type(R.id.txtPeerPhoneNumber, "01023456789");
        // The message is 28 characters repeated four times, 112 in all, and the server is expected
        // to receive only the first 80.
        String strMessage = "Please call me back tonight ".repeat(4);
        type(R.id.txtContent, strMessage);
        // The count is recorded first so only the entry added by this send is read.
        int iSent = CallServer.m_clsSent.size();

        String strAlert = send();
        // The payload is my number with 86 in place of its leading 0 (013912345678 becomes
        // 8613912345678), then the peer's with 82 (01023456789 becomes 821023456789), then the cut
        // message, joined by commas.
        assertEquals("8613912345678,821023456789," + strMessage.substring(0, 80), CallServer.m_clsSent.get(iSent));
        assertTrue(strAlert.startsWith("821023456789께") && strAlert.contains(". 821023456789께서"));
        assertTrue(m_clsRequest.isFinishing());
    }

    @Test
    public void emptyNumbersAndARefusedRequestShowTheirErrors() {
        int iSent = CallServer.m_clsSent.size();
        type(R.id.txtMyPhoneNumber, "");
        // My number is checked before the peer's. Neither empty case sends anything, as the
        // unchanged count below shows.
        assertEquals(m_clsRequest.getString(R.string.cr_err_my_phone_number), send());
        type(R.id.txtMyPhoneNumber, "013912345678");
        assertEquals(m_clsRequest.getString(R.string.cr_err_peer_phone_number), send());
        assertEquals(iSent, CallServer.m_clsSent.size());

        type(R.id.txtPeerPhoneNumber, "01023456789");
        // With this reply queued, the screen shows the temporary service error and stays open.
        CallServer.Reply("1\n", 1);
        assertEquals(m_clsRequest.getString(R.string.call_error_temporary_service_problem), send());
        assertFalse(m_clsRequest.isFinishing());
    }

    @Test
    public void getMyInfoTakesTheSimNumberAndCountryAndInfoOpensTheGuide() {
        TelephonyManager clsTelephony = (TelephonyManager) m_clsRequest.getSystemService(Context.TELEPHONY_SERVICE);
        // A +1 line number becomes a leading 0 plus the national digits, with prefix 1. A number
        // without + is kept as is and gets prefix 82.
        shadowOf(clsTelephony).setLine1Number("+12125551234");
        m_clsRequest.findViewById(R.id.btnGetMyInfo).performClick();
        assertEquals("02125551234", text(R.id.txtMyPhoneNumber));
        assertEquals("1", text(R.id.txtMyCountryPrefix));
        shadowOf(clsTelephony).setLine1Number("01098765432");
        m_clsRequest.findViewById(R.id.btnGetMyInfo).performClick();
        assertEquals("01098765432", text(R.id.txtMyPhoneNumber));
        assertEquals("82", text(R.id.txtMyCountryPrefix));

        m_clsRequest.findViewById(R.id.btnInfo).performClick();
        DlgUsageDetail clsGuide = Host.next(m_clsRequest, DlgUsageDetail.class);
        assertEquals(R.drawable.ue_call_content, shadowOf(clsGuide.findViewById(R.id.imgContent).getBackground()).getCreatedFromResId());
    }
}
