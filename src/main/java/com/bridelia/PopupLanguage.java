/*
 * Lets the user pick ko, zh or en and applies the choice on OK. The pending choice is kept in
 * m_strLanguage, starting from Setup.m_strLanguage, and SelectLanguage redraws the three buttons
 * to highlight it after every tap. OK saves a changed language to Setup and asks for a restart
 * through the hosting TnetComm; an unchanged language instead opens DlgSetup when no own phone
 * number is stored.
 */
package com.bridelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

public class PopupLanguage
{
    static Activity m_clsContext;

    /**
     * Pending choice; Setup.m_strLanguage changes only when OK is pressed with a different value.
     */
    static String m_strLanguage;
    static Dialog m_clsDlgLS = null;

    public static void Show(Activity clsContext)
    {
        m_clsContext = clsContext;

        m_clsDlgLS = new Dialog(clsContext, R.style.Theme_Panel);
        m_clsDlgLS.setContentView(R.layout.popup_language);

        m_strLanguage = Setup.m_strLanguage;
        // Called after setContentView so the buttons can be found and the current language is
        // highlighted when the dialog opens.
        SelectLanguage();

        m_clsDlgLS.findViewById(R.id.btnKo).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_strLanguage = "ko";
                SelectLanguage();
            }
        });

        m_clsDlgLS.findViewById(R.id.btnZh).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_strLanguage = "zh";
                SelectLanguage();
            }
        });

        m_clsDlgLS.findViewById(R.id.btnEn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_strLanguage = "en";
                SelectLanguage();
            }
        });

        m_clsDlgLS.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlgLS.dismiss();
                // Changing the language skips the DlgSetup check below, even when no own number is
                // stored.
                if (!m_strLanguage.equals(Setup.m_strLanguage))
                {
                    Setup.m_strLanguage = m_strLanguage;
                    Setup.Put(m_clsContext);

                    new AlertDialog.Builder(m_clsContext).setTitle(R.string.confirm).setMessage(R.string.confirm_restart).setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                // The activity given to Show must be a TnetComm, or this cast
                                // throws when the user confirms.
                                TnetComm clsTnetComm = (TnetComm)m_clsContext;
                                clsTnetComm.Restart();
                            }
                        }).show();
                }
                else if (Setup.m_strMyPhoneNumber == null || Setup.m_strMyPhoneNumber.length() == 0)
                {
                    Intent clsIntent = new Intent(m_clsContext, DlgSetup.class);
                    m_clsContext.startActivity(clsIntent);
                }
            }
        });

        m_clsDlgLS.show();
    }

    public static void SelectLanguage()
    {
        // Public and guarded, so a call before the first Show does nothing; after that it works on
        // the last dialog shown.
        if (m_clsDlgLS != null)
        {
            ImageButton btnKo = (ImageButton)m_clsDlgLS.findViewById(R.id.btnKo);
            ImageButton btnZh = (ImageButton)m_clsDlgLS.findViewById(R.id.btnZh);
            ImageButton btnEn = (ImageButton)m_clsDlgLS.findViewById(R.id.btnEn);

            // All three buttons are reset to off first so exactly one stays highlighted; any value
            // other than en or zh, empty included, lights ko.
            btnKo.setBackgroundResource(R.drawable.ls_ko_off);
            btnZh.setBackgroundResource(R.drawable.ls_zh_off);
            btnEn.setBackgroundResource(R.drawable.ls_en_off);

            if (m_strLanguage.equals("en"))      btnEn.setBackgroundResource(R.drawable.ls_en_on);
            else if (m_strLanguage.equals("zh")) btnZh.setBackgroundResource(R.drawable.ls_zh_on);
            else                                 btnKo.setBackgroundResource(R.drawable.ls_ko_on);
        }
    }
}
