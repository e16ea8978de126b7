/*
 * Image-code prompt whose custom view holds a captcha image and an input field. The image loads in
 * onCreate and reloads on every tap. The right button hands the trimmed input to the CodeListener
 * and closes the dialog, but an empty input shows a toast and keeps it open. The left button
 * closes without calling the listener.
 */
package com.sydalio.daijia.alliance.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.CommonParams;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.ImageLoader;
import com.sydalio.daijia.alliance.util.Logger;
import com.sydalio.daijia.alliance.util.ToastUtil;

@InjectView(value = R.layout.dialog_verify_image_code)
public class VerifyCodeDialog extends ConfirmDialog {
    public static interface CodeListener {
        void onCodeEntered(String code);
    }

    @InjectView(value = R.id.img_code)
    ImageView codeImage;
    @InjectView(value = R.id.edt_code)
    EditText codeInput;

    private CodeListener listener;
    private String phone;

    private ButtonCallback clickCallback = new ButtonCallback() {
        @Override
        public boolean onButtonClick(int which) {
            if (which == 1) {
                // Input made only of whitespace trims to empty and counts as missing.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showShortToast("请输入图片验证码");
                    // Returning false tells ConfirmDialog not to dismiss, so the user can type
                    // again.
                    return false;
                } else if (listener != null) {
                    listener.onCodeEntered(code);
                }
            }
            return true;
        }
    };

    private VerifyCodeDialog(Context context, String phone) {
        super(context, false);
        this.phone = phone;
    }

    public static VerifyCodeDialog showDialog(String phone, final CodeListener listener) {
        VerifyCodeDialog dialog = new VerifyCodeDialog(ActivityStack.getTopActivity(), phone);
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }

    private void setListener(CodeListener listener) {
        this.listener = listener;
    }

    private void loadCaptcha() {
        // The request URL carries the phone as a parameter, and ImageLoader loads its result into
        // the image view.
        String url = HttpRequest.buildUrl("verfyImgCode", CommonParams.buildParams("phone", phone), true);
        Logger.log("NET", "verfyImgCode url:\n" + url);
        ImageLoader.load(codeImage, url, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The image's id matches none of ConfirmDialog's cases, so only this branch reacts to it.
        if (v.getId() == R.id.img_code) {
            loadCaptcha();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom view must be injected before loadCaptcha writes to codeImage and before the
        // click listener is set on it.
        setCustomView(ViewInjector.inflate(this));
        setCallback(clickCallback);
        loadCaptcha();
        codeImage.setOnClickListener(this);
    }

}
