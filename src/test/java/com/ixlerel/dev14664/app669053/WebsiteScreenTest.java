/*
 * Drives the website activity through Robolectric's WebView shadow. start() builds the screen,
 * with an optional navigation page extra, and replays the first page's callbacks by hand. The
 * tests then call the screen's WebViewClient and WebChromeClient directly, or send keys and menu
 * items. Started activities, toasts, dialogs and the last loaded URL show what the screen did.
 * Each test calls start first, because the fields are only set there.
 */
package com.ixlerel.dev14664.app669053;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The website screen. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteScreenTest {

    /**
     * The asset folder holding the screen's pages; the expected URLs append a page path to it.
     */
    private static final String PAGES = "file:///android_asset/Website_1586621252_a25e53a1c6";

    private final Application app = RuntimeEnvironment.getApplication();
    private Website_1586621252_a25e53a1c6 screen;
    private WebView web;
    private ShadowWebView shadow;

    /**
     * A null page leaves the extra out, so the screen loads index.html. A page such as
     * "/about.html" is appended to PAGES.
     */
    private void start(String navigationPage) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, Website_1586621252_a25e53a1c6.class.getName());
        if (navigationPage != null)
            intent.putExtra("com.ixlerel.dev14664.app669053.NAVIGATION_PAGE", navigationPage);
        screen = Robolectric.buildActivity(Website_1586621252_a25e53a1c6.class, intent).setup().get();
        web = screen.findViewById(R.id.webView1);
        shadow = shadowOf(web);
        shadow.performSuccessfulPageLoadClientCallbacks(); // later loads call the client back
        // The first load ran during setup, before callbacks were switched on, so its start and
        // finish are sent to the client by hand.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
    }

    /** Feeds a link to the screen's WebViewClient; returns what it started, or null. */
    private Intent follow(String url, boolean handledOutside) {
        WebViewClient client = shadow.getWebViewClient();
        // The URL is the assertion message. true means the screen handled the link itself, and
        // false means the WebView loads it.
        assertEquals(url, handledOutside, client.shouldOverrideUrlLoading(web, url));
        // Pops the oldest started activity, so each call sees at most one intent and null when the
        // link started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loadsItsPageOrTheNavigationPage() {
        start(null);
        assertEquals("Website", screen.getTitle().toString());
        assertEquals(PAGES + "/index.html", shadow.getLastLoadedUrl());
        // A second start builds a new activity, so the last loaded URL comes from the new WebView.
        start("/about.html");
        assertEquals(PAGES + "/about.html", shadow.getLastLoadedUrl());
    }

    @Test
    public void upLeadsToTheAudioScreen() {
        start(null);
        assertTrue((screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Selecting android.R.id.home acts as pressing the Up arrow.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertEquals(Audioplayer_1586613152_a535c9d3db.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void routesLinksByScheme() {
        start(null);
        // The dial intent keeps only the digits and the plus: "+1 (555) 010-0199" becomes
        // "+15550100199".
        Intent dial = follow("tel:+1 (555) 010-0199", true);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("+15550100199", dial.getData().getSchemeSpecificPart());
        assertEquals(Intent.ACTION_SENDTO, follow("sms:5550100", true).getAction());
        assertEquals("mailto:listeners@example.com", follow("mailto:listeners@example.com", true).getDataString());
        assertEquals("geo:0,0?q=harbour", follow("geo:0,0?q=harbour", true).getDataString());
        assertEquals("market://details?id=x", follow("market://details?id=x", true).getDataString());
        assertEquals(Intent.ACTION_VIEW, follow("vnd.youtube:abc", true).getAction());
        assertNull(follow("http://example.com/page", false)); // loads in the view

        // The app scheme followed by an activity's simple name opens that class within the app.
        Intent own = follow(UrlChecker.APP_SCHEME + "://Audioplayer_1586613152_a535c9d3db", true);
        assertEquals(Audioplayer_1586613152_a535c9d3db.class.getName(), own.getComponent().getClassName());
        // An unknown name is still consumed (true) but starts nothing, and a toast names the link
        // instead.
        assertNull(follow(UrlChecker.APP_SCHEME + "://Nowhere", true));
        assertEquals("Failed to open " + UrlChecker.APP_SCHEME + "://Nowhere", ShadowToast.getTextOfLatestToast());

        // With checking on, Robolectric's startActivity throws when no activity resolves the
        // intent, so the screen's fallback toasts are shown.
        shadowOf(app).checkActivities(true); // no app handles these here
        follow("mailto:listeners@example.com", true);
        assertEquals("No email app is set up", ShadowToast.getTextOfLatestToast());
        follow("geo:0,0", true);
        assertEquals("No app found to show this place", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadErrorOffersRetry() {
        start(null);
        String page = PAGES + "/index.html";
        // A connection error on the main page blanks the view and opens a retry dialog.
        shadow.getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "no network", page);
        assertEquals("about:blank", shadow.getLastLoadedUrl());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work the click posted before the URL is read.
        ShadowLooper.idleMainLooper();
        assertEquals(page, shadow.getLastLoadedUrl());
    }

    @Test
    public void backRefreshDownloadAndGeolocation() {
        start(null);
        web.loadUrl(PAGES + "/about.html");
        ShadowLooper.idleMainLooper();
        shadow.setCanGoBack(true);
        // While the WebView can go back, Back is consumed (true) and calls goBack once without
        // finishing the screen.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(screen.isFinishing());

        web.loadUrl("about:blank");
        ShadowLooper.idleMainLooper();
        shadowOf(screen).clickMenuItem(R.id.refresh); // the page, not the blank one
        assertEquals(PAGES + "/about.html", shadow.getLastLoadedUrl());

        // A download is handed to a VIEW intent carrying the server's MIME type.
        shadow.getDownloadListener().onDownloadStart("http://example.com/tones.zip", "agent", "attachment", "application/zip", 10);
        Intent viewer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/zip", viewer.getType());

        // The answer starts as true, so the check only passes if the callback really ran with
        // allow set to false.
        boolean[] answer = { true };
        shadow.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://example.com",
                (origin, allow, retain) -> answer[0] = allow);
        assertFalse(answer[0]); // this screen does not share the location

        shadow.setCanGoBack(false); // back leaves the screen instead
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The count stays 1: goBack was not called again.
        assertEquals(1, shadow.getGoBackInvocations());

        shadow.setCanGoBack(true);
        shadow.getWebViewClient().onRenderProcessGone(web, null); // the page's renderer is gone
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Even though canGoBack is true again, Back makes no goBack call after the renderer is
        // gone.
        assertEquals(1, shadow.getGoBackInvocations());
    }
}
