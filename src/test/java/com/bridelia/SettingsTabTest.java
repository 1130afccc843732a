/*
 * Opens TnetComm on the settings tab with my country kr and my number set, then follows each
 * settings button to the dialog, activity or intent it produces. The controller is kept so a test
 * can pause and resume the screen, and the click helper idles the main looper after each click so
 * posted work has run. Screens opened as activities are built through Host.next from the intent
 * the tab started, and closing one is checked through isFinishing. Two tests wait on work done off
 * the main thread with Host.waitFor.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.http.HttpUrl;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

// The settings tab (tab 3 of TnetComm) and the screens it opens.
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {
    /**
     * Kept so a test can pause and resume the screen and see what onResume recomputes.
     */
    ActivityController<TnetComm> m_clsController;
    TnetComm m_clsComm;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Setup.m_bAppStart = true;
        // With my country kr both the call-request and recommend buttons start invisible.
        Setup.m_strMyCountry = "kr";
        Setup.m_strMyPhoneNumber = "01012345678";
        m_clsController = Robolectric.buildActivity(TnetComm.class).setup();
        m_clsComm = m_clsController.get();
        Host.tab(m_clsComm, 3);
    }

    void click(int iId) {
        // Clicks and then idles the main looper so dialogs and started activities are in place
        // before the caller asserts.
        m_clsComm.findViewById(iId).performClick();
        Host.idle();
    }

    @Test
    public void versionContactExitAndTheButtonsOnResumeShows() {
        assertEquals(View.INVISIBLE, m_clsComm.findViewById(R.id.btnCallRequest).getVisibility());
        assertEquals(View.INVISIBLE, m_clsComm.findViewById(R.id.btnRecommend).getVisibility());
        // Changing my country only takes effect after pause and resume: with cn the call-request
        // button shows while recommend stays hidden.
        Setup.m_strMyCountry = "cn";
        m_clsController.pause().resume();
        assertEquals(View.VISIBLE, m_clsComm.findViewById(R.id.btnCallRequest).getVisibility());
        assertEquals(View.INVISIBLE, m_clsComm.findViewById(R.id.btnRecommend).getVisibility());

        click(R.id.btnVersion);
        // The version alert's message is Version.m_strVersion.
        assertEquals(Version.m_strVersion, shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        click(R.id.btnContact);
        AlertDialog clsAsk = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(m_clsComm.getString(R.string.confirm_call_contact), shadowOf(clsAsk).getMessage());
        // The contact button only asks; nothing is started until the positive button is pressed.
        assertNull(shadowOf(m_clsComm).getNextStartedActivity());
        clsAsk.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        Intent clsCall = shadowOf(m_clsComm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, clsCall.getAction());
        // The call goes to the customer service number from resources as a tel: URI.
        assertEquals("tel:" + m_clsComm.getString(R.string.customer_service_detail), clsCall.getDataString());

        click(R.id.btnExit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(m_clsComm.isFinishing());
    }

    @Test
    public void eachUsageGuideShowsItsImage() {
        click(R.id.btnUsage);
        DlgUsage clsUsage = Host.next(m_clsComm, DlgUsage.class);
        // The button and image arrays run in parallel; each detail screen is built from the intent
        // the guide started and must finish on OK.
        int[] arrButton = {R.id.btnCall, R.id.btnInfo, R.id.btnShortCut};
        int[] arrImage = {R.drawable.ue_call_content, R.drawable.ue_info_content, R.drawable.ue_shortcut_content};
        for (int i = 0; i < 3; i++) {
            clsUsage.findViewById(arrButton[i]).performClick();
            DlgUsageDetail clsDetail = Host.next(clsUsage, DlgUsageDetail.class);
            ImageView imgContent = clsDetail.findViewById(R.id.imgContent);
            assertEquals(arrImage[i], shadowOf(imgContent.getBackground()).getCreatedFromResId());
            clsDetail.findViewById(R.id.btnOk).performClick();
            assertTrue(clsDetail.isFinishing());
        }
        clsUsage.findViewById(R.id.btnOk).performClick();
        assertTrue(clsUsage.isFinishing());
    }

    @Test
    public void eachCarrierOpensItsAppOrItsStorePage() throws Exception {
        // Index i of this array matches index i of arrButton below.
        String[] arrPackage = {"com.sktelecom.minit", "com.ktshow.cs", "com.lguplus.mobile.cs"};
        // the SKT app alone installed
        ComponentName clsMain = new ComponentName(arrPackage[0], arrPackage[0] + ".Main");
        // Only the first package gets a launcher activity, so only its button finds an app to
        // open.
        shadowOf(m_clsComm.getPackageManager()).addActivityIfNotPresent(clsMain);
        IntentFilter clsFilter = new IntentFilter(Intent.ACTION_MAIN);
        clsFilter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(m_clsComm.getPackageManager()).addIntentFilterForActivity(clsMain, clsFilter);
        int[] arrButton = {R.id.btnSkt, R.id.btnKt, R.id.btnLg};
        for (int i = 0; i < 3; i++) {
            click(R.id.btnSearchFreeCall);
            Dialog clsPopup = ShadowDialog.getLatestDialog();
            clsPopup.findViewById(arrButton[i]).performClick();
            // Each carrier button closes the popup before starting anything.
            assertFalse(clsPopup.isShowing());
            Intent clsIntent = shadowOf(m_clsComm).getNextStartedActivity();
            // The installed package is launched by its main component; the two without an app open
            // their store page by package id.
            if (i == 0)
                assertEquals(clsMain, clsIntent.getComponent());
            else
                assertEquals("market://details?id=" + arrPackage[i], clsIntent.getDataString());
        }
        click(R.id.btnSearchFreeCall);
        // The popup's exit button closes it and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExit).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(m_clsComm).getNextStartedActivity());
    }

    @Test
    public void noticeAndFaqLoadTheirPagesUnlessDataCallsAreOff() {
        int[] arrButton = {R.id.btnNotice, R.id.btnFaq};
        // Titles and URLs run in parallel with the two buttons; each DlgNotice loads its page and
        // shows its title image.
        int[] arrTitle = {R.drawable.title_6, R.drawable.title_10};
        String[] arrUrl = {HttpUrl.strNotice, HttpUrl.strFaq};
        for (int i = 0; i < 2; i++) {
            click(arrButton[i]);
            DlgNotice clsNotice = Host.next(m_clsComm, DlgNotice.class);
            assertEquals(arrUrl[i], shadowOf((WebView) clsNotice.findViewById(R.id.webInfo)).getLastLoadedUrl());
            assertEquals(arrTitle[i], shadowOf(clsNotice.findViewById(R.id.imgTitle).getBackground()).getCreatedFromResId());
            clsNotice.findViewById(R.id.btnClose).performClick();
            assertTrue(clsNotice.isFinishing());
            // Closing a DlgNotice opened from settings starts nothing, unlike the notice mode
            // below.
            assertNull(shadowOf(clsNotice).getNextStartedActivity());
        }
        // With data calls turned off, FAQ shows an error alert instead of opening DlgNotice.
        Setup.m_bUseDataNet = false;
        click(R.id.btnFaq);
        assertEquals(m_clsComm.getString(R.string.error_not_use_data_net), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertNull(shadowOf(m_clsComm).getNextStartedActivity());
    }

    @Test
    public void noticeModeLoadsThePopupPageAndReturnsToTheMainScreen() {
        Setup.m_strCid = "821012345678";
        // Notice mode builds the popup page URL from m_strCid and my country kr.
        DlgNotice.showNotice(m_clsComm);
        DlgNotice clsNotice = Host.next(m_clsComm, DlgNotice.class);
        WebView webInfo = clsNotice.findViewById(R.id.webInfo);
        assertEquals(HttpUrl.MakeUrl(HttpUrl.strPopup, "821012345678", "kr"), shadowOf(webInfo).getLastLoadedUrl());
        clsNotice.findViewById(R.id.btnClose).performClick();
        assertTrue(clsNotice.isFinishing());
        // Closing in notice mode starts TnetComm again.
        assertEquals(TnetComm.class.getName(), shadowOf(clsNotice).getNextStartedActivity().getComponent().getClassName());

        // a page that fails: connected, then on a network that is not connected
        MyWebViewClient clsClient = new MyWebViewClient(clsNotice);
        ConnectivityManager clsConnectivity = (ConnectivityManager) clsNotice.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State[] arrState = {NetworkInfo.State.CONNECTED, NetworkInfo.State.DISCONNECTED};
        int[] arrMessage = {R.string.webview_error_connect, R.string.webview_error_data_net};
        for (int i = 0; i < 2; i++) {
            // The active network is mobile and reported connected, then disconnected, before each
            // error.
            shadowOf(clsConnectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true, arrState[i]));
            clsClient.onReceivedError(webInfo, -2, "failed", "https://link.example/notice");
            // The error page is loaded as data and carries the connect error while connected and
            // the data network error while not.
            assertTrue(shadowOf(webInfo).getLastLoadData().data.contains(clsNotice.getString(arrMessage[i])));
        }
    }

    @Test
    public void eachTermsButtonShowsItsDocument() throws Exception {
        // Each terms button opens DlgTermsShow, and the text it shows must equal the matching file
        // under stubs/data read as UTF-8.
        click(R.id.btnUserAgree);
        DlgTermsSelect clsSelect = Host.next(m_clsComm, DlgTermsSelect.class);
        int[] arrButton = {R.id.btnUsage, R.id.btnPersonal, R.id.btnInfo};
        String[] arrDoc = {"user_agreement", "personal_agreement", "info_agreement"};
        for (int i = 0; i < 3; i++) {
            clsSelect.findViewById(arrButton[i]).performClick();
            DlgTermsShow clsShow = Host.next(clsSelect, DlgTermsShow.class);
            TextView txtTerms = clsShow.findViewById(R.id.txtTerms);
            String strDoc = new String(Files.readAllBytes(Paths.get("stubs/data", arrDoc[i] + ".txt")), "UTF-8");
            // The terms arrive from work off the main thread, so this idles until the text matches
            // or Host.waitFor's 10 s run out.
            Host.waitFor(() -> strDoc.contentEquals(txtTerms.getText()));
            clsShow.findViewById(R.id.btnOk).performClick();
            assertTrue(clsShow.isFinishing());
        }
        clsSelect.findViewById(R.id.btnOk).performClick();
        assertTrue(clsSelect.isFinishing());
    }

    @Test
    public void recommendOpensThePagesAndSendsTheStoreLink() throws Exception {
        // performClick runs the listener even though the recommend button is invisible with my
        // country kr.
        click(R.id.btnRecommend);
        DlgFriendRecommend clsRecommend = Host.next(m_clsComm, DlgFriendRecommend.class);
        int[] arrButton = {R.id.btnTwitter, R.id.btnFaceBook};
        String[] arrHost = {"twitter.com", "www.facebook.com"};
        for (int i = 0; i < 2; i++) {
            clsRecommend.findViewById(arrButton[i]).performClick();
            Intent clsPage = shadowOf(clsRecommend).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, clsPage.getAction());
            // Each page button sends a view intent whose URI has the expected host.
            assertEquals(arrHost[i], clsPage.getData().getHost());
        }

        clsRecommend.findViewById(R.id.btnKakao).performClick();
        Intent clsKakao = shadowOf(clsRecommend).getNextStartedActivity();
        assertEquals("kakaolink", clsKakao.getData().getScheme());
        // The message link's msg starts with my number formatted as 010-1234-5678 followed by a
        // space, and its url is DlgFriendRecommend.m_strLinkUrl.
        assertTrue(clsKakao.getData().getQueryParameter("msg").startsWith("010-1234-5678 "));
        assertEquals(DlgFriendRecommend.m_strLinkUrl, clsKakao.getData().getQueryParameter("url"));

        clsRecommend.findViewById(R.id.btnMyPeople).performClick();
        // This button opens a store page for a fixed package.
        assertEquals("market://details?id=net.daum.android.air", shadowOf(clsRecommend).getNextStartedActivity().getDataString());
        clsRecommend.findViewById(R.id.btnOk).performClick();
        assertTrue(clsRecommend.isFinishing());
    }
}
