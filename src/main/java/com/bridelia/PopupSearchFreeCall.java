/*
 * Shows three buttons that each dismiss the dialog and hand a fixed package name to ShowTeleApp,
 * plus btnExit, which only dismisses. ShowTeleApp uses the Context stored by the last Show, so
 * Show must have run first.
 */
package com.bridelia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class PopupSearchFreeCall
{
    static Context m_clsContext;
    static Dialog m_clsDlg = null;

    public static void Show(Context clsContext)
    {
        m_clsContext = clsContext;

        m_clsDlg = new Dialog(clsContext, R.style.Theme_Panel);
        m_clsDlg.setContentView(R.layout.popup_search_freecall);

        m_clsDlg.findViewById(R.id.btnSkt).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();
                // The package string is used unchanged for both the launch lookup and the store
                // URI.
                ShowTeleApp("com.sktelecom.minit");
            }
        });

        m_clsDlg.findViewById(R.id.btnKt).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();
                ShowTeleApp("com.ktshow.cs");
            }
        });

        m_clsDlg.findViewById(R.id.btnLg).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();
                ShowTeleApp("com.lguplus.mobile.cs");
            }
        });

        m_clsDlg.findViewById(R.id.btnExit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();
            }
        });

        m_clsDlg.show();
    }

    /**
     * Tries the package's launch intent first; any exception from the lookup or the start falls
     * through to a market details page built from the same package name. An exception from that
     * second startActivity propagates to the click handler.
     */
    static void ShowTeleApp(String strAppPackage)
    {
        try
        {
            Intent intent = m_clsContext.getPackageManager().getLaunchIntentForPackage(strAppPackage);
            m_clsContext.startActivity(intent);
        }
        catch (Exception e)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + strAppPackage));
            m_clsContext.startActivity(intent);
        }
    }
}
