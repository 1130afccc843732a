package com.bridelia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.http.CountryList;
import com.stub.CallServer;
import com.stub.Contacts;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the app's static state back at a first run, the stand-ins started,
 * the host's main looper driven, and the activity an activity started brought up.
 */
public class Host {
    // Call from @Before: first-run statics, permissions granted, call server and contacts stand-ins.
    public static void reset() throws Exception {
        Setup.m_strCountryCode = "86";
        Setup.m_strCountry = "cn";
        Setup.m_strMyCountry = "";
        Setup.m_strCid = "";
        Setup.m_strMyPhoneNumber = "";
        Setup.m_bUseDataNet = true;
        Setup.m_bTerms = false;
        Setup.m_strPayCountryListDate = "";
        Setup.m_strRecentCallPhoneNumber = "";
        Setup.m_bFirstTime = true;
        Setup.m_strVersion = "";
        Setup.m_iPopupNotice = 0;
        Setup.m_iRecvPopupNotice = 0;
        Setup.m_clsPayCountryList = new CountryList();
        Setup.m_strMyPhoneNumberForHuman = "";
        Setup.m_bAppStart = false;
        Setup.m_strLanguage = "ko";
        Setup.m_bWifiLogin = false;
        Version.m_strNewVersion = "";
        DlgSplash.m_strDestPhoneNumber = null;
        DlgSplash.m_strDestName = null;
        CallUtility.m_bCalling = false;
        CallServer.Start();
        Contacts.Register();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Idles the main looper until the condition holds (work of the app's threads), for up to 10 s.
    public static void waitFor(BooleanSupplier clsCondition) throws InterruptedException {
        long lEnd = System.currentTimeMillis() + 10000;
        idle();
        while (clsCondition.getAsBoolean() == false) {
            assertTrue("timed out", System.currentTimeMillis() < lEnd);
            Thread.sleep(20);
            idle();
        }
    }

    // Clicks tab iIndex of TnetComm's tab header, as a user switches tabs.
    public static void tab(TnetComm clsComm, int iIndex) {
        ViewGroup clsHeader = (ViewGroup) ((ViewGroup) clsComm.<ViewGroup>findViewById(R.id.clsTabCtrl).getChildAt(0)).getChildAt(0);
        clsHeader.getChildAt(iIndex).performClick();
        idle();
    }

    // The activity clsFrom started last, created and shown from the intent it started.
    public static <T extends Activity> T next(Activity clsFrom, Class<T> clsClass) {
        Intent clsIntent = shadowOf(clsFrom).getNextStartedActivity();
        assertTrue(clsIntent.getComponent().getClassName().equals(clsClass.getName()));
        return Robolectric.buildActivity(clsClass, clsIntent).setup().get();
    }
}
