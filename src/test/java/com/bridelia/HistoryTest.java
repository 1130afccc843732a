/*
 * Robolectric tests of TnetComm's history tab. setUp builds the activity with home kr, writes four
 * CALL_HISTORY rows through DbHelper (two dated today and two on fixed past days), and switches to
 * tab 2. shown lays the list out at a fixed size and reads each drawn child as a header or a name,
 * menu taps a row and picks from its dialog, and rows counts table rows straight from the
 * database. The tests cover day sections newest first, calling again or adding a contact from the
 * row menu, delete mode with check boxes and check-all, and delete-all from the options menu.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

// The history tab (tab 2 of TnetComm) over CALL_HISTORY rows.
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Dates written in this format land in the today section whenever the test runs.
     */
    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA).format(new Date());
    TnetComm m_clsComm;
    ListView m_lstHistory;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Setup.m_bAppStart = true;
        Setup.m_strMyCountry = "kr";
        Setup.m_strMyPhoneNumber = "01012345678";
        Setup.m_bUseDataNet = false;
        m_clsComm = Robolectric.buildActivity(TnetComm.class).setup().get();
        SQLiteDatabase clsDB = new DbHelper(m_clsComm).getWritableDatabase();
        String[][] arrRows = {{"Ann", "us", "12125551234", TODAY + " 09:00:00"}, {"Binh", "vn", "84912345678", TODAY + " 11:00:00"},
            {"Chen", "cn", "8613912345678", "2024-01-02 10:00:00"}, {"Dan", "us", "12125550000", "2024-01-01 10:00:00"}};
        for (String[] arrRow : arrRows) {
            ContentValues clsValues = new ContentValues();
            clsValues.put("name", arrRow[0]);
            clsValues.put("country", arrRow[1]);
            clsValues.put("phone", arrRow[2]);
            // Every row gets the same duration; start_time alone decides the section and the
            // order.
            clsValues.put("time", "01:00");
            clsValues.put("start_time", arrRow[3]);
            clsDB.insert("CALL_HISTORY", null, clsValues);
        }
        clsDB.close();
        // the history tab's button in the tab header
        Host.tab(m_clsComm, 2);
        m_lstHistory = m_clsComm.findViewById(R.id.lstCallHistory);
    }

    // The rows drawn: names, section headers as "[header]".
    List<String> shown() {
        // Measuring and laying out at exactly 480 by 2000 makes the ListView create child views;
        // 2000 is tall enough for every row in these tests.
        m_lstHistory.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        m_lstHistory.layout(0, 0, 480, 2000);
        List<String> clsShown = new ArrayList<String>();
        for (int i = 0; i < m_lstHistory.getChildCount(); i++) {
            TextView txtHeader = m_lstHistory.getChildAt(i).findViewById(R.id.txtListHeader);
            clsShown.add(txtHeader != null ? "[" + txtHeader.getText() + "]" : ((TextView) m_lstHistory.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return clsShown;
    }

    // Taps row iPosition and picks menu item iItem (0 call, 1 insert contact).
    void menu(int iPosition, int iItem) {
        // Positions count headers, so in the first list position 2 is Ann: header, Binh, Ann.
        shadowOf(m_lstHistory).performItemClick(iPosition);
        Host.idle();
        AlertDialog clsMenu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 calls again and item 1 inserts a contact.
        clsMenu.getListView().performItemClick(null, iItem, 0);
        Host.idle();
    }

    int rows() {
        // Each call opens its own database and closes both cursor and database before returning
        // the count.
        SQLiteDatabase clsDB = new DbHelper(m_clsComm).getReadableDatabase();
        Cursor clsCursor = clsDB.rawQuery("SELECT name FROM CALL_HISTORY", null);
        int iCount = clsCursor.getCount();
        clsCursor.close();
        clsDB.close();
        return iCount;
    }

    @Test
    public void rowsInDaySectionsNewestFirstAndTheRowMenuCallsAgainOrAddsAContact() {
        assertEquals(List.of("[" + m_clsComm.getString(R.string.today) + "]", "Binh", "Ann", "[2024-01-02]", "Chen", "[2024-01-01]", "Dan"), shown());

        menu(2, 0);
        Intent clsCall = shadowOf(m_clsComm).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, clsCall.getAction());
        // Ann's number follows a comma and ends with an encoded #.
        assertEquals("tel:15550100,12125551234%23", clsCall.getDataString());
        // the call's return saves it as today's newest row
        shadowOf(m_clsComm).receiveResult(clsCall, Activity.RESULT_OK, null);
        assertEquals(List.of("Ann", "Binh", "Ann"), shown().subList(1, 4));

        // vn goes through the 00766 popup
        menu(2, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        clsCall = shadowOf(m_clsComm).getNextStartedActivity();
        assertEquals("tel:0076684912345678", clsCall.getDataString());
        shadowOf(m_clsComm).receiveResult(clsCall, Activity.RESULT_OK, null);
        // Each of the two calls added one row to the four.
        assertEquals(6, rows());

        // The list is now today's header, Binh, Ann, Binh, Ann, then the 2024-01-02 header, so
        // position 6 is Chen.
        menu(6, 1);
        Intent clsInsert = shadowOf(m_clsComm).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, clsInsert.getAction());
        assertEquals("8613912345678", clsInsert.getStringExtra("phone"));
    }

    @Test
    public void deleteModeDeletesTheCheckedRowsCheckAllEveryRowAndCancelKeeps() {
        View btnDelete = m_clsComm.findViewById(R.id.btnDelete);
        btnDelete.performClick();
        shown();
        // Child 0 is the today header, so child 1 is Binh.
        CheckBox chkRow = m_lstHistory.getChildAt(1).findViewById(R.id.chkCheck);
        assertEquals(View.VISIBLE, chkRow.getVisibility());
        chkRow.performClick();
        m_clsComm.findViewById(R.id.btnDeleteCancel).performClick();
        shown();
        assertEquals(View.GONE, ((View) m_lstHistory.getChildAt(1).findViewById(R.id.chkCheck)).getVisibility());
        assertEquals(4, rows());

        btnDelete.performClick();
        shown();
        ((CheckBox) m_lstHistory.getChildAt(4).findViewById(R.id.chkCheck)).performClick();
        m_clsComm.findViewById(R.id.btnDeleteAction).performClick();
        // Binh, checked before the cancel, is still checked and goes with Chen
        assertEquals(List.of("[" + m_clsComm.getString(R.string.today) + "]", "Ann", "[2024-01-01]", "Dan"), shown());
        // The delete bar closes after the delete.
        assertEquals(View.GONE, m_clsComm.findViewById(R.id.lyDelete).getVisibility());

        btnDelete.performClick();
        ((CheckBox) m_clsComm.findViewById(R.id.chkCheckAll)).performClick();
        shown();
        // Child 3 is Dan, below the today header, Ann and the 2024-01-01 header, so check-all
        // reaches the rows of every section.
        assertTrue(((CheckBox) m_lstHistory.getChildAt(3).findViewById(R.id.chkCheck)).isChecked());
        m_clsComm.findViewById(R.id.btnDeleteAction).performClick();
        assertEquals(0, rows());
        // With no rows left, the delete button is hidden.
        assertEquals(View.GONE, btnDelete.getVisibility());
    }

    @Test
    public void optionsMenuDeletesAll() {
        RoboMenu clsMenu = new RoboMenu(m_clsComm);
        // onPrepareOptionsMenu is called directly on a RoboMenu so its items can be checked and
        // clicked without a real menu.
        m_clsComm.onPrepareOptionsMenu(clsMenu);
        assertEquals(1, clsMenu.size());
        assertEquals(m_clsComm.getString(R.string.delete_all), clsMenu.getItem(0).getTitle());
        ((RoboMenuItem) clsMenu.getItem(0)).click();
        assertEquals(0, rows());
        assertTrue(shown().isEmpty());
        assertEquals(View.GONE, m_clsComm.findViewById(R.id.btnDelete).getVisibility());
    }
}
