/*
 * Shows a dialog offering a separate calling app. btnExit only closes it, and btnInstall closes it
 * and then opens that app, or its store page when the app cannot be launched.
 */
package com.bridelia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class PopupPayCall
{
    static Context m_clsContext;
    static Dialog m_clsDlg = null;

    public static void Show(Context clsContext)
    {
        m_clsContext = clsContext;

        m_clsDlg = new Dialog(clsContext, R.style.Theme_Panel);
        m_clsDlg.setContentView(R.layout.popup_paycall);

        m_clsDlg.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();
            }
        });

        m_clsDlg.findViewById(R.id.btnInstall).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();

                String strPayPackage = "com.mytnetdialglobal.kr";
                // Launches the installed app; if either call throws, the market URI for the same
                // package is opened instead. The fallback start sits outside the try, so an
                // exception it throws is not caught here.
                try
                {
                    Intent intent = m_clsContext.getPackageManager().getLaunchIntentForPackage(strPayPackage);
                    m_clsContext.startActivity(intent);
                }
                catch (Exception e)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strPayPackage));
                    m_clsContext.startActivity(intent);
                }
            }
        });

        m_clsDlg.show();
    }
}
