/*
 * Loads a remote image into an ImageView with Picasso, always fetching from the network and
 * neither reading nor writing Picasso's cache.
 */
package com.sydalio.daijia.alliance.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.sydalio.daijia.alliance.App;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {

    public static void load(ImageView iv, String url, Integer placeholder) {
        // A null view or an empty URL returns at once, so not even the placeholder is shown.
        if (iv == null || TextUtils.isEmpty(url)) {
            return;
        }

        RequestCreator creator = Picasso.with(App.getInstance().getApplicationContext())
                .load(url);

        if (placeholder != null) {
            creator.placeholder(placeholder);
        }

        // 禁用缓存
        creator.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);

        creator.into(iv);
    }

}
