/*
 * Shows modal dialogs: error, success and info boxes whose single OK button only dismisses them,
 * and text or password prompts that pass the entered text to an InputResult callback. The two
 * prompts share three static fields. Each call replaces the stored callback, title id and dialog,
 * so an OK press is always reported through whatever was stored last. The OK listener finds the
 * text field through the stored dialog and sends the title id along with the value, so one
 * callback can tell which prompt answered.
 */
package com.bridelia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

public class Alert {
    /**
     * Callback for the prompt shown most recently; ShowInput and ShowPassword both overwrite it
     * before building their dialog.
     */
    static InputResult m_clsCallBack ;
    /**
     * Set from the show() result, so the OK listener can reach the text field inside the dialog
     * that is currently open.
     */
    static AlertDialog m_clsSearchDlg ;
    /**
     * Passed back as the first argument of SetValue, so one callback handling several prompts can
     * tell which one produced the value.
     */
    static int m_iTitleId ;

    /**
     * The title and OK label come from string resources; iId must be a string resource id, because
     * getString throws for an unknown id.
     */
    public static void ShowError( Context clsContext, int iId ) {
        Resources res = clsContext.getResources() ;

        new AlertDialog.Builder( clsContext )
            .setTitle( res.getString( R.string.error ) )
            .setMessage( res.getString( iId ) )
            .setPositiveButton( res.getString( R.string.ok ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.dismiss() ;
                }
            } )
            .show() ;
    }

    public static void ShowSuccess( Context clsContext, int iId ) {
        Resources res = clsContext.getResources() ;

        new AlertDialog.Builder( clsContext )
            .setTitle( res.getString( R.string.success ) )
            .setMessage( res.getString( iId ) )
            .setPositiveButton( res.getString( R.string.ok ), new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.dismiss() ;
                }
            } )
            .show() ;
    }

    /**
     * Same as the resource-id overload, except that the message text is passed in directly.
     */
    public static void ShowSuccess( Context clsContext, String strMessage ) {
        Resources res = clsContext.getResources() ;

        new AlertDialog.Builder( clsContext )
                .setTitle( res.getString( R.string.success ) )
                .setMessage( strMessage )
                .setPositiveButton( res.getString( R.string.ok ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.dismiss() ;
                    }
                } )
                .show() ;
    }

    /**
     * The title is a string resource and the body is raw text, so callers can show server or
     * computed text under a fixed heading.
     */
    public static void ShowInfo( Context clsContext, int iHeaderId, String strInfo ) {
        Resources res = clsContext.getResources() ;

        new AlertDialog.Builder( clsContext )
                .setTitle( res.getString( iHeaderId ) )
                .setMessage( strInfo )
                .setPositiveButton( res.getString( R.string.ok ), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.dismiss() ;
                    }
                } )
            .show() ;
    }

    /**
     * Inflates the popupsearch layout, fills txtSearchName with strText and applies iInputType to
     * it, which takes InputType flag values. OK sends the field's text to the callback; Cancel has
     * a null listener, so the dialog closes and no callback runs.
     */
    public static void ShowInput( Context clsContext, int iTitleId, String strText, int iInputType, InputResult clsCallBack ) {
        View clsView = LayoutInflater.from( clsContext ).inflate( R.layout.popupsearch, null ) ;
        Resources res = clsContext.getResources() ;

        m_clsCallBack = clsCallBack ;
        m_iTitleId = iTitleId ;

        // The field is looked up through m_clsSearchDlg when OK is clicked, not captured here.
        // This works because show() has already stored the dialog before any click can happen.
        final DialogInterface.OnClickListener clsOk = new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int whichButton ) {
                EditText clsText = (EditText) m_clsSearchDlg.findViewById( R.id.txtSearchName ) ;
                String strValue = clsText.getText().toString() ;

                m_clsCallBack.SetValue( m_iTitleId, strValue ) ;
            }
        } ;

        EditText clsText = (EditText) clsView.findViewById( R.id.txtSearchName ) ;
        clsText.setText( strText );
        clsText.setInputType( iInputType ) ;

        m_clsSearchDlg = new AlertDialog.Builder( clsContext )
                .setTitle( res.getString( iTitleId ) )
                .setView( clsView )
                .setPositiveButton( res.getString( R.string.ok ), clsOk )
                .setNegativeButton( res.getString( R.string.cancel ), null )
            .show() ;
    }

    /**
     * Works like ShowInput, but uses the popuppassword layout and leaves the field's input type as
     * the layout sets it; the field id is still txtSearchName.
     */
    public static void ShowPassword( Context clsContext, int iTitleId, String strText, InputResult clsCallBack ) {
        View clsView = LayoutInflater.from( clsContext ).inflate( R.layout.popuppassword, null ) ;
        Resources res = clsContext.getResources() ;

        m_clsCallBack = clsCallBack ;
        m_iTitleId = iTitleId ;

        final DialogInterface.OnClickListener clsOk = new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int whichButton ) {
                EditText clsText = (EditText) m_clsSearchDlg.findViewById( R.id.txtSearchName ) ;
                String strValue = clsText.getText().toString() ;

                m_clsCallBack.SetValue( m_iTitleId, strValue ) ;
            }
        } ;

        EditText clsText = (EditText) clsView.findViewById( R.id.txtSearchName ) ;
        clsText.setText( strText );

        m_clsSearchDlg = new AlertDialog.Builder( clsContext )
                .setTitle( res.getString( iTitleId ) )
                .setView( clsView )
                .setPositiveButton( res.getString( R.string.ok ), clsOk )
                .setNegativeButton( res.getString( R.string.cancel ), null )
                .show() ;
    }
}
