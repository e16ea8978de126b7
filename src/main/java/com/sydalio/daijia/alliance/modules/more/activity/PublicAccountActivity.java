/*
 * Shows a fixed layout titled 公众号, with no data or actions of its own.
 */
package com.sydalio.daijia.alliance.modules.more.activity;

import android.os.Bundle;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.BaseActivity;

public class PublicAccountActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_public_account);
        setTitle("公众号");
    }
}
