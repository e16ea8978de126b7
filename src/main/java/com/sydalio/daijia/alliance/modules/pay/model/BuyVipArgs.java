/*
 * Key and value describing a VIP purchase; PayApi sends only the value.
 */
package com.sydalio.daijia.alliance.modules.pay.model;

public class BuyVipArgs {
    public String key;
    public String value;

    public BuyVipArgs(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
