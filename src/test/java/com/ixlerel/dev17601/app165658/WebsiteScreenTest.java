/*
 * Opens the website screen in Robolectric and checks how its WebView loads bundled HTML pages and
 * how its clients handle links, load errors, page progress, the Back key and geolocation prompts.
 * Each test starts from the screen built in open(), with its WebViewClient taken from the
 * WebView's shadow. The shadows then report the last loaded URL and the next started activity,
 * which the helpers read. Pages are file URLs into the app's assets.
 */
package com.ixlerel.dev17601.app165658;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.GeolocationPermissions;
import android.webkit.WebViewClient;

import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebsiteScreenTest {

    private static final String FOLDER = "file:///android_asset/Website_1581291818_925622ab0f";
    private static final String FIRST = FOLDER + "/index.html";
    private static final String MORE = FOLDER + "/more.html";

    private Website_1581291818_925622ab0f screen;
    private WebViewClient client;

    @Before
    public void open() {
        // setup drives create, start and resume, so the first page is loaded before any test runs.
        screen = Robolectric.buildActivity(Website_1581291818_925622ab0f.class).setup().get();
        client = shadowOf(screen.webView).getWebViewClient();
    }

    private String loaded() {
        return shadowOf(screen.webView).getLastLoadedUrl();
    }

    /**
     * Each call takes one started intent; null means none was started since the last call.
     */
    private Intent started() {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void loadsFirstPageFromAssets() throws Exception {
        assertEquals(FIRST, loaded());
        try (InputStream in = screen.getAssets().open("Website_1581291818_925622ab0f/index.html")) {
            assertTrue(in.read() > 0);
        }
    }

    @Test
    public void navigationPageExtraOpensThatPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Website_1581291818_925622ab0f.class)
                .putExtra("com.ixlerel.dev17601.app165658.NAVIGATION_PAGE", "/more.html");
        screen = Robolectric.buildActivity(Website_1581291818_925622ab0f.class, intent).setup().get();
        assertEquals(MORE, loaded());
    }

    @Test
    public void eachLinkKindGoesToItsBranch() {
        // The internal scheme with a screen's class name as host starts that screen; true keeps
        // the WebView from loading the URL.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, UrlUtils.INTERNAL_SCHEME + "://Audioplayer_1581290294_89e70dc822"));
        assertEquals(Audioplayer_1581290294_89e70dc822.class.getName(), started().getComponent().getClassName());

        // An unknown screen starts nothing and only shows a toast naming the full URL.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, UrlUtils.INTERNAL_SCHEME + "://NoSuchScreen"));
        assertNull(started());
        assertEquals("Failed to open " + UrlUtils.INTERNAL_SCHEME + "://NoSuchScreen", ShadowToast.getTextOfLatestToast());

        // Spaces are stripped and the dialer opens, not a call.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "tel:555 1234"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());

        // The number loses its spaces and the percent-decoded body moves into the sms_body extra.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "sms:555 1234?body=Hello%20there"));
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:5551234", sms.getDataString());
        assertEquals("Hello there", sms.getStringExtra("sms_body"));

        // The fragment is dropped while the query stays.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "mailto:info@example.com?subject=Hi#top"));
        Intent mail = started();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:info@example.com?subject=Hi", mail.getDataString());

        // The vnd.youtube link is handed on with its query dropped.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "vnd.youtube:abc123?feature=share"));
        assertEquals("vnd.youtube:abc123", started().getDataString());

        // A plain page loads in the WebView; an about:blank load is bounced back to it.
        assertFalse(client.shouldOverrideUrlLoading(screen.webView, MORE));
        assertNull(started());
        // about:blank returns true, and the last load is then MORE, not the index page from setup.
        assertTrue(client.shouldOverrideUrlLoading(screen.webView, "about:blank"));
        assertEquals(MORE, loaded());
    }

    @Test
    public void failedPageShowsDialogAndRetryLoadsItAgain() {
        // Errors are compared with the started page, so an error for an image on it shows no
        // dialog.
        client.onPageStarted(screen.webView, MORE, null);
        client.onReceivedError(screen.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", FOLDER + "/img.png");
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the page itself swaps in about:blank and shows a dialog whose positive
        // button reloads the failed page.
        client.onReceivedError(screen.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", MORE);
        assertEquals("about:blank", loaded());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets any work the click posted run before the reload is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MORE, loaded());
    }

    @Test
    public void refreshReloadsCurrentUrlAndShowsProgressWhileLoading() {
        // While a page loads the refresh item's action view is expanded as a progress sign;
        // finishing collapses it.
        client.onPageStarted(screen.webView, MORE, null);
        assertTrue(screen.refreshItem.isActionViewExpanded());
        client.onPageFinished(screen.webView, MORE);
        assertFalse(screen.refreshItem.isActionViewExpanded());

        // Refresh loads MORE again, the page last started above.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.refresh));
        assertEquals(MORE, loaded());
    }

    @Test
    public void backStepsBackInHistory() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(screen.webView).setCanGoBack(true);
        // With history, Back calls goBack once and counts as handled.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());

        shadowOf(screen.webView).setCanGoBack(false);
        // Without history goBack is not called, so the count stays 1.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(screen.webView).getGoBackInvocations());

        // after the renderer died there is no page to step back in: Back goes to the screen
        client.onRenderProcessGone(screen.webView, null);
        // No assertion follows: Back after the renderer is gone only has to not throw.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
    }

    /** Records the answer to a geolocation prompt. */
    private static final class Answer implements GeolocationPermissions.Callback {
        /**
         * Stays null until the callback runs, telling a pending prompt from a denial.
         */
        Boolean allow;

        @Override
        public void invoke(String origin, boolean allow, boolean retain) {
            // Each answer must be for this origin and must not be retained by the WebView.
            assertEquals("http://localhost", origin);
            assertFalse(retain);
            this.allow = allow;
        }
    }

    private Answer prompt() {
        Answer answer = new Answer();
        shadowOf(screen.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://localhost", answer);
        return answer;
    }

    @Test
    public void geolocationPromptAnswers() {
        // With geolocation off, the prompt is denied at once.
        assertEquals(Boolean.FALSE, prompt().allow);

        // Once the private flag is set, the prompt waits on a runtime permission request whose
        // second entry is coarse location.
        ReflectionHelpers.setField(screen, "geolocationEnabled", true);
        Answer asked = prompt();
        assertNull(asked.allow);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[1]);
        // Fine granted but coarse denied: the pending prompt is refused.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, asked.allow);

        Application app = RuntimeEnvironment.getApplication();
        // With both permissions already held, the prompt is allowed straight away.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(Boolean.TRUE, prompt().allow);
    }
}
