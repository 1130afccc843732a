/*
 * Robolectric tests of the country picker DlgCountryList. setUp loads the country list from a raw
 * resource into Setup and selects Korean; the helpers then open the picker with a home country and
 * an optional TYPE extra, type into its search field, and read the list back as plain text. The
 * tests cover which countries each type lists, how headers and the side index follow the language,
 * how a touch on the index scrolls the list, how search matches text or leading consonants, and
 * that a pick returns its code and country to the dial tab. Setup's static fields are shared with
 * the activity, so language and home country are set before each build.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The country picker DlgCountryList.
@RunWith(RobolectricTestRunner.class)
public class CountryListTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
        // The whole raw file is read into one String with the platform's default charset and
        // handed to m_clsPayCountryList.Read.
        Setup.m_clsPayCountryList.Read(new String(RuntimeEnvironment.getApplication().getResources()
                .openRawResource(R.raw.countrylist_kr).readAllBytes()));
        // Korean is the default for every test; a test that needs another language calls
        // language() before opening a picker.
        language("ko");
    }

    /**
     * Pickers opened after this call show their headers and names in this language, as
     * sectionsFollowTheLanguage checks for en and zh.
     */
    static void language(String strLanguage) {
        Setup.m_strLanguage = strLanguage;
        Setup.SetMyLanguage(RuntimeEnvironment.getApplication());
    }

    /**
     * The home country is written before the activity is built, and setup() drives it through
     * create, start and resume. A null type adds no TYPE extra; eachTypeListsItsCountries shows
     * that this gives the full list of 248 rows.
     */
    static DlgCountryList open(String strMyCountry, String strType) {
        Setup.m_strMyCountry = strMyCountry;
        Intent clsIntent = new Intent(RuntimeEnvironment.getApplication(), DlgCountryList.class);
        if (strType != null)
            clsIntent.putExtra(DlgCountryList.TYPE, strType);
        return Robolectric.buildActivity(DlgCountryList.class, clsIntent).setup().get();
    }

    // The rows on screen: headers in brackets, then the countries' names.
    static String rows(DlgCountryList clsDlg) {
        ListAdapter clsAdapter = ((ListView) clsDlg.findViewById(R.id.clsList)).getAdapter();
        StringBuilder clsRows = new StringBuilder();
        for (int i = 0; i < clsAdapter.getCount(); i++) {
            Object clsItem = clsAdapter.getItem(i);
            // String items are section headers and any other item is cast to CountryData, so
            // header ㄱ followed by 가나 renders as "[ㄱ] 가나,".
            clsRows.append(clsItem instanceof String ? "[" + clsItem + "] " : ((DlgCountryList.CountryData) clsItem).m_strName + ",");
        }
        return clsRows.toString();
    }

    static void search(DlgCountryList clsDlg, String strText) {
        ((EditText) clsDlg.findViewById(R.id.txtSearch)).setText(strText);
    }

    /**
     * Returns the list position of the country row with exactly this name, skipping header
     * strings. Positions count headers too, so the result can be passed straight to
     * performItemClick.
     */
    static int row(DlgCountryList clsDlg, String strName) {
        ListView clsList = clsDlg.findViewById(R.id.clsList);
        for (int i = 0; i < clsList.getCount(); i++)
            if (clsList.getItemAtPosition(i) instanceof DlgCountryList.CountryData
                    && ((DlgCountryList.CountryData) clsList.getItemAtPosition(i)).m_strName.equals(strName))
                return i;
        // A missing name fails the test with the name as the message.
        throw new AssertionError(strName);
    }

    @Test
    public void pickedCountriesReachTheDialTab() {
        Setup.m_strCid = "1234";
        TnetComm clsTnet = DialTabTest.start("kr");
        String[][] arrPick = {{"캐나다", "1", "ca"}, {"일본", "81", "jp"}};
        for (String[] arrCountry : arrPick) {
            clsTnet.findViewById(R.id.btnSelectCountry).performClick();
            // The picker is built from the very intent the dial tab started, so it receives the
            // TYPE extra that the dial tab set.
            Intent clsIntent = shadowOf(clsTnet).getNextStartedActivity();
            assertEquals(DlgCountryList.PAY_CALL, clsIntent.getStringExtra(DlgCountryList.TYPE));
            DlgCountryList clsDlg = Robolectric.buildActivity(DlgCountryList.class, clsIntent).setup().get();
            // Searching the first two characters, e.g. 캐나 for 캐나다, makes the pick happen in a
            // filtered list, where positions differ from the full list.
            search(clsDlg, arrCountry[0].substring(0, 2));
            ((ListView) clsDlg.findViewById(R.id.clsList)).performItemClick(null, row(clsDlg, arrCountry[0]), 0);
            assertTrue(clsDlg.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(clsDlg).getResultCode());
            Intent clsResult = shadowOf(clsDlg).getResultIntent();
            assertEquals(arrCountry[1], clsResult.getStringExtra(DlgCountryList.COUNTRY_CODE));
            assertEquals(arrCountry[2], clsResult.getStringExtra(DlgCountryList.COUNTRY));
            // receiveResult delivers the picker's result to TnetComm together with the original
            // request intent. shown then reads prefix|number|name, e.g. "1||캐나다" with an empty
            // number.
            shadowOf(clsTnet).receiveResult(clsIntent, Activity.RESULT_OK, clsResult);
            assertEquals(arrCountry[1] + "||" + arrCountry[0], DialTabTest.shown(clsTnet));
            assertEquals(arrCountry[2], Setup.m_strCountry);
        }
    }

    @Test
    public void eachTypeListsItsCountries() {
        // Expected head of every typed list when home is kr: the free-country header and its
        // countries, then consonant sections.
        String strPay = "[유/무선 무료국가] 괌,마카오,말레이시아,미국,싱가포르,인도,중국,캐나다,태국,푸에르토리코,홍콩,[ㄱ] 그리스,[ㄴ] 남아프리카공화국,";
        for (String strType : new String[] {DlgCountryList.PAY_CALL, DlgCountryList.CALL_REQUEST, DlgCountryList.CONTACT}) {
            DlgCountryList clsDlg = open("kr", strType);
            assertTrue(rows(clsDlg).startsWith(strPay));
            assertTrue(rows(clsDlg).endsWith("[ㅎ] 헝가리,호주,"));
            // Position 0 is the free header, so position 1 is the first country row; its imgMobile
            // is VISIBLE in typed lists and INVISIBLE in the untyped list below.
            View clsRow = clsDlg.m_clsRootAdapter.getView(1, null, clsDlg.findViewById(R.id.clsList));
            assertEquals(View.VISIBLE, clsRow.findViewById(R.id.imgMobile).getVisibility());
        }
        // With home us or cn, the pay and call-request lists hold only 대한민국 under the free header.
        // CONTACT with home us still lists 괌 and further countries around it.
        assertEquals("[유/무선 무료국가] 대한민국,", rows(open("us", DlgCountryList.PAY_CALL)));
        assertEquals("[유/무선 무료국가] 대한민국,", rows(open("cn", DlgCountryList.CALL_REQUEST)));
        assertTrue(rows(open("us", DlgCountryList.CONTACT)).startsWith("[유/무선 무료국가] 괌,대한민국,마카오,"));
        for (String strMyCountry : new String[] {"kr", "us"}) {
            DlgCountryList clsDlg = open(strMyCountry, null);
            String strAll = rows(clsDlg);
            assertTrue(strAll.startsWith("[ㄱ] 가나,가봉,"));
            assertTrue(strAll.contains("[ㄷ] 대만,대한민국,"));
            // The count includes header rows as well as countries and is the same for home kr and
            // us.
            assertEquals(248, clsDlg.m_clsRootAdapter.getCount());
            View clsRow = clsDlg.m_clsRootAdapter.getView(1, null, clsDlg.findViewById(R.id.clsList));
            assertEquals(View.INVISIBLE, clsRow.findViewById(R.id.imgMobile).getVisibility());
        }
    }

    @Test
    public void sectionsFollowTheLanguage() {
        // In English, the free countries sort alphabetically by English name, letter sections
        // follow, and the side index is shown.
        language("en");
        DlgCountryList clsDlg = open("kr", DlgCountryList.PAY_CALL);
        assertTrue(rows(clsDlg).startsWith("[Fix/Mobile Free Country] Canada,China,Guam,Hong Kong,India,Macau,"
                + "Malaysia,Puerto Rico,Singapore,Thailand,United States,[A] Argentina,Australia,Austria,[B] Belgium,"));
        assertEquals(View.VISIBLE, clsDlg.findViewById(R.id.clsIndex).getVisibility());
        assertTrue(rows(open("us", null)).startsWith("[A] Afghanistan,"));

        // In Chinese, only the two free-country headers exist as sections, and the side index is
        // GONE.
        language("zh");
        clsDlg = open("kr", DlgCountryList.PAY_CALL);
        assertTrue(rows(clsDlg).startsWith("[Fix/Mobile Free Country] 中国,关岛,加拿大,印度,新加坡,波多黎各,泰国,澳门,美国,香港,马来西亚,[Fix Free Country] 丹麦,"));
        assertEquals(2, clsDlg.m_clsRootAdapter.getSections().length);
        assertEquals(View.GONE, clsDlg.findViewById(R.id.clsIndex).getVisibility());
    }

    @Test
    public void sideIndexTouchScrollsToItsSection() {
        // Each case gives the language, the section label to touch, and the country expected as
        // the first visible row afterwards.
        String[][] arrCase = {{"ko", "ㅁ", "멕시코"}, {"ko", "ㅅ", "스웨덴"}, {"en", "J", "Japan"}};
        for (String[] arrTouch : arrCase) {
            language(arrTouch[0]);
            DlgCountryList clsDlg = open("kr", DlgCountryList.PAY_CALL);
            ListViewIndex clsIndex = clsDlg.findViewById(R.id.clsIndex);
            ListView clsList = clsDlg.findViewById(R.id.clsList);
            // The section's index in getSections is used as the child index in ListViewIndex,
            // which assumes one label per section in the same order.
            int i = Arrays.asList(clsDlg.m_clsRootAdapter.getSections()).indexOf(arrTouch[1]);
            View txtLabel = clsIndex.getChildAt(i);
            // Two pixels below the label's top puts the touch inside that label.
            int iY = txtLabel.getTop() + 2;
            // the same label again after a search has replaced the list
            for (String strSearch : new String[] {"", "a"}) {
                search(clsDlg, strSearch);
                // Clearing the search again rebuilds the full list before the touch; with "a" the
                // list was first replaced by a filtered one.
                search(clsDlg, "");
                // Lets pending main-looper work run before the touch.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                long lTime = SystemClock.uptimeMillis();
                // A single ACTION_DOWN at x 5 is enough; after idling, the first visible row must
                // be the first country of the touched section.
                clsIndex.dispatchTouchEvent(MotionEvent.obtain(lTime, lTime, MotionEvent.ACTION_DOWN, 5, iY, 0));
                Host.idle();
                assertEquals(arrTouch[2], ((DlgCountryList.CountryData) clsList.getItemAtPosition(clsList.getFirstVisiblePosition())).m_strName);
            }
        }
    }

    @Test
    public void searchMatchesTextOrJamoElseShowsNoData() {
        DlgCountryList clsDlg = open("kr", null);
        // ㅎ matches any name with a syllable starting with that consonant: 대한민국 matches through 한,
        // while 미국 has none.
        search(clsDlg, "ㅎ");
        String strFound = rows(clsDlg);
        assertTrue(strFound.contains("대한민국,") && strFound.contains("[ㅎ] 허드 맥도널드 제도,헝가리,호주,홍콩,"));
        assertFalse(strFound.contains("미국"));
        search(clsDlg, "한");
        assertEquals("[ㄷ] 대한민국,[ㅂ] 북한,", rows(clsDlg));
        // Whole syllables may end in a bare consonant: 대한ㅁ matches 대한민국 because 민 starts with ㅁ.
        search(clsDlg, "대한ㅁ");
        assertEquals("[ㄷ] 대한민국,", rows(clsDlg));
        // No name has 한 followed by a syllable starting with ㄱ, so the list shows the single
        // no_data_country string and the index has no labels.
        search(clsDlg, "한ㄱ");
        assertEquals(clsDlg.getString(R.string.no_data_country), ((ListView) clsDlg.findViewById(R.id.clsList)).getItemAtPosition(0));
        assertEquals(0, ((ListViewIndex) clsDlg.findViewById(R.id.clsIndex)).getChildCount());
        search(clsDlg, "");
        // Clearing the search restores all 248 rows.
        assertEquals(248, clsDlg.m_clsRootAdapter.getCount());

        language("en");
        clsDlg = open("kr", DlgCountryList.PAY_CALL);
        // The uppercase LAND matches Thailand, Finland and the others, so English search ignores
        // case.
        search(clsDlg, "LAND");
        assertEquals("[Fix/Mobile Free Country] Thailand,[F] Finland,[I] Iceland,Ireland,[N] Netherlands,New Zealand,[P] Poland,[S] Switzerland,", rows(clsDlg));
    }
}
