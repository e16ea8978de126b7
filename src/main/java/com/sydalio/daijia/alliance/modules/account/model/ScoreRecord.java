package com.sydalio.daijia.alliance.modules.account.model;

import com.a.a.a.b_2;

public class ScoreRecord {

    @b_2(a = "remark")
    public String remark;

    /**
     * Negative amounts show in moneyColor, positive ones get a "+" prefix.
     */
    @b_2(a = "amount")
    public int amount;

    /**
     * Seconds since the epoch; the score list multiplies by 1000 before formatting.
     */
    @b_2(a = "oper_time")
    public long operTime;
}
