/*
 * Setup screen where the user picks their own country and enters their phone number, next to a
 * read-only view of the SIM country, flag and carrier. Starting values come from the saved
 * instance state after recreation, and otherwise from the static Setup fields. A country chosen in
 * DlgCountryList comes back through onActivityResult and refreshes the name and flag. OK validates
 * both values and writes them into Setup, resetting country-dependent Setup data when the country
 * changed. It then saves everything with Setup.Put and closes.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

//------------------------------------------------------------
// 기본값 설정 다이얼로그
//------------------------------------------------------------
public class DlgSetup extends Activity implements View.OnClickListener {
	/**
	 * Key used both for the saved instance state and for the extra that DlgCountryList returns.
	 */
	final static String COUNTRY = "Country";
	final static String MY_PHONE_NUMBER = "MyPhoneNumber";
	
	EditText m_txtTelcoCountry;
	EditText m_txtMyCountry;
	EditText m_txtMyPhoneNumber;
	EditText m_txtTelco;
	
	ImageButton m_btnTelcoFlag;
	ImageButton m_btnMyFlag;
	
	/**
	 * Selected country code such as "kr"; it becomes the suffix of the country_ string and nf_
	 * drawable resource names looked up in ShowMyCountryName.
	 */
	String m_strCountry;
	String m_strMyPhoneNumber;
	
	/**
	 * Copied from Setup.IsUseWeb() in onCreate and written back unchanged to Setup.m_bUseDataNet
	 * on OK; no control on this screen changes it.
	 */
	boolean m_bUseDataNet;

	//------------------------------------------------------------
	// onCreate
	//------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup);		
		
		m_txtTelcoCountry = (EditText) findViewById(R.id.txtTelcoCountry);
		m_txtMyCountry = (EditText) findViewById(R.id.txtMyCountry);
		m_txtMyPhoneNumber = (EditText) findViewById(R.id.txtMyPhoneNumber);
		m_txtTelco = (EditText) findViewById(R.id.txtTelco);
		m_btnTelcoFlag = (ImageButton) findViewById(R.id.btnTelcoFlag);
		m_btnMyFlag = (ImageButton) findViewById(R.id.btnMyFlag);
		
		// 나의 국가, 선택버튼 핸들러 설정
		findViewById(R.id.btnMyFlag).setOnClickListener(this);
		findViewById(R.id.btnSelectCountry).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
		m_txtMyCountry.setOnClickListener(this);
		
		m_bUseDataNet = Setup.IsUseWeb();
		
		// 사용자 국가 표시
		if (savedInstanceState != null) {
			// After recreation, the unsaved selection and typed number take precedence over the
			// stored Setup values.
			m_strCountry = savedInstanceState.getString(COUNTRY);
			m_strMyPhoneNumber = savedInstanceState.getString(MY_PHONE_NUMBER);
		} else {
			m_strCountry = Setup.m_strMyCountry;
			m_strMyPhoneNumber = Setup.m_strMyPhoneNumber;
        }
		m_txtMyPhoneNumber.setText(m_strMyPhoneNumber);
		ShowTelcoCountryName();
		ShowMyCountryName();
		
		// The check reads Setup's stored country, not the m_strCountry restored above; when the
		// stored country is not Korea, the cursor starts in the phone field.
		if(Setup.IsMyCountryKr() == false) {
			m_txtMyPhoneNumber.requestFocus();
		}
	}
	
	//------------------------------------------------------------
	// 현재 상태 저장
	//------------------------------------------------------------
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The field is otherwise updated only on OK, so the current text is read here to keep
		// unsaved typing across recreation.
		m_strMyPhoneNumber = m_txtMyPhoneNumber.getText().toString();
		outState.putString(COUNTRY, m_strCountry);
		outState.putString(MY_PHONE_NUMBER, m_strMyPhoneNumber);
		super.onSaveInstanceState(outState);
	}

	//------------------------------------------------------------
	// 다이얼로그가 실행이 완료되고 실행되는 callback 함수
	//------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SELECT_COUNTRY_CODE is the request code the country list is started with in onClick.
		if (requestCode == Code.SELECT_COUNTRY_CODE) {
			// 국가 리스트
			if (resultCode == Activity.RESULT_OK) {
				// A cancelled or failed pick leaves the previous country in place.
				m_strCountry = (String) data.getExtras().get(COUNTRY);
				ShowMyCountryName();
			}
		}
	}
	
	//------------------------------------------------------------
	// 통신사 국가 표시
	//------------------------------------------------------------
	void ShowTelcoCountryName() {
		TelephonyManager clsManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// getSimCountryIso gives a lowercase ISO code, e.g. "kr", which selects the string
		// country_kr and the drawable nf_kr below.
		String strTelcoCountry = clsManager.getSimCountryIso();
		String strTeleCom = clsManager.getNetworkOperatorName();
		// An empty network operator name, as when no network is registered, falls back to the SIM
		// operator name.
		if (strTeleCom == null || strTeleCom.length() == 0) {
			strTeleCom = clsManager.getSimOperatorName();
		}
		
		// 국가명 표시
		Resources r = getResources();
		// getIdentifier returns 0 when no resource of that name exists, so an unknown code shows
		// an empty country name.
		int iId = r.getIdentifier("country_" + strTelcoCountry, "string", Setup.m_strPackage);
		if (iId != 0) {
			m_txtTelcoCountry.setText(r.getString(iId));
		} else {
			m_txtTelcoCountry.setText("");
		}
		
		// 국기 표시
		iId = r.getIdentifier("nf_" + strTelcoCountry, "drawable", Setup.m_strPackage);
		// Without a matching drawable the flag button keeps its current background.
		if (iId != 0) {
			m_btnTelcoFlag.setBackgroundResource(iId);
		}
		
		// 통신사
		m_txtTelco.setText(strTeleCom);
	}
	
	//------------------------------------------------------------
	// 나의 국가 표시
	//------------------------------------------------------------
	void ShowMyCountryName() {
		// 국가명 표시
		Resources r = getResources();
		// Same lookup as ShowTelcoCountryName but driven by the selected country; it runs again
		// after each pick in onActivityResult.
		int iId = r.getIdentifier("country_" + m_strCountry, "string", Setup.m_strPackage);
		if (iId != 0) {
			m_txtMyCountry.setText(r.getString(iId));
		} else {
			m_txtMyCountry.setText("");
		}
		
		// 국기 표시
		iId = r.getIdentifier("nf_" + m_strCountry, "drawable", Setup.m_strPackage);
		if (iId != 0) {
			m_btnMyFlag.setBackgroundResource(iId);
		}
	}
	
	//------------------------------------------------------------
	// onClick
	//------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOk:
			// 나의 국가 확인
			if (m_strCountry == null || m_strCountry.length() == 0) {
				Alert.ShowError(this, R.string.error_country);
				// break leaves the screen open so the user can correct the input.
				break;
			}
			
			m_strMyPhoneNumber = m_txtMyPhoneNumber.getText().toString();
			
			// 나의 번호 확인
			if (m_strMyPhoneNumber == null || m_strMyPhoneNumber.length() == 0) {
				Alert.ShowError(this, R.string.error_phone_number);
				break;
			}
			
			// 나의 번호에서 '+' 삭제
			if(m_strMyPhoneNumber.startsWith("+")) {
				// replace drops every '+', not just the leading one, e.g. "+8210" becomes "8210".
				m_strMyPhoneNumber = m_strMyPhoneNumber.replace("+", "");
			}
			
			// 나의 번호 저장
			Setup.m_strMyPhoneNumber = m_strMyPhoneNumber;
			
			// 나의 국가가 변경된 경우
			if (Setup.m_strMyCountry.equals(m_strCountry) == false) {
				 // 나의 국가 저장
				Setup.m_strMyCountry = m_strCountry;
				
				// SetCid runs after Setup.m_strMyCountry already holds the new value; the
				// unchanged-country branch calls it too.
				Setup.SetCid();
				
				// 결제 국가 리스트 데이터를 초기화
                Setup.m_strPayCountryListDate = "";
				
				// 콜백번호를 가져온다.
	            Setup.GetCallNumber(this);
	        	
	            // 나의 국가가 한국이 아닌 경우
	            if (Setup.IsMyCountryKr() == false) {
	            	// When the new own country is not Korea, Setup.m_strCountry and
	            	// m_strCountryCode become kr and 82; when it is Korea, they become cn and 86.
	            	Setup.m_strCountry = "kr";
	            	Setup.m_strCountryCode = "82";
	            }
	            // 나의 국가가 한국인 경우
	            else {
	            	Setup.m_strCountry = "cn";
	            	Setup.m_strCountryCode = "86";
	            }
	            
			// 나의 국가가 변경되지 않은 경우
			} else {
				Setup.SetCid();
			}
			
			Setup.m_bUseDataNet = m_bUseDataNet;
			
			// 기본값 저장
			Setup.Put(this);
			
			// 다이얼로그 종료
			finish();
			break;
			
		// 나의 국가 선택
		case R.id.btnSelectCountry:
		case R.id.btnMyFlag:
		case R.id.txtMyCountry:
			// All three controls open the same list, and its result comes back through
			// onActivityResult with SELECT_COUNTRY_CODE.
			Intent clsIntent = new Intent(this, DlgCountryList.class);
			startActivityForResult(clsIntent, Code.SELECT_COUNTRY_CODE);
			break;
		}
	}
	
}
