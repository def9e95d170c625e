/*
 * Shows a web page inside a WebView and keeps the toolbar refresh item animating while a page
 * loads. The start page comes from an intent extra naming an asset path, from saved WebView state,
 * or from a string resource. Two inner clients drive the WebView. ChromeClient answers
 * storage-quota and geolocation prompts, keeping a geolocation callback and its origin in fields
 * until onRequestPermissionsResult or a rationale dialog answers it. PageClient tracks the current
 * URL, shows a retry dialog when that URL fails, and sends links with non-web schemes to other
 * apps through intents. Lifecycle methods pause and resume the WebView and cookie syncing, and the
 * resumed flag they keep decides whether error dialogs may appear.
 */
package com.ixlerel.dev14664.app669053;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Loads a specific web page.
 */
public class Website_1586621252_a25e53a1c6 extends AndromoActivity {
    /**
     * Both location permissions are requested together under request code 1, and
     * onRequestPermissionsResult treats the pair as a single grant.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static AndromoActivity.ParentChecker activityChecker = new AndromoActivity.ParentChecker();
    WebView webView;
    MenuItem refreshItem;
    /**
     * -1 means not yet loaded; onCreate fills it from SettingsLoader only while it still holds -1.
     */
    int sessionMode = -1;
    private int pendingRequestCode = -1;
    /**
     * Address of the last page whose load started, never about:blank; refresh reloads it, and
     * handleLoadError acts only on failures for this address.
     */
    private String currentUrl;
    /**
     * Decides how routeUrl treats sms links and every scheme not matched earlier: when true they
     * go through the internal-or-external check instead of loading in the WebView.
     */
    private boolean nativeSchemeHandling = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished, so a menu built in the middle of a load
     * can still start the refresh animation.
     */
    private boolean loadingInProgress = false;
    /**
     * When false, the WebView's geolocation setting stays off and every location prompt is denied
     * without asking the user.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for all five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Geolocation callback waiting on the user's answer; it is set together with pendingGeoOrigin
     * and both are cleared together once the permission result arrives.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;
    /**
     * True between onResume and onPause; load-error dialogs are shown only while it is true.
     */
    private boolean resumed;

    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Delegates to the shared static checker, passing the fixed key "material".
     */
    protected boolean isParentReachable() {
        return activityChecker.isReachable(this, "material");
    }

    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Website_1586621252_a25e53a1c6_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected void setContentView() {
        this.setContentView(R.layout.webview_main);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The guard keeps a sessionMode value that is already set instead of reloading it.
        if (this.sessionMode == -1) {
            this.sessionMode = SettingsLoader.load(this);
        }

        this.setToolbarTitle(R.string.Website_1586621252_a25e53a1c6_activity_title);
        // The CookieSyncManager instance has to exist before onResume, onPause and onPageFinished
        // call getInstance on it.
        CookieSyncManager.createInstance(this);
        this.webView = this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new Website_1586621252_a25e53a1c6.ChromeClient());
        // Prompts still reach ChromeClient when this is skipped, and it denies them while the flag
        // is false.
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }

        this.webView.setWebViewClient(new Website_1586621252_a25e53a1c6.PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, under the app's own data directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The compatibility mode lets HTTPS pages load some insecure content.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }

        // Plugin state is set only on platform levels above ECLAIR_MR1.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // With zoomEnabled true, pinch zoom works but no on-screen zoom buttons appear, because
        // display controls are always off; pages use a wide viewport and open zoomed out to fit
        // the screen.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are handed to another app as ACTION_VIEW with the server's MIME type; if no
        // app accepts that pair, the bare URL goes to ExternalLinkHandler.openUrl instead.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);

                try {
                    Website_1586621252_a25e53a1c6.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ExternalLinkHandler.openUrl(Website_1586621252_a25e53a1c6.this.webView.getContext(), url);
                }

            }
        });
        // Start-page priority: a non-empty NAVIGATION_PAGE extra, then saved state, then the
        // default URL resource.
        String page = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            // getStringExtra yields null when the extra is absent, which is why the check below
            // tests for null before testing for emptiness.
            page = intent.getStringExtra("com.ixlerel.dev14664.app669053.NAVIGATION_PAGE");
        }

        if (page != null && !page.equals("")) {
            // The extra is appended with no separator, so it must carry its own: an extra of
            // "/index.html" gives the asset prefix followed by "/index.html".
            String url = "file:///android_asset/Website_1586621252_a25e53a1c6".concat(page);
            this.webView.loadUrl(url);
        } else if (bundle != null) {
            // Saved history is restored only when no page extra is present, so a recreated
            // activity that was launched with the extra loads that page again instead.
            this.webView.restoreState(bundle);
        } else {
            this.webView.loadUrl(getString(R.string.Website_1586621252_a25e53a1c6_webview_content));
        }

        // onDelayedAdLoad repeats this same banner load into the same layout.
        LinearLayout linearLayout = this.findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this, linearLayout, AdSettings.AdPosition.CONTENT);
    }

    /**
     * Writes the WebView's back and forward history into the bundle that onCreate later hands to
     * restoreState.
     */
    public void onSaveInstanceState(Bundle bundle) {
        if (this.webView != null) {
            this.webView.saveState(bundle);
        }

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 with a pending callback and origin is the geolocation request; every
        // other result goes to the superclass.
        if (requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
            boolean grant = true;
            if (grantResults.length > 0) {
                int i = 0;
                for (int len = grantResults.length; i < len; ++i) {
                    // Location is granted only if every requested permission came back granted.
                    // For example, fine denied and coarse granted means deny.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        grant = false;
                        break;
                    }
                }
            } else {
                // An empty result means the request was cancelled
                grant = false;
            }

            // The last argument false means the WebView does not remember this answer, so the
            // origin is asked again next time.
            this.pendingGeoCallback.invoke(this.pendingGeoOrigin, grant, false);
            // Clearing both fields ends the pending request, so any later result with code 1 falls
            // through to the superclass.
            this.pendingGeoCallback = null;
            this.pendingGeoOrigin = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Expanding the refresh item's action view shows the loading state; before the menu exists
     * this does nothing, which is why onCreateOptionsMenu checks loadingInProgress.
     */
    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            MenuItemCompat.expandActionView(this.refreshItem);
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through the WebView history before leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(R.id.refresh);
        // The menu can be inflated after a load has already started, and this catches the
        // animation up.
        if (this.loadingInProgress) {
            this.startRefreshAnimation();
        }

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        } else {
            if (this.webView != null) {
                // After an error the view shows about:blank, so reload() would only reload the
                // blank page; loading currentUrl retries the real page.
                if (this.currentUrl != null) {
                    this.webView.loadUrl(this.currentUrl);
                } else {
                    this.webView.reload();
                }
            }

            return true;
        }
    }

    public void onPause() {
        super.onPause();
        // Reflection calls WebView.onPause by name, so a missing or failing method is skipped
        // without an error.
        this.invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        // Clearing resumed stops load-error dialogs from being built while the activity is paused.
        this.resumed = false;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
        this.invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout linearLayout = this.findViewById(R.id.contentAdLayout);
        AdBannerHelper.loadBanner(this, linearLayout, AdSettings.AdPosition.CONTENT);
    }

    // Calls a no-argument WebView method by name, ignoring failures
    private void invokeWebViewMethod(String methodName) {
        if (this.webView != null) {
            try {
                // getMethod finds only public methods, and here only one that takes no parameters.
                Method method = WebView.class.getMethod(methodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }

    }

    final class ChromeClient extends WebChromeClient {
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is double the page's estimate whatever the current quota is: an
            // estimate of 5 MB gives a 10 MB quota.
            quotaUpdater.updateQuota(2L * estimatedSize);
        }

        /**
         * Three outcomes: deny when the feature is off, allow when both permissions are already
         * held, otherwise ask the user and answer later.
         */
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (!Website_1586621252_a25e53a1c6.this.geolocationEnabled) {
                callback.invoke(origin, false, false);
            } else if (ContextCompat.checkSelfPermission(Website_1586621252_a25e53a1c6.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Website_1586621252_a25e53a1c6.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
            } else {
                // The callback and origin are stored first so the permission result or the dialog
                // listeners can answer the WebView later.
                Website_1586621252_a25e53a1c6.this.pendingGeoCallback = callback;
                Website_1586621252_a25e53a1c6.this.pendingGeoOrigin = origin;
                // The request goes straight to the system unless it reports that a rationale
                // should be shown for either permission, in which case an explanation dialog comes
                // first.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(Website_1586621252_a25e53a1c6.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Website_1586621252_a25e53a1c6.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    ActivityCompat.requestPermissions(Website_1586621252_a25e53a1c6.this, Website_1586621252_a25e53a1c6.locationPermissions, 1);
                } else {
                    String rationale = Website_1586621252_a25e53a1c6.this.getString(R.string.location_permission_request);
                    // Button listener for the rationale dialog.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            switch(which) {
                                // The negative button denies. The positive button asks the system
                                // for the permissions.
                                case DialogInterface.BUTTON_NEGATIVE:
                                    Website_1586621252_a25e53a1c6.this.pendingGeoCallback.invoke(Website_1586621252_a25e53a1c6.this.pendingGeoOrigin, false, false);
                                    break;
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Website_1586621252_a25e53a1c6.this, Website_1586621252_a25e53a1c6.locationPermissions, 1);
                            }

                        }
                    };
                    // Dismissing the rationale dialog with back or a tap outside it counts as a
                    // denial.
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialog) {
                            Website_1586621252_a25e53a1c6.this.pendingGeoCallback.invoke(Website_1586621252_a25e53a1c6.this.pendingGeoOrigin, false, false);
                        }
                    };
                    (new AlertDialog.Builder(Website_1586621252_a25e53a1c6.this)).setMessage(rationale).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
                }

            }
        }
    }

    final class PageClient extends WebViewClient {
        /**
         * Last URL that routeUrl handled, handed off or let load; a later navigation to
         * about:blank replays it.
         */
        String lastUrl = "";

        /**
         * Returning true tells the system the crash was handled so the app keeps running; the dead
         * WebView is destroyed and the field set to null, and the null checks elsewhere then skip
         * WebView work.
         */
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (Website_1586621252_a25e53a1c6.this.webView != null) {
                Website_1586621252_a25e53a1c6.this.webView.destroy();
                Website_1586621252_a25e53a1c6.this.webView = null;
            }

            return true;
        }

        private void handleLoadError(final WebView view, String url) {
            // Only failures of the page itself blank the view; a failing image or script at a
            // different URL is ignored.
            if (Website_1586621252_a25e53a1c6.this.currentUrl != null && Website_1586621252_a25e53a1c6.this.currentUrl.equals(url)) {
                // about:blank hides the error page; onPageStarted does not record it, so Retry
                // still has the real address, and onPageFinished clears the history when it loads.
                view.loadUrl("about:blank");
                // No dialog is built while the activity is paused or finishing.
                if (Website_1586621252_a25e53a1c6.this.resumed && !Website_1586621252_a25e53a1c6.this.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Website_1586621252_a25e53a1c6.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            if (Website_1586621252_a25e53a1c6.this.currentUrl != null) {
                                view.loadUrl(Website_1586621252_a25e53a1c6.this.currentUrl);
                            }

                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            }

        }

        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is not recorded, so currentUrl keeps the page to retry or refresh.
            if (!url.equals("about:blank")) {
                Website_1586621252_a25e53a1c6.this.currentUrl = url;
            }

            Website_1586621252_a25e53a1c6.this.loadingInProgress = true;
            Website_1586621252_a25e53a1c6.this.startRefreshAnimation();
        }

        public final void onPageFinished(WebView view, String url) {
            Website_1586621252_a25e53a1c6.this.loadingInProgress = false;
            if (Website_1586621252_a25e53a1c6.this.refreshItem != null) {
                MenuItemCompat.collapseActionView(Website_1586621252_a25e53a1c6.this.refreshItem);
            }

            // Cookies are synced to storage after every finished page.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) {
                view.clearHistory();
            }

        }

        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            this.handleLoadError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            this.handleLoadError(view, request.getUrl().toString());
        }

        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // No interception: every request goes through the default handling.
            return super.shouldInterceptRequest(view, url);
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed: returning true stops the WebView from loading
            // anything, and lastUrl records it.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return this.routeUrl(view, uri);
            } else {
                this.lastUrl = url;
                return true;
            }
        }

        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return this.routeUrl(view, uri);
        }

        /**
         * Starts an activity for the action and URI and returns true, or returns false on any
         * exception, with a toast only when messageRes is non-zero. routeUrl returns true either
         * way, so the WebView never loads these links itself.
         */
        private boolean launchActionIntent(String action, Uri uri, int messageRes) {
            this.lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                Website_1586621252_a25e53a1c6.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (messageRes != 0) {
                    Toast.makeText(Website_1586621252_a25e53a1c6.this.getApplicationContext(), messageRes, Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        }

        /**
         * Like launchActionIntent, but the intent comes from ExternalLinkHandler and a failure
         * always shows the no-app toast.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();

            try {
                Intent intent = ExternalLinkHandler.createIntent(uri, scheme);
                Website_1586621252_a25e53a1c6.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Website_1586621252_a25e53a1c6.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the link was handed off or suppressed and false to let the WebView
         * load it. Checks run in order, so a special link is matched before any scheme test and
         * the two literal URLs are compared only when nativeSchemeHandling is false.
         */
        private boolean routeUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String urlStr = uri.toString();
            Uri url;
            if (UrlChecker.isSpecialLink(uri)) {
                // A special link that fails to open still counts as handled; the user only sees a
                // toast.
                if (!ExternalLinkHandler.handleSpecialLink(Website_1586621252_a25e53a1c6.this, uri)) {
                    Toast.makeText(Website_1586621252_a25e53a1c6.this.getApplicationContext(), Website_1586621252_a25e53a1c6.this.getString(R.string.failed_to_open_url, UrlChecker.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // tel links are normalized and then get options before ACTION_DIAL, which opens
                // the dialer without placing the call.
                url = UrlChecker.normalizePhoneUri(uri);
                url = UrlBuilder.withOptions(url, 5432);
                this.launchActionIntent(Intent.ACTION_DIAL, url, R.string.dialer_not_available);
                return true;
            } else if (!Website_1586621252_a25e53a1c6.this.nativeSchemeHandling && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                url = UrlBuilder.withOptions(uri, 5432);
                this.launchExternalIntent(url, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                uri = UrlBuilder.withOptions(uri, 5418);
                this.launchActionIntent(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                uri = UrlBuilder.withOptions(uri, 5418);
                this.launchActionIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                uri = UrlBuilder.withOptions(uri, 5432);
                this.launchActionIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                uri = UrlBuilder.withOptions(uri, 5383);
                this.launchActionIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                return true;
            } else if (Website_1586621252_a25e53a1c6.this.nativeSchemeHandling) {
                // In native mode, URLs that should load internally go to the WebView; all others
                // are converted and opened outside.
                String urlStr2 = null;
                url = null;

                try {
                    if (UrlChecker.shouldLoadInternally(uri)) {
                        this.lastUrl = urlStr;
                        return false;
                    }

                    url = UrlBuilder.toExternalUri(uri);
                    urlStr2 = url.toString();

                    try {
                        ExternalLinkHandler.openUrl(view.getContext(), urlStr2);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Website_1586621252_a25e53a1c6.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    this.lastUrl = urlStr2;
                    return true;
                } catch (Exception e) {
                    // The toast shows the most useful address: the original for internal URLs, the
                    // converted one if conversion finished, otherwise the original.
                    if (UrlChecker.shouldLoadInternally(uri)) {
                        Toast.makeText(Website_1586621252_a25e53a1c6.this.getApplicationContext(), Website_1586621252_a25e53a1c6.this.getString(R.string.failed_to_open_url, UrlChecker.formatForDisplay(UrlChecker.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        this.lastUrl = urlStr;
                    } else if (url != null) {
                        Toast.makeText(Website_1586621252_a25e53a1c6.this.getApplicationContext(), Website_1586621252_a25e53a1c6.this.getString(R.string.failed_to_open_url, UrlChecker.toDisplayString(url)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = urlStr2;
                    } else {
                        Toast.makeText(Website_1586621252_a25e53a1c6.this.getApplicationContext(), Website_1586621252_a25e53a1c6.this.getString(R.string.failed_to_open_url, UrlChecker.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        this.lastUrl = urlStr;
                    }
                    return true;
                }
            } else if ("file:///android_asset/webkit/".equals(urlStr)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(urlStr)) {
                // Navigating to about:blank replays lastUrl: a tel link, for example, is routed to
                // the dialer again, while any other address is loaded in the WebView.
                url = Uri.parse(this.lastUrl);
                boolean handled = false;
                if (url != null) {
                    scheme = url.getScheme();
                    handled = "andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
                }

                if (handled) {
                    this.routeUrl(view, url);
                } else {
                    view.loadUrl(this.lastUrl);
                }

                return true;
            } else {
                // Ordinary links are recorded and left for the WebView to load.
                this.lastUrl = urlStr;
                return false;
            }
        }

        /**
         * No per-resource work is done.
         */
        public final void onLoadResource(WebView view, String url) {
        }
    }
}
