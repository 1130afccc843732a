/*
 * Runs the keypad screen for paid calls, keeping the number as one string, m_strDestNum, that
 * starts with the destination country's call prefix. Each key press or delete passes that string
 * to ShowCallNumber, which splits it into the longest known prefix and the rest, writes the
 * matching country into Setup, and filters the device contacts shown below the keypad. A
 * TimerThread started in onResume and stopped in onPause posts a "timer" message every
 * Setup.m_iTimeTimer milliseconds, and the handler calls ShowTime to refresh the local date and
 * time of both countries. Dial either reloads the recent number, runs a price check through
 * ThreadFunction and Response, or hands the number to another screen, depending on
 * Setup.m_strMyCountry.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.http.DestPrice;
import com.widget.CountryButton;
import com.widget.ThreadFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The fragment is its own listener for the keypad buttons, the long press on delete, taps on
 * contact rows and the KeyPadPopup00766 callback.
 */
public class TabPayCall extends ThreadFragment implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, KeyPadPopup00766.CallBack {
	static final String		CALL_NUMBER = "CallNumber";
	
	/**
	 * A new thread is made on each onResume, because a finished Thread cannot be started again,
	 * and onPause stops the current one.
	 */
	TimerThread				m_clsTimerThread;
	/**
	 * Built in onCreateView on the main thread, so ShowTime runs where the views may be touched
	 * even though the timer ticks come from TimerThread.
	 */
	Handler					m_clsHandler;
	/**
	 * IANA zone IDs taken from CountryInfoMap; an empty string means no zone is known, and
	 * ShowTime then shows the no_country_selected text instead of a time.
	 */
	String					m_strTimeZone = "";
	String					m_strMyTimeZone = "";

	ListView				m_clsListView;
	ArrayAdapter<String> 	m_clsAdapter;
	ArrayList<String>		m_arrName;
	/**
	 * Container of the contact match list; its height switches between the height read in onResume
	 * and MATCH_PARENT when the list is expanded.
	 */
	LinearLayout			m_clsPhoneNumberListLayout;
	ListView				m_clsPhoneNumberList;
	ImageButton				m_btnPhoneNumberListDown;
	
	TextView				m_txtCallNumber;
	TextView				m_txtCallPrefix;
	TextView				m_txtCountryName;
	TextView				m_txtCountryDay;
	TextView				m_txtCountryTime;
	TextView				m_txtMyCountryName;
	TextView				m_txtMyCountryDay;
	TextView				m_txtMyCountryTime;
	CountryButton			m_btnSelectCountry;
	CountryButton			m_btnMyCountry;
	
	String					m_strDestNum;					//상대국가번호 + 전화번호: 미리 전화번호 DB를 뒤질때 사용한다.
	/**
	 * Last value of Setup.m_strMyPhoneNumber this screen has seen; ShowTime compares the two on
	 * every tick to notice a number changed in DlgSetup.
	 */
	String					m_strMyPhoneNumber;
	/**
	 * Name that belongs to the current number when it came from a contact row or DlgSplash; every
	 * keypad edit resets it to null, and it is passed on to CallUtility when calling.
	 */
	String					m_strName = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Starting with just the country code means typed digits are appended after the prefix,
		// e.g. code "82" plus key "1" gives "821".
		m_strDestNum = Setup.m_strCountryCode; //상대 국가번호
		m_strMyPhoneNumber = Setup.m_strMyPhoneNumber;
		View clsView = inflater.inflate(R.layout.tabpaycall, container, false);
		m_txtCallNumber = (TextView)clsView.findViewById(R.id.txtCallNumber);
		
		m_txtCallPrefix = (TextView)clsView.findViewById(R.id.txtCallPrefix);
		m_txtCountryName = (TextView)clsView.findViewById(R.id.txtCountryName);
		m_txtCountryDay = (TextView)clsView.findViewById(R.id.txtCountryDay);
		m_txtCountryTime = (TextView)clsView.findViewById(R.id.txtCountryTime);
		m_txtMyCountryName = (TextView)clsView.findViewById(R.id.txtMyCountryName);
		m_txtMyCountryDay = (TextView)clsView.findViewById(R.id.txtMyCountryDay);
		m_txtMyCountryTime = (TextView)clsView.findViewById(R.id.txtMyCountryTime);
		m_btnSelectCountry = (CountryButton)clsView.findViewById(R.id.btnSelectCountry);
		m_btnMyCountry = (CountryButton)clsView.findViewById(R.id.btnMyCountry);
		
		//전화번호
		m_clsPhoneNumberListLayout = (LinearLayout)clsView.findViewById(R.id.clsPhoneNumberListLayout);
		m_clsPhoneNumberList = (ListView)clsView.findViewById(R.id.clsPhoneNumberList);
		m_btnPhoneNumberListDown = (ImageButton)clsView.findViewById(R.id.btnPhoneNumberListDown);
		
		// These flags are replaced right away by ShowCountryCodeName and ShowMyCountryCodeName
		// below.
		m_btnMyCountry.SetFlagResourceId(R.drawable.nf_kr);
		m_btnMyCountry.setOnClickListener(this);
		m_btnSelectCountry.SetFlagResourceId(R.drawable.nf_sb);
		m_btnSelectCountry.setOnClickListener(this);
		
		clsView.findViewById(R.id.btnDel).setOnClickListener(this);
		clsView.findViewById(R.id.btnDel).setOnLongClickListener(this);
		clsView.findViewById(R.id.btnDial).setOnClickListener(this);
		clsView.findViewById(R.id.btnAddContact).setOnClickListener(this);

		clsView.findViewById(R.id.btn1).setOnClickListener(this);
		clsView.findViewById(R.id.btn2).setOnClickListener(this);
		clsView.findViewById(R.id.btn3).setOnClickListener(this);
		clsView.findViewById(R.id.btn4).setOnClickListener(this);
		clsView.findViewById(R.id.btn5).setOnClickListener(this);
		clsView.findViewById(R.id.btn6).setOnClickListener(this);
		clsView.findViewById(R.id.btn7).setOnClickListener(this);
		clsView.findViewById(R.id.btn8).setOnClickListener(this);
		clsView.findViewById(R.id.btn9).setOnClickListener(this);
		clsView.findViewById(R.id.btn0).setOnClickListener(this);
		
		clsView.findViewById(R.id.btnPhoneNumberListDown).setOnClickListener(this);
		
		m_clsPhoneNumberList.setOnItemClickListener(this);
		m_clsPhoneNumberList.setOnItemLongClickListener(this);

		ShowCountryCodeName();
		ShowMyCountryCodeName();

		// Same empty-list state that ReadFromNullDB sets: black background and a hidden expand
		// button.
		m_clsPhoneNumberListLayout.setBackgroundColor(Color.BLACK);
		m_btnPhoneNumberListDown.setVisibility(View.INVISIBLE);

		m_clsHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				// Only the "timer" command is handled; TimerThread is the only sender shown.
				if (((String)msg.getData().get("command")).equals("timer")) {
					ShowTime();
				}
            }
        };

		// The checks are chained with else-if, so on the first run only the language popup opens
		// even when my phone number is still empty.
		if (Setup.m_bFirstTime == true) {
			//환경설정 저장
			Setup.m_bFirstTime = false;
			Setup.Put(getActivity());

			//언어 설정 다이얼로그 시작
			PopupLanguage.Show(getActivity());

		} else if (Setup.m_strMyPhoneNumber == null || Setup.m_strMyPhoneNumber.length() == 0) {
			//내 전화번호가 없으면 환경설정 다이얼로그 시작
			Intent clsIntent = new Intent(getActivity(), DlgSetup.class);
			startActivity(clsIntent);
		}

		return clsView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		m_clsTimerThread = new TimerThread();
		m_clsTimerThread.start();

		ShowMyCountryCodeName();

		//전화번호 클릭을 위한 코드
		if (m_iPhoneNumberListLayoutHeight == 0) {
			ViewGroup.LayoutParams clsParams = m_clsPhoneNumberListLayout.getLayoutParams();
			m_iPhoneNumberListLayoutHeight = clsParams.height;
		}

		// A number handed over by DlgSplash (a link gives no name) is applied once and then
		// cleared, so later resumes do not apply it again.
		if (DlgSplash.m_strDestPhoneNumber != null) {
			SetPhoneNumberPrivate(DlgSplash.m_strDestPhoneNumber, DlgSplash.m_strDestName);
			DlgSplash.m_strDestPhoneNumber = null;
			DlgSplash.m_strDestName = null;
		}
	}
	
	@Override
	public void onPause() {
		// The thread sees the flag within one 100 ms sleep step and exits without posting another
		// tick.
		m_clsTimerThread.SetStop();
		
		super.onPause();
	}

	void Dial() {
		// The text view holds only the part after the prefix, so an empty text means nothing has
		// been typed beyond the country code.
		String strCallNumber = m_txtCallNumber.getText().toString();
		if (strCallNumber.length() == 0) { //전화번호가 없을때: 최근전화번호를 전화걸기
			// This branch only loads the recent number into the keypad through ShowCallNumber; the
			// user has to press dial again to place the call.
			if (Setup.m_strRecentCallPhoneNumber.length() > 0) {
				m_bSetCallPrefix = false;
				m_strDestNum = Setup.m_strRecentCallPhoneNumber;
				ShowCallNumber();
			} else
				Alert.ShowError(getActivity(), R.string.error_phone_number);
			return;
		}
		
		// Callers in "kr" check the destination's price first (ThreadFunction, then Response),
		// except to "vn", which goes through KeyPadPopup00766 and comes back through
		// Popup00766Call. Other callers go to DlgCallRequest.
		if (Setup.m_strMyCountry.equals("kr")) {
			if (Setup.m_strCountry.equals("vn"))
				KeyPadPopup00766.Show(getActivity(), this);
			else
				StartThread(0);
		} else {
			// Only the displayed part, without the country prefix, is passed as Code.PHONE_NUMBER.
			Intent clsIntent = new Intent(getActivity(), DlgCallRequest.class);
			clsIntent.putExtra(Code.PHONE_NUMBER, strCallNumber);
			startActivity(clsIntent);
		}
	}

	@Override
	public void Popup00766Call() {
		CallUtility.Call00766(getActivity(), Setup.m_strCountry, m_strDestNum, Setup.m_strCountryCode, m_strName);
	}

	/**
	 * The name is cleared because the edited number no longer matches the contact it came from;
	 * ShowCallNumber then splits the prefix again from scratch.
	 */
	void AddCallNumber(String strText) {
		m_strDestNum += strText;
		m_strName = null;
		
		ShowCallNumber();
	}
	
	/**
	 * Deleting works on m_strDestNum, so once the typed digits are gone it eats into the prefix.
	 * For example, "82" becomes "8", and ShowCallNumber then looks up whichever country, if any,
	 * matches "8".
	 */
	void DelCallNumber() {
		m_strName = null;
		int iLen = m_strDestNum.length();
		if (iLen > 0) {
			m_strDestNum = m_strDestNum.substring(0, iLen - 1);
			ShowCallNumber();
		}
	}
	
	/**
	 * Country name and flag are looked up by resource name, "country_<code>" for the string and
	 * "nf_<code>" for the drawable. getIdentifier returns 0 when no such resource exists, and that
	 * gives a blank name or the no_country flag.
	 */
	void ShowCountryCodeName() {
		Resources res = getResources();

		// Set even when the code is empty, which clears the prefix view for an unknown country.
		m_txtCallPrefix.setText(Setup.m_strCountryCode);

		if (Setup.m_strCountry.length() == 0) {
			m_txtCountryName.setText("");
			m_strTimeZone = "";
			m_btnSelectCountry.SetFlagResourceId(R.drawable.no_country);
		} else {
			int iId = res.getIdentifier("country_" + Setup.m_strCountry, "string", Setup.m_strPackage);
			if (iId != 0)
				m_txtCountryName.setText(res.getString(iId));
			else
				m_txtCountryName.setText("");
	
			CountryInfoMap.CountryInfo clsInfo = CountryInfoMap.Select(Setup.m_strCountry);
			if (clsInfo != null)
				m_strTimeZone = clsInfo.m_strTimeZone;
			else
				m_strTimeZone = "";
	
			iId = res.getIdentifier("nf_" + Setup.m_strCountry, "drawable", Setup.m_strPackage);
			if (iId != 0)
				m_btnSelectCountry.SetFlagResourceId(iId);
			else
				m_btnSelectCountry.SetFlagResourceId(R.drawable.no_country);
		}

		ShowTime();
	}

	/**
	 * Same lookups as ShowCountryCodeName, but for the caller's own country. There is no prefix
	 * view to update, and the result lands in m_strMyTimeZone.
	 */
	void ShowMyCountryCodeName() {
		Resources res = getResources();
		
		if (Setup.m_strMyCountry.length() == 0) {
			m_txtMyCountryName.setText("");
			m_strMyTimeZone = "";
			m_btnMyCountry.SetFlagResourceId(R.drawable.no_country);
		} else {
			int iId = res.getIdentifier("country_" + Setup.m_strMyCountry, "string", Setup.m_strPackage);
			if (iId != 0)
				m_txtMyCountryName.setText(res.getString(iId));
			else
				m_txtMyCountryName.setText("");
			
			CountryInfoMap.CountryInfo clsInfo = CountryInfoMap.Select(Setup.m_strMyCountry);
			if (clsInfo != null)
				m_strMyTimeZone = clsInfo.m_strTimeZone;
			else
				m_strMyTimeZone = "";
			
			iId = res.getIdentifier("nf_" + Setup.m_strMyCountry, "drawable", Setup.m_strPackage);
			if (iId != 0)
				m_btnMyCountry.SetFlagResourceId(iId);
			else
				m_btnMyCountry.SetFlagResourceId(R.drawable.no_country);
		}
		
		ShowTime();
	}
	
	/**
	 * A new GregorianCalendar in a zone holds the current moment in that zone, so each tick simply
	 * rebuilds it. Locale.KOREA keeps the digit format the same whatever the device locale is.
	 */
	void ShowTime() {
		if (m_strTimeZone.length() == 0) {
			Resources res = getResources();
			m_txtCountryDay.setText("");
			m_txtCountryTime.setText(res.getString(R.string.no_country_selected));
		} else {
			GregorianCalendar clsCalendar = new GregorianCalendar(TimeZone.getTimeZone(m_strTimeZone));
			// Calendar.MONTH is zero-based, hence the +1: a value of 0 prints as "01".
			String strDay = String.format(Locale.KOREA, "%04d-%02d-%02d", clsCalendar.get(Calendar.YEAR), clsCalendar.get(Calendar.MONTH) + 1, clsCalendar.get(Calendar.DATE));
			String strTime = String.format(Locale.KOREA, "%02d:%02d:%02d", clsCalendar.get(Calendar.HOUR_OF_DAY), clsCalendar.get(Calendar.MINUTE),	clsCalendar.get(Calendar.SECOND));
			m_txtCountryDay.setText(strDay);
			m_txtCountryTime.setText(strTime);
		}
		
		if (m_strMyTimeZone.length() == 0) {
			Resources res = getResources();
			m_txtMyCountryDay.setText("");
			m_txtMyCountryTime.setText(res.getString(R.string.no_country_selected));
		} else {
			GregorianCalendar clsCalendar = new GregorianCalendar(TimeZone.getTimeZone(m_strMyTimeZone));
			String strDay = String.format(Locale.KOREA, "%04d-%02d-%02d", clsCalendar.get(Calendar.YEAR), clsCalendar.get(Calendar.MONTH) + 1, clsCalendar.get(Calendar.DATE));
			String strTime = String.format(Locale.KOREA, "%02d:%02d:%02d", clsCalendar.get(Calendar.HOUR_OF_DAY), clsCalendar.get(Calendar.MINUTE), clsCalendar.get(Calendar.SECOND));
			m_txtMyCountryDay.setText(strDay);
			m_txtMyCountryTime.setText(strTime);
		}

		//SMS수신 번호를 화면에 표시하기 위해서 표시한다.
		if (!m_strMyPhoneNumber.equals(Setup.m_strMyPhoneNumber)) {
			TnetComm clsTnetComm = (TnetComm)getActivity();
			clsTnetComm.ShowHandPhoneNumber();
			m_strMyPhoneNumber = Setup.m_strMyPhoneNumber;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSelectCountry:
			{
				// A logged-in user gets the PAY_CALL list type; the choice comes back through
				// onActivityResult under Code.SELECT_COUNTRY_CODE.
				Intent clsIntent = new Intent(getActivity(), DlgCountryList.class);
				if (Setup.IsLogin())
					clsIntent.putExtra(DlgCountryList.TYPE, DlgCountryList.PAY_CALL);
				startActivityForResult(clsIntent, Code.SELECT_COUNTRY_CODE);
			}
			break;
		case R.id.btnMyCountry:
			{
				Intent clsIntent = new Intent(getActivity(), DlgSetup.class);
				startActivity(clsIntent);
			}
			break;
			
		case R.id.btnDel:
			DelCallNumber();
			break;
		case R.id.btnPhoneNumberListDown:
			SetPhoneNumberListDown();
			break;
			
		case R.id.btn1:	AddCallNumber("1"); break;
		case R.id.btn2:	AddCallNumber("2"); break;
		case R.id.btn3:	AddCallNumber("3"); break;
		case R.id.btn4:	AddCallNumber("4"); break;
		case R.id.btn5:	AddCallNumber("5"); break;
		case R.id.btn6:	AddCallNumber("6"); break;
		case R.id.btn7:	AddCallNumber("7"); break;
		case R.id.btn8:	AddCallNumber("8"); break;
		case R.id.btn9:	AddCallNumber("9"); break;
		// Opens the system insert-contact screen with an empty name and the full m_strDestNum,
		// prefix included, as the phone number.
		case R.id.btnAddContact:
			{
				String strCallNumber = m_txtCallNumber.getText().toString();
				if (strCallNumber.length() == 0) {
					Alert.ShowError(getActivity(), R.string.error_phone_number);
					break;
				}

				Intent clsIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
				clsIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			    clsIntent.putExtra(ContactsContract.Intents.Insert.NAME, "");
			    clsIntent.putExtra(ContactsContract.Intents.Insert.PHONE, m_strDestNum);
			    startActivity(clsIntent);
			}
			break;
		case R.id.btn0:	AddCallNumber("0"); break;
		case R.id.btnDial:
			Dial();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Code.SELECT_COUNTRY_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Bundle clsBundle = data.getExtras();
				m_bSetCallPrefix = true;
				Setup.m_strCountryCode = (String)clsBundle.get(DlgCountryList.COUNTRY_CODE);
				Setup.m_strCountry = (String)clsBundle.get(DlgCountryList.COUNTRY);
				Setup.Put(getActivity());
				m_strDestNum = Setup.m_strCountryCode;
				m_strName = null;

				m_txtCallNumber.setText("");
				ShowCountryCodeName();
				ReadFromNullDB();
			}
		} else if (requestCode == Code.PHONE) {
			CallUtility.SaveCall(getActivity());
		}
	}

	/**
	 * When PhoneNumber recognizes a country, the digits after the country code are shown. If
	 * m_strPhone is "821012345678" and the code is "82", the substring leaves "1012345678".
	 * Otherwise the input is taken as a number in the current country; with code "82", "0101234"
	 * becomes "820101234". This path skips ShowCallNumber, so the lone-"0" rule and the 15-digit
	 * cut do not apply.
	 */
	public void SetPhoneNumberPrivate(String strPhoneNumber, String strName) {
		m_strName = strName;
		PhoneNumber clsPhoneNumber = PhoneNumber.GetPhoneNumber(strPhoneNumber);
		if (clsPhoneNumber.m_strCountry != null) {
			Setup.m_strCountry = clsPhoneNumber.m_strCountry;
			Setup.m_strCountryCode = clsPhoneNumber.m_strCountryCode;
			Setup.Put(getActivity());
			m_txtCallPrefix.setText(clsPhoneNumber.m_strCountryCode);
			SetCallNumber(clsPhoneNumber.m_strPhone.substring(clsPhoneNumber.m_strCountryCode.length()));
			m_strDestNum = clsPhoneNumber.m_strPhone;
			ShowCountryCodeName();
		} else {
			SetCallNumber(strPhoneNumber);
			m_strDestNum = Setup.m_strCountryCode + strPhoneNumber;
		}

		// Clears the contact suggestions once a number is set; onItemClick then puts the chosen
		// row back as a single entry.
		ReadFromNullDB();
	}

	/**
	 * Finds the longest leading run of at most 6 digits that CountryInfoMap knows as a call
	 * prefix. For "821012" it tries "821012", "82101", "8210", "821" and then "82"; if "82" is the
	 * first known one, the prefix is "82" and the shown number is "1012". The country found is
	 * written to Setup on every keypad change.
	 */
	private void ShowCallNumber() {
		int iLen = m_strDestNum.length();
		if (iLen > 6) iLen = 6;
		boolean bFound = false;
		for (int i = iLen; i > 0; i--) {
			String strCallPrefix = m_strDestNum.substring(0, i);
			String strCountry = CountryInfoMap.SelectWithCallPrefix(strCallPrefix);
			if (strCountry != null) {
				m_txtCallPrefix.setText(strCallPrefix);
				String strCallNumber = m_strDestNum.substring(i);
				// Only a remainder of exactly "0" is dropped. For example, "820" goes back to "82"
				// with an empty display, while after prefix "77" the "0" stays.
				if (strCallNumber.equals("0") && strCallPrefix.equals("77") == false) { //국가번호 77 외에는 0으로 시작하는 번호를 지운다.
					m_txtCallNumber.setText("");
					m_strDestNum = strCallPrefix;
				} else {
					// Longer remainders are cut to 15 digits in both the display and m_strDestNum,
					// so a 16th key press has no effect.
					if (strCallNumber.length() > 15) {
						strCallNumber = strCallNumber.substring(0, 15);
						m_strDestNum = strCallPrefix + strCallNumber;
					}
					SetCallNumber(strCallNumber);
				}
				Setup.m_strCountryCode = strCallPrefix;
				Setup.m_strCountry = strCountry;
				Setup.Put(getActivity());

				ShowCountryCodeName();
				bFound = true;
				break;
			}
		}
		
		// When no leading 1 to 6 digits match a prefix, the whole string is shown as the number
		// and the destination country in Setup is cleared.
		if (bFound == false) {
			SetCallNumber(m_strDestNum);
			Setup.m_strCountryCode = "";
			Setup.m_strCountry = "";
			Setup.Put(getActivity());
			
			ShowCountryCodeName();
		}
		
		// With nothing typed, the list is cleared rather than matched, since every contact number
		// would contain an empty string.
		if (m_strDestNum.length() == 0)
			ReadFromNullDB();
		else
			ReadFromDB(false);
	}

	private void SetCallNumber(String strCallNumber) {
		m_txtCallNumber.setText(strCallNumber);
	}

	int m_iPhoneNumberListLayoutHeight = 0;
	/**
	 * ReadFromDB must run before the height is set, because when it finds matches it calls
	 * SetPhoneNumberListDownInit, which puts the saved height back. The layout params object is
	 * the same one, so only the height assigned after it takes effect.
	 */
	private void SetPhoneNumberListDown() {
		ViewGroup.LayoutParams clsParams = m_clsPhoneNumberListLayout.getLayoutParams();
		if (clsParams.height == LinearLayout.LayoutParams.MATCH_PARENT) {
			ReadFromDB(false);
			clsParams.height = m_iPhoneNumberListLayoutHeight;
			m_btnPhoneNumberListDown.setBackgroundResource(R.drawable.phone_number_list_down);
		} else {
			ReadFromDB(true);
			clsParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			m_btnPhoneNumberListDown.setBackgroundResource(R.drawable.phone_number_list_up);
		}

		m_clsPhoneNumberListLayout.setLayoutParams(clsParams);
	}

	/**
	 * Puts the list in its collapsed state, with a white background when there are rows and a
	 * black one when it is empty, and sets the arrow back to "down".
	 */
	private void SetPhoneNumberListDownInit(int iColor) {
		ViewGroup.LayoutParams clsParams = m_clsPhoneNumberListLayout.getLayoutParams();
		clsParams.height = m_iPhoneNumberListLayoutHeight;
		m_clsPhoneNumberListLayout.setLayoutParams(clsParams);
		m_clsPhoneNumberListLayout.setBackgroundColor(iColor);

		m_btnPhoneNumberListDown.setBackgroundResource(R.drawable.phone_number_list_down);
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.btnDel:
			m_txtCallNumber.setText("");
			m_strDestNum = Setup.m_strCountryCode;
			m_strName = null;
			ReadFromNullDB();
			break;
		}
		return true;
	}
	
	/**
	 * Scans every phone row, sorted by display name, and keeps rows that have a name and whose
	 * number, with '+' and '-' removed, contains m_strDestNum. For example, "+82-10-1234" becomes
	 * "82101234", which matches "8210". Spaces are not removed, and a contact saved without the
	 * country code does not match, because m_strDestNum includes the prefix.
	 */
	private void ReadFromDB(boolean bShowList) {
		String[] arrProjection = new String[] { 
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER 
		};
		Cursor clsCursor = getActivity().getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				arrProjection, null, null,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");

		Vector<PhoneNumberInfo> clsContactList = new Vector<PhoneNumberInfo>();

		while (clsCursor.moveToNext()) {
			String strName = clsCursor.getString(0);
			if(strName!=null && strName.length()!=0){
			String strPhoneNumber = clsCursor.getString(1)
					.replace("+", "").replace("-", "");
			if (strPhoneNumber.contains(m_strDestNum)) {
				PhoneNumberInfo clsData = new PhoneNumberInfo();
				clsData.m_strName = strName;
				clsData.m_strPhoneNumber = strPhoneNumber;
				clsContactList.add(clsData);
			}
			}
		}

		clsCursor.close();

		// Matches leave the list collapsed but white, and show the button that expands it.
		if (clsContactList.size() > 0) {
			SetPhoneNumberListDownInit(Color.WHITE);
			m_btnPhoneNumberListDown.setVisibility(View.VISIBLE);
			m_clsPhoneNumberList.setAdapter(new PhoneNumberList(clsContactList, getActivity().getApplicationContext(), bShowList));
		} else {
			ReadFromNullDB();
		}
	}

	/**
	 * Installs an empty adapter so no stale matches stay on screen, and hides the expand button.
	 */
	private void ReadFromNullDB() {
		Vector<PhoneNumberInfo> clsContactList = new Vector<PhoneNumberInfo>();
		m_clsPhoneNumberList.setAdapter(new PhoneNumberList(clsContactList, getActivity().getApplicationContext(), true));
		SetPhoneNumberListDownInit(Color.BLACK);
		m_btnPhoneNumberListDown.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		onItemClick(parent, view, position, id);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PhoneNumberList clsList = (PhoneNumberList)m_clsPhoneNumberList.getAdapter();
		PhoneNumberInfo clsInfo = clsList.m_clsContactList.get(position);

		if (clsInfo != null) {
			SetPhoneNumberPrivate(clsInfo.m_strPhoneNumber, clsInfo.m_strName);

			Vector<PhoneNumberInfo> clsContactList = new Vector<PhoneNumberInfo>();
			clsInfo.m_bSingleRow = true;
			clsContactList.add(clsInfo);
			m_clsPhoneNumberList.setAdapter(new PhoneNumberList(clsContactList, getActivity().getApplicationContext(), true));

			SetPhoneNumberListDownInit(Color.WHITE);
			m_btnPhoneNumberListDown.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Adapter over the Vector it is given. When m_bShowList is false it shows only the first
	 * match, which is the collapsed view.
	 */
	class PhoneNumberList extends BaseAdapter {
		Vector<PhoneNumberInfo>		m_clsContactList;
		Context			m_clsContext;
		boolean			m_bShowList = true;
		
		PhoneNumberList(Context clsContext) {
			m_clsContactList = new Vector<PhoneNumberInfo>();
			m_clsContext = clsContext;
		}
		
		PhoneNumberList(Vector<PhoneNumberInfo> clsContactList, Context clsContext, boolean bShowList) {
			m_clsContactList = clsContactList;
			m_clsContext = clsContext;
			m_bShowList = bShowList;
		}
		
		void Add(PhoneNumberInfo clsData) {
			m_clsContactList.add(clsData);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view when the ListView offers one, and inflates a new row only
			// when it does not.
			if (convertView == null)
				convertView = LayoutInflater.from(m_clsContext).inflate(R.layout.phonenumberlist, parent, false);
			convertView.setBackgroundColor(Color.WHITE);
			PhoneNumberInfo clsData = m_clsContactList.get(position);
			TextView txtName = (TextView)convertView.findViewById(R.id.txtName);
			TextView txtPhoneNumber = (TextView)convertView.findViewById(R.id.txtPhoneNumber);
			TextView txtCount = (TextView)convertView.findViewById(R.id.txtCount);
			txtName.setText(clsData.m_strName);
			txtPhoneNumber.setText(clsData.m_strPhoneNumber);
			
			// The result-count label appears only on the first row of a search result, never on
			// the single row left after a pick.
			if (position == 0 && clsData.m_bSingleRow == false)
				txtCount.setText("검색결과: " + m_clsContactList.size() + "건");
			else
				txtCount.setText("");
			
			return convertView;
		}
		
		@Override
		public int getCount() {
			// With 5 matches, the collapsed list shows 1 row and the expanded list shows 5; with
			// no matches it shows 0 either way.
			return m_bShowList ? m_clsContactList.size() : (m_clsContactList.size() > 0 ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return m_clsContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
	
	/**
	 * One contact match. m_strPhoneNumber is stored with '+' and '-' removed, and m_bSingleRow
	 * marks the row kept after a pick.
	 */
	class PhoneNumberInfo {
		String		m_strName;
		String		m_strPhoneNumber;
		boolean		m_bSingleRow = false;
	}
	
	/**
	 * Sleeps in 100 ms steps instead of one long sleep, so SetStop takes effect within about 100
	 * ms. With m_iTimeTimer at 1000, each tick is 10 steps.
	 */
	class TimerThread extends Thread {
		volatile boolean	m_bStop = false;
		@Override
		public void run() {
			setName("TabFreeCall - TimerThread");
			final int iSleepTime = 100;
			try {
				while (m_bStop == false) {
					for (int i = 0; i < Setup.m_iTimeTimer / iSleepTime; i++) {
						Thread.sleep(iSleepTime);
						if (m_bStop) break;
					}
					// Checked again after the sleep loop so that no tick is posted once the thread
					// has been stopped.
					if (m_bStop) break;

					Bundle bundle = new Bundle();
					// The message goes to m_clsHandler, which runs ShowTime on the main thread;
					// this thread never touches views itself.
					Message msg = m_clsHandler.obtainMessage();
					bundle.putString("command", "timer");
					msg.setData(bundle);
					m_clsHandler.sendMessage(msg);
				}
			}
			catch (Exception e) {}
		}

		void SetStop() {
			m_bStop = true;
		}
	}

	boolean		m_bSetCallPrefix = false;

	@Override
	protected void ThreadFunction() {
		// A positive DestPrice.Execute result sends false, and anything else sends true. In
		// Response, false shows PopupPayCall and true places the call (Dial starts this thread when
		// my country is "kr").
		if (DestPrice.Execute(m_strDestNum) > 0)
			SendMessage(false);
		else
			SendMessage(true);
	}

	@Override
	protected void Response(boolean bSuccess, int iErrorMessageId) {
		if (bSuccess == false) {
			PopupPayCall.Show(getActivity());
		} else {
			if (Setup.m_strCountry.equals("vn"))
				KeyPadPopup00766.Show(getActivity(), this);
			else
				CallUtility.Call(getActivity(), Setup.m_strCountry, m_strDestNum, Setup.m_strCountryCode, m_strName);
		}
	}
}
