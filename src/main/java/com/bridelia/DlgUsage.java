/*
 * Shows the usage guide menu with three topic buttons and OK. Each topic button opens
 * DlgUsageDetail with a drawable resource of its own, and OK closes the screen. All four buttons
 * share this activity as their listener, so onClick switches on the view id.
 */
package com.bridelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

//============================================================
//	이용안내 목록
//============================================================
public class DlgUsage extends Activity implements View.OnClickListener {

	//------------------------------------------------------------
	// onCreate
	//------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage);

		findViewById(R.id.btnCall).setOnClickListener(this);
		findViewById(R.id.btnInfo).setOnClickListener(this);
		findViewById(R.id.btnShortCut).setOnClickListener(this);
		findViewById(R.id.btnOk).setOnClickListener(this);
	}

	//------------------------------------------------------------
	// onClick
	//------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The drawable id passed here becomes the background of DlgUsageDetail's imgContent view,
		// as CallRequestTest checks for ue_call_content.
		case R.id.btnCall:
			DlgUsageDetail.Show(this, R.drawable.ue_call_content);
			break;
		case R.id.btnInfo:
			DlgUsageDetail.Show(this, R.drawable.ue_info_content);
			break;
		case R.id.btnShortCut:
			DlgUsageDetail.Show(this, R.drawable.ue_shortcut_content);
			break;
		case R.id.btnOk:
			finish();
			break;
		}
	}
}
