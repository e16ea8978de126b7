/*
 * Sends the upgrade check to the "update" endpoint with the common parameters and returns the
 * request; the result reaches the callback as an UpgradeInfo.
 */
package com.sydalio.daijia.alliance.modules.upgrade;

import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.CommonParams;
import com.sydalio.daijia.alliance.modules.upgrade.model.UpgradeInfo;

public class UpgradeApi extends CommonParams {

	/**
	 * 检查升级
	 */
	public static HttpRequest<UpgradeInfo> checkUpgrade(Callback<UpgradeInfo> callback) {

		HttpRequest<UpgradeInfo> request = new HttpRequest<>("update", buildParams());
		request.send(UpgradeInfo.class, callback);
		return request;
	}
}
