/*
 * Shows a title-less dialog-style screen that prompts the user to update the app. It reads a
 * download URI and an HTML message from the launching intent, and builds a title from the app's
 * label. The download button passes that title and URI to UpdateDownAppService, then closes the
 * screen. Cancel only closes it.
 */
package com.obdera.frame.jpush.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.lib.util.AppUtils;

public class DownLoadDailog extends Activity {
	private static String apkFileName = System.currentTimeMillis() + "_.apk";
	private String downloadUrl;
	private String title;

	/** 更新提示对话框 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dailog_layout);
		initViews();
	}

	private void initViews() {
		Intent intent = getIntent();
		downloadUrl = intent.getStringExtra("NOTIFICATION_URI");
		String message = intent.getStringExtra("NOTIFICATION_MESSAGE");
		TextView titleView = (TextView) findViewById(R.id.activity_dailog_title);
		TextView messageView = (TextView) findViewById(R.id.activity_dailog_msg);
		// The title is kept in a field because startDownloadService later sends the same text to
		// the service, which uses it for the download and its notification.
		title = AppUtils.getPackageInfo(this).applicationInfo.loadLabel(getPackageManager()).toString() + " 升级提醒";
		titleView.setText(title);
		// The launching intent must carry NOTIFICATION_MESSAGE, because it is trimmed before being
		// rendered as HTML.
		messageView.setText(Html.fromHtml(message.trim()));
		// Both buttons share one listener class, which tells them apart by view id.
		findViewById(R.id.activity_dailog_cancel).setOnClickListener(new DialogClickListener());
		findViewById(R.id.activity_dailog_download).setOnClickListener(new DialogClickListener());

	}

	private void startDownloadService() {
		Intent downloadIntent = new Intent(getApplicationContext(), UpdateDownAppService.class);
		downloadIntent.putExtra("title", title);
		downloadIntent.putExtra("url", downloadUrl);
		startService(downloadIntent);
	}

	class DialogClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.activity_dailog_cancel) {
				finish();
			} else if (id == R.id.activity_dailog_download) {
				// The service is started before finish(), while title and downloadUrl are still
				// held by this activity.
				startDownloadService();
				finish();
			}
		}
	}

}
