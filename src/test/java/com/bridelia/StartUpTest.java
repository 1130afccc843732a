/*
 * Robolectric tests of the launch before the terms are agreed. When its permission check passes,
 * DlgSplash hands over to DlgTerms in onCreate. A denied permission leads to a dialog that closes
 * the app. DlgTerms needs all three boxes ticked before it writes terms=true to Setup.ini and
 * restarts the splash. Each terms button opens DlgTermsShow, which loads its document from
 * CallServer on a thread.
 */
package com.bridelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;


import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

// The launch's permission step and the terms agreement, whose documents come from
// the call server stand-in.
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    @Test
    public void launchWithPermissionsGoesOnToTheTerms() {
        // Only create() runs, so the permission check and the move to DlgTerms happen inside
        // onCreate.
        DlgSplash clsSplash = Robolectric.buildActivity(DlgSplash.class).create().get();

        assertEquals(DlgTerms.class.getName(), shadowOf(clsSplash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(clsSplash.isFinishing());
    }

    @Test
    public void oneDeniedPermissionShowsTheClosingDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<DlgSplash> clsController = Robolectric.buildActivity(DlgSplash.class).create();
        DlgSplash clsSplash = clsController.get();
        // A missing permission makes the splash ask for it, which Robolectric records as an
        // ACTION_REQUEST_PERMISSIONS intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(clsSplash).getNextStartedActivity().getAction());

        // The result is delivered by hand with the splash's own request code. One denial among
        // three grants is enough to show the closing dialog and start nothing.
        clsSplash.onRequestPermissionsResult(DlgSplash.PHONE_STATE_PERMISSION,
                new String[] {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        AlertDialog clsDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(clsDialog.isShowing());
        assertNull(shadowOf(clsSplash).getNextStartedActivity());
        clsDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the click posted to the main looper, after which the splash is finishing.
        shadowOf(clsSplash.getMainLooper()).idle();
        assertTrue(clsSplash.isFinishing());
    }

    @Test
    public void termsNameTheFirstUncheckedBoxThenSaveTheAgreement() throws Exception {
        DlgTerms clsTerms = Robolectric.setupActivity(DlgTerms.class);
        ((CheckBox) clsTerms.findViewById(R.id.chkUsage)).setChecked(true);
        ((CheckBox) clsTerms.findViewById(R.id.chkInfo)).setChecked(true);
        clsTerms.findViewById(R.id.btnOk).performClick();
        // Usage and info are ticked and personal is not, so the message names personal.
        assertEquals(clsTerms.getString(R.string.dlg_terms_check_personal), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());

        ((CheckBox) clsTerms.findViewById(R.id.chkPersonal)).setChecked(true);
        clsTerms.findViewById(R.id.btnOk).performClick();
        // With all three ticked, the splash is started again and the agreement is saved as a
        // "terms=true" line.
        assertEquals(DlgSplash.class.getName(), shadowOf(clsTerms).getNextStartedActivity().getComponent().getClassName());
        assertTrue(clsTerms.isFinishing());
        BufferedReader clsReader = new BufferedReader(new InputStreamReader(clsTerms.openFileInput("Setup.ini")));
        assertTrue(clsReader.lines().anyMatch(s -> s.equals("terms=true")));
    }

    @Test
    public void eachTermsButtonShowsTheDocumentTheServerServes() throws Exception {
        DlgTerms clsTerms = Robolectric.setupActivity(DlgTerms.class);
        // The two arrays are parallel: button i shows document i.
        int[] arrButton = {R.id.btnUsage, R.id.btnPersonal, R.id.btnInfo};
        String[] arrDoc = {"user_agreement", "personal_agreement", "info_agreement"};
        for (int i = 0; i < 3; i++) {
            clsTerms.findViewById(arrButton[i]).performClick();
            DlgTermsShow clsShow = Host.next(clsTerms, DlgTermsShow.class);
            TextView txtTerms = clsShow.findViewById(R.id.txtTerms);
            // The expected text is the whole file that CallServer serves for /app_abroad/<name>,
            // so a trimmed or partial read fails the comparison.
            String strDoc = new String(Files.readAllBytes(Paths.get("stubs/data", arrDoc[i] + ".txt")), StandardCharsets.UTF_8);
            // The text comes from a thread, then a message to the main looper.
            Host.waitFor(() -> txtTerms.length() > 0);
            assertEquals(strDoc, txtTerms.getText().toString());
            clsShow.findViewById(R.id.btnOk).performClick();
            // OK only closes the document screen, so the loop goes back to the same DlgTerms.
            assertTrue(clsShow.isFinishing());
        }
    }

    @Test
    public void termsCancelCloses() {
        DlgTerms clsTerms = Robolectric.setupActivity(DlgTerms.class);
        clsTerms.findViewById(R.id.btnCancel).performClick();
        assertTrue(clsTerms.isFinishing());
    }
}
