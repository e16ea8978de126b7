/*
 * Downloads the APK named by UpgradeInfo.url into "upgrade.apk" as soon as the screen opens and
 * shows progress. On completion it hands the file to the package installer and closes. A failed
 * download swaps the progress overlay for an error overlay, whose retry button restarts the same
 * downloader. Back presses are swallowed, so the user cannot leave by going back.
 */
package com.sydalio.daijia.alliance.modules.upgrade.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.modules.upgrade.model.UpgradeInfo;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.FileDownloader;

import java.io.File;

@InjectView(R.layout.activity_upgrade)
public class UpgradeActivity extends BaseActivity {

	/**
	 * 进度条
	 */
	@InjectView(R.id.progressbar)
	ProgressBar progressBar;

	/**
	 * 进度浮层
	 */
	@InjectView(R.id.view_progress)
	LinearLayout progressLayout;

	/**
	 * 进度文字
	 */
	@InjectView(R.id.tv_progress)
	TextView progressText;

	/**
	 * 错误信息浮层
	 */
	@InjectView(R.id.view_error)
	LinearLayout errorLayout;

	/**
	 * 错误信息文字
	 */
	@InjectView(R.id.tv_error)
	TextView errorText;

	private FileDownloader downloader;

	private UpgradeInfo upgradeInfo;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ViewInjector.inflate(this));
		hideLeftIcon();
		setTitle("升级");

		upgradeInfo = (UpgradeInfo) getIntent().getSerializableExtra("upgrade_model");
		// Without the extra there is nothing to download, so the screen closes at once and
		// downloader stays null.
		if (upgradeInfo == null) {
			finish();
			return;
		}

		downloader = new FileDownloader(upgradeInfo.url, "upgrade.apk", new FileDownloader.DownloadListener() {
			@Override
			public void onFailure() {
				errorLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);

				errorText.setText("下载文件失败");
				// Resets the bar so a retry starts from zero rather than from where the failed
				// attempt stopped.
				progressBar.setProgress(0);
			}

			@Override
			public void onProgress(int progress) {
				progressBar.setProgress(progress);
				progressText.setText(String.format("正在下载: %d%%", progress));
			}

			@Override
			public void onComplete(File file) {
				installApk(file);
			}
		});

		downloader.start();
	}

	@OnClick(R.id.btn_retry)
	public void onViewClicked(View view) {
		errorLayout.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);

		// Reuses the downloader and listener built in onCreate, so a retry reports through the
		// same callbacks.
		downloader.start();
	}

	@Override
	public void onBackPressed() {
		// 禁止返回
	}

	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets the installer start in its own task, and finish() right after closes this
		// screen without waiting for the install result.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);

		finish();
	}
}
