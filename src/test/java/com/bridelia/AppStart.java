package com.bridelia;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;

import com.stub.CallServer;
import com.stub.Contacts;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app in its host (Robolectric) from the launcher activity, follows the
 * activities it starts until the screen settles, prints the one on screen and saves a screenshot
 * to the file named by -Dstart.screenshot (target/start.png by default). It runs with the stand-ins
 * of stubs/: the call server and the device's contacts. Not part of the test run:
 * mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // the stand-ins: the call server (tnet.server) and the device's contacts
        CallServer.Start();
        Contacts.Register();
        Contacts.Add(RuntimeEnvironment.getApplication(), "김민수", "010-2345-6789", Phone.TYPE_MOBILE);
        Contacts.Add(RuntimeEnvironment.getApplication(), "Li Wei", "+86 139 1234 5678", Phone.TYPE_MOBILE);
        Contacts.Add(RuntimeEnvironment.getApplication(), "John Smith", "+1-212-555-1234", Phone.TYPE_WORK);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        Intent clsIntent = new Intent(RuntimeEnvironment.getApplication(), DlgSplash.class);
        Activity clsActivity = null;
        while (clsIntent != null) {
            Class<? extends Activity> clsClass = Class.forName(clsIntent.getComponent().getClassName()).asSubclass(Activity.class);
            clsActivity = Robolectric.buildActivity(clsClass, clsIntent).setup().get();
            clsIntent = settle(clsActivity);
        }
        String strFile = System.getProperty("start.screenshot", "target/start.png");
        View clsRoot = clsActivity.getWindow().getDecorView();
        Bitmap clsBitmap = Bitmap.createBitmap(clsRoot.getWidth(), clsRoot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas clsCanvas = new Canvas(clsBitmap);
        clsRoot.draw(clsCanvas);
        Dialog clsDialog = ShadowDialog.getLatestDialog();
        String strDialog = "";
        if (clsDialog != null && clsDialog.isShowing()) {
            View clsDialogRoot = clsDialog.getWindow().getDecorView();
            clsCanvas.translate((clsRoot.getWidth() - clsDialogRoot.getWidth()) / 2f, (clsRoot.getHeight() - clsDialogRoot.getHeight()) / 2f);
            clsDialogRoot.draw(clsCanvas);
            strDialog = " with a dialog";
        }
        try (FileOutputStream clsOut = new FileOutputStream(strFile)) {
            clsBitmap.compress(Bitmap.CompressFormat.PNG, 100, clsOut);
        }
        System.out.println("On screen: " + clsActivity.getClass().getSimpleName() + strDialog + "; screenshot " + strFile);
    }

    // Idles the main looper until the activity starts another of this app or stays put for 3 s.
    private Intent settle(Activity clsActivity) throws InterruptedException {
        long lQuiet = System.currentTimeMillis() + 3000;
        long lEnd = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < lEnd) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent clsNext = shadowOf(clsActivity).getNextStartedActivity();
            if (clsNext != null && clsNext.getComponent() != null
                    && clsNext.getComponent().getPackageName().equals(clsActivity.getPackageName())) {
                return clsNext;
            }
            if (clsActivity.isFinishing() == false && System.currentTimeMillis() > lQuiet) {
                return null;
            }
            Thread.sleep(100);
        }
        return null;
    }
}
