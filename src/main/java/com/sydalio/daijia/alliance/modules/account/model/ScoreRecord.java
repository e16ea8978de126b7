/*
 * Holds one score-log entry from the remark, amount and oper_time keys; amount is signed.
 */
package com.sydalio.daijia.alliance.modules.account.model;

import com.google.gson.annotations.SerializedName;

public class ScoreRecord {

    @SerializedName("remark")
    public String remark;

    @SerializedName("amount")
    public int amount;

    @SerializedName("oper_time")
    public long operTime;
}
