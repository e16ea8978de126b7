package com.sydalio.daijia.alliance.modules.config.model;

import com.a.a.a.b_2;

/**
 * One VIP right; only its name is carried.
 */
public class VipRight {
    @b_2(a = "name")
    public String name;
}
