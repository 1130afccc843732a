/*
 * Normalises a dialled number into a country, a country code and a phone string. GetPhoneNumber
 * picks an international prefix by the user's own country (Setup.m_strMyCountry). When the number
 * starts with that prefix, it strips it and resolves the country from the digits that remain.
 * Otherwise SetPhoneNumber handles it as a national or already-international number. Any exception
 * along the way, such as a number shorter than the substring it needs, falls back to treating the
 * whole input as a number in the user's own country.
 */
package com.bridelia;

public class PhoneNumber {
    public String m_strCountry;
    public String m_strCountryCode;
    public String m_strPhone;

    /**
     * Assigns the user's own country and prepends its code; for example "123" becomes that code
     * followed by "123". If the country is not found, the number is kept as given and no code is
     * set.
     */
    static void SetPhoneNumberWithMyCountry(PhoneNumber clsPhoneNumber, String strCallNumber) {
        clsPhoneNumber.m_strCountry = Setup.m_strMyCountry;
        CountryInfoMap.CountryInfo clsInfo = CountryInfoMap.Select(Setup.m_strMyCountry);
        if (clsInfo != null) {
            clsPhoneNumber.m_strCountryCode = clsInfo.m_strCode;
            clsPhoneNumber.m_strPhone = clsPhoneNumber.m_strCountryCode + strCallNumber;
        }
        else {
            clsPhoneNumber.m_strPhone = strCallNumber;
        }
    }

    /**
     * Uses m_strPhone, which must already have its prefix stripped, to look up the country;
     * m_strPhone itself is not changed. If no country matches, both the country and the code stay
     * null.
     */
    static void SetPhoneNumberCountry(PhoneNumber clsPhoneNumber) {
        clsPhoneNumber.m_strCountry = CountryInfoMap.SelectWithCallPrefix(clsPhoneNumber.m_strPhone, 6);
        if (clsPhoneNumber.m_strCountry != null) {
            CountryInfoMap.CountryInfo clsInfo = CountryInfoMap.Select(clsPhoneNumber.m_strCountry);
            if (clsInfo != null) {
                clsPhoneNumber.m_strCountryCode = clsInfo.m_strCode;
            }
        }
    }

    static void SetPhoneNumber(PhoneNumber clsPhoneNumber, String strCallNumber) {
        // One leading zero is dropped and replaced by the user's country code, so "0123" becomes
        // that code followed by "123".
        if (strCallNumber.startsWith("0")) {
            SetPhoneNumberWithMyCountry(clsPhoneNumber, strCallNumber.substring(1));
        }
        else {
            // A number with no zero prefix is first tried as an international number; if no
            // country matches, it is treated as a local number without a leading zero.
            clsPhoneNumber.m_strCountry = CountryInfoMap.SelectWithCallPrefix(strCallNumber, 6);
            if (clsPhoneNumber.m_strCountry != null) {
                CountryInfoMap.CountryInfo clsInfo = CountryInfoMap.Select(clsPhoneNumber.m_strCountry);
                if (clsInfo != null) {
                    clsPhoneNumber.m_strCountryCode = clsInfo.m_strCode;
                }

                clsPhoneNumber.m_strPhone = strCallNumber;
            }
            else {
                SetPhoneNumberWithMyCountry(clsPhoneNumber, strCallNumber);
            }
        }
    }

    /**
     * Always returns a new PhoneNumber. Which fields are filled depends on the branch taken, and
     * the country code may be null.
     */
    public static PhoneNumber GetPhoneNumber(String strCallNumber) {
        PhoneNumber clsPhoneNumber = new PhoneNumber();
        String strPhoneNo;

        try {
            // ********************** S.Korea *********************/
            if (Setup.m_strMyCountry.equals("kr")) {
                // After the two-digit prefix, a number starting with 3 or 7 loses three more
                // digits and any other loses one; "0012345" leaves "2345".
                if ( strCallNumber.startsWith("00") ) {
                    strPhoneNo = strCallNumber.substring(2);

                    if ( strPhoneNo.startsWith("3") || strPhoneNo.startsWith("7") ) {
                        clsPhoneNumber.m_strPhone = strPhoneNo.substring(3);
                    }
                    else {
                        clsPhoneNumber.m_strPhone = strPhoneNo.substring(1);
                    }

                    SetPhoneNumberCountry(clsPhoneNumber);
                }
                else {
                    SetPhoneNumber(clsPhoneNumber, strCallNumber);
                }
            }
            // ********************** USA, Canada *********************/
            else if ( Setup.m_strMyCountry.equals("us") || Setup.m_strMyCountry.equals("ca") ) {
                if ( strCallNumber.startsWith("011") ) {
                    clsPhoneNumber.m_strPhone = strCallNumber.substring(3);
                    SetPhoneNumberCountry(clsPhoneNumber);
                }
                else {
                    SetPhoneNumber(clsPhoneNumber, strCallNumber);
                }
            }
            // ********************** Brazil *********************/
            else if ( Setup.m_strMyCountry.equals("br")) {
                // Any of these five four-digit prefixes is stripped in the same way.
                if ( strCallNumber.startsWith("0014")
                        || strCallNumber.startsWith("0015")
                        || strCallNumber.startsWith("0021")
                        || strCallNumber.startsWith("0023")
                        || strCallNumber.startsWith("0031") ) {
                    clsPhoneNumber.m_strPhone = strCallNumber.substring(4);
                    SetPhoneNumberCountry(clsPhoneNumber);
                }
                else {
                    SetPhoneNumber(clsPhoneNumber, strCallNumber);
                }
            }
            // ********************** Australia *********************/
            else if ( Setup.m_strMyCountry.equals("au") ) {
                if ( strCallNumber.startsWith("0011")) {
                    clsPhoneNumber.m_strPhone = strCallNumber.substring(4);
                    SetPhoneNumberCountry(clsPhoneNumber);
                }
                else  {
                    SetPhoneNumber(clsPhoneNumber, strCallNumber);
                }
            }
            // ********************** Hong Kong *********************/
            else if ( Setup.m_strMyCountry.equals("hk") ) {
                if ( strCallNumber.startsWith("001") ) {
                    clsPhoneNumber.m_strPhone = strCallNumber.substring(3);
                    SetPhoneNumberCountry(clsPhoneNumber);
                }
                else {
                    SetPhoneNumber(clsPhoneNumber, strCallNumber);
                }
            }
            // ********************** Japan *********************/
            else if ( Setup.m_strMyCountry.equals("jp") ) {
                if ( strCallNumber.startsWith("010") ) {
                    clsPhoneNumber.m_strPhone = strCallNumber.substring(3);
                    SetPhoneNumberCountry(clsPhoneNumber);
                }
                else {
                    SetPhoneNumber(clsPhoneNumber, strCallNumber);
                }
            }
            // ********************** Nigeria *********************/
            else if ( Setup.m_strMyCountry.equals("ng") ) {
                if ( strCallNumber.startsWith("009") ) {
                    clsPhoneNumber.m_strPhone = strCallNumber.substring(3);
                    SetPhoneNumberCountry(clsPhoneNumber);
                }
                else {
                    SetPhoneNumber(clsPhoneNumber, strCallNumber);
                }
            }
            // ********************** Default (00 prefix) *********************/
            else {
                if ( strCallNumber.startsWith("00") ) {
                    clsPhoneNumber.m_strPhone = strCallNumber.substring(2);
                    SetPhoneNumberCountry(clsPhoneNumber);
                }
                else {
                    SetPhoneNumber(clsPhoneNumber, strCallNumber);
                }
            }
        }
        catch (Exception e) {
            // This also catches a short input such as "00" under "kr", where the empty remainder
            // cannot lose another digit.
            SetPhoneNumberWithMyCountry(clsPhoneNumber, strCallNumber);
        }

        return clsPhoneNumber;
    }
}
