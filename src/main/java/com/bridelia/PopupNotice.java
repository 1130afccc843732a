/*
 * Shows a notice page from the server over DlgSplash in a WebView, with its cache cleared and
 * JavaScript enabled. On close, the "not show forever" checkbox decides which notice number is
 * recorded in Setup. The splash activity's Finish is then called whether or not the box was
 * ticked.
 */
package com.bridelia;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

public class PopupNotice
{
    static DlgSplash m_clsContext;
    static Dialog m_clsDlg = null;

    static int m_iPopupNotice = 0;

    public static void Show(DlgSplash clsContext, int iPopupNotice)
    {
        m_clsContext = clsContext;
        m_iPopupNotice = iPopupNotice;

        m_clsDlg = new Dialog(clsContext, R.style.Theme_Panel);
        m_clsDlg.setContentView(R.layout.popup_notice);

        WebView webNotice = (WebView)m_clsDlg.findViewById(R.id.clsWebView);
        webNotice.clearCache(true);
        webNotice.getSettings().setJavaScriptEnabled(true);
        webNotice.setWebViewClient(new MyWebViewClient(m_clsContext));
        webNotice.loadUrl("https://m.notice-server.example/app_abroad/tnet.php?file_gubun=notice_popup&&ip_id=newtnet");

        m_clsDlg.findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CheckBox clsNotShowForever = (CheckBox)m_clsDlg.findViewById(R.id.btnNotShowForever);
                if (clsNotShowForever.isChecked())
                {
                    // Checked: the number passed to Show is saved and persisted with Setup.Put.
                    // Unchecked: only the in-memory m_iRecvPopupNotice is set, and it takes
                    // Setup's current value rather than the passed one.
                    Setup.m_iPopupNotice = m_iPopupNotice;
                    Setup.Put(m_clsContext);
                }
                else
                    Setup.m_iRecvPopupNotice = Setup.m_iPopupNotice;

                m_clsDlg.dismiss();
                m_clsContext.Finish();
            }
        });

        m_clsDlg.show();
    }

}
