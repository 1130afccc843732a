/*
 * Places an outgoing call through an access number and records it in call history. In direct mode
 * Call dials the access number and sends the destination as tones. In web mode a background
 * CallThread runs CallCommand.Execute and posts the result to a main-thread Handler, which reads
 * the server's reply lines or falls back to direct dialing. Dial registers a PhoneListener that
 * shows DlgCalling once the line goes off-hook. SaveCall writes the history row. All state is
 * static, and m_bCalling blocks a new call until SaveCall or an error path clears it.
 */
package com.bridelia;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.http.CallCommand;
import com.http.HttpUrl;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CallUtility {
    /**
     * Created on the first StartCallThread call only and then reused, so it stays bound to the
     * looper of the thread that first created it.
     */
    static Handler m_clsHandler ;
    static Activity m_clsActivity ;
    /**
     * Null means the caller gave no name; SaveCall then looks the number up in the CONTACT table.
     */
    static String m_strName = null ;
    /**
     * Set when dialing starts; SaveCall measures the call duration and fills start_time from it.
     */
    static Date m_clsStartTime ;
    /**
     * Busy flag: while it is true, Call and Call00766 do nothing and return false. It is cleared
     * by SaveCall, by the server error paths, and when the user's own number is missing.
     */
    static boolean m_bCalling = false ;

    static String m_strCountry ;
    static String m_strCountryCode ;
    static String m_strPhone ;

    /**
     * Number supplied by the server; while it is empty, Dial uses a fixed number chosen by the
     * user's country.
     */
    static String m_strCallNumber = "" ;
    /**
     * In web mode Dial adds no destination digits. CallThread sets this flag from the result of
     * the server request.
     */
    static boolean m_bUseWeb = false ;

    static class PhoneListener extends PhoneStateListener {
        Activity m_clsContext ;
        String m_strName ;
        String m_strDestNum ;
        boolean m_bFree ;

        /**
         * m_bFree is passed through unchanged to DlgCalling.Show.
         */
        public PhoneListener( Activity clsContext, String strName, String strDestNum, boolean bFree ) {
            m_clsContext = clsContext ;
            m_strName = strName ;
            m_strDestNum = strDestNum ;

            m_bFree = bFree ;
        }

        @Override
        public void onCallStateChanged( int state, String incomingNumber ) {
            super.onCallStateChanged( state, incomingNumber );

            // On off-hook the listener unregisters itself first, so later state changes in the
            // same call cannot open a second calling dialog.
            if ( state == TelephonyManager.CALL_STATE_OFFHOOK ) {
                TelephonyManager clsTelephone = ( TelephonyManager ) m_clsContext.getSystemService( Context.TELEPHONY_SERVICE ) ;
                clsTelephone.listen( this, PhoneStateListener.LISTEN_NONE ) ;

                try {
                    // Waits one second before showing the dialog, and this blocks the thread that
                    // delivers the callback; an interruption is ignored.
                    Thread.sleep( 1000 ) ;
                }
                catch ( Exception e ) { }
                DlgCalling.Show( m_clsContext,  m_strName, m_strDestNum, m_bFree ) ;
            }
        }
    }

    /**
     * Reads the reply lines that CallCommand left in static fields. A second line of "T" means a
     * temporary service error. "N" means refused, and the fourth line names the reason: a fourth
     * line "12" looks up string call_error_12, and if there is no such resource the generic
     * webserver error is shown. Any other second line, or none, goes on to dial. Returns false on
     * an error path and true after Dial.
     */
    private static boolean CallCommandResult() {
        boolean bResult = false ;

        if ( CallCommand.m_strSecondLine != null ) {
            if ( CallCommand.m_strSecondLine.equals( "T" ) ) {
                m_bCalling = false ;
                Alert.ShowError( m_clsActivity, R.string.call_error_temporary_service_problem ) ;
                return bResult;
            }
            if ( CallCommand.m_strSecondLine.equals( "N" ) ) {
                m_bCalling = false ;

                if ( CallCommand.m_strForthLine != null ) {
                    // getIdentifier returns 0 when no string with that name exists in the package,
                    // which selects the generic message below.
                    int iId = m_clsActivity.getResources().getIdentifier( "call_error_" + CallCommand.m_strForthLine, "string", Setup.m_strPackage ) ;
                    if ( iId != 0 ) {
                        Alert.ShowError( m_clsActivity, iId ) ;
                        return bResult;
                    }
                    else {
                        Alert.ShowError( m_clsActivity, R.string.error_webserver ) ;
                        return bResult;
                    }
                }
                else {
                    Alert.ShowError( m_clsActivity, R.string.error_webserver ) ;
                    return bResult;
                }
            }
        }

        // A missing or empty third line leaves m_strCallNumber empty, so Dial falls back to the
        // fixed per-country number.
        if ( CallCommand.m_strThirdLine != null ) {
            if ( CallCommand.m_strThirdLine.length() > 0 ) {
                m_strCallNumber = CallCommand.m_strThirdLine ;
            }
        }

        Dial();

        return true;
    }

    /**
     * Returns true once dialing or the server request has started. It returns false when a call is
     * already in progress or when web mode is on and the user's number is unknown. m_strCallNumber
     * is reset so a number from an earlier call is not reused.
     */
    public static boolean Call( Activity clsActivity,
                                String strCountry,
                                String strDestNum,
                                String strDestCountryCode,
                                String strName )
    {
        boolean bResult = false ;

        if ( m_bCalling == false ) {
            m_bCalling = true ;
            // The setting only picks the starting mode; CallThread can later switch m_bUseWeb off
            // if the server request fails.
            m_bUseWeb = Setup.IsUseWeb() ;

            m_strCallNumber = "" ;
            m_strCountry = strCountry ;
            m_strCountryCode = strDestCountryCode ;
            m_strPhone = strDestNum ;
            m_strName = strName ;
            m_clsActivity = clsActivity ;

            if ( m_bUseWeb ) {
                // Web mode needs the user's own number, so the busy flag is released here and an
                // error is shown.
                if ( ( Setup.m_strMyPhoneNumber == null ) || ( Setup.m_strMyPhoneNumber.length() == 0 ) ) {
                    m_bCalling = false ;

                    Alert.ShowError( clsActivity, R.string.error_get_my_phone_number ) ;
                }
                else {
                    StartCallThread() ;
                    bResult = true ;
                }
            }
            else {
                Dial() ;
                bResult = true ;
            }
        }

        return bResult ;
    }

    /**
     * Builds a tel: URI. For example, in direct mode with no server number, country "us" and
     * m_strPhone "12345", the URI is "tel:8005550100,12345%23". The comma makes the dialer pause,
     * and %23 is the URL-encoded '#'.
     */
    static void Dial() {
        StringBuffer clsUrl = new StringBuffer() ;
        m_clsStartTime = new Date() ;
        clsUrl.append( "tel:" ) ;
        if ( m_strCallNumber.length() > 0 ) {
            clsUrl.append( m_strCallNumber ) ;
        }
        else {
            // Compares the user's country code; "us" and "cn" each have their own number, and
            // every other country gets the third.
            if (Setup.m_strMyCountry.equals("us")) {
                clsUrl.append("8005550100");
            }else if (Setup.m_strMyCountry.equals("cn")) {
                clsUrl.append("4005550100");
            }else {
                clsUrl.append("15550100");
            }
        }
        if ( ! m_bUseWeb ) {
            // destination is sent as DTMF after the access number, ended by '#'
            clsUrl.append( "," ) ;
            clsUrl.append( m_strPhone ) ;
            clsUrl.append( "%23" ) ;

            Toast clsToast = Toast.makeText( m_clsActivity, R.string.wait_dtmf_calling, Toast.LENGTH_LONG );
            clsToast.show() ;
        }
        else {
            Toast clsToast = Toast.makeText( m_clsActivity, R.string.wait_calling, Toast.LENGTH_LONG );
            clsToast.show() ;
        }

        HttpUrl.Log( true, clsUrl.toString() ) ;

        // The listener is registered before the call intent starts, so the off-hook change of this
        // call is not missed.
        TelephonyManager clsTelManger = ( TelephonyManager ) m_clsActivity.getSystemService( Context.TELEPHONY_SERVICE ) ;
        clsTelManger.listen( new PhoneListener( m_clsActivity, m_strName, m_strPhone, true ), PhoneStateListener.LISTEN_CALL_STATE ) ;

        Uri number = Uri.parse( clsUrl.toString() ) ;
        Intent clsDial = new Intent( Intent.ACTION_CALL, number ) ;
        // ACTION_CALL dials without showing the dialer and needs the call-phone permission.
        // Code.PHONE lets the activity's result handler recognise the return.
        m_clsActivity.startActivityForResult( clsDial, Code.PHONE ) ;
    }

    /**
     * Dials the prefix 00766 followed directly by strDestNum. There is no server step, toast or
     * state listener here. It returns false only when a call is already in progress.
     */
    public static boolean Call00766( Activity clsActivity,
                                     String strCountry,
                                     String strDestNum,
                                     String strDestCountryCode,
                                     String strName )
    {
        boolean bResult = true ;

        if ( m_bCalling == true ) {
            bResult = false ;
        }
        else {
            m_bCalling = true ;

            m_clsStartTime = new Date();
            m_strCallNumber = "" ;
            m_strCountry = strCountry ;
            m_strCountryCode = strDestCountryCode ;
            m_strPhone = strDestNum ;
            m_strName = strName ;
            m_clsActivity = clsActivity ;

            Uri number = Uri.parse( "tel:00766" + strDestNum ) ;
            Intent clsDial = new Intent( Intent.ACTION_CALL, number ) ;
            m_clsActivity.startActivityForResult( clsDial, Code.PHONE ) ;
        }

        return bResult ;
    }

    /**
     * The first call must come from a thread that has a Looper, normally the UI thread, because
     * the no-argument Handler constructor binds to the current thread's looper and throws without
     * one.
     */
    public static void StartCallThread() {
        if ( m_clsHandler == null ) {
            m_clsHandler = new Handler() {
                @Override
                public void handleMessage( Message msg ) {
                    // 0 means the server request succeeded and its reply is read. Any other value
                    // (CallThread sends -1) dials directly with m_bUseWeb false, which gives the
                    // tone form.
                    if ( msg.what == 0 ) {
                        CallUtility.CallCommandResult() ;
                    }
                    else {
                        Dial() ;
                    }
                }
            };
        }

        CallThread clsThread = new CallThread() ;
        clsThread.start() ;
    }

    static class CallThread extends Thread {
        public void run() {
            // The network request runs off the UI thread; only the message it posts touches the
            // UI, through the handler.
            if ( ! CallCommand.Execute( CallUtility.m_strPhone, CallUtility.m_strCountryCode ) ) {
                m_bUseWeb = false ;
                CallUtility.m_clsHandler.sendEmptyMessage( -1 ) ;
            }
            else {
                m_bUseWeb = true ;
                CallUtility.m_clsHandler.sendEmptyMessage( 0 ) ;
            }
        }
    }

    /**
     * Finds a name, computes the duration, inserts a CALL_HISTORY row, saves the number as the
     * most recent call and clears the busy flag. It returns false only when the name is unknown
     * and there is no code_<country> string; no row is written then, but the flag is still
     * cleared.
     */
    public static boolean SaveCall( Activity clsActivity )
    {
        Date clsEndDate = new Date() ;

        DbHelper clsDBHelper = new DbHelper( clsActivity.getApplicationContext() ) ;
        SQLiteDatabase clsDB = clsDBHelper.getWritableDatabase() ;

        try {
            if ( m_strName == null ) {
                Resources res = clsActivity.getResources() ;
                // For example, m_strCountry "kr" looks up the string resource code_kr, which holds
                // that country's dialing code.
                int iId = res.getIdentifier( "code_" + m_strCountry, "string", Setup.m_strPackage ) ;
                if ( iId == 0 ) {
                    clsDB.close() ;
                    clsDBHelper.close() ;
                    m_bCalling = false ;
                    return false ;
                }

                String strCode = res.getString( iId ) ;
                // Removes the dialing-code prefix: with code "82" and m_strPhone "821012345678"
                // this gives "1012345678", which is matched against the handphone, home and office
                // columns. If m_strPhone is shorter than the code, substring throws, and the catch
                // below skips the insert.
                String strPhone = m_strPhone.substring( strCode.length() ) ;

                Cursor clsCursor = clsDB.query( "CONTACT",
                        new String[] { "name" },
                        "country=? AND ( handphone=? OR home=? OR office=? )",
                        new String[] { m_strCountry, strPhone, strPhone, strPhone },
                        null,
                        null,
                        null ) ;

                clsCursor.moveToFirst() ;
                // Only the first matching contact is used; if none matches, the raw number becomes
                // the name.
                if ( ! clsCursor.isAfterLast() ) {
                    m_strName = clsCursor.getString( 0 ) ;
                }
                clsCursor.close() ;

                if ( m_strName == null ) {
                    m_strName = m_strPhone ;
                }
            }

            // With 3725 elapsed seconds the hour is 1, the minute is 62 - 60 = 2 and the second is
            // 5, giving "01:02:05". With 125 seconds the result is "02:05".
            long iSecond = ( clsEndDate.getTime() - m_clsStartTime.getTime() ) / 1000 ;
            long iHour = iSecond / 3600 ;
            long iMinute = ( iSecond / 60 ) - ( iHour * 60 ) ;
            iSecond = iSecond % 60 ;

            String strTime ;
            if ( iHour > 0 ) {
                // A fixed locale keeps the digits and separators the same whatever the device
                // settings are.
                strTime = String.format( Locale.KOREA, "%02d:%02d:%02d", iHour, iMinute, iSecond ) ;
            }
            else {
                strTime = String.format( Locale.KOREA, "%02d:%02d", iMinute, iSecond ) ;
            }

            SimpleDateFormat clsFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.KOREA ) ;
            String strStartDate = clsFormat.format( m_clsStartTime ) ;

            ContentValues clsValue = new ContentValues() ;
            clsValue.put( "country", m_strCountry ) ;
            clsValue.put( "name", m_strName ) ;
            clsValue.put( "phone", m_strPhone ) ;
            clsValue.put( "time", strTime ) ;
            clsValue.put( "start_time", strStartDate ) ;

            clsDB.insert( "CALL_HISTORY", null, clsValue) ;
        }
        catch ( Exception e ) {
            // After an exception the database is still closed, the busy flag is cleared and the
            // method returns true.
            Log.e( "error", "Exception : " + e.toString() ) ;
        }
        clsDB.close() ;
        clsDBHelper.close() ;

        // Setup.Put is given m_clsActivity, the activity saved by Call, not the clsActivity
        // argument.
        Setup.m_strRecentCallPhoneNumber = m_strPhone ;
        Setup.Put( m_clsActivity ) ;

        m_bCalling = false ;

        return true ;
    }
}
