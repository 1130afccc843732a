/*
 * Downloads a terms document by file name from the TERMS base path and returns its full text, or
 * an empty string if every attempt fails. It makes up to m_iTryCount attempts and stops at the
 * first one that finishes without an exception.
 */
package com.http;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Terms
{
    public static String Execute( String strFileName )
    {
        StringBuffer clsBuf = new StringBuffer() ;

        char buffer[] = new char[8 * 1024] ;
        HttpURLConnection clsConn = null ;

        String strUrl = HttpUrl.TERMS + strFileName ;

        int i ;
        for ( i = 0 ; i < HttpUrl.m_iTryCount ; i ++ ) {
            boolean bError = false ;
            try {
                URL clsUrl = new URL( strUrl ) ;
                clsConn = (HttpURLConnection)clsUrl.openConnection() ;
                clsConn.setConnectTimeout( HttpUrl.m_iConnectTimeout ) ;
                clsConn.setReadTimeout( HttpUrl.m_iReadTimeout ) ;

                BufferedReader in = new BufferedReader( new InputStreamReader( clsConn.getInputStream() ) ) ;
                int nRead;
                // read returns -1 at end of stream, which ends the loop, and the 8K buffer is
                // reused for each chunk.
                while( ( nRead = in.read( buffer ) ) > 0 ) {
                    clsBuf.append( buffer, 0, nRead ) ;
                }

                in.close() ;
            }
            catch ( Exception e ) {
                bError = true ;
                // Discards any partial text from a failed attempt, so the retry does not append to
                // half a document.
                clsBuf.setLength( 0 ) ;
            }
            finally {
                if ( clsConn != null ) {
                    clsConn.disconnect() ;
                }
            }
            if ( ! bError ) {
                break ;
            }
        }

        return clsBuf.toString() ;
    }
}
