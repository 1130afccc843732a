/*
 * Static helper that shows a panel-styled dialog with Call and Cancel buttons. Call invokes the
 * supplied callback's Popup00766Call and then dismisses the dialog; Cancel only dismisses it. The
 * dialog and callback sit in static fields that each Show call replaces, so the buttons act on the
 * latest ones.
 */
package com.bridelia;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class KeyPadPopup00766 {
	static Dialog m_dlg = null;
	
	static CallBack m_clsCallBack;
	static Context m_clsContext ;

    public interface CallBack {
    	public void Popup00766Call();
    }
    
    //------------------------------------------------------------
	// 팝업 표시
	//------------------------------------------------------------
    public static void Show(Context clsContext, CallBack clsCallBack) {
    	m_clsContext = clsContext;
    	m_clsCallBack = clsCallBack;
    	m_dlg = new Dialog(clsContext, R.style.Theme_Panel);
    	m_dlg.setContentView(R.layout.keypad_popup_00766);
        
        m_dlg.findViewById(R.id.btnCall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, while the dialog is still showing.
				m_clsCallBack.Popup00766Call();
				m_dlg.dismiss();
			}
        });

        m_dlg.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dlg.dismiss();
			}
        });
    	
        m_dlg.show();
    }
}
