/*
 * Gson-mapped upgrade response: type 1 is a forced update, 2 is an optional one, and any other
 * value means no update.
 */
package com.sydalio.daijia.alliance.modules.upgrade.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 升级响应
 */
public class UpgradeInfo implements Serializable {

	/**
	 * 升级类型, 1是强制, 2是不强制
	 */
	@SerializedName("type")
	public int type;

	/**
	 * 下载地址
	 */
	@SerializedName("url")
	public String url;

	public boolean hasUpdate() {
		return type == 1 || type == 2;
	}

	public boolean isForced() {
		return type == 1;
	}
}
