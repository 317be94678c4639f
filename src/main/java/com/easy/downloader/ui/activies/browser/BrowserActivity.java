/*
 * Runs a WebView browser screen with a URL bar, a progress bar fed by the chrome client, back and
 * forward buttons shown only when history allows, and toolbar actions. Typed addresses and the
 * configured home page pass through UrlUtils before loading. When a page starts a download, a
 * new-task dialog opens with a guessed file name, and its confirm callback checks the name before
 * handing the task to DownloadHandler. Each finished page is added to history through
 * BookmarkManager, and bookmarks are saved through a dialog whose listener checks the label and
 * address. setupViews must run before any loadUrl, because loading and the client callbacks use
 * the fields it fills.
 */
package com.easy.downloader.ui.activies.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easy.downloader.application.Config;
import com.easy.downloader.crashreport.BaseActivity;
import com.easy.downloader.downloads.handler.DownloadHandler;
import com.easy.downloader.model.BookmarkManager;
import com.easy.downloader.model.FileCategory;
import com.easy.downloader.ui.activies.MainTab;
import com.easy.downloader.ui.dialog.NewTaskDialog;
import com.easy.downloader.ui.dialog.SaveToBookmarkDialog;
import com.easy.downloader.util.FileUtil;
import com.easy.downloader.util.Log;
import com.et.easy.download.R;

public class BrowserActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = BrowserActivity.class.getSimpleName() ;
	private EditText mUrlEditText;
	private Button mGoBackButton;
	private Button mGoForwardButton;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	
	/**
	 * Acts only on the release of Enter and consumes just that event. Every other key, and the
	 * key-down of Enter, returns false, so normal typing still reaches the EditText.
	 */
	private  View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean handled = true;
	        if (event.getAction() == KeyEvent.ACTION_UP) {
	            switch (keyCode) {
	            case KeyEvent.KEYCODE_ENTER:
	                loadUrl();
	                hideInputMethod();
	                break;
	            default:
	                handled = false;
	                break;
	            }
	        } else {
	            handled = false;
	        }
	        return handled;
		}
	};
	/**
	 * Checks the label first, then the address, and returns true only when BookmarkManager reports
	 * the bookmark was stored. Either empty field, or a failed add, gives a toast and false.
	 */
	private SaveToBookmarkDialog.OnNewBookmarkListener mNewBookmarkListener = new SaveToBookmarkDialog.OnNewBookmarkListener(){

		@Override
		public boolean onClickConfirm(String label, String address) {
			Log.d(TAG, "onClickConfirm click, label: " + label + " address: " + address);
			boolean ret = false;
			if(TextUtils.isEmpty(label)){
				Toast.makeText(BrowserActivity.this, getText(R.string.label_is_empty), Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(address)){
				Toast.makeText(BrowserActivity.this, getText(R.string.address_is_empty), Toast.LENGTH_SHORT).show();
			}else{
				boolean added = BookmarkManager.getInstance().addBookmark(label, address);
				if(added){
					ret = true;
					Toast.makeText(BrowserActivity.this, R.string.added_to_bookmarks, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(BrowserActivity.this, R.string.added_to_bookmarks_fail, Toast.LENGTH_LONG).show();
				}
			}
			return ret;
		}};
		
		private final DownloadListener mDownloadListener = new DownloadListener(){

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// A new listener is built for each download so it captures this download's
				// userAgent, contentDisposition and mimetype. Its url parameter shadows the one
				// WebView passed, so the dialog's value is what gets downloaded.
				NewTaskDialog.OnNewTaskListener listener = new NewTaskDialog.OnNewTaskListener(){

					@Override
					public boolean onClickConfirm(String url, String fileName, int category, int threads) {
						
						boolean result = false;
						if(TextUtils.isEmpty(url)){
							Toast.makeText(BrowserActivity.this, getText(R.string.url_is_empty).toString(), Toast.LENGTH_LONG).show();
						}else{
							int fileCheckResult = FileUtil.checkFileName(fileName,FileCategory.getFileCategory(category));
							// FILE_NAME_VALID starts under the given name, FILE_NAME_ERROR_EXIST
							// under the name from getNextFileName; FILE_NAME_EMPTY and
							// FILE_NAME_INVALID only show a toast. Any other value returns false
							// silently.
							if(fileCheckResult == FileUtil.FILE_NAME_VALID){
								// If checkSDCard returns false, no download starts and result
								// stays false.
								if(DownloadHandler.checkSDCard(BrowserActivity.this, fileName)){
									result = true;
									DownloadHandler.onDownloadStartNoStream(BrowserActivity.this, url,userAgent,contentDisposition,
											mimetype, category ,fileName , threads);
								}
							} else if(fileCheckResult == FileUtil.FILE_NAME_ERROR_EXIST){
								if(DownloadHandler.checkSDCard(BrowserActivity.this, fileName)){
									result = true;
									// The category index is turned into a FileCategory the same
									// way for both the name check and the new name, so both look
									// in the same place.
									fileName = MainTab.getNextFileName(fileName, FileCategory.getFileCategory(category));
									DownloadHandler.onDownloadStartNoStream(BrowserActivity.this, url,userAgent,contentDisposition,
											mimetype, category, fileName , threads);
								}
							} else if(fileCheckResult == FileUtil.FILE_NAME_EMPTY){
								Toast.makeText(BrowserActivity.this, BrowserActivity.this.getText(R.string.file_name_error_empty), Toast.LENGTH_SHORT).show();
								result = false;
							}else if(fileCheckResult == FileUtil.FILE_NAME_INVALID){
								Toast.makeText(BrowserActivity.this, BrowserActivity.this.getText(R.string.file_name_invaild), Toast.LENGTH_SHORT).show();
							}
						
						}
						return result;
					}
					
				};
				String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype );
				NewTaskDialog.showDialog(BrowserActivity.this, url, fileName, 0, listener);	
			}
		};
		
		private WebViewClient mViewClient = new WebViewClient(){
	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			    if (url.startsWith("market://")) {
			        try {
			            Intent market_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			            startActivity(market_intent);
			        } catch(Exception e) {
			            view.loadUrl(url);
			        }
			    } else {
			        view.loadUrl(url);
			    }
			    return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shows the URL actually being loaded, including redirect targets, and resets
				// progress for the new page.
				mUrlEditText.setText(url);
				mWebView.requestFocus();
				mProgressBar.setProgress(0);
			}
			
			
			@Override
			public void onPageFinished(WebView view, String url) {
				
				// Records every finished page with whatever title the WebView has at that point,
				// so the same URL can be recorded more than once.
				BookmarkManager.getInstance().addHistory(view.getTitle(), url);
				
				// Visibility is worked out again after every page, because each navigation changes
				// the back and forward history.
				if(view.canGoBack()){
					mGoBackButton.setVisibility(View.VISIBLE);
				}else{
					mGoBackButton.setVisibility(View.GONE);
				}
				
				if(view.canGoForward()){
					mGoForwardButton.setVisibility(View.VISIBLE);
				}else{
					mGoForwardButton.setVisibility(View.GONE);
				}
			}
		};
		
		
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);	
			setContentView(R.layout.browser_main);
			setupViews();
			// Goes through the public loadUrl so the filtered home address also appears in the URL
			// bar.
			loadUrl(Config.getInstance().getHomePage());
		}
		
		private void setupViews(){
			mUrlEditText = (EditText) findViewById(R.id.url_edit);
			mUrlEditText.setOnKeyListener(mOnKeyListener);
			
			mGoBackButton = (Button) findViewById(R.id.browser_btn_back);
			// Both buttons stay hidden until onPageFinished finds history in that direction.
			mGoBackButton.setVisibility(View.GONE);
			
			mGoForwardButton = (Button) findViewById(R.id.browser_btn_forward);
			mGoForwardButton.setVisibility(View.GONE);
			
			mProgressBar = (ProgressBar) findViewById(R.id.browser_progress);
			// A max of 100 matches the 0 to 100 progress range that WebChromeClient reports.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);
			setupWebView();
		}
		
			
	
	private void hideInputMethod(){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(mUrlEditText.getWindowToken(), 0);
	}
	
	
	/**
	 * Loads what the user typed and returns without loading when either the fixed or the filtered
	 * URL is empty. The bar is not rewritten here; onPageStarted does that once loading begins.
	 */
	private void loadUrl() {
        String url = UrlUtils.fixUrl(mUrlEditText.getText().toString()).trim();
        if (!TextUtils.isEmpty(url)) {
            url = UrlUtils.smartUrlFilter(url);
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
            }
        }
    }
	
	
	/**
	 * Used for the home page and by callers, and writes the filtered URL into the bar before
	 * loading. Empty input, or input the filter empties, is ignored.
	 */
	public void loadUrl(final String address) {
        if (!TextUtils.isEmpty(address)) {
            String url = UrlUtils.smartUrlFilter(address);
            if (!TextUtils.isEmpty(url)) {
            	mUrlEditText.setText(url);
                mWebView.loadUrl(url);
            }
        }
    }
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(){
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
			}
		});
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		// These two settings are only applied on API 7 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
	        webSettings.setLoadWithOverviewMode(true);
	        webSettings.setDomStorageEnabled(true);
	    }
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(false);
		
		mWebView.setWebViewClient(mViewClient);
		mWebView.setDownloadListener(mDownloadListener);
		mWebView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);
		
		
		// Asking for focus on every down and up lets form fields in the page take keyboard input.
		// Returning false leaves the touch to the WebView for scrolling and clicks.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    mWebView.requestFocusFromTouch();
                    break;
                }
                return false;
            }
        });
		
	}
	
	
	/**
	 * With no back history, this only moves focus to the WebView.
	 */
	public void back() {
		mWebView.requestFocus();
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }        
    }
	
	public void newBookmark(){		
		SaveToBookmarkDialog.showDialog(this, mWebView.getTitle(),mWebView.getUrl(), mNewBookmarkListener);
	}
	
	/**
	 * Back is consumed only when the WebView can go back. Back with no history, and every other
	 * key, returns false and is not consumed here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			if(mWebView.canGoBack()){
				mWebView.goBack();
				result = true;
			}
			break;
		}
	
		return result;
	}

	/**
	 * Back and forward call the WebView directly without checking history. onPageFinished hides
	 * these buttons when there is nowhere to go. The bookmarks button starts BrowserTabActivity
	 * with FLAG_ACTIVITY_NEW_TASK.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.browser_btn_back:
			Log.d(TAG, "browser_btn_back click");
			mWebView.goBack();
			break;
		case R.id.browser_btn_forward:
			Log.d(TAG, "browser_btn_forward click");
			mWebView.goForward();
			break;
		case R.id.browser_btn_addbookmark:
			Log.d(TAG, "browser_btn_forward click");
			SaveToBookmarkDialog.showDialog(this, mWebView.getTitle(),mWebView.getUrl(), mNewBookmarkListener);
			break;
		case R.id.browser_btn_gobookmark:
			Intent intent = new Intent(this, BrowserTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.browser_btn_home:
			loadUrl(Config.getInstance().getHomePage());
			break;
		}
		
	}
}
