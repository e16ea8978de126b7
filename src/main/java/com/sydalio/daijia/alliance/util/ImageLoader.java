package com.sydalio.daijia.alliance.util;

import android.text.TextUtils;
import android.widget.ImageView;

import com.sydalio.daijia.alliance.App;
import com.b.a.p;
import com.b.a.t;
import com.b.a.x;

public class ImageLoader {

    public static void load(ImageView iv, String url, Integer placeholder) {
        if (iv == null || TextUtils.isEmpty(url)) {
            return;
        }

        x creator = t.a(App.getInstance().getApplicationContext())
                .a(url);

        if (placeholder != null) {
            creator.a(placeholder.intValue());
        }

        // 禁用缓存
        creator.a(p.NO_CACHE, p.NO_STORE);

        creator.a(iv);
    }

}
