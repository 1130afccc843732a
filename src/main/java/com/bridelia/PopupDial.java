/*
 * Shows a call dialog for one contact and sends the chosen number back to the hosting activity,
 * which must be a TnetComm. Show stores the activity, the name and the dash-free number in static
 * fields, then wires four buttons: call with the detected country, pick another country, add a
 * home-screen shortcut, or close. Picking a country starts DlgCountryList for a result, and
 * onActivityResult reads the same static fields to finish the call. Because the state is static, a
 * second Show replaces the dialog and number that a pending result will use.
 */
package com.bridelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class PopupDial
{
    /**
     * Shared by Show, its click listeners and onActivityResult; each call to Show overwrites it.
     */
    static Activity m_clsContext;

    static Dialog m_clsDlg = null;
    static String m_strPhoneNumber = "";
    static String m_strName = "";
    static String m_strDestCountry = "";

    public static void Show(Activity clsContext, String strName, String strPhoneNumber)
    {
        m_clsContext = clsContext;
        m_strName = strName;
        m_strPhoneNumber = strPhoneNumber;
        // Dashes are stripped for dialing only: "010-1234-5678" becomes "01012345678", while the
        // text view and the country lookup below still get the unchanged argument.
        m_strPhoneNumber = m_strPhoneNumber.replaceAll("-", "");

        m_clsDlg = new Dialog(clsContext, R.style.Theme_Panel);
        m_clsDlg.setContentView(R.layout.popup_dial);

        TextView txtName = (TextView)m_clsDlg.findViewById(R.id.txtName);
        TextView txtPhoneNumber = (TextView)m_clsDlg.findViewById(R.id.txtPhoneNumber);
        Button btnSelectedCountry = (Button)m_clsDlg.findViewById(R.id.btnSelectedCountry);

        txtName.setText(strName);
        txtPhoneNumber.setText(strPhoneNumber);

        PhoneNumber clsPhoneNumber = PhoneNumber.GetPhoneNumber(strPhoneNumber);
        Resources res = m_clsContext.getResources();
        m_strDestCountry = clsPhoneNumber.m_strCountry;
        // Looks up a string resource named "country_" plus the detected country; getIdentifier
        // returns 0 when none exists, and the button then keeps its layout text.
        int iId = res.getIdentifier("country_"+clsPhoneNumber.m_strCountry, "string", Setup.m_strPackage);

        if (iId != 0)
        {
            String strText;
            // Only zh and en get a prefix; any other language value, empty included, gets the
            // Korean suffix after the country name.
            if (Setup.m_strLanguage.equals("zh"))      strText = "致电 " + res.getString(iId);
            else if (Setup.m_strLanguage.equals("en")) strText = "Call " + res.getString(iId);
            else                                       strText = res.getString(iId) + " 으로 전화걸기";

            btnSelectedCountry.setText(strText);
        }

        m_clsDlg.findViewById(R.id.btnSelectedCountry).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();

                // Calls the stored number as it is, with no country code added.
                TnetComm clsTnetComm = (TnetComm)m_clsContext;
                clsTnetComm.SetPhoneNumber(m_strPhoneNumber, m_strName);
                clsTnetComm.SetCurrentTab(0);
            }
        });

        m_clsDlg.findViewById(R.id.btnSelectCountry).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent clsIntent = new Intent(m_clsContext, DlgCountryList.class);
                // The PAY_CALL type is added only when logged in; otherwise DlgCountryList gets no
                // type extra. The call dialog stays open here and is closed by onActivityResult.
                if (Setup.IsLogin())
                    clsIntent.putExtra(DlgCountryList.TYPE, DlgCountryList.PAY_CALL);
                // SELECT_COUNTRY_CODE is the request code onActivityResult below accepts, so the host
                // activity must pass its results on to it.
                m_clsContext.startActivityForResult(clsIntent, Code.SELECT_COUNTRY_CODE);
            }
        });


        m_clsDlg.findViewById(R.id.btnWallPaper).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                m_clsDlg.dismiss();
                AddShortCut(m_clsContext, m_strPhoneNumber, m_strName);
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
     * Acts only on request code SELECT_COUNTRY_CODE with RESULT_OK. The result must carry a
     * "CountryCode" extra.
     */
    static void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == Code.SELECT_COUNTRY_CODE && resultCode == Activity.RESULT_OK)
        {
            m_clsDlg.dismiss();

            String strCountryCode = (String)data.getExtras().get(DlgCountryList.COUNTRY_CODE);
            // drop leading zeros before prefixing the selected country code
            while (m_strPhoneNumber.startsWith("0"))   m_strPhoneNumber = m_strPhoneNumber.substring(1);

            TnetComm clsTnetComm = (TnetComm)m_clsContext;
            // Example: code "99" and stored "0012" give "9912". The stripping writes back to
            // m_strPhoneNumber, so an all-zero number becomes empty and only the code is sent.
            clsTnetComm.SetPhoneNumber(strCountryCode + m_strPhoneNumber, m_strName);
            clsTnetComm.SetCurrentTab(0);
        }
    }

    /**
     * Works without Show and strips dashes itself, so raw numbers can be passed. The shortcut
     * relaunches DlgSplash with the number and the name as extras.
     */
    static void AddShortCut(Context clsContext, String strPhoneNumber, String strName)
    {
        String strNumber = strPhoneNumber.replaceAll("-", "");

        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClassName(clsContext, DlgSplash.class.getName());
        shortcutIntent.putExtra(Code.PHONE_NUMBER, strNumber);
        shortcutIntent.putExtra(Code.NAME, strName);

        Intent installIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        installIntent.putExtra("duplicate", false);

        // The label falls back to the number as given, dashes included, when the name is null or
        // empty.
        if (strName != null && strName.length() > 0)
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strName);
        else
            installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, strPhoneNumber);

        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(clsContext, R.drawable.icon));
        clsContext.sendBroadcast(installIntent);
    }
}
