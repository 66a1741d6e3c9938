/*
 * Shows a web page inside this screen and sends links with special schemes to other apps through
 * intents. onCreate configures the WebView and loads one of three things: an asset page named by
 * an intent extra, saved WebView state, or a default URL from a string resource. AppWebViewClient
 * sends each navigation through handleUrl. It also tracks currentUrl and lastUrl and a loading
 * flag that drives the refresh menu item. When the main page fails, it replaces the page with
 * about:blank and offers a retry dialog. AppWebChromeClient answers geolocation prompts by
 * requesting runtime location permissions and holds the WebView callback in geoCallback and
 * geoOrigin until onRequestPermissionsResult answers it. Lifecycle methods pause and resume the
 * WebView and cookie sync and toggle resumed, which gates the error dialog.
 */
package com.ixlerel.dev17601.app165658;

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
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website_1581291818_925622ab0f extends AndromoActivity {
	
	 /**
	  * Both permissions are requested together under request code 1, and
	  * onRequestPermissionsResult grants location only if every returned entry is granted.
	  */
	 private static String[] LOCATION_PERMISSIONS = new String[] {
		        Manifest.permission.ACCESS_FINE_LOCATION,
		        Manifest.permission.ACCESS_COARSE_LOCATION
		    };
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeUtils only while it is still -1.
	 */
	int appTheme = -1;
	private static AndromoActivity.ParentChecker helper = new AndromoActivity.ParentChecker();
	WebView webView;
	MenuItem refreshItem;		
	/**
	 * URL of the last page that started loading, other than about:blank; showErrorPage compares
	 * failures against it, and refresh and Retry reload it.
	 */
	private String currentUrl;
	private int lastOption = -1;
	/**
	 * True between onResume and onPause; the connection error dialog is shown only while it is
	 * true.
	 */
	private boolean resumed;
	/**
	 * When false, sms/smsto links open the SMS app and plain web links load inside the view; when
	 * true, every non-local link not caught by an earlier branch is sent to an outside app by
	 * handleUrl's external branch.
	 */
	private boolean handleExternalUrls = false;
	private boolean loading = false;
	/**
	 * Controls both setGeolocationEnabled in onCreate and whether the chrome client can grant
	 * location at all; while false every origin is denied.
	 */
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
	/**
	 * Pending geolocation request, kept while a permission request or rationale dialog is
	 * outstanding and cleared once onRequestPermissionsResult answers it.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;
	
	/**
	 * Looks up a public no-argument WebView method by name and calls it; lookup or invocation
	 * failures are swallowed, and nothing happens once the view has been destroyed.
	 */
	private void invokeWebViewMethod(String method) {
		if(webView != null) {
			try {
				Method m = WebView.class.getMethod(method);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
	
	/**
	 * Shows the refresh item's action view while a page loads; onPageFinished collapses it again,
	 * and nothing happens before the menu exists.
	 */
	protected final void updateRefreshItem() {
		if(refreshItem != null)
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
	}
	
	final class AppWebViewClient extends WebViewClient {
		
		/**
		 * Last URL handed to the view or to an intent; a later navigation to about:blank reloads
		 * or redispatches it through handleUrl.
		 */
		String lastUrl = "";
		
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        	return super.shouldInterceptRequest(view, url);
        }
        
        @Override
        public final void onLoadResource(WebView view, String url) {
        }
        
        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped because showErrorPage loads it over a failed page; recording
            // it would make refresh and Retry load the blank page instead of the real one.
            if(!url.equals("about:blank"))	currentUrl = url;
            loading = true;
            updateRefreshItem();
        }
        
        @Override
        public final void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        	showErrorPage(view, failingUrl);
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        	if(webView != null) {
        		webView.destroy();
        		webView = null;
        	}
        	return true;
        }
        
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final void onReceivedError(WebView view,
                WebResourceRequest request, WebResourceError error) {
            // Reduces the request to its URL so both error callbacks share showErrorPage's
            // main-page check.
            showErrorPage(view, request.getUrl().toString());
        }
        
        private void showErrorPage(final WebView view, String failedUrl) {
        	if(currentUrl != null && currentUrl.equals(failedUrl)) {
        		view.loadUrl("about:blank");
        	} else {
        		return;
        	}
        	
			if(resumed && !isFinishing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(Website_1581291818_925622ab0f.this);
				builder.setTitle("No Internet connection");
				builder.setMessage("Please check your connection and try again.");
				builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						// currentUrl still holds the failed page here because onPageStarted
						// ignored the about:blank load.
						if(currentUrl != null) view.loadUrl(currentUrl);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
        }
     
        /**
         * Records the URI in lastUrl before starting the activity, so an about:blank navigation
         * can redispatch it. Any exception yields false and a toast, unless toastMessageId is 0.
         * handleUrl ignores the returned value.
         */
        private boolean startIntent(String action, Uri u, int toastMessageId) {
        	lastUrl = u.toString();
        	try {
                Intent intent = new Intent(action, u);
                Website_1581291818_925622ab0f.this.startActivity(intent);
                return true;
        	} catch (Exception e) {
                if(toastMessageId != 0)
                    Toast.makeText(Website_1581291818_925622ab0f.this.getApplicationContext(), toastMessageId, Toast.LENGTH_SHORT).show();
                return false;        	
            }
        }
        
        /**
         * The URI scheme ("sms" or "smsto") is passed as the scheme argument. A failure always
         * shows the no-app toast.
         */
        private boolean tryOpenIntent(Uri uri, String scheme) {
        	lastUrl = uri.toString();
        	try {
                // The intent comes from IntentUtils.createSmsIntent using the URI and its scheme
                // rather than from a plain action and URI pair.
                Intent intent = IntentUtils.createSmsIntent(uri, scheme);
                Website_1581291818_925622ab0f.this.startActivity(intent);
                return true;
        	} catch (Exception e) {
                Toast.makeText(Website_1581291818_925622ab0f.this.getApplicationContext(),
                		R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;        	
            }
        }
        
        private boolean handleUrl(WebView view, Uri uri) {
        	int toastMessageId = 0;
        	final String scheme = uri.getScheme();
        	String urlStr = uri.toString();
            
        	// Internal links are always consumed; if IntentUtils.openInternalLink fails, a toast
        	// shows the URI's display form.
        	if(UrlUtils.isInternalLink(uri)) {
        		if(!IntentUtils.openInternalLink(Website_1581291818_925622ab0f.this, uri)){
        			toastMessageId = R.string.failed_to_open_url;
        			if(toastMessageId != 0) {
        				Toast.makeText(Website_1581291818_925622ab0f.this.getApplicationContext(),
        					getString(toastMessageId, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();    		
        			}        			
        		}
        		lastUrl = uri.toString();
        		return true;
            } else if("tel".equals(scheme)) {
            	// ACTION_DIAL only fills in the number in the dialer. The URI is normalised by
            	// UrlUtils.toTelUri before sanitising.
            	startIntent(Intent.ACTION_DIAL, UriSanitizer.sanitize(UrlUtils.toTelUri(uri), 5432),
            			R.string.dialer_not_available);
            	return true;
            } else if(!handleExternalUrls && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            	uri = UriSanitizer.sanitize(uri, 5432);
                tryOpenIntent(uri, scheme);
                return true;
            } else if("mailto".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, UriSanitizer.sanitize(uri, 5418),
                		R.string.no_email_clients_configured);
                return true;
            } else if("geo".equals(scheme)) {
                startIntent(Intent.ACTION_VIEW, UriSanitizer.sanitize(uri, 5418),
                		R.string.no_app_found_to_open_map_location);
                return true;
            } else if("market".equals(scheme)) {
                uri = UriSanitizer.sanitize(uri, 5432);
                startIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if("vnd.youtube".equals(scheme)) {
                uri = UriSanitizer.sanitize(uri, 5383);
                startIntent(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                return true;
            } else if(handleExternalUrls) {
                Uri externalUri = null;
                String externalUrl = null;
                try {
                	if(UrlUtils.isLocalUrl(uri)) {
                		lastUrl = urlStr;
                        return false;
                	}
                	externalUri = UriSanitizer.toExternal(uri);
    				externalUrl = externalUri.toString();
                    try {
                        IntentUtils.openUrl(view.getContext(), externalUrl);
                    } catch (ActivityNotFoundException e) {
                            Toast.makeText(Website_1581291818_925622ab0f.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = externalUrl;
                    return true;
    			} catch (Exception e) {
                    if(UrlUtils.isLocalUrl(uri)) {
                        toastMessageId = R.string.failed_to_open_url;
                        Toast.makeText(Website_1581291818_925622ab0f.this.getApplicationContext(),
                                getString(toastMessageId, UrlUtils.formatUrl(UrlUtils.getDisplayUrl(uri))), Toast.LENGTH_SHORT).show();
                    } else if(externalUri != null) {
                        Toast.makeText(Website_1581291818_925622ab0f.this.getApplicationContext(),
                                getString(R.string.failed_to_open_url, UrlUtils.getDisplayUrl(externalUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = externalUrl;
                        return true;
                    } else {
                   		toastMessageId = R.string.failed_to_open_url;
                        Toast.makeText(Website_1581291818_925622ab0f.this.getApplicationContext(),
                                getString(toastMessageId, UrlUtils.getDisplayUrl(uri)), Toast.LENGTH_SHORT).show();                		
                    }
                    lastUrl = urlStr;
                    return true;
    			}
            } else {
                // This asset URL loads in the view without changing lastUrl.
                if("file:///android_asset/webkit/".equals(urlStr)) return false;
                if("about:blank".equalsIgnoreCase(urlStr)) {
                    uri = Uri.parse(lastUrl);
                    boolean invokeHandleUrl = false;
                    if(uri != null) {
                        final String lastScheme = uri.getScheme();
                        invokeHandleUrl = "andromo".equals(lastScheme) ||
                                "tel".equals(lastScheme) ||
                                "mailto".equals(lastScheme) ||
                                "geo".equals(lastScheme) ||
                                "market".equals(lastScheme) ||
                                "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) ||
                                "smsto".equals(lastScheme);
                    }
                    if(!invokeHandleUrl) {
                        view.loadUrl(lastUrl);
                    } else {
                        handleUrl(view, uri);
                    }
                } else {
                	// Ordinary URLs are recorded and left to WebView to load.
                	lastUrl = urlStr;
                    return false;
                } 
                return true;
            }
        }
        
        @TargetApi(Build.VERSION_CODES.N) @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {           
            // Both shouldOverrideUrlLoading variants reduce to handleUrl on a Uri.
            return handleUrl(view, request.getUrl());
        }
        
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {            
            // Null or empty URLs are consumed without loading, and lastUrl takes that value.
            if(url == null || url.equals("")) {            	
                lastUrl = url;
                return true;
            }
            return handleUrl(view, Uri.parse(url));
        }
        
		@Override
        public final void onPageFinished(WebView view, String url) {
            // Pairs with onPageStarted: clears the loading flag and collapses the refresh item.
            loading = false;
            if(refreshItem != null)
           	    android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            // Flushes cookies to persistent storage after every page.
            CookieSyncManager.getInstance().sync();
            // Clearing history after the blank page means Back in onKeyDown does not step through
            // it; earlier entries are dropped too.
            if(url.equals("about:blank"))   view.clearHistory();
        }		

    }
    
	final class AppWebChromeClient extends WebChromeClient {

		@Override
		public final void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long currentQuota,
				long estimatedSize, long totalUsedQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			// Each quota request grants twice the estimated size, so an estimate of 5 MB becomes a
			// 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}
		
        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        	// Denies the prompt outright when disabled. Allows it without retaining when both
        	// permissions are already held. Otherwise it stores the callback and origin, then
        	// requests permissions directly or first shows a rationale when the system says one is
        	// due.
        	if(geolocationEnabled) {
	        	if(android.support.v4.content.ContextCompat.checkSelfPermission(
	        			Website_1581291818_925622ab0f.this, Manifest.permission.ACCESS_FINE_LOCATION)
	        			!= PackageManager.PERMISSION_GRANTED ||
	        			android.support.v4.content.ContextCompat.checkSelfPermission(Website_1581291818_925622ab0f.this, Manifest.permission.ACCESS_COARSE_LOCATION)
	        		!= PackageManager.PERMISSION_GRANTED) {        	    
	                    // Check Permissions Now
	                    geoCallback = callback;
	                    geoOrigin = origin;
	                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Website_1581291818_925622ab0f.this,
	                            Manifest.permission.ACCESS_FINE_LOCATION) &&
	                        !ActivityCompat.shouldShowRequestPermissionRationale(Website_1581291818_925622ab0f.this,
	                    		Manifest.permission.ACCESS_COARSE_LOCATION)) {
	                        // No explanation needed, we can request the permission.
	                        ActivityCompat.requestPermissions(Website_1581291818_925622ab0f.this,
	                        		LOCATION_PERMISSIONS,
	                                    1);
	                    } else {
	                        // Show and explanation to the user and then request permission again
	                        final String message = getString(R.string.location_permission_request);
	                    	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	                    		@Override
	                		    public void onClick(DialogInterface dialog, int which) {
	                		        // OK requests the permissions again, with the answer arriving
	                		        // in onRequestPermissionsResult; Cancel, like dismissing the
	                		        // dialog, denies the stored origin.
	                		        switch (which){
	                		        case DialogInterface.BUTTON_POSITIVE:	                		        	
	                		        	ActivityCompat.requestPermissions(Website_1581291818_925622ab0f.this,
	                                		LOCATION_PERMISSIONS,
	                                            1);
	                		            break;

	                		        case DialogInterface.BUTTON_NEGATIVE:
	                		        	geoCallback.invoke(geoOrigin, false, false);
	                		        	break;
	                		        default:
	                		        	break;
	                		        }
	                    		}
	                    	};
	                    	
				            AlertDialog.Builder builder = new AlertDialog.Builder(Website_1581291818_925622ab0f.this);
				            builder.setMessage(message)
				            	.setPositiveButton(android.R.string.ok, listener)
				            	.setNegativeButton(android.R.string.cancel, listener)
				            	.setOnCancelListener(new DialogInterface.OnCancelListener() {
									
									@Override
									public void onCancel(DialogInterface dialog) {
	                		        	geoCallback.invoke(geoOrigin, false, false);										
									}
								})
				            	.create().show();
	                    }
	                } else {
	                	// Permission has already been granted
	                    callback.invoke(origin, true, false);
	                }
        	} else {
        		callback.invoke(origin, false, false);
        	}
        }			
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	// Keeps a theme already set and resolves it only once.
    	if(appTheme == -1) {
    		appTheme = ThemeUtils.getAppTheme(this);
    	}
		setToolbarTitle(R.string.Website_1581291818_925622ab0f_activity_title);
		// Must run before the CookieSyncManager.getInstance calls in onResume, onPause and
		// onPageFinished, which throw if no instance was created.
		CookieSyncManager.createInstance(this);
		
	    webView = findViewById(R.id.webView1);
	        
	    // Both clients are installed before any load below, so the first page already goes through
	    // their handling.
	    webView.setWebChromeClient(new AppWebChromeClient());
	    
		if(geolocationEnabled) {		
			webView.getSettings().setGeolocationEnabled(true);
		}
		
		webView.setWebViewClient(new AppWebViewClient());
	        
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLightTouchEnabled(true);	        	
		// HTML 5 API flag
	    webSettings.setDatabaseEnabled(true);   
	    // Database files live in the app's private data directory, built from the package name.
	    webSettings.setDatabasePath("/data/data/" + webView.getContext().getPackageName() + "/databases/");
	    // HTML5 DOM API flag
	    webSettings.setDomStorageEnabled(true);
	    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
	    	// Compatibility mode lets https pages load some http content; third-party cookies are
	    	// accepted for embedded content.
	    	webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
	    	CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
	  	}
	    // Plugin state is set only on versions newer than ECLAIR_MR1.
	    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) { 
	        webSettings.setPluginState(WebSettings.PluginState.ON);
	    }
	    
	    // Pinch zoom, overview mode and wide viewport all follow zoomEnabled, while the on-screen
	    // zoom buttons are always hidden.
	    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
	    webView.getSettings().setDisplayZoomControls(false);
	    webView.getSettings().setSupportZoom(zoomEnabled);
	    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
	    webView.getSettings().setUseWideViewPort(zoomEnabled);
		    
		// Hands the download URL and its MIME type to another app; if no app handles that type,
		// IntentUtils.openUrl opens the bare URL.
		webView.setDownloadListener(new DownloadListener() {
		     public void onDownloadStart(String url, String userAgent,
		                                    String contentDisposition, String mimetype,
		                                    long contentLength) {	            	
		            			Intent intent = new Intent(Intent.ACTION_VIEW);
		            	        intent.setDataAndType(Uri.parse(url), mimetype);
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    IntentUtils.openUrl(webView.getContext(), url);
                                }
		            	    	}	        	
		    	});
	    
		String option = "";
		Intent intent = getIntent();
		if(intent != null) {
			option = intent.getStringExtra("com.ixlerel.dev17601.app165658.NAVIGATION_PAGE");
		}
		if(option != null && !option.equals("")) {
			option = "file:///android_asset/Website_1581291818_925622ab0f".concat(String.valueOf(option));
			webView.loadUrl(option);
		} else if(savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			//load first page
			webView.loadUrl(getString(R.string.Website_1581291818_925622ab0f_webview_content));
		}
			        
		// Ads go into contentAdLayout for the CONTENT placement; onDelayedAdLoad repeats the same
		// load.
		AdHelper.loadAd(this,
		   this.findViewById(R.id.contentAdLayout),
		   AdConfig.Placement.CONTENT);

}

	@Override
	public void onDelayedAdLoad(){
		super.onDelayedAdLoad();
		AdHelper.loadAd(this, this.findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only a pending geolocation request made with code 1 is answered here; other results go
        // to the base class.
        if(requestCode == 1 && geoCallback != null && geoOrigin != null) {
            // If request is cancelled, the result arrays are empty.
            boolean granted = false;
            // granted ends true only for a non-empty array with every entry granted; [GRANTED,
            // DENIED] gives false, and an empty, cancelled result also denies.
            if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						granted = false;
						break;
					}
					granted = true;
				} 
            }
            // Answered without retaining, then cleared so a late repeat result is passed to super
            // instead.
            geoCallback.invoke(geoOrigin, granted, false);
            geoCallback = null;
            geoOrigin = null;
         } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
         }		          	
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		
		refreshItem = menu.findItem(R.id.refresh);
		// If a page started loading before the menu existed, onPageStarted found no item, so the
		// item is expanded here.
		if(loading) updateRefreshItem();
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
        	webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }    
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Website_1581291818_925622ab0f_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Website";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
            int itemId = menuItem.getItemId();
            
                // Reloading currentUrl rather than calling reload() refetches a page that the
                // blank error page replaced; reload() is used only before any page has started.
                if (itemId == R.id.refresh) {
                            if(webView != null) {
                            	if(currentUrl != null) {
                            		webView.loadUrl(currentUrl);
                            	} else {
                            		webView.reload();
                            	}
                            }
                            return true;
                    }
                    return super.onOptionsItemSelected(menuItem);
        }
	  
	@Override
	protected void setContentView() {
		setContentView(R.layout.webview_main);	
	}
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray(){
		// Candidate parent activity class names come from an array resource.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity(){
		return false;
	}

	@Override
	protected boolean isParentReachable(){
		// Parent reachability is delegated to the shared helper with the "material" argument.
		return helper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled(){
		return true;
	}

	@Override
	public void onStart(){
		super.onStart();
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	@Override
	public void onStop(){
		super.onStop();				
	}
	
	@Override
	public void onPause(){
		super.onPause();
	    // Pauses the WebView and cookie sync while off screen, and clears resumed so error dialogs
	    // are suppressed.
	    invokeWebViewMethod("onPause");
	    CookieSyncManager.getInstance().stopSync();
	    resumed = false;
	}
	
	@Override
	public void onResume(){
		super.onResume();
        // Mirrors onPause: resumes the WebView and cookie sync, and re-enables error dialogs.
        invokeWebViewMethod("onResume");
	    CookieSyncManager.getInstance().startSync();
	    resumed = true;
	}
	
	@Override
	public void onSaveInstanceState(Bundle saveState) {
		super.onSaveInstanceState(saveState);
		// Saved WebView state is restored in onCreate only when no NAVIGATION_PAGE extra is
		// present.
		if(webView != null)	webView.saveState(saveState);
	}
}
