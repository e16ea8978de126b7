/*
 * Holds member data parsed by Gson; VIP status comes from the is_vip flag and a deadline in
 * seconds, not from the flag alone.
 */
package com.sydalio.daijia.alliance.modules.account.model;

import com.google.gson.annotations.SerializedName;

/**
 * 会员信息
 */
public class UserInfo {

    @SerializedName("phone")
    public String phone;

    @SerializedName("is_vip")
    public int vip;

    @SerializedName("vip_deadline")
    public long vipDeadline;

    @SerializedName("score")
    public int score;

    public boolean isVip() {
        return getVipRemainingDays() > 0;
    }

    /**
     * 返回当前VIP还有几天到期，到期的时候返回0
     */
    public double getVipRemainingDays() {
        if (vip == 0) return 0.0;

        long ts = vipDeadline * 1000 - System.currentTimeMillis();
        // Fractional days: 36 hours left gives 1.5; no time left gives 0.
        return ts <= 0 ? 0 : (ts / (24. * 60. * 60. * 1000.));
    }
}
