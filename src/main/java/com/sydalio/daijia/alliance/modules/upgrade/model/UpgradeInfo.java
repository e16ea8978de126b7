package com.sydalio.daijia.alliance.modules.upgrade.model;

import com.a.a.a.b_2;

import java.io.Serializable;

/**
 * 升级响应
 */
public class UpgradeInfo implements Serializable {

	/**
	 * 升级类型, 1是强制, 2是不强制
	 */
	@b_2(a = "type")
	public int type;

	/**
	 * 下载地址
	 */
	@b_2(a = "url")
	public String url;

	public boolean hasUpdate() {
		return type == 1 || type == 2;
	}

	public boolean isForced() {
		return type == 1;
	}
}
