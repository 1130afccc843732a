/*
 * Keeps the app's settings in static fields and saves them to the private file Setup.ini as one
 * key=value line each. Get loads the file, works out the user's country from the locale, reads the
 * phone number from the SIM, and rebuilds the Cid. Put writes the fields back in a fixed order.
 * GetCallNumber asks the server for call data through CallNumber and refreshes the shared pay
 * country list when the server's list date is newer. Any caller can read and change the fields, so
 * Get should run before the getters are used.
 */
package com.bridelia;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;

import com.http.CallNumber;
import com.http.CountryList;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class Setup {
	public static final String m_strCallNumberKr = "16881611";
	public static final String m_strCallNumberUs = "8002347838";
	public static final String m_strCallNumberZh = "4006901910";
	public static final String m_strPayCountryListFileName = "PayCountryList.txt";

	private static final String m_strFileName = "Setup.ini";
	private static final String m_strCountryCodeKey = "CountryCode";
	private static final String m_strCountryKey = "Country";
	private static final String m_strMyCountryKey = "MyCountry";
	private static final String m_strCidKey = "Cid";
	private static final String m_strPayCountryListDateKey = "PayCountryListDate";
	private static final String m_strMyPhoneNumberKey = "MyPhoneNumber";
	private static final String m_strUseDataNetKey = "UseDataNet";
	private static final String m_strRecentCallPhoneNumberKey = "RecentCallPhoneNumber";
	private static final String m_strFirstTimeKey = "FirstTime";
	private static final String m_strVersionKey = "Version";
	private static final String m_strPopupNoticeKey = "PopupNotice";
	private static final String m_strLanguageKey = "Language";
	private static final String m_strTermsKey = "terms";
		
	private static final String m_strNewLine = "\n";
	private static final String m_strEqual = "=";

	/**
	 * These defaults stay in place until Get reads a stored value. A key saved with an empty value
	 * keeps its default, because Get skips that line.
	 */
	public static String m_strCountryCode = "86";
	public static String m_strCountry = "cn";
	public static String m_strMyCountry = "";
	public static String m_strCid = "";
	public static String m_strMyPhoneNumber = "";
	public static boolean m_bUseDataNet = true;
	public static boolean m_bTerms = false;
	public static String m_strPayCountryListDate = "";
	public static String m_strRecentCallPhoneNumber = "";
	public static boolean m_bFirstTime = true;
	public static String m_strVersion = "";
	public static int m_iPopupNotice = 0;
	/**
	 * Set from the server in GetCallNumber. Unlike m_iPopupNotice, Put never saves it.
	 */
	public static int m_iRecvPopupNotice = 0;
	public static CountryList m_clsPayCountryList = new CountryList();
	public static String m_strMyPhoneNumberForHuman = "";

	public static boolean m_bAppStart = false;

	public static int m_iTimeTimer = 1000;
	public static int m_iGetCallNumberTimeout = 50000;
	public static int m_iGetCallNumberRetryPeriod = 200;

	public static String m_strPackage = "com.bridelia";
	public static String m_strTelecom = "";
	public static String m_strDeviceName = "";
	public static String m_strLanguage = "ko";

	public static boolean m_bWifiLogin = false;

	/**
	 * Returns true only when the whole file was read. A missing file, a read error or a number
	 * that fails to parse ends the reading and returns false. Fields read before the failure keep
	 * their new values, and the country, phone, Cid and device steps below still run.
	 */
	public static boolean Get(Context clsContext) {
		boolean bRes = false;

		try {
			BufferedReader clsInput = new BufferedReader(new InputStreamReader(clsContext.openFileInput(m_strFileName)));

			while (true) {
				String strLine = clsInput.readLine();
				if (strLine == null) {
					clsInput.close();
					bRes = true;
					break;
				}
				// "Cid=12" splits into two parts and is used. "Cid=" splits into one part, since
				// trailing empty strings are dropped, and a value that contains "=" splits into
				// three. Both of those lines are skipped.
				String[] arrData = strLine.split(m_strEqual);
				if (arrData.length == 2) {
					if (arrData[0].equals(m_strCountryCodeKey)) {
						m_strCountryCode = arrData[1];
					} else if (arrData[0].equals(m_strCountryKey)) {
						m_strCountry = arrData[1];
					} else if (arrData[0].equals(m_strMyCountryKey)) {
						m_strMyCountry = arrData[1];
					} else if (arrData[0].equals(m_strCidKey)) {
						m_strCid = arrData[1];
					} else if (arrData[0].equals(m_strPayCountryListDateKey)) {
						m_strPayCountryListDate = arrData[1];
					} else if (arrData[0].equals(m_strMyPhoneNumberKey)) {
						m_strMyPhoneNumber = arrData[1];
					} else if (arrData[0].equals(m_strUseDataNetKey)) {
						m_bUseDataNet = GetBoolean(arrData[1], m_bUseDataNet);
					} else if (arrData[0].startsWith(m_strRecentCallPhoneNumberKey)) {
						m_strRecentCallPhoneNumber = arrData[1];
					} else if (arrData[0].equals(m_strFirstTimeKey)) {
						m_bFirstTime = GetBoolean(arrData[1], m_bFirstTime);
					} else if (arrData[0].startsWith(m_strVersionKey)) {
						m_strVersion = arrData[1];
					} else if (arrData[0].startsWith(m_strPopupNoticeKey)) {
						m_iPopupNotice = Integer.parseInt(arrData[1]);
					} else if (arrData[0].startsWith(m_strLanguageKey)) {
						m_strLanguage = arrData[1];
					} else if (arrData[0].equals(m_strTermsKey)) {
						m_bTerms = GetBoolean(arrData[1], m_bTerms);
					}
				}
			}
		} catch (Exception e) {}

		// A country is read from the locale only if the file gave none. The locale's country is
		// used only if it appears in R.array.country_array, and otherwise "kr" is used.
		if (m_strMyCountry.length() == 0) {
			Locale clsLocale = clsContext.getResources().getConfiguration().locale;
			String strCountry = clsLocale.getCountry().toLowerCase(Locale.KOREA);

			if (strCountry.length() > 0) {
				Resources resources = clsContext.getResources();
				String[] arrCountry = resources.getStringArray(R.array.country_array);
				int iSize = arrCountry.length;

				for (int i = 0;i < iSize;++i) {
					if (arrCountry[i].equals(strCountry) == true) {
						m_strMyCountry = strCountry;
						break;
					}
				}
			}
			if (m_strMyCountry.length() == 0) {
				m_strMyCountry = "kr";
			}
		}

		TelephonyManager clsManager = (TelephonyManager) clsContext.getSystemService(Context.TELEPHONY_SERVICE);
		String strPhoneNumber = clsManager.getLine1Number();

		if (strPhoneNumber != null && strPhoneNumber.length() > 0) {
			// Every "+" is removed. The country is looked up from up to 6 leading digits. Then the
			// matched calling code is cut off and a leading "0" is added. With a two-digit code,
			// "+821012345678" gives a Cid of "821012345678" and a phone number of "01012345678".
			if (strPhoneNumber.startsWith("+")) {		// 국가코드 붙어 있으면 제거
				strPhoneNumber = strPhoneNumber.replace("+", "");
				String strCountry = CountryInfoMap.SelectWithCallPrefix(strPhoneNumber, 6);	// 국가번호 + 가입자 번호 최대 6자리 조회

				if (strCountry != null) {
					CountryInfoMap.CountryInfo clsInfo = CountryInfoMap.Select(strCountry);

					if (clsInfo != null) {
						m_strMyCountry = strCountry;
						m_strMyPhoneNumber = strPhoneNumber.substring(clsInfo.m_strCode.length());
						m_strCid = strPhoneNumber;

						if (m_strMyPhoneNumber.startsWith("0") == false) {
							m_strMyPhoneNumber = "0" + m_strMyPhoneNumber;
						}
					}
				}
			} else {
					// A number without "+" is stored as it is, and the country found above stays
					// unchanged.
					m_strMyPhoneNumber = strPhoneNumber;
			}
		}
		
		// Cid 에다가 국가번호를 붙이기 때문에 다시 셋팅함
		SetCid();

		// Plus signs and spaces are removed from the operator and model names, and a null name
		// becomes "".
		m_strTelecom = clsManager.getSimOperatorName();
		if (m_strTelecom == null) m_strTelecom = "";
		else {
			m_strTelecom = m_strTelecom.replace("+", "");
			m_strTelecom = m_strTelecom.replace(" ", "");
		}

		m_strDeviceName = android.os.Build.MODEL;
		if(m_strDeviceName != null)
			m_strDeviceName = m_strDeviceName.replace("+", "").replace(" ","");
		else {
			m_strDeviceName = "";
		}

		return bRes;
	}

	/**
	 * Rebuilds the Cid as the calling code followed by the phone number without one leading "0".
	 * "01012345678" becomes the code followed by "1012345678", which reverses the split done in
	 * Get. Nothing changes if the country or number is empty or the country has no entry.
	 */
	public static void SetCid() {
		if (m_strMyCountry != null && m_strMyPhoneNumber != null && m_strMyCountry.length() > 0 && m_strMyPhoneNumber.length() > 0) {
			CountryInfoMap.CountryInfo clsInfo = CountryInfoMap.Select(m_strMyCountry);

			if (clsInfo != null) {
				String strPhoneNumber;

				if (m_strMyPhoneNumber.startsWith("0")) {
					strPhoneNumber = m_strMyPhoneNumber.substring(1);
				} else {
					strPhoneNumber = m_strMyPhoneNumber;
				}
				m_strCid = clsInfo.m_strCode + strPhoneNumber;
			}
		}
	}

	/**
	 * Rewrites the whole file in MODE_PRIVATE. It returns false if opening or writing fails, and
	 * the file may then be only partly written.
	 */
	public static boolean Put(Context clsContext) {
		boolean bRes = false;

		// The stream is closed also when a write fails.
		try (FileOutputStream clsOutput = clsContext.openFileOutput(m_strFileName, Context.MODE_PRIVATE)) {

			Write(clsOutput, m_strCountryCodeKey, m_strCountryCode);
			Write(clsOutput, m_strCountryKey, m_strCountry);
			Write(clsOutput, m_strMyCountryKey, m_strMyCountry);
			Write(clsOutput, m_strCidKey, m_strCid);
			Write(clsOutput, m_strPayCountryListDateKey, m_strPayCountryListDate);
			Write(clsOutput, m_strMyPhoneNumberKey, m_strMyPhoneNumber);
			Write(clsOutput, m_strUseDataNetKey, m_bUseDataNet == true ? "true" : "false");
			Write(clsOutput, m_strRecentCallPhoneNumberKey, m_strRecentCallPhoneNumber);
			Write(clsOutput, m_strFirstTimeKey, m_bFirstTime == true ? "true" : "false");
			Write(clsOutput, m_strVersionKey, m_strVersion);

			// The stored popup notice is saved, not the one received from the server.
			Write(clsOutput, m_strPopupNoticeKey, "" + m_iPopupNotice);
			Write(clsOutput, m_strLanguageKey, m_strLanguage);
			Write(clsOutput, m_strTermsKey, m_bTerms == true ? "true" : "false");

			clsOutput.close();
			bRes = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}

		return bRes;
	}

	/**
	 * A user counts as logged in once the Cid is non-empty.
	 */
	public static boolean IsLogin() {
		return m_strCid.length() == 0 ? false : true;
	}

	public static boolean IsUseWeb() {
		return m_bUseDataNet;
	}

	/**
	 * When data use is turned off, shows an error and returns false.
	 */
	public static boolean CheckUseWeb(Context clsContext) {
		boolean bRes = true;

		if (IsUseWeb() == false) {
			Alert.ShowError(clsContext, R.string.error_not_use_data_net);
			bRes = false;
		}

		return bRes;
	}

	public static boolean IsMyCountryKr() {
		return m_strMyCountry.equals("kr");
	}

	/**
	 * Resets m_bWifiLogin each time. It becomes true only when the server call fails and
	 * CallNumber reports a Wi-Fi login. It returns true only when the call succeeds, and all
	 * settings are then saved.
	 */
	public static boolean GetCallNumber(Context clsContext) {
		boolean bRes = false;

		m_bWifiLogin = false;
		if (m_strMyCountry.length() == 0) {
			Alert.ShowError(clsContext, R.string.error_setup_call_number);
		} else {
			// 서버에서 설정 정보 가져오기
			CallNumber clsCallNumber = new CallNumber();

			// 서버로 부터 콜백번호 받기
			if (clsCallNumber.Execute(m_strCid, m_strMyCountry) == false) {
				if (clsCallNumber.m_bWiFiLogin) {
					m_bWifiLogin = true;
				}
			} else {
				// The dates are compared as strings. An empty stored date sorts before any
				// non-empty one, so the list is fetched on the first run.
				if (m_strPayCountryListDate.compareTo(clsCallNumber.m_strPayCountryListDate) < 0) {
					if (m_clsPayCountryList.Execute(m_strCid, m_strMyCountry, false) == true) {
						m_clsPayCountryList.Put(clsContext, Setup.m_strPayCountryListFileName);
						// The date moves forward only after the list has been fetched and saved.
						// If the fetch fails, the next call tries again.
						m_strPayCountryListDate = clsCallNumber.m_strPayCountryListDate;
					}
				} else {
					// When the stored list is not older, it is loaded from the file into the
					// shared m_clsPayCountryList.
					m_clsPayCountryList.Get(clsContext, Setup.m_strPayCountryListFileName);
				}
				m_iRecvPopupNotice = clsCallNumber.m_iPopupNotice;

				Put(clsContext);
				bRes = true;
			}
		}

		return bRes;
	}

	/**
	 * Sets the default locale and the resources' locale to the stored language. An empty or null
	 * language changes nothing.
	 */
	public static void SetMyLanguage(Context clsContext) {
		if (m_strLanguage != null && m_strLanguage.length() != 0) {
			Locale locale = new Locale(m_strLanguage);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			clsContext.getResources().updateConfiguration(config, null);
		}
	}

	/**
	 * Writes "name=value" and a newline using the platform charset. A value must not contain "="
	 * or a newline, or Get will skip or split the line.
	 */
	private static void Write(FileOutputStream clsOutput, String strName, String strValue) throws IOException {
		clsOutput.write(strName.getBytes());
		clsOutput.write(m_strEqual.getBytes());
		clsOutput.write(strValue.getBytes());
		clsOutput.write(m_strNewLine.getBytes());
	}

	/**
	 * A null value keeps the default. Any other text gives true only when it is exactly "true", so
	 * "True" or "1" gives false.
	 */
	private static boolean GetBoolean(String strValue, boolean bDefault) {
		if (strValue != null) {
			bDefault = strValue.equals("true") == true ? true : false;
		}
		return bDefault;
	}
}
