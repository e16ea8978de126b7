package com.sydalio.daijia.alliance.modules.message.model;

import com.a.a.a.b_2;

/**
 * One message list entry; publishTime is in seconds and only becomes milliseconds when shown.
 */
public class MessageItem {
    public @b_2(a = "id") String id;
    public @b_2(a = "type") String type;
    public @b_2(a = "title") String title;
    public @b_2(a = "desc") String desc;
    public @b_2(a = "url") String url;
    // seconds since the epoch
    public @b_2(a = "publish_time") long publishTime;
}
