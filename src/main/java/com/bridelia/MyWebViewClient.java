/*
 * Replaces a WebView page that failed to load with a short HTML error message taken from string
 * resources. It checks the active network to pick the message: a network that is present but not
 * in the CONNECTED state gets one text, and no active network or a connected one gets the other.
 * The message is wrapped in a UTF-8 HTML document and loaded back into the same WebView.
 */
package com.bridelia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.http.HttpUrl;

public class MyWebViewClient extends WebViewClient {
    Context m_clsContext;

    public MyWebViewClient (Context clsContext) {
        super();
        m_clsContext = clsContext;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Logged only when the HttpUrl debug flag is set.
        if (HttpUrl.m_bDebug) {
            Log.d("Tnet", "onReceivedError - url(" + failingUrl + "), desc(" + description + "), code(" + errorCode + ")");
        }

        // check network
        ConnectivityManager connectivityManager = (ConnectivityManager) m_clsContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo clsNetInfo = connectivityManager.getActiveNetworkInfo();

        String strMessage;
        if (clsNetInfo != null && clsNetInfo.getState() != NetworkInfo.State.CONNECTED) {
            strMessage = m_clsContext.getResources().getString(R.string.webview_error_data_net);
        }
        else {
            strMessage = m_clsContext.getResources().getString(R.string.webview_error_connect);
        }

        strMessage = "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/></head><body>" + strMessage + "</body></html>";

        // On SDK 16 and later the charset is passed inside the MIME type and the encoding argument
        // is null; older versions pass "utf-8" as a separate encoding.
        if (Build.VERSION.SDK_INT >= 16) {
            view.loadData(strMessage, "text/html; charset=utf-8", null);
        }
        else {
            view.loadData(strMessage, "text/html", "utf-8");
        }
    }
}
