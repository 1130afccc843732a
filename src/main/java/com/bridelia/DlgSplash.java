/*
 * Launch activity that checks three runtime permissions, loads stored settings and reads a number
 * to call from the launching intent. It then either sends the user to DlgTerms or runs startup
 * network work on a background thread while a frame animation plays. GetSetup runs only once all
 * permissions are granted, from onCreate or from onRequestPermissionsResult. The worker thread
 * calls GetSetup2 and hands its boolean to SendMsg, which posts it to the Handler built in
 * GetSetup. On failure the handler offers a retry or Wi-Fi help; on success it shows an update
 * popup, a notice popup or the main TnetComm screen.
 */
package com.bridelia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ImageView;

import com.http.GetVersion;
import com.http.HttpUrl;

//============================================================
//	스플래쉬 Activity.
//============================================================
public class DlgSplash extends Activity {
	final static String MESSAGE = "message";
	/**
	 * Bundle key carrying GetSetup2's result from the worker thread to the handler.
	 */
	final static String RESULT = "result";
	
	DlgSplash m_clsContext;
	AnimationDrawable m_clsAnimation;
	/**
	 * Created in GetSetup on the main thread, so handleMessage runs there even though SendMsg is
	 * called from the worker thread.
	 */
	Handler m_clsHandler;
	/**
	 * Set in onDestroy; SendMsg checks it so no result is posted once the activity is destroyed.
	 */
	boolean m_bDestory = false;
	
	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult matches it as case 1.
	 */
	public static int PHONE_STATE_PERMISSION = 1;
	
	/**
	 * Set in GetSetup from the launching intent; being static, the values stay after this activity
	 * finishes.
	 */
	static String m_strDestPhoneNumber = null;
	static String m_strDestName = null;

    //------------------------------------------------------------
    // onCreate
    //------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        m_clsContext = this;

        //전화 상태, 연락처, 전화 걸기 권한 확인
        if(ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                &&ContextCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
        {
            //런타임에서 세가지 권한 모두 허용됨
            GetSetup();
        } else{            //런타임에서 세가지 권한중 하나라도 거부되어 있으면 여기로 들어옴
            // The request always lists all three permissions, even when only some are missing; the
            // answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[] {
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.CALL_PHONE
            }, PHONE_STATE_PERMISSION);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:{
                // With an empty result array neither the denial dialog nor GetSetup runs.
                if (grantResults.length > 0 ) {
                    //런타임요청창에서 사용자가 한개라도 거부버튼을 누르면 모든 권한을 부여받지 못하여 리턴함
                    for(int i=0; i<grantResults.length; i++) {
                        // The first denied permission shows the dialog and returns, so GetSetup
                        // does not run; OK on the dialog finishes the activity.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(this)
                                    .setTitle("권한 요청")
                                    .setMessage("모든 권한 요청을 허용하셔야 본 앱을 실행할 수 있습니다.")
                                    .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish(); //종료
                                        }
                                    }).show();
                            return; //리턴
                        }
                    }
                    GetSetup(); //나머지 부분 실행
                }
            }
        }
    }

    public void GetSetup() {
        // 기본값 가져오기
        Setup.Get(this);
        // Runs after Setup.Get so the language comes from the stored settings.
        Setup.SetMyLanguage(this);
        
        // 전화번호부 활성화로 부터 실행됐을 경우 state와 name에 대한정보 받기
        Intent clsIntent = getIntent();
        if(clsIntent != null) {
        	 Log.d("Tnet", "TnetComm.onResume not null");
        	 String strPhoneNumber = clsIntent.getStringExtra(Code.PHONE_NUMBER);
        	 String strName = clsIntent.getStringExtra(Code.NAME);
        	 // Both extras must be present; a phone number without a name is ignored here.
        	 if(strPhoneNumber != null && strName != null) {
        		 m_strDestPhoneNumber = strPhoneNumber;
        		 m_strDestName = strName;
        	 } else {
        		 Log.d("Tnet", "TnetComm.onResume phonenumber is null");
        	 }
        	 String strUrl =  clsIntent.getDataString();
        	 // A tnetcomm:// link: dropping "tnetcomm://" (11 characters) leaves the number.
        	 if(strUrl != null && strUrl.startsWith("tnetcomm") == true) {
        		 m_strDestPhoneNumber = strUrl.substring(11);
        	 }
        } else {
        	Log.d("Tnet", "TnetComm.onResume is null");
        }
        
        // 약관에 동의안했으면 약관 Activity 실행하고 현재 Activity 종료
        if (Setup.m_bTerms == false) {
        	// When the terms have not been accepted, DlgTerms takes over; after acceptance it
        	// starts DlgSplash again, which repeats this method from the start.
        	Intent clsTermsIntent = new Intent(this, DlgTerms.class);
        	startActivity(clsTermsIntent);
        	finish();
        	return;
        }
        
        // Turns off persistent connections for java.net HTTP connections opened afterwards, before
        // the worker thread makes its requests.
        System.setProperty("http.keepAlive", "false");
        
        try {
            // 디버그 빌드가 아니면 HttpUrl의 디버그 모드 해제
            PackageManager clsPackageManager = getPackageManager();
        	ApplicationInfo clsInfo = clsPackageManager.getApplicationInfo(Setup.m_strPackage, 2);
        	// Only a non-debuggable build clears HttpUrl.m_bDebug; if the lookup throws, the empty
        	// catch leaves it as it was.
        	if ((clsInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
        		HttpUrl.m_bDebug = false;
        	}
        } catch (Exception e) {
        }
        
        ImageView clsImage = (ImageView)findViewById(R.id.imgSplash);
        // The splash ImageView's background must be an AnimationDrawable or this cast throws; the
        // animation is started in onWindowFocusChanged.
        m_clsAnimation = (AnimationDrawable)clsImage.getBackground();

        m_clsHandler = new Handler() {
        	//------------------------------------------------------------
        	// 메시지 핸들러
        	//------------------------------------------------------------
        	@Override
        	public void handleMessage(Message m) {
        		Bundle b = m.getData();
        		// false means GetSetup2 could not get the callback number.
        		boolean bResult = b.getBoolean(RESULT);
        		if (bResult == false) {
        			Resources r = getResources();
        			// With Setup.m_bWifiLogin set, the failure dialog offers to open the
        			// website_detail URL instead of retrying, and neither button closes the
        			// splash.
        			if (Setup.m_bWifiLogin) {
        				new AlertDialog.Builder(m_clsContext)
                                .setTitle(r.getString(R.string.error))
                                .setMessage(r.getString(R.string.error_wifi_login))
                                .setPositiveButton(r.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                	@Override
                                	public void onClick(DialogInterface dialog, int which) {
                                		dialog.dismiss();
                                		Resources r = m_clsContext.getResources();
                                		Intent clsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(r.getString(R.string.website_detail)));
                                		m_clsContext.startActivity(clsIntent);
                                	}
                                })
                                .setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                	@Override
                                	public void onClick(DialogInterface dialog, int which) {
                                		dialog.dismiss();
                                	}
                                })
                                .show();
        			} else {
	            		new AlertDialog.Builder(m_clsContext)
	                            .setTitle(r.getString(R.string.confirm))
	                            .setMessage(r.getString(R.string.confirm_reconnect))
	                            .setPositiveButton(r.getString(R.string.ok), new DialogInterface.OnClickListener() {
	                            	@Override
	                            	public void onClick(DialogInterface dialog, int which) {
	                            		dialog.dismiss();
	                            		// OK retries by starting a new worker thread; Cancel
	                            		// finishes the activity instead.
	                            		StartThread();
	                            	}
	                            })
	                            .setNegativeButton(r.getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                            	@Override
	                            	public void onClick(DialogInterface dialog, int which) {
	                            		dialog.dismiss();
	                            		finish();
	                            	}
	                            })
	                            .show();
        		
        			}
        		} else {
        			// The update popup appears only when the new version is nonempty and compares
        			// greater than Version.m_strVersion as strings, character by character (e.g.
        			// "1.2" over "1.1"). Setup.m_strVersion must also not end with it. Otherwise
        			// Finish continues.
        			if (Version.m_strNewVersion != null && Version.m_strNewVersion.length() > 0 &&
        					Version.m_strNewVersion.compareTo(Version.m_strVersion) > 0 && Setup.m_strVersion.endsWith(Version.m_strNewVersion) == false) {
        				PopupAppUpdate.Show(m_clsContext);
        			} else {
        				Finish();
        			}
        		}
        	}
        };
        
        // 앱 시작 상태 설정
        Setup.m_bAppStart = true;

        // Starts the first attempt; the reconnect dialog calls StartThread again for each retry.
        StartThread();
    }

    //------------------------------------------------------------
    // 작업 완료
    //------------------------------------------------------------
    public void Finish() {
		// A received notice number above the stored one shows PopupNotice instead of moving on;
		// otherwise TnetComm starts and the splash closes.
		if (Setup.m_iRecvPopupNotice > Setup.m_iPopupNotice) {
            PopupNotice.Show(this, Setup.m_iRecvPopupNotice);
		} else {
			Intent clsIntent = new Intent(m_clsContext, TnetComm.class);
            startActivity(clsIntent);
            finish();
		}
    }
    
    //------------------------------------------------------------
    // 프레임 애니메이션 시작
    //------------------------------------------------------------
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting here waits until the window has focus; if that happens before GetSetup has run,
        // m_clsAnimation is still null and the catch swallows the exception.
        if (hasFocus) {
            try {
                m_clsAnimation.start();
            } catch (Exception e) { 
            }
        }
    }
    
	//------------------------------------------------------------
	// onDestroy() 
	//------------------------------------------------------------
    @Override
    protected void onDestroy() {
		super.onDestroy();
		// Set before stopping the animation, so a worker thread finishing later skips posting its
		// result.
		m_bDestory = true;
		try {
			// The catch covers m_clsAnimation still being null when GetSetup never ran.
			m_clsAnimation.stop();
		} catch (Exception e) { 
		}
    }
	
    //------------------------------------------------------------
    // 네트워크 작업 스레드 클래스
    //------------------------------------------------------------
	class GetSetupThread extends Thread {
		Context m_clsContext;
		
		//------------------------------------------------------------
		// 생성자
		//------------------------------------------------------------
		GetSetupThread(Context clsContext) {
			m_clsContext = clsContext;
		}
		
    	//------------------------------------------------------------
		// 쓰레드 가동
		//------------------------------------------------------------
    	@Override
    	public void run() {
    		// Runs the blocking network work off the main thread and passes the outcome to
    		// SendMsg.
    		SendMsg(GetSetup2());
    	}
	}
	
    //------------------------------------------------------------
    // 네트워크 작업을 실행하는 스레드 생성 함수
    //------------------------------------------------------------
    private void StartThread() {
    	GetSetupThread clsThread = new GetSetupThread(this);
    	clsThread.start();
    }
    
    //------------------------------------------------------------
    // 네트워크 작업 시작
    //------------------------------------------------------------
    boolean GetSetup2() {
    	// Starts true, so the path without data-network use always reports success.
    	boolean bResult = true;
    	
    	// 데이터 통화 모드를 사용하지 않을 경우 기본값만 저장
        if (Setup.IsUseWeb() == false) {
        	// 기본값 저장
        	Setup.Put(m_clsContext);
        // 콜백번호 가져오기 및 설정 데이터 가져오기
        } else {
        	// 콜백번호를 가져온다.
            if (Setup.GetCallNumber(m_clsContext)) {
            	// Only after a callback number is obtained is the newest version fetched with the
            	// cid and own country and the settings saved; the handler compares that version on
            	// the main thread.
            	Version.m_strNewVersion = GetVersion.Execute(Setup.m_strCid, Setup.m_strMyCountry);
            	Setup.Put(m_clsContext);
            } else {
            	// Failure skips Setup.Put here, and the handler then shows the failure dialog.
            	bResult = false;
            }
        }
        
        return bResult;
    }
    
    //------------------------------------------------------------
    // 메시지 전달하는 함수
    //------------------------------------------------------------
    void SendMsg(boolean bResult) {
    	// Nothing is posted once onDestroy has run.
    	if (m_bDestory == false) { 
    		Bundle b = new Bundle(); 
    		Message m = m_clsHandler.obtainMessage(); 
    		b.putBoolean(RESULT, bResult);
    		m.setData(b);
    		m_clsHandler.sendMessage(m);
    	}
    } 
}
