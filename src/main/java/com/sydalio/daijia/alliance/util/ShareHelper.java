/*
 * Builds a plain-text ACTION_SEND intent and starts it wrapped in a chooser titled with the share
 * title.
 */
package com.sydalio.daijia.alliance.util;

import android.content.Intent;

import com.sydalio.daijia.alliance.common.ActivityStack;

public class ShareHelper {

    /**
     * Shares the title, content and url as text through the system chooser.
     */
    public static void share(String title, String content, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // A newline separates content from the url: content Hi and url u give Hi, a newline, then
        // u. Null content sends the url alone.
        intent.putExtra(Intent.EXTRA_TEXT, (content == null ? "" : content + "\n") + url);
        ActivityStack.startIntent(Intent.createChooser(intent, title));
    }

}
