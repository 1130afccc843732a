/*
 * Agreement screen with three checkboxes, each paired with a button that opens its text in
 * DlgTermsShow. OK checks the boxes in the order usage, personal, info and shows the error for the
 * first unchecked one. When all three are checked, it records acceptance in Setup, saves it and
 * starts DlgSplash again. Cancel closes without saving.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

//============================================================
//	이용약관 Activity.
//============================================================
public class DlgTerms extends Activity implements View.OnClickListener {
	CheckBox m_chkUsage;
	CheckBox m_chkPersonal;
	CheckBox m_chkInfo;
	
    //------------------------------------------------------------
    // onCreate
    //------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_terms);
        
        m_chkUsage = (CheckBox)findViewById(R.id.chkUsage);
        m_chkPersonal = (CheckBox)findViewById(R.id.chkPersonal);
        m_chkInfo = (CheckBox)findViewById(R.id.chkInfo);
        
        findViewById(R.id.btnUsage).setOnClickListener(this);
        findViewById(R.id.btnPersonal).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);
        findViewById(R.id.btnOk).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
	}
	
	//------------------------------------------------------------
	// onClick
	//------------------------------------------------------------
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 이용약관
		case R.id.btnUsage:
			// The TERMS_ codes pick the document and title in DlgTermsShow.
			DlgTermsShow.Show(this, Code.TERMS_USAGE);
			break;
			
		// 개인정보 제3자 정보 제공 동의
		case R.id.btnPersonal:
			DlgTermsShow.Show(this, Code.TERMS_PERSONAL);
			break;
			
		// 정보주체의 서비스
		case R.id.btnInfo:
			DlgTermsShow.Show(this, Code.TERMS_INFO);
			break;
			
		// 확인 버튼 
		case R.id.btnOk:
			// Only one error shows per press, for the first missing box in this order.
			if (m_chkUsage.isChecked() == false) {
				Alert.ShowError(this, R.string.dlg_terms_check_usage);
			} else if (m_chkPersonal.isChecked() == false) {
				Alert.ShowError(this, R.string.dlg_terms_check_personal);
			} else if (m_chkInfo.isChecked() == false) {
				Alert.ShowError(this, R.string.dlg_terms_check_info);
			} else {
				// 약관 모두 동의함 파라미터 설정
				Setup.m_bTerms = true;
				// Saved before starting DlgSplash, whose GetSetup reloads settings and checks
				// Setup.m_bTerms again.
				Setup.Put(this);
				

        		startActivity(new Intent(DlgTerms.this, DlgSplash.class));
        		// Finishing removes the terms screen so going back from the splash does not return
        		// to it.
        		finish();
			}
			break;
			
		// 취소버튼
		case R.id.btnCancel:
			finish();
			break;
		}
	}
}
