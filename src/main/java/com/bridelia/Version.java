/*
 * Holds the app's current version string and a newer-version string, both static.
 */
package com.bridelia;

public class Version
{
    public static String m_strVersion = "1.8";
    
    public static String m_strNewVersion = "";
}
