/*
 * Robolectric tests of the Alert dialog helpers. Each helper call shows an AlertDialog, and the
 * tests read the newest dialog through its shadow to check its title and message. For input
 * dialogs they fill txtSearchName, press the positive button and check what reached the callback.
 * Host.idle runs after every click so that posted work finishes before the asserts.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

// The alert helpers.
@RunWith(RobolectricTestRunner.class)
public class AlertTest {
    /**
     * A field initializer runs once per test instance, and JUnit makes a new instance for each
     * test method, so each test gets a freshly started activity.
     */
    Activity m_clsActivity = Robolectric.setupActivity(Activity.class);
    String m_strAnswer;

    /**
     * Only the most recent dialog is read, so each assert must directly follow the Alert call it
     * checks.
     */
    ShadowAlertDialog latest() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
    }

    @Test
    public void errorSuccessAndInfoShowTheirTexts() {
        Alert.ShowError(m_clsActivity, R.string.cr_err_my_phone_number);
        assertEquals(m_clsActivity.getString(R.string.error), latest().getTitle());
        assertEquals(m_clsActivity.getString(R.string.cr_err_my_phone_number), latest().getMessage());
        Alert.ShowSuccess(m_clsActivity, R.string.confirm_call_contact);
        assertEquals(m_clsActivity.getString(R.string.success), latest().getTitle());
        assertEquals(m_clsActivity.getString(R.string.confirm_call_contact), latest().getMessage());
        Alert.ShowSuccess(m_clsActivity, "sent");
        assertEquals("sent", latest().getMessage());
        // ShowInfo takes the title as a resource id and the message as plain text. The test then
        // presses OK and expects the dialog to close.
        Alert.ShowInfo(m_clsActivity, R.string.version, "1.8");
        assertEquals(m_clsActivity.getString(R.string.version), latest().getTitle());
        assertEquals("1.8", latest().getMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void inputAndPasswordHandTheTypedTextAndTheTitleId() {
        // The callback gets the title's resource id as its mode, so the expected answer is that
        // id, a colon and the typed text.
        Alert.ShowInput(m_clsActivity, R.string.insert_contact, "Ann", InputType.TYPE_CLASS_TEXT, (iMode, strValue) -> m_strAnswer = iMode + ":" + strValue);
        type("Ann Lee");
        assertEquals(R.string.insert_contact + ":Ann Lee", m_strAnswer);

        Alert.ShowPassword(m_clsActivity, R.string.my_phone_number, "", (iMode, strValue) -> m_strAnswer = iMode + ":" + strValue);
        type("secret");
        assertEquals(R.string.my_phone_number + ":secret", m_strAnswer);
    }

    // Types into the latest input dialog's field and presses OK.
    void type(String strText) {
        AlertDialog clsDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) clsDialog.findViewById(R.id.txtSearchName)).setText(strText);
        clsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
    }
}
