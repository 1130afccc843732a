/*
 * Central settings for the server calls: base URLs, timeouts, retry count, the file_gubun values
 * that select a server function, a URL builder that adds the caller and device details, and
 * logging gated by a debug flag.
 */
package com.http;

import android.util.Log;

import com.bridelia.Setup;

public class HttpUrl {
    /**
     * The server base can be overridden with the system property tnet.server. It is read once,
     * when the class is initialised, so later changes to the property have no effect.
     */
    public static final String DOMAIN = System.getProperty( "tnet.server", "https://m.dialservice.example" ) + "/app_abroad/tnet.php?ip_id=newtnet&file_gubun=" ;
    public static final String TERMS = System.getProperty( "tnet.server", "https://m.dialservice.example" ) + "/app_abroad/" ;

    /**
     * Both timeouts are in milliseconds and apply to each attempt; callers repeat a failed attempt
     * up to m_iTryCount times.
     */
    public static final int m_iConnectTimeout = 5000 ;
    public static final int m_iReadTimeout = 5000 ;
    public static final int m_iTryCount = 3 ;

    public static String strNotice = "https://link.example/notice" ;
    public static String strFaq = "https://link.example/faq";


    public static String strPopup = "popup" ;
    public static String strUsage = "instruction" ;
    public static String strCharge = "charge" ;

    /**
     * These values are passed to MakeUrl as strGubun and are appended after file_gubun=.
     */
    public static final String ABROAD = "abroad6" ;
    public static final String COUNTRY_LIST = "countrypartlist" ;
    public static final String DEST_PRICE = "destprice" ;
    public static final String CALL_NUMBER = "callnumber" ;
    public static final String DEFAULT_CALL_NUMBER = "defaultnumber" ;
    public static final String CALL_HISTORY = "callhistory" ;
    public static final String CALL_HISTORY_DETAIL = "callhistorydetail" ;
    public static final String CHARGE_HISTORY = "chargehistory" ;
    public static final String BALANCE = "balance" ;
    public static final String VERSION = "version" ;

    static public boolean m_bDebug = true ;
    static public String m_strLogTag = "Tnet" ;

    /**
     * For example, MakeUrl(VERSION, "abc", "kr") gives DOMAIN +
     * "version&cid=abc&country=kr&PROVIDER=" + Setup.m_strTelecom + "&model=" +
     * Setup.m_strDeviceName. The values are appended exactly as given.
     */
    public static String MakeUrl( String strGubun, String strCid, String strMyCountry  )
    {
        String strUrl = DOMAIN + strGubun + "&cid=" + strCid + "&country=" + strMyCountry  + "&PROVIDER=" + Setup.m_strTelecom + "&model=" + Setup.m_strDeviceName  ;

        if ( m_bDebug ) {
            Log.d( "MakeUrl", "url(" + strUrl + ")" ) ;
        }

        return strUrl ;
    }

    /**
     * Logs only while m_bDebug is set: successful URLs at debug level and failed ones at error
     * level.
     */
    public static void Log( boolean bRes, String strUrl )
    {
        if ( m_bDebug ) {
            if ( bRes ) {
                Log.d( m_strLogTag, "url(" + strUrl + ")" ) ;
            }
            else {
                Log.e( m_strLogTag, "url(" + strUrl + ")" ) ;
            }
        }
    }
}
