/*
 * Shows the signed-in user's phone number, score and VIP status, the chosen order-view style and
 * the app version, and routes taps to other pages, a style selector or a logout prompt. Account
 * text is drawn once in onCreate. It is redrawn whenever the account manager reports a user change
 * to the listener, which is registered in onCreate and removed in onDestroy. The style choice is
 * stored in the order service client and read back to refresh its label after each change.
 */
package com.sydalio.daijia.alliance.modules.more.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.common.ChannelHelper;
import com.sydalio.daijia.alliance.common.WebViewActivity;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.activity.HistoryScoreRecordActivity;
import com.sydalio.daijia.alliance.modules.account.activity.LoginActivity;
import com.sydalio.daijia.alliance.modules.account.activity.VipBuyingActivity;
import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.modules.config.activity.PriceConfigActivity;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order_foreground.activity.HistoryOrdersActivity;
import com.sydalio.daijia.alliance.ui.dialog.ConfirmDialog;
import com.sydalio.daijia.alliance.ui.dialog.ItemSelectorDialog;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.DialogUtils;
import com.sydalio.daijia.alliance.util.StyledText;
import com.sydalio.daijia.alliance.util.callback.Callback3;

import java.util.ArrayList;
import java.util.List;

@InjectView(R.layout.activity_more)
public class MoreActivity extends BaseActivity {

	@InjectView(R.id.tv_account)
	TextView accountText;
	@InjectView(R.id.tv_vip)
	TextView vipText;
	@InjectView(R.id.tv_score)
	TextView scoreText;
	@InjectView(R.id.tv_view_mode)
	TextView viewModeText;
	@InjectView(R.id.tv_version)
	TextView versionText;

	/**
	 * Only user changes matter here; the login and logout callbacks do nothing.
	 */
	private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
		@Override
		public void onLogin() {
		}

		@Override
		public void onUserChanged(UserInfo user) {
			refreshAccountInfo();
		}

		@Override
		public void onLogout() {
		}
	};

	private void refreshViewMode() {
		// Shows the didi label while the didi view is chosen, otherwise the edj label.
		viewModeText.setText(OrderServiceClient.getInstance().isUseDidiView() ? R.string.didi : R.string.edj);
	}

	private void refreshAccountInfo() {
		accountText.setText(AccountManager.getInstance().getUser().phone);

		// The styled range 0 to 2 covers the two-character label 积分, coloring it and setting size
		// 15, while the score after the newline keeps the default style; a new label needs a new
		// range.
		String scoreStr = String.format("积分\n%d", AccountManager.getInstance().getUser().score);
		scoreText.setText(new StyledText(scoreStr)
				.setColor(ContextCompat.getColor(this, R.color.colorPrimary), 0, 2)
				.setAbsoluteSize(15, 0, 2)
				.getSpannable());

		// Math.ceil rounds partial days up, so 2.3 shows 3 days and 0.1 shows 1; zero or less
		// takes the not-VIP text.
		double remainingDays = AccountManager.getInstance().getUser().getVipRemainingDays();
		String vipStr;
		if(remainingDays > 0) {
			int days = (int) Math.ceil(remainingDays);
			vipStr = String.format("VIP\n您的VIP还有%d天到期", days);
		} else {
			vipStr = "VIP\n您还不是VIP, 点击加入";
		}
		// The range 0 to 3 styles only the three letters VIP, which begin both texts above.
		vipText.setText(new StyledText(vipStr)
				.setColor(ContextCompat.getColor(this, R.color.colorPrimary), 0 ,3)
				.setAbsoluteSize(15, 0, 3)
				.getSpannable());
	}

	private void showSkinDialog() {
		// Order matters: list index 0 must be the didi entry for the selector result below to map
		// correctly.
		List<String> list = new ArrayList<>(2);
		list.add(getString(R.string.didi));
		list.add(getString(R.string.edj));
		ItemSelectorDialog.showSelector("皮肤设置", list, new Callback3<ItemSelectorDialog, Integer, String>() {
			@Override
			public void onResult(ItemSelectorDialog dialog, Integer index, String value) {
				// A negative index leaves the setting and the label unchanged.
				if (index >= 0) {
					// Entry 0 is the didi label and chooses the didi view; entry 1 the edj view.
					OrderServiceClient.getInstance().setUseDidiView(index == 0);
					refreshViewMode();
				}
			}
		});
	}

	private void confirmLogout() {
		DialogUtils.showDialog("确认退出登录?", false, new ConfirmDialog.ButtonCallback() {
			@Override
			public boolean onButtonClick(int which) {
				// Only which == 1 logs out; the dialog receives true for every button.
				if (which == 1) {
					AccountManager.getInstance().logout();
					// The login page is started before this page finishes.
					ActivityStack.start(LoginActivity.class);
					finish();
				}
				return true;
			}
		});
	}

	@Override
	protected void onAfterLoad() {
		refreshViewMode();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ViewInjector.inflate(this));

		setTitle("更多");

		refreshAccountInfo();

		versionText.setText(String.format("当前版本 %s", ChannelHelper.getVersionName()));

		// The listener is registered before refreshAll, so any user change that the call reports
		// reaches it.
		AccountManager.getInstance().add(accountListener);
		AccountManager.getInstance().refreshAll();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the manager from calling refreshAccountInfo on this page's views
		// after it is destroyed.
		AccountManager.getInstance().remove(accountListener);
	}

	@OnClick({
			R.id.tv_score, R.id.tv_vip, R.id.tv_orders, R.id.tv_price_config,
			R.id.view_mode_setting, R.id.tv_share, R.id.tv_drivers_brochure,
			R.id.tv_logout
	})
	public void onViewClicked(View view) {
		// The ids are those listed in the annotation above; any other id matches no case and does
		// nothing.
		switch (view.getId()) {
			case R.id.tv_score:
				ActivityStack.start(HistoryScoreRecordActivity.class);
				break;
			case R.id.tv_vip:
				ActivityStack.start(VipBuyingActivity.class);
				break;
			case R.id.tv_orders:
				ActivityStack.start(HistoryOrdersActivity.class);
				break;
			case R.id.tv_price_config:
				ActivityStack.start(PriceConfigActivity.class);
				break;
			case R.id.view_mode_setting:
				showSkinDialog();
				break;
			case R.id.tv_share:
				ActivityStack.start(ShareActivity.class);
				break;
			case R.id.tv_drivers_brochure:
				WebViewActivity.start("司机手册", "http://brochure.example/s/drivers");
				break;
			case R.id.tv_logout:
				confirmLogout();
				break;
		}
	}

	@Override
	protected void finishPage() {
		super.finishPage();
		// The slide animation is set after finishing, so it applies to leaving this page.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
