/*
 * Asks the server for an upgrade and, on success, may show a dialog whose confirm button opens
 * UpgradeActivity with the UpgradeInfo as the extra "upgrade_model". Errors are ignored, so a
 * failed check shows nothing. A single lazily created instance is used.
 */
package com.sydalio.daijia.alliance.modules.upgrade;

import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.upgrade.activity.UpgradeActivity;
import com.sydalio.daijia.alliance.modules.upgrade.model.UpgradeInfo;
import com.sydalio.daijia.alliance.ui.dialog.ConfirmDialog;
import com.sydalio.daijia.alliance.util.DialogUtils;

public class UpgradeManager {

	private static UpgradeManager instance;

	private UpgradeManager() {
	}

	public static UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
		}

		return instance;
	}

	private void handleUpgradeInfo(final UpgradeInfo info) {

		// 有新版本，且未登录或当前没有订单时才提示
		if (info.hasUpdate() &&
				(!AccountManager.getInstance().isLoggedIn() ||
				OrderServiceClient.getInstance().getCurrentOrder() == null)) {
			// Forced and optional updates differ only in the message and in the boolean passed to
			// showDialog. In both cases button 1 opens the download, and every button returns
			// true.
			if (info.isForced()) {

				DialogUtils.showDialog("有新版本，请升级", true, new ConfirmDialog.ButtonCallback() {
					@Override
					public boolean onButtonClick(int button) {
						if (button == 1) {
							openUpgradeActivity(info);
						}
						return true;
					}
				});
			} else {

				DialogUtils.showDialog("有新版本，是否更新?", false, new ConfirmDialog.ButtonCallback() {
					@Override
					public boolean onButtonClick(int button) {
						if (button == 1) {
							openUpgradeActivity(info);
						}
						return true;
					}
				});
			}
		}
	}

	private void openUpgradeActivity(UpgradeInfo info) {
		// UpgradeInfo is Serializable, which lets it travel as this extra; UpgradeActivity reads
		// it back under the same key.
		ActivityStack.start(UpgradeActivity.class, "upgrade_model", info);

	}

	public void checkUpgrade() {
		UpgradeApi.checkUpgrade(new Callback<UpgradeInfo>() {
					@Override
					public void onSuccess(HttpRequest request, UpgradeInfo result) {
						handleUpgradeInfo(result);
					}

					@Override
					public void onError(HttpRequest request, ApiError error) {
						// 升级接口不提示
					}
				}
		);
	}
}
