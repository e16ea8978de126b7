package com.sydalio.daijia.alliance.modules.account.model;

/**
 * 会员产品信息
 */
public class Product {

    public int id;
    public String name;
    // 价格：积分兑换时为积分，其他为元
    public int price;
    // 描述信息
    public String description;
    // 1表示使用积分兑换，其他表示使用其他渠道购买
    public int type;

    /**
     * The argument order differs from the field order: description comes before price.
     */
    public Product(int id, String name, String description, int price, int type) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.price = price;
        this.type = type;
    }
}
