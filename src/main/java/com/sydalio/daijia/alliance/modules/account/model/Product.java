package com.sydalio.daijia.alliance.modules.account.model;

/**
 * 会员产品信息
 */
public class Product {

    public int id;
    public String name;
    // 如果是积分兑换，这个字段表明兑换的时间
    public int duration;
    // 描述信息
    public String description;
    // 1表示使用积分兑换，其他表示使用其他渠道购买
    public int type;

    /**
     * The argument order differs from the field order: description comes before duration.
     */
    public Product(int id, String name, String description, int duration, int type) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.duration = duration;
        this.type = type;
    }
}
