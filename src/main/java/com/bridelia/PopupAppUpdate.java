/*
 * Shows a modal update prompt over the splash screen with two buttons. Upgrade closes the dialog,
 * calls Finish on the splash screen and opens the app's store page. Close can store the newly
 * announced version in Setup, so that the prompt is not shown again, and then also calls Finish on
 * the splash screen.
 */
package com.bridelia;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

public class PopupAppUpdate {
    /**
     * Static fields shared with the click handlers; each Show call replaces both, so only the most
     * recent dialog is tracked.
     */
    static Dialog m_clsDlg = null;
    static DlgSplash m_clsContext;

    public static void Show(DlgSplash clsContext) {
        m_clsContext = clsContext;

        m_clsDlg = new Dialog(clsContext, R.style.Theme_Panel);
        m_clsDlg.setContentView(R.layout.popup_app_update);

        // Upgrade
        m_clsDlg.findViewById(R.id.btnUpgrade).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_clsDlg.dismiss();
                // Finish is called before startActivity, and the store intent is still started
                // from the same DlgSplash.
                m_clsContext.Finish();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bridelia"));
                m_clsContext.startActivity(intent);
            }
        });

        // Close
        m_clsDlg.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Do not show this again
                CheckBox clsNotShowForever = (CheckBox) m_clsDlg.findViewById(R.id.btnNotShowForever);
                // Only a checked box saves Version.m_strNewVersion as Setup.m_strVersion and calls
                // Setup.Put with the splash screen.
                if (clsNotShowForever.isChecked()) {
                    Setup.m_strVersion = Version.m_strNewVersion;
                    Setup.Put(m_clsContext);
                }

                m_clsDlg.dismiss();
                m_clsContext.Finish();
            }
        });

        m_clsDlg.show();
    }
}
