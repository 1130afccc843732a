/*
 * Shared integer request codes for starting activities that return a result, terms document types,
 * and string keys for intent extras.
 */
package com.bridelia;

public class Code {
    public static final int SELECT_COUNTRY_CODE = 0 ;
    public static final int CONTACT_DETAIL = 1 ;
    public static final int PHONE = 2 ;
    public static final int PHONE_CONTACT_LIST = 3 ;
    public static final int SELECT_MY_COUNTRY = 4 ;
    public static final int SELECT_PEER_COUNTRY = 5 ;
    public static final int SETUP = 6 ;

    /**
     * These terms types are a separate group from the request codes above, so TERMS_INFO has the
     * same value as PHONE_CONTACT_LIST; compare values only within their own group.
     */
    public static final int TERMS_INFO = 3 ;
    public static final int TERMS_USAGE = 1 ;
    public static final int TERMS_PERSONAL = 2 ;

    public static final String NAME = "Name" ;
    public static final String PHONE_NUMBER = "PhoneNumber" ;

    public static final String CONTENT_RESOURCE_ID = "ContentResourceId" ;
    public static final String TITLE = "Title" ;
    public static String TERMS_TYPE = "terms" ;
}
