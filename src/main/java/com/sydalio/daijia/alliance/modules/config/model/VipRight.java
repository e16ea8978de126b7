/*
 * Gson model for one VIP right, holding only its name.
 */
package com.sydalio.daijia.alliance.modules.config.model;

import com.google.gson.annotations.SerializedName;

public class VipRight {
    @SerializedName("name")
    public String name;
}
