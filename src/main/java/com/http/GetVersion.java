/*
 * Asks the server for its version string and returns it, or null if the request fails or the reply
 * is malformed. It makes up to m_iTryCount attempts and keeps only the first line of the reply. It
 * stops at the first attempt that throws no exception, even when that line is empty. A usable
 * reply has the form "major.minor", two non-negative integers.
 */
package com.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetVersion
{
    public static String Execute( String strCid, String strMyCountry )
    {
        String strLine = null ;
        String strUrl = null ;
        boolean bRes = false ;

        int i ;
        for ( i = 0 ; i < HttpUrl.m_iTryCount ; i ++ ) {
            boolean bError = false ;
            HttpURLConnection clsConn = null ;
            try {
                strUrl = HttpUrl.MakeUrl( HttpUrl.VERSION, strCid, strMyCountry ) ;

                URL clsUrl = new URL( strUrl ) ;
                clsConn = (HttpURLConnection)clsUrl.openConnection() ;
                clsConn.setConnectTimeout( HttpUrl.m_iConnectTimeout ) ;
                clsConn.setReadTimeout( HttpUrl.m_iReadTimeout ) ;

                BufferedReader in = new BufferedReader( new InputStreamReader( clsConn.getInputStream() ) ) ;
                strLine = in.readLine() ;
                in.close() ;

                if ( ( strLine != null ) && ( strLine.length() > 0 ) ) {
                    bRes = true ;
                }
            }
            catch ( Exception e ) {
                bError = true ;
            }
            finally {
                if ( clsConn != null ) {
                    clsConn.disconnect() ;
                }
            }
            // Only exceptions cause a retry; a request that completes but returns an empty body
            // ends the loop with bRes false.
            if ( ! bError ) {
                break ;
            }
        }

        if ( bRes ) {
            try {
                // The regex "[.]" matches a literal dot: "2.15" splits into two parts and is
                // accepted. "2" gives one part and "2.15.1" gives three, so both are rejected. A
                // limit of 0 drops trailing empty strings, so "2." also gives one part.
                String[] arrArray = strLine.split( "[.]", 0 ) ;
                if ( arrArray.length != 2 ) {
                    bRes = false ;
                    strLine = null ;
                }
                else {
                    int iFirst = Integer.parseInt( arrArray[0] ) ;
                    int iSecond = Integer.parseInt( arrArray[1] ) ;

                    // parseInt accepts a leading minus sign, so negative parts are rejected here;
                    // a part that is not a number throws and is handled by the catch below.
                    if ( ( iFirst < 0 ) || ( iSecond < 0 ) ) {
                        bRes = false ;
                        strLine = null ;
                    }
                }
            }
            catch ( Exception e ) {
                bRes = false ;
                strLine = null ;
            }
        }

        // Logs the URL of the last attempt, at error level when the result is rejected.
        HttpUrl.Log( bRes, strUrl ) ;

        return strLine ;
    }
}
