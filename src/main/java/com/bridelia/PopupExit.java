/*
 * Shows an exit confirmation over the given activity: btnOk dismisses the dialog and finishes that
 * activity, while btnCancel and btnExit only dismiss it. The activity and the dialog live in
 * static fields that each Show replaces.
 */
package com.bridelia;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

public class PopupExit
{
    static Activity m_clsContext;
    static Dialog m_clsDlg = null;

    public static void Show(Activity clsContext)
    {
        m_clsContext = clsContext;

        m_clsDlg = new Dialog(clsContext, R.style.Theme_Panel);
        m_clsDlg.setContentView(R.layout.popup_exit);

        m_clsDlg.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is dismissed before finish so that it does not outlive the window of
                // its activity.
                m_clsDlg.dismiss();
                m_clsContext.finish();
            }
        });

        m_clsDlg.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();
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
}
