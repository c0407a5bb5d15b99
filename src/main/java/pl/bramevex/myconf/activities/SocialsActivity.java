/*
 * Shows the congress's socials page in a WebView. onCreate marks each survey from the
 * "notifiedList" extra as notified and sets up the WebView; on a fresh start it runs addressLoader
 * on a new thread, which fetches the page address when the network is up and posts it to
 * pageHandler. The handler loads the address on the main thread, or shows the bundled
 * no-connection page. The WebViewClient swaps a progress bar and the WebView while pages load and,
 * by the shape of the URL, injects a salt from computeSalt, records a submitted id or hides ids
 * already submitted. The WebView state travels with the activity's saved state instead of being
 * fetched again.
 */
package pl.bramevex.myconf.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import pl.bramevex.myconf.common.CongressMainActivity;
import pl.bramevex.myconf.common.net.HttpConnector;
import pl.bramevex.myconf.gson.model.surveys.SurveyMetadataModel;
import pl.bramevex.myconf.socials.SocialsConfig;
import pl.bramevex.pncwa2021.R;

public class SocialsActivity extends CongressMainActivity {
    /**
     * Hidden while a page loads and shown again when it finishes or its main frame fails; see the
     * WebViewClient set in onCreate.
     */
    private WebView webView;
    private ProgressBar progressBar;
    private Menu optionsMenu;
    private int menuResId = R.menu.main_app_menu;

    // Resolves the page address off the main thread and reports it to the handler
    private Runnable addressLoader = new Runnable() {
        @Override
        public void run() {
            // Stays null when offline or when no address comes back, and both cases end in message
            // 18.
            String address = null;
            if (HttpConnector.isNetworkAvailable(getApplicationContext()))
                address = SocialsConfig.fetchSocialsConfigUrl(getApplicationContext(), getCongressParams().getCongressId());

            if (address != null) {
                // Message 17 carries the address in its data bundle under "ADDRESS", and 18
                // carries nothing. Both go to pageHandler, so the WebView is touched only on that
                // handler's thread.
                Message message = Message.obtain(SocialsActivity.this.pageHandler, 17);
                Bundle bundle = new Bundle();
                bundle.putString("ADDRESS", address);
                message.setData(bundle);
                message.sendToTarget();
            } else {
                Message message2 = Message.obtain(SocialsActivity.this.pageHandler, 18);
                message2.sendToTarget();
            }
        }
    };

    /**
     * Built with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and handleMessage runs there.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 17:
                    Bundle bundle = msg.getData();
                    // A 17 without an address in its bundle is dropped.
                    if (bundle != null && bundle.containsKey("ADDRESS")) {
                        String address = bundle.getString("ADDRESS");

                        if (address != null)
                            webView.loadUrl(address);

                    }
                    break;
                case 18:
                    // The no-connection path shows the WebView and hides the progress bar
                    // directly, before the bundled page starts loading.
                    webView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    webView.loadUrl("file:///android_asset/html/error_no_connection.html");
                    break;
            }
        }
    };

    /**
     * Builds a salt from the seed written as ten decimal digits, followed by
     * a checksum of its digits weighted with 93, 7, 12, 9, 4, 2, 5, 3, 1, 8.
     *
     * @param seed The seed value to be given a checksum
     * @return the seed and checksum in decimal format, or null on failure
     */
    private String computeSalt(long seed) {
        int[] checksumWeights = {93, 7, 12, 9, 4, 2, 5, 3, 1, 8};
        // hash never changes. currentWeight steps through 1, 10, ... 10^9 to pick one decimal
        // digit at a time, while currentIndex counts down from 9. The lowest digit therefore takes
        // weight 8 and the tenth digit from the right takes 93.
        long hash = seed, checksum = 0, currentWeight = 1;
        int currentIndex = 9;

        // Compute checksum
        try {
            do {
                // Example: seed 42 is 0000000042 in ten digits. The 2 gets weight 8 and the 4 gets
                // weight 1, so the checksum is 16 + 4 = 20. With all nines the checksum is 9 * 144
                // = 1296, which still fits in four digits.
                checksum += (hash / currentWeight) % 10 * checksumWeights[currentIndex];
                currentWeight *= 10;
                currentIndex -= 1;
            } while (currentWeight < 10000000000L);
            // %010d pads the seed to ten digits and %04d pads the checksum to four, so seed 42
            // gives "00000000420020".
            return String.format("%1$010d%2$04d", hash, checksum);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.surveys_activity);
        // Stored for the Congresses menu item; here it first clears the notification with this id.
        this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(7879398);
        }
        Intent intent = getIntent();
        // Each survey in the "notifiedList" extra is recorded as notified for this congress before
        // the page loads.
        if (intent != null && intent.hasExtra("notifiedList")) {
            ArrayList<SurveyMetadataModel> list = intent.getParcelableArrayListExtra("notifiedList");
            if (list != null) {
                Iterator<SurveyMetadataModel> iterator = list.iterator();
                while (iterator.hasNext()) {
                    SocialsConfig.markNotified(getApplicationContext(),
                            getCongressParams().getCongressId(),
                            iterator.next());
                }
            }

        }
        super.setupDrawer(getString(R.string.main_app_tabs_view_button_socials), R.drawable.survey_toolbar_icon_merge);

        this.progressBar = (ProgressBar) this.findViewById(R.id.survey_activity_progress);
        this.webView = (WebView) this.findViewById(R.id.survey_activity_webview);

        WebSettings webViewSettings = webView.getSettings();
        // JavaScript must be enabled for the setSalt and hide calls injected in onPageFinished to
        // run.
        webViewSettings.setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Gives the WebView focus on press or release when it lacks it; returning false leaves the
        // touch to the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
                                     // Also runs for the bundled error page, which matches none of
                                     // the patterns. The host part of each pattern allows only
                                     // letters, dots and slashes, so a host containing digits
                                     // matches none of them.
                                     @Override
                                     public void onPageFinished(WebView webView, String url) {
                                         progressBar.setVisibility(View.GONE);
                                         SocialsActivity.this.webView.setVisibility(View.VISIBLE);
                                         // A path ending in number/number, such as /5/12, gets a
                                         // fresh salt passed to the page's setSalt function.
                                         if (url.matches("^https?://[A-Za-z./]*/[0-9]+/[0-9]+$")) {
                                             Random random = new Random();
                                             // The modulo keeps the seed within ten digits, the
                                             // range computeSalt checksums.
                                             long newSalt = Math.abs(random.nextLong()) % 10000000000L;
                                             webView.loadUrl("javascript:setSalt('" + computeSalt(newSalt) + "');");
                                         } else if (url.matches("^https?://[A-Za-z./]*/[0-9]+/[0-9]+/done$")) {
                                             // For a path ending /5/12/done the split ends with
                                             // "5", "12", "done", so the second-to-last piece, 12,
                                             // is the id marked as submitted.
                                             String splittedId[] = url.split("/");
                                             if (splittedId != null && splittedId.length > 0) {
                                                 try {
                                                     int id = Integer.parseInt(splittedId[splittedId.length - 2]);
                                                     int congressName = getCongressParams().getCongressId();
                                                     SocialsConfig.markSubmitted(getApplicationContext(), congressName, id);
                                                 } catch (NumberFormatException nfe) {
                                                     // A piece too large for an int throws here; the
                                                     // method then returns without marking anything and
                                                     // without calling super.onPageFinished.
                                                     return;
                                                 }
                                             }
                                         } else if (url.matches("^https?://[A-Za-z./]*/[0-9]+$")) {
                                             // A path ending in a single number shows the list;
                                             // each survey already submitted for this congress is
                                             // hidden through one injected hide call per id.
                                             ArrayList<SurveyMetadataModel> submittedList = SocialsConfig.readSubmittedList(getApplicationContext(), getCongressParams().getCongressId());
                                             if (submittedList != null && submittedList.size() > 0) {
                                                 Iterator<SurveyMetadataModel> iterator = submittedList.iterator();
                                                 while (iterator.hasNext()) {
                                                     webView.loadUrl("javascript:hide('" + iterator.next().getId() + "');");
                                                 }
                                             }
                                         }
                                         super.onPageFinished(webView, url);
                                     }

                                     // Hides the WebView and shows the progress bar until
                                     // onPageFinished or a main-frame error reverses this.
                                     @Override
                                     public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                                         super.onPageStarted(webView, url, favicon);
                                         SocialsActivity.this.webView.setVisibility(View.GONE);
                                         progressBar.setVisibility(View.VISIBLE);
                                     }

                                     @Override
                                     public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                                         // Only the page itself failing stops the load, not one of its images or frames.
                                         if (webResourceRequest.isForMainFrame()) {
                                             progressBar.setVisibility(View.GONE);
                                             SocialsActivity.this.webView.setVisibility(View.VISIBLE);
                                             webView.stopLoading();
                                         }
                                         super.onReceivedError(webView, webResourceRequest, webResourceError);
                                     }

                                     // Every navigation is loaded into this WebView, and returning
                                     // true tells it the client has handled the URL. When offline,
                                     // the bundled no-connection page is loaded instead of the
                                     // requested URL.
                                     @Override
                                     public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                                         if (HttpConnector.isNetworkAvailable(getApplicationContext()))
                                             webView.loadUrl(url);
                                         else {
                                             SocialsActivity.this.webView.setVisibility(View.VISIBLE);
                                             progressBar.setVisibility(View.GONE);
                                             webView.loadUrl("file:///android_asset/html/error_no_connection.html");
                                         }
                                         return true;
                                     }
                                 }
        );
        // Only a fresh start fetches the address; after recreation, onRestoreInstanceState fills
        // the WebView from the saved state.
        if (savedInstanceState == null)
            (new Thread(addressLoader)).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        optionsMenu = menu;
        // hasCamera and scanEnabled come from the base class; unless both are true, the menu
        // without scanning is used.
        if (hasCamera && scanEnabled)
            menuResId = R.menu.main_app_menu;
        else
            menuResId = R.menu.main_app_menu_no_scan;
        getMenuInflater().inflate(menuResId, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // An open drawer is closed and the key consumed. With an empty fragment back stack, the
        // agenda for this congress is started and this screen finished, and super.onKeyDown still
        // runs afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.drawerLayout != null && (this.drawerMenu != null
                        & this.drawerLayout.isDrawerOpen(this.drawerMenu))) {
                    this.drawerLayout.closeDrawer(this.drawerMenu);
                    return true;
                } else if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    Intent agenda = new Intent(getApplicationContext(),
                            AgendaSherlockFragmentActivity.class);
                    agenda.putExtra(CURRENT_CONGRESS_EXTRA,
                            getCongressParams().getCongressId());
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an agenda instance
                    // already in the task.
                    agenda.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(agenda);
                    finish();
                }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including ids not listed below.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menuAbout:
                startActivity(new Intent(getApplicationContext(), AboutView.class));
                break;

            case R.id.menuCheckUpdate:
                Toast.makeText(getApplicationContext(),
                        getString(R.string.update_checking_updates), Toast.LENGTH_SHORT).show();
                performUpdate();
                break;

            case R.id.menuCongresses:
                Intent manager = new Intent(getApplicationContext(), CongressManager.class);
                startActivity(manager);
                // Sets the inherited flag and clears every notification before finishing this
                // screen.
                returningToCongresses = true;
                notificationManager.cancelAll();
                finish();

                break;

            case R.id.menuSettings:
                Intent settings = new Intent(getApplicationContext(), Preferences.class);
                settings.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(settings);

                break;

            case R.id.menuCongressInfo:
                Intent congressInfo = new Intent(getApplicationContext(), CongressDescriptionListView.class);
                congressInfo.putExtra(CURRENT_CONGRESS_EXTRA, getCongressParams().getCongressId());
                startActivity(congressInfo);
                break;
        }
        return true;
    }


    @Override
    protected void onPause() {
        // isResumed is cleared before pausing and set again in onResume.
        isResumed = false;
        super.onPause();
    }

    /**
     * Restores the page saved by onSaveInstanceState; because onCreate skips the fetch after
     * recreation, this is what fills the WebView.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        webView.restoreState(savedState);
    }


    @Override
    protected void onResume() {
        isResumed = true;
        super.onResume();
    }


    /**
     * Writes the WebView's page and history into the activity state, where onRestoreInstanceState
     * reads them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

}
