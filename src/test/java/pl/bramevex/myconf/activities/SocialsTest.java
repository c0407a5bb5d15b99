/*
 * Drives the socials WebView by calling its WebViewClient's callbacks directly. The URLs loaded
 * into the view, read back through its shadow, show what the client did in response. The first
 * test follows a survey from the proxy page: the salt script injected into the page, a POST of
 * that salt to the stub, recording the submission, and the hide script on return. It then drops
 * the network and checks the error page. The second test checks that the agenda gains the drawer
 * entry and posts the day's survey notification.
 */
package pl.bramevex.myconf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.bramevex.myconf.Screens.waitFor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import okhttp3.Headers;
import pl.bramevex.myconf.Screens;
import pl.bramevex.myconf.TestDatabases;
import pl.bramevex.myconf.socials.SocialsConfig;
import pl.bramevex.pncwa2021.R;
import stub.CongressServer;

/** The socials page from the stub's proxy: a survey form gets a salt the proxy accepts, a submitted survey is hidden, offline shows the error page. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SocialsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loadsTheProxyPageTakesASurveyAndHidesItOnceDone() throws Exception {
        CongressServer server = CongressServer.start();
        TestDatabases.installCongress(context);
        SocialsActivity socials = Screens.open(SocialsActivity.class);
        WebView web = socials.findViewById(R.id.survey_activity_webview);
        String page = "http://localhost/SocialProxy/resources/social/101";
        assertTrue(waitFor(() -> page.equals(shadowOf(web).getLastLoadedUrl())));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Finishing a survey page makes the client inject a setSalt call as a javascript: URL.
        client.onPageFinished(web, page + "/1");
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:setSalt('"));
        // The salt is cut from between the prefix and the closing "')".
        String salt = script.substring("javascript:setSalt('".length(), script.indexOf("')"));
        // The form is posted as the page would post it, with that salt, and must be answered with
        // 200.
        okhttp3.Response done = pl.bramevex.myconf.common.net.HttpConnector.postBytes(page + "/1/done",
                new Headers.Builder().add("Content-Type", "application/x-www-form-urlencoded").build(), ("salt=" + salt + "&answer=good").getBytes());
        assertEquals("the proxy accepts the salt's checksum", 200, done.code());
        assertTrue(server.submitted.contains("101/1"));

        // Finishing the done page records survey 1 as submitted.
        client.onPageFinished(web, page + "/1/done");
        assertEquals(1, SocialsConfig.readSubmittedList(context, 101).get(0).getId());
        // Returning to the list page hides each submitted survey through a script call.
        client.onPageFinished(web, page);
        assertEquals("javascript:hide('1');", shadowOf(web).getLastLoadedUrl());

        // A null active network is what the client treats as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // While offline, navigation loads the bundled error page instead of the requested URL.
        client.shouldOverrideUrlLoading(web, page + "/2");
        assertEquals("file:///android_asset/html/error_no_connection.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAgendaAddsTheSocialsEntryAndNotifiesTheSurveyDueToday() throws Exception {
        CongressServer.start();
        TestDatabases.installCongress(context);
        AgendaSherlockFragmentActivity agenda = Screens.open(AgendaSherlockFragmentActivity.class);
        android.widget.ListView drawer = agenda.findViewById(R.id.left_drawer);
        assertTrue("the drawer gets the socials entry", waitFor(() -> {
            // The search starts at item 1, skipping the first drawer item, and returns false while
            // the adapter is still missing.
            for (int i = 1; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++)
                if (((pl.bramevex.myconf.drawer.DrawerTabItem) drawer.getAdapter().getItem(i)).getTitle().equals("Socials"))
                    return true;
            return false;
        }));
        android.app.NotificationManager notifications = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the fixed id the app posts it under.
        assertTrue("the survey whose notify day is today is announced", waitFor(() -> shadowOf(notifications).getNotification(7879398) != null));
    }
}
