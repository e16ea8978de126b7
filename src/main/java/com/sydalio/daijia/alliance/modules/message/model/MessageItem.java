/*
 * Holds one message as Gson parses it from JSON, with each field mapped to the key in its
 * annotation and publishTime read as a number.
 */
package com.sydalio.daijia.alliance.modules.message.model;

import com.google.gson.annotations.SerializedName;

public class MessageItem {
    public @SerializedName("id") String id;
    public @SerializedName("type") String type;
    public @SerializedName("title") String title;
    public @SerializedName("desc") String desc;
    public @SerializedName("url") String url;
    // seconds since the epoch
    public @SerializedName("publish_time") long publishTime;
}
