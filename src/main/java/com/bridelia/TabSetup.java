/*
 * Settings tab fragment in which every button of the tabsetup layout goes through one onClick
 * switch to a dialog activity, a popup, a confirm dialog or a call on the hosting activity. The
 * host must be a TnetComm, since both exit and the return from the my-info screen cast
 * getActivity() to it. onCreateView builds m_strContact for the later call confirmation, and
 * onResume decides which optional buttons are visible.
 */
package com.bridelia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.http.HttpUrl;

public class TabSetup extends Fragment implements View.OnClickListener
{
  /**
   * 문의하기 전화번호
   */
  String m_strContact;

  /**
   * 콜서비스 신청 버튼
   */
  ImageButton m_btnCallRequest;

  /**
   * 친구 추천하기 버튼
   */
  ImageButton m_btnRecommend;

  /*
  * (non-Javadoc)
  * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater,
  * android.view.ViewGroup, android.os.Bundle)
  */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);

    View clsView = inflater.inflate(R.layout.tabsetup, container, false);

    m_btnCallRequest = (ImageButton) clsView.findViewById(R.id.btnCallRequest);
    m_btnCallRequest.setOnClickListener(this);

    m_btnRecommend = (ImageButton) clsView.findViewById(R.id.btnRecommend);
    m_btnRecommend.setOnClickListener(this);

    clsView.findViewById(R.id.btnNotice).setOnClickListener(this);
    clsView.findViewById(R.id.btnFaq).setOnClickListener(this);
    clsView.findViewById(R.id.btnLanguage).setOnClickListener(this);

    clsView.findViewById(R.id.btnUsage).setOnClickListener(this);
    clsView.findViewById(R.id.btnVersion).setOnClickListener(this);

    clsView.findViewById(R.id.btnMyInfo).setOnClickListener(this);
    clsView.findViewById(R.id.btnContact).setOnClickListener(this);
    clsView.findViewById(R.id.btnExit).setOnClickListener(this);
    clsView.findViewById(R.id.btnSearchFreeCall).setOnClickListener(this);
    clsView.findViewById(R.id.btnUserAgree).setOnClickListener(this);
    clsView.findViewById(R.id.btnRecommend).setOnClickListener(this);

    Resources r = getResources();

    // The "tel:" prefix turns the customer service number into a phone URI for the ACTION_CALL
    // intent in onClick.
    m_strContact = "tel:" + r.getString(R.string.customer_service_detail);

    return clsView;
  }


  /*
	 * (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
  @Override
  public void onResume()
  {
    super.onResume();

    // The call request button is visible only when the stored country is not "kr"; the recommend
    // button is hidden on every resume.
    if(!Setup.m_strMyCountry.equals("kr"))
      m_btnCallRequest.setVisibility(View.VISIBLE);
    else
      m_btnCallRequest.setVisibility(View.INVISIBLE);

    m_btnRecommend.setVisibility(View.INVISIBLE);
  }


  /*
   * (non-Javadoc)
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v)
  {
    Resources r = getResources();

    switch(v.getId())
    {
    case R.id.btnUsage:
      Intent clsIntent = new Intent(getActivity(), DlgUsage.class);
      startActivity(clsIntent);

      break;

    case R.id.btnLanguage:
      PopupLanguage.Show(getActivity());

      break;

    case R.id.btnCallRequest:
      startActivity(new Intent(getActivity(), DlgCallRequest.class));
      break;

    case R.id.btnVersion:
      Alert.ShowInfo(getActivity(), R.string.version, Version.m_strVersion);

      break;

    case R.id.btnSearchFreeCall:
      PopupSearchFreeCall.Show(getActivity());

      break;

    case R.id.btnRecommend:
      startActivity(new Intent(getActivity(), DlgFriendRecommend.class));
      break;

    case R.id.btnNotice:
      // Notice and FAQ open only when Setup.CheckUseWeb returns true; otherwise the tap does
      // nothing here.
      if(Setup.CheckUseWeb(getActivity()))
        DlgNotice.show(getActivity(), R.drawable.title_6, HttpUrl.strNotice);

      break;

    case R.id.btnFaq:
      if(Setup.CheckUseWeb(getActivity()))
        DlgNotice.show(getActivity(), R.drawable.title_10, HttpUrl.strFaq);

      break;

    case R.id.btnMyInfo:
      Intent clsSetupIntent = new Intent(getActivity(), DlgSetup.class);
      // Code.SETUP is matched in onActivityResult to refresh the shown phone number.
      startActivityForResult(clsSetupIntent, Code.SETUP);

      break;

    case R.id.btnContact:
      // Dialling waits for confirmation; OK sends ACTION_CALL, which places the call to
      // m_strContact directly rather than opening the dialer.
      new AlertDialog.Builder(getActivity()).setTitle(r.getString(R.string.ok))
        .setMessage(r.getString(R.string.confirm_call_contact))
        .setPositiveButton(r.getString(R.string.ok),
          new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              Intent clsDial = new Intent(Intent.ACTION_CALL,
                Uri.parse(m_strContact));

              startActivity(clsDial);
            }
          })
        .setNegativeButton(r.getString(R.string.cancel),
          new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
              dialog.dismiss();
            }
          }).show();
      break;

    case R.id.btnExit:
      // The cast requires the fragment to sit in a TnetComm activity, and exit handling is left to
      // its CheckExit.
      TnetComm clsTnetComm = (TnetComm) getActivity();
      clsTnetComm.CheckExit();

      break;

    case R.id.btnUserAgree:
      startActivity(new Intent(getActivity(), DlgTermsSelect.class));
      break;
    }
  }


  /*
   * (non-Javadoc)
   * @see android.support.v4.app.Fragment#onActivityResult(int, int,
   * android.content.Intent)
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Any result code from the my-info screen makes the host activity refresh the phone number it
    // shows.
    if(requestCode == Code.SETUP)
    {
      TnetComm clsTnetComm = (TnetComm) getActivity();
      clsTnetComm.ShowHandPhoneNumber();
    }
  }

}// class TabSetup
