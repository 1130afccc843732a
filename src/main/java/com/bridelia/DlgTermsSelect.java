/*
 * Shows a screen with three terms buttons and an OK button. Each terms button opens DlgTermsShow
 * with its own Code constant, and OK closes this activity. The activity is the click listener for
 * all four buttons, so onClick tells them apart by view id.
 */
package com.bridelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

//============================================================
//	이용약관 목록
//============================================================
public class DlgTermsSelect extends Activity implements View.OnClickListener {

	//------------------------------------------------------------
	// onCreate
	//------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_terms_select);

		// Listeners are attached after setContentView because findViewById only finds views of the
		// inflated layout. An id that is missing from dlg_terms_select gives null here and throws.
		findViewById(R.id.btnUsage).setOnClickListener(this);
		findViewById(R.id.btnPersonal).setOnClickListener(this);
		findViewById(R.id.btnInfo).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
	}

	//------------------------------------------------------------
	// onClick
	//------------------------------------------------------------
	@Override
	public void onClick(View v) {
		// Any other id falls through the switch and does nothing.
		switch (v.getId()) {
		case R.id.btnUsage:
			DlgTermsShow.Show(this, Code.TERMS_USAGE);
			break;
		case R.id.btnPersonal:
			DlgTermsShow.Show(this, Code.TERMS_PERSONAL);
			break;
		case R.id.btnInfo:
			DlgTermsShow.Show(this, Code.TERMS_INFO);
			break;
		case R.id.btnOk:
			finish();
			break;
		}
	}
}
