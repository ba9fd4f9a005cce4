/*
 * Hosts the portal web app in a WebView and connects it to native features. onCreate chooses the
 * start URL: an email link if one opened the activity, otherwise the last saved portal page,
 * otherwise the URL extra. Page callbacks drive a progress dialog and save the current page.
 * Portal links stay in the WebView with the stored auth token added, and other hosts go to the
 * browser. Downloads go through DownloadManager, and a receiver registered in onCreate and
 * unregistered in onDestroy opens the finished file. A JavaScript bridge lets the page store
 * tokens, log out, open links and request an in-app review.
 */
package com.pridemex.common.ui;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pridemex.common.Constants;
import com.pridemex.common.IntentFactory;
import com.pridemex.common.R;
import com.pridemex.common.ui.base.BaseActivity;

public class LoginWebActivity extends BaseActivity{

	private WebView webview;
	/**
	 * Pending file-chooser callback from onShowFileChooser. onActivityResult answers it and then
	 * clears it.
	 */
	private ValueCallback<Uri[]> uploadMessageAboveL;
	private ValueCallback<Uri> uploadMessage;
	/**
	 * True while a load is under way, so onPageStarted shows the progress dialog only once per
	 * load, even across redirects.
	 */
	private boolean loading = false;
	private static final int FILE_CHOOSER_RESULT_CODE = 3;
	private static final int REQUEST_CODE_PERMISSION = 2;
	private static final String TAG = "LoginWebActivity";
	private final static String[] PERMISSIONS_REQ = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Id of the last enqueued download. The completion receiver reacts only to a broadcast
	 * carrying this id.
	 */
	private long downloadID = 0;

	/**
	 * Returns true if storage write permission is held. Otherwise it fires the permission request
	 * and returns false; the caller then abandons this download, and the user must retry after
	 * granting.
	 */
	private boolean verifyPermissions() {
		if (ApiHelper.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
				PackageManager.PERMISSION_GRANTED) {
			// we do not have this permission. Quit download.
			ApiHelper.requestPermissions(this, PERMISSIONS_REQ, REQUEST_CODE_PERMISSION);
			return false;
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_web);

		Intent intent = getIntent();
		String lastVisitedPage = intent.getStringExtra(Constants.EXTRA_URL);
		boolean fromEmail = routeFromEmail(intent);
		String url = app.getLastVisitedPage();

		// Precedence: an email link beats a saved page, and a non-empty saved page beats the URL
		// extra.
		if (fromEmail) {
			lastVisitedPage = intent.getDataString();
		} else if (!TextUtils.isEmpty(url)) {
			lastVisitedPage = url;
		}

		// Registered as exported so the system download service's completion broadcast can reach
		// this receiver.
		ContextCompat.registerReceiver(this, onDownloadComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);
		webview = findViewById(R.id.webview);

		webview.setHorizontalScrollBarEnabled(true);
		webview.setVerticalScrollBarEnabled(true);

		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Progress 100 counts as load done, which clears the dialog and the flag even
				// before onPageFinished fires.
				if(progress == 100) {
					dismissProgressDialog();
					loading =false;
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			                                 FileChooserParams fileChooserParams) {
				// The callback is kept until onActivityResult. Returning true tells WebView the
				// chooser is handled here.
				uploadMessageAboveL = filePathCallback;
				openImageChooserActivity();
				return true;
			}

		});
		webview.setDownloadListener((url1, userAgent, contentDisposition, mimeType, contentLength) -> {
			// From Android 13 the storage permission can't be granted, and DownloadManager needs none.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
				if (!verifyPermissions()) {
					Toast.makeText(getApplicationContext(), "Please grant storage access in your application configuration", Toast.LENGTH_LONG).show();
					return;
				}
			}

			// The download reuses the page's URL, MIME type and User-Agent header. The guessed
			// file name serves as both the notification title and the file name in Downloads.
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url1));
			request.setMimeType(mimeType);
			request.addRequestHeader("User-Agent", userAgent);
			request.setDescription("Downloading file...");
			request.setTitle(URLUtil.guessFileName(url1, contentDisposition, mimeType));
			request.allowScanningByMediaScanner();
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			//uses downloads folder
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url1, contentDisposition, mimeType));

			DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
			// Overwriting the id means only the most recent download opens on completion.
			downloadID = dm.enqueue(request);
			Toast.makeText(getApplicationContext(), "Downloading File", Toast.LENGTH_LONG).show();
		});
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("--- onPageStarted",url);
				super.onPageStarted(view, url, favicon);
				// A killSession=1 URL ends the app session and skips the page-saving and progress
				// steps.
				if (url.contains("killSession=1")) {
					app.logout();
					return;
				}
				// Only portal pages are saved, so onCreate can resume there on the next launch.
				if (url.startsWith("https://secure.volunteer-portal.example")) {
					app.saveLastVisitedPage(url);
				}
				if (!loading) {
					showProgressDialog();
					loading = true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("--- onPageFinished",url);
				dismissProgressDialog();
				loading = false;
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("- onReceivedError", errorCode + " " + description + " " +failingUrl);
				Toast.makeText(LoginWebActivity.this, description, Toast.LENGTH_SHORT).show();
				// Clearing the flag lets the next load show the dialog again.
				dismissProgressDialog();
				loading = false;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Portal links load inside the WebView. If a link has no ath query parameter and
				// the stored token is non-empty and free of "undefined", the token is appended.
				// Example: a portal link without ath and a stored token abc loads with ath=abc
				// added, while a link that already has ath loads unchanged.
				boolean portalPage = url != null && url.startsWith("https://secure.volunteer-portal.example/");
				if (portalPage && !url.contains("killSession=1")) {
					Uri mDestinationUri = Uri.parse(url);
					String token = mDestinationUri.getQueryParameter("ath");
					String savedToken = app.getToken();
					if (token == null && savedToken != null && !savedToken.isEmpty() && !savedToken.contains("undefined")) {
						mDestinationUri = mDestinationUri.buildUpon()
								.appendQueryParameter("ath", savedToken)
								.build();
					}

					view.loadUrl(mDestinationUri.toString());
					return true;
				}
				// Other hosts open in the browser, away from the page bridge.
				if (url != null && !portalPage) {
					startActivity(IntentFactory.openBrowserIntent(url));
					return true;
				}

				// Reached for a null URL or a portal URL with killSession=1. WebView then loads it
				// itself, so onPageStarted can log out.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// Exposes the bridge to page JavaScript. Its @JavascriptInterface methods run on a WebView
		// background thread, not the UI thread.
		webview.addJavascriptInterface(new PridemexBridge(), "pridemexBridge");
		// Remote debugging of web contents is enabled only in debuggable builds.
		if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
		   WebView.setWebContentsDebuggingEnabled(true);
		}
		webview.setLongClickable(true);
		webview.setSelected(false);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setDisplayZoomControls(false);
		webview.getSettings().setSupportZoom(false);
		// Loading comes last, so every client, listener and setting is in place before the first
		// page starts.
		webview.loadUrl(lastVisitedPage);
	}

	/**
	 * Opens the system picker for any type, narrowed by EXTRA_MIME_TYPES to images, video, Office
	 * documents, PDF and CSV. The result returns through onActivityResult under
	 * FILE_CHOOSER_RESULT_CODE.
	 */
	private void openImageChooserActivity() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("*/*");
		i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
				"image/*",
				"video/*",
				"application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx
				"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx
				"application/vnd.openxmlformats-officedocument.presentationml.presentation", // .pptx
				"application/pdf",
				"text/csv"
		});
		startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (requestCode == FILE_CHOOSER_RESULT_CODE) {

			// With no callback pending there is nothing to answer.
			if (null == uploadMessage && null == uploadMessageAboveL) return;
			// A cancel or a missing intent yields null, which WebView takes as no file chosen.
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
			if(uploadMessage != null) {
				uploadMessage.onReceiveValue(result);
				uploadMessage = null;
			}
			if(uploadMessageAboveL != null) {
				// Nulling after use keeps a later result from answering the same chooser again.
				uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
				uploadMessageAboveL = null;
			}

		}
	}

	@Override
	protected void onPause() {
		// Dismissing here keeps the dialog from outliving the visible activity.
		dismissProgressDialog();
		super.onPause();
	}

	private final BroadcastReceiver onDownloadComplete = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctxt, Intent intent) {
			// The -1 default never equals an id returned by enqueue, so broadcasts without an id
			// are ignored.
			long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadID == id) {
				Toast.makeText(LoginWebActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
				DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
				Uri uri = downloadManager.getUriForDownloadedFile(id);
				// A null URI means the download has no usable file, so nothing is opened.
				if(uri == null) {
					return;
				}

				Intent intent_forView = new Intent(Intent.ACTION_VIEW);
				intent_forView.setDataAndType(uri, downloadManager.getMimeTypeForDownloadedFile(id));
				// The read grant lets the viewer app open the download's content URI.
				intent_forView.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
				// If no app can view this type, startActivity throws; the error is only logged.
				try {
					startActivity(intent_forView);
				} catch (Exception e) {
					Log.d(TAG, "Can't open file  " +uri.getPath());
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(onDownloadComplete);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		dismissProgressDialog();
		String url = webview.getUrl();
		if (url == null) {
			super.onBackPressed();
			return;
		}

		// Back steps through WebView history unless a login page is shown. From a login page it
		// clears the saved page and token and returns to organization selection. With no history
		// left, it falls back to the default back handling.
		boolean isLoginPage = url.contains("/login/");
		if (webview.canGoBack() && !isLoginPage) {
			webview.goBack();
		} else if (isLoginPage) {
			// An empty saved page makes the next launch start from the intent URL instead of
			// resuming.
			app.saveLastVisitedPage("");
			app.clearToken();

			startActivity(IntentFactory.organizationIntent(this));
			finish();
		} else {
			super.onBackPressed();
		}
	}

	private boolean routeFromEmail(Intent intent) {
		final String action = intent.getAction();
		final Uri uri = intent.getData();

		// True only for a VIEW intent with an https URI on the portal host; both checks ignore
		// case.
		return Intent.ACTION_VIEW.equals(action) && uri != null
				&& "https".equalsIgnoreCase(uri.getScheme())
				&& "secure.volunteer-portal.example".equalsIgnoreCase(uri.getHost());
	}

	/**
	 * Methods callable from page JavaScript.
	 */
	private class PridemexBridge {

		@JavascriptInterface
		public void saveToken(String token) {
			app.saveToken(token);
			app.updateFCMSettings();
		}

		@JavascriptInterface
		public void logout() {
			app.logout();
			// The organization screen is started before finish, so the task is not left empty.
			startActivity(IntentFactory.organizationIntent(LoginWebActivity.this));
			finish();
		}

		@JavascriptInterface
		public void openBrowser(String url) {
			startActivity(IntentFactory.openBrowserIntent(url));
		}

		@JavascriptInterface
		public void showReviewPopup() {
			ReviewManager manager = ReviewManagerFactory.create(LoginWebActivity.this);
			// Review info is fetched asynchronously. The flow is launched only on success, and in
			// either case the page hears back through onReviewedApp.
			Task<ReviewInfo> request = manager.requestReviewFlow();
			request.addOnCompleteListener(task -> {
				if (task.isSuccessful()) {
					ReviewInfo reviewInfo = task.getResult();
					Task<Void> flow = manager.launchReviewFlow(LoginWebActivity.this, reviewInfo);
					flow.addOnCompleteListener(flowTask -> {
						// The flow has finished. The API does not indicate whether the user
						// reviewed or not, or even whether the review dialog was shown. Thus, no
						// matter the result, we continue our app flow.
						onReviewedApp("", true);
					});
				} else {
					// There was some problem, log or handle the error code.
					ReviewException ex = (ReviewException) task.getException();
					String message = "undefined";
					if (ex != null) {
						message = ex.getMessage();
					}

					onReviewedApp(message, false);
				}
			});
		}

		/**
		 * Calls the page's global onUserReviewedApp with a message and a flag. Success always
		 * passes an empty message and true. Failure passes the exception text, or "undefined", and
		 * false.
		 */
		private void onReviewedApp(String errorMessage, boolean userReviewedApp) {
			webview.evaluateJavascript("(function() { onUserReviewedApp('" + errorMessage + "', " + userReviewedApp + ") })();", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {

				}
			});
		}

	}

}
