/*
 * Shows plain text as a justified HTML page inside a WebView. loadFormattedText HTML-escapes the
 * text, turns web URLs into anchors, wraps the result in a page that declares a Roboto Light face
 * from the assets, and loads it with the asset folder as base URL. It then installs a client that
 * hands every link to an external ACTION_VIEW activity instead of navigating inside the view. A
 * new client is installed on each call.
 */
package pl.bramevex.myconf.common.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.regex.Pattern;

import pl.bramevex.pncwa2021.R;

public class WebViewFormatted extends WebView {
    public WebViewFormatted(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void loadHtml(String html) {
        // The asset base URL lets the wrapped HTML read its font from the app's assets.
        this.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
    }

    private void setupLinkHandling() {
        this.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    WebViewFormatted.this.getContext().startActivity(intent);
                }
                catch (ActivityNotFoundException activityNotFoundException) {
                    // When no installed app can open the URL, the user gets a long toast instead.
                    Context context = WebViewFormatted.this.getContext();
                    Toast.makeText(context, context.getString(R.string.activity_not_found_exception_msg), Toast.LENGTH_LONG).show();
                }
                catch (Exception exception) {}
                return true;
            }
        });
    }

    private String linkifyText(String text) {
        // A null text yields an empty page body.
        if (text == null) {
            return "";
        }
        Pattern pattern = Patterns.WEB_URL;
        // Escaping first makes markup in the text show literally rather than render. $0 is the
        // whole URL match, so it serves as both the href and the visible label.
        return pattern.matcher(TextUtils.htmlEncode(text)).replaceAll("<a href=\"$0\">$0</a>");
    }

    private String wrapHtml(String text) {
        StringBuilder stringBuilder = new StringBuilder();
        // Declares the asset font as MyFont and gives the body medium-size, justified, black text.
        stringBuilder.append("<html><style type=\"text/css\">@font-face {font-family: MyFont; font-style: bold; src: url(\"file:///android_asset/font/Roboto-Light.ttf\")} body { font-family: MyFont; font-size: medium; text-align: justify; color: black;}</style><body>");
        stringBuilder.append(this.linkifyText(text));
        stringBuilder.append("</body></html>");
        return stringBuilder.toString();
    }

    public boolean loadFormattedText(String text) {
        // A transparent background lets the container's background show through.
        this.setBackgroundColor(Color.TRANSPARENT);
        this.loadHtml(this.wrapHtml(text));
        this.setupLinkHandling();
        // The result is always true.
        return true;
    }
}
