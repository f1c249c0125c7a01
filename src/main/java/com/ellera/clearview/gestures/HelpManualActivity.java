/*
 * Opens one bundled HTML page of the manual in a WebView, chosen from intent extras, and uses the
 * WebView's history for the back key.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class HelpManualActivity extends Activity {
	private WebView webView;

	/**
	 * Codes 1 and 2 each have two pages picked by isRelevant; any code not listed, including
	 * negatives, falls back to the help index.
	 */
	private String getPageFile(int help, boolean isRelevant) {
		String fileName;
		switch (help) {
			case 1:
				fileName = (isRelevant) ? "drawerIndex" : "gestureDrawer";
				break;
			case 2:
				fileName = (isRelevant) ? "gesturesActions" : "gesturesView";
				break;
			case 3:
				fileName = "addGestures";
				break;
			case 4:
				fileName = "swipeSpots";
				break;
			case 5:
				fileName = "gesturesPad";
				break;
			case 10:
				fileName = "settingsIndex";
				break;
			case 11:
				fileName = "settingLookFeel";
				break;
			case 12:
				fileName = "settingGestures";
				break;
			case 13:
				fileName = "settingLaunchOverlay";
				break;
			case 14:
				fileName = "settingSwipeSpots";
				break;
			case 15:
				fileName = "settingGesturePad";
				break;
			case 16:
				fileName = "settingBackupRestore";
				break;
			case 30:
				fileName = "editGestures";
				break;
			default:
				fileName = "helpIndex";
				break;
		}
		return fileName + ".htm";
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		int helpScreen = intent.getIntExtra("HELP", -1);
		boolean isRelevant = intent.getBooleanExtra("ISRELEVANT", false);
		boolean isSetting = intent.getBooleanExtra("SETTING", false);
		boolean isEditGesture = intent.getBooleanExtra("EDITGESTURE", false);
		// Settings pages are the screen code plus 10, so HELP 1 with SETTING gives 11, the look
		// and feel page; a missing HELP (-1) gives 9, which maps to the index. Edit-gesture pages
		// are the code times 10: HELP 3 gives 30, while another code such as 2 gives 20 and lands
		// on the index.
		if (isSetting) {
			helpScreen += 10;
		} else {
			helpScreen = (isEditGesture) ? helpScreen * 10 : helpScreen;
		}
		setContentView(R.layout.web_view);
		RelativeLayout loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
		webView = (WebView) findViewById(R.id.webView);
		// Pages are read from the app's assets folder.
		webView.loadUrl("file:///android_asset/" + getPageFile(helpScreen, isRelevant));
		webView.setWebViewClient(new ManualWebViewClient(this, loadingPanel));
	}
}
