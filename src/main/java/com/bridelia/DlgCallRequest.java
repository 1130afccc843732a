/*
 * Lets the user ask a peer to call back. The screen takes the user's own country and the peer's,
 * both phone numbers and a short message, and sends them with CallRequest.Execute. Both countries
 * start from Setup and can be changed through DlgCountryList; onActivityResult tells the two
 * results apart by request code, and ShowMyCountry and ShowPeerCountry then redraw the prefix and
 * flag. Before sending, each number loses its leading zeros and gains its country code, and the
 * activity closes only after a successful send.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.http.CallRequest;

public class DlgCallRequest extends Activity implements View.OnClickListener
{
    ImageView   m_imgMyFlag;
    ImageView   m_imgPeerFlag;
    
    EditText    m_txtMyCountryPrefix;
    EditText    m_txtPeerCountryPrefix;
    EditText    m_txtMyPhoneNumber;
    EditText    m_txtPeerPhoneNumber;
    EditText    m_txtContent;
    /**
     * Country keys used to look up CountryInfoMap entries and nf_<country> flag drawables.
     */
    String      m_strMyCountry;
    String      m_strPeerCountry;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlgcallrequest);
        
        m_imgMyFlag            = (ImageView)findViewById(R.id.imgMyFlag);
        m_imgPeerFlag          = (ImageView)findViewById(R.id.imgPeerFlag);
        m_txtMyCountryPrefix   = (EditText)findViewById(R.id.txtMyCountryPrefix);
        m_txtPeerCountryPrefix = (EditText)findViewById(R.id.txtPeerCountryPrefix);
        m_txtMyPhoneNumber     = (EditText)findViewById(R.id.txtMyPhoneNumber);  
        m_txtPeerPhoneNumber   = (EditText)findViewById(R.id.txtPeerPhoneNumber);
        m_txtContent           = (EditText)findViewById(R.id.txtContent);
        
        findViewById(R.id.btnSelectMyCountry).setOnClickListener(this);            
        findViewById(R.id.btnSelectPeerCountry).setOnClickListener(this);            
        findViewById(R.id.btnGetMyInfo).setOnClickListener(this);
        findViewById(R.id.btnCallRequest).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);
        
        m_strMyCountry   = Setup.m_strMyCountry;
        m_strPeerCountry = Setup.m_strCountry;
        m_txtMyPhoneNumber.setText(Setup.m_strMyPhoneNumber);
        
        Intent      clsIntent = getIntent();
        Bundle      clsBundle = clsIntent.getExtras();
        
        // An optional PHONE_NUMBER extra prefills the peer number.
        if (clsBundle != null)
        {
            String  strPhoneNumber = (String)clsBundle.get(Code.PHONE_NUMBER);
            if (strPhoneNumber != null)
            {
                m_txtPeerPhoneNumber.setText(strPhoneNumber);
            }
        }
        
        ShowMyCountry();
        ShowPeerCountry();
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btnInfo:
            DlgUsageDetail.Show(DlgCallRequest.this, R.drawable.ue_call_content);
            break;
            
        case R.id.btnSelectMyCountry:
            {
                Intent	clsIntent = new Intent(this, DlgCountryList.class);
                
                // "Type" is passed only when logged in. SELECT_MY_COUNTRY picks the own country and
                // SELECT_PEER_COUNTRY the peer's, and onActivityResult tells them apart by that code.
                if (Setup.IsLogin() == true)
                {
                    clsIntent.putExtra(DlgCountryList.TYPE, DlgCountryList.CALL_REQUEST);
                }
                
                startActivityForResult(clsIntent, Code.SELECT_MY_COUNTRY);
            }
            break;
            
        case R.id.btnGetMyInfo:
            {
                // Fills in the user's own number from the line number and does nothing when that
                // is null. A number starting with + has every + removed, its country looked up
                // from the leading digits, the country code cut off and a 0 added in front if
                // missing; with a code of 44, +441234 becomes 01234. A number without + sets the
                // country to kr and is kept as it is.
                TelephonyManager    clsManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                String              strPhoneNumber = clsManager.getLine1Number();
                if (strPhoneNumber != null)
                {
                    if (strPhoneNumber.startsWith("+") == true)
                    {
                        strPhoneNumber = strPhoneNumber.replace("+", "");
                        String                  strCountry = CountryInfoMap.SelectWithCallPrefix(strPhoneNumber, 6);
                        if (strCountry != null)
                        {
                            CountryInfoMap.CountryInfo         clsInfo    = CountryInfoMap.Select(strCountry);
                            if (clsInfo != null)
                            {
                                m_strMyCountry   = strCountry;
                                // Runs only when the country is known, so an unknown prefix keeps
                                // the full digits and the previous country.
                                strPhoneNumber   = strPhoneNumber.substring(clsInfo.m_strCode.length());
                                if (strPhoneNumber.startsWith("0") == false)
                                {
                                    strPhoneNumber = "0" + strPhoneNumber;
                                }
                            }
                        }
                    }
                    else
                    {
                        m_strMyCountry = "kr";
                    }
                    
                    ShowMyCountry();
                    m_txtMyPhoneNumber.setText(strPhoneNumber);
                }
            }
            break;
        
        case R.id.btnSelectPeerCountry:
            {
                Intent	clsIntent = new Intent(this, DlgCountryList.class);
                
                if (Setup.IsLogin() == true)
                {
                    clsIntent.putExtra(DlgCountryList.TYPE, DlgCountryList.CALL_REQUEST);
                }
                
                startActivityForResult(clsIntent, Code.SELECT_PEER_COUNTRY);
            }
            break;
        
        case R.id.btnCallRequest:
        {
            String      strMyPhoneNumber   = m_txtMyPhoneNumber.getText().toString();
            String      strPeerPhoneNumber = m_txtPeerPhoneNumber.getText().toString();
            String      strContent         = m_txtContent.getText().toString();
            
            // Both numbers are required; an empty one shows an error and nothing is sent.
            if (strMyPhoneNumber.length() == 0)
            {
                Alert.ShowError(this, R.string.cr_err_my_phone_number);
                break;
            }
            
            if (strPeerPhoneNumber.length() == 0)
            {
                Alert.ShowError(this, R.string.cr_err_peer_phone_number);
                break;
            }
            
            // Leading zeros give way to the country code: with code 44, 0123 becomes 44123. A
            // number of only zeros leaves just the code, and an unknown country sends the number
            // without a prefix.
            while (strMyPhoneNumber.startsWith("0") == true)
            {
                strMyPhoneNumber = strMyPhoneNumber.substring(1);
            }
            CountryInfoMap.CountryInfo         clsInfo = CountryInfoMap.Select(m_strMyCountry);
            if (clsInfo != null)
            {
                strMyPhoneNumber = clsInfo.m_strCode + strMyPhoneNumber;
            }
            
            while (strPeerPhoneNumber.startsWith("0") == true)
            {
                strPeerPhoneNumber = strPeerPhoneNumber.substring(1);
            }
            clsInfo = CountryInfoMap.Select(m_strPeerCountry);
            if (clsInfo != null)
            {
                strPeerPhoneNumber = clsInfo.m_strCode + strPeerPhoneNumber; 
            }

            // Limit the request content to 80 bytes
            byte[] arrContent = strContent.getBytes();
            // getBytes uses the platform default charset, so the limit counts encoded bytes rather
            // than characters. A 100-byte message keeps its first 80 bytes, and a multi-byte
            // character cut at byte 80 decodes as a replacement character.
            if (arrContent.length > 80)
            {
                byte[] arrNewContent = new byte[80];
                for (int i = 0; i < 80; i++)
                {
                    arrNewContent[i] = arrContent[i];
                }
                
                strContent = new String(arrNewContent);
            }
            
            // A false result shows an error and keeps the screen open so the user can try again.
            if (CallRequest.Execute(strMyPhoneNumber
                                  , m_strMyCountry
                                  , strPeerPhoneNumber
                                  , strContent) == false)
            {
                Alert.ShowError(this, R.string.call_error_temporary_service_problem);
                break;
            }
            
            // The success message names the peer number, which by now carries its country code,
            // twice.
            String strMsg = strPeerPhoneNumber
                          + "께 성공적으로 통화요청이 되었습니다. "
                          + strPeerPhoneNumber
                          + "께서 전화호출 요청을 확인후 전화를 할때까지 기다려주십시오.";
            Alert.ShowSuccess(this, strMsg);
            
            finish();
            break;
        }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // The two checks are independent. Only RESULT_OK updates a country, so a cancelled picker
        // keeps the old one, and the picker must return the COUNTRY extra.
        if (requestCode == Code.SELECT_MY_COUNTRY && resultCode == RESULT_OK)
        {
            m_strMyCountry = (String)data.getExtras().get(DlgCountryList.COUNTRY);
            ShowMyCountry();
        }
        
        if (requestCode == Code.SELECT_PEER_COUNTRY && resultCode == RESULT_OK)
        {
            m_strPeerCountry = (String)data.getExtras().get(DlgCountryList.COUNTRY);
            ShowPeerCountry();
        }
    }
    
    private void ShowMyCountry()
    {
        // An unknown country leaves the previous prefix text, and a missing nf_ drawable leaves
        // the previous flag.
        Resources r = getResources();
        
        CountryInfoMap.CountryInfo         clsInfo = CountryInfoMap.Select(m_strMyCountry);
        if (clsInfo != null)
        {
            m_txtMyCountryPrefix.setText(clsInfo.m_strCode);
        }
        
        int iId = r.getIdentifier("nf_" + m_strMyCountry, "drawable", Setup.m_strPackage);
        if (iId != 0)
        {
            m_imgMyFlag.setBackgroundResource(iId);
        }
    }
    
    private void ShowPeerCountry()
    {
        // Same as ShowMyCountry, for the peer's prefix and flag.
        Resources r = getResources();
        
        CountryInfoMap.CountryInfo         clsInfo = CountryInfoMap.Select(m_strPeerCountry);
        if (clsInfo != null)
        {
            m_txtPeerCountryPrefix.setText(clsInfo.m_strCode);
        }
        
        int iId = r.getIdentifier("nf_" + m_strPeerCountry, "drawable", Setup.m_strPackage);
        if (iId != 0)
        {
            m_imgPeerFlag.setBackgroundResource(iId);
        }
    }
}
