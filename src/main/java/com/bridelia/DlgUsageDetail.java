/*
 * Displays one usage-guide image whose drawable resource id arrives as the CONTENT_RESOURCE_ID
 * extra, set by the static Show helper; the OK button closes the screen.
 */
package com.bridelia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

//============================================================
//	이용안내
//============================================================
public class DlgUsageDetail extends Activity implements View.OnClickListener {

	//------------------------------------------------------------
	// onCreate
	//------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usage_detail);
		
		// 핸들러 설정
		findViewById(R.id.btnOk).setOnClickListener(this);
		
		// 이용안내 내용 이미지
		ImageView imgContent = (ImageView) findViewById(R.id.imgContent);
		
		// 내용 이미지 아이디를 불러와서 화면에 표시
		Intent clsIntent = getIntent();
		Bundle clsBundle = clsIntent.getExtras();
		if (clsBundle != null) {
			// getInt returns 0 when the key is missing, and setBackgroundResource(0) clears the
			// background instead of showing an image.
			int iId = clsBundle.getInt(Code.CONTENT_RESOURCE_ID);
			imgContent.setBackgroundResource(iId);
		}
	}
	
	//------------------------------------------------------------
	// onClick
	//------------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 확인 버튼
		case R.id.btnOk:
			finish();
			break;
		}
	}

	//------------------------------------------------------------
	// Activity 실행
	//------------------------------------------------------------
	static void Show(Context clsContext, int iContentId) {
		// 이용안내의 각 단계를 나타내는 이미지가 포함될 Activity실행
		Intent clsIntent = new Intent(clsContext, DlgUsageDetail.class);
		// The caller must pass a drawable resource id, since onCreate uses it directly as the
		// image's background.
		clsIntent.putExtra(Code.CONTENT_RESOURCE_ID, iContentId);
		clsContext.startActivity(clsIntent);
	}
}
