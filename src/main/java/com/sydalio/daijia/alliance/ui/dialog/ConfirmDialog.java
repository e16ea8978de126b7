/*
 * Message or custom-view dialog with one or two buttons that back and outside touches cannot
 * cancel. Button clicks go through onClick to an optional ButtonCallback, whose return value
 * decides whether the dialog closes; with no callback, every click closes it. Subclasses change
 * the layout through getLayoutId and extend onClick.
 */
package com.sydalio.daijia.alliance.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener {
    TextView contentText;
    Button leftButton, rightButton;
    private ButtonCallback callback;
    FrameLayout customContent;

    public ConfirmDialog(Context context, boolean singleButton) {
        super(context);
        // Not cancelable, so the dialog closes only on a button click that shouldDismiss approves.
        setCancelable(false);
        // These lookups work because BaseDialog's constructor has already inflated the content
        // view, so the layout from getLayoutId must contain all four ids.
        contentText = findViewById(R.id.tv_content);
        customContent = findViewById(R.id.fl_custom_content);
        leftButton = findViewById(R.id.btn_left);
        rightButton = findViewById(R.id.btn_right);
        leftButton.setVisibility(singleButton ? View.GONE : View.VISIBLE);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    public interface ButtonCallback {
        /**
         * 左按钮：0
         * 右按钮：1
         * @param which
         * @return true会dismiss弹框
         */
        boolean onButtonClick(int which);
    }

    /**
     * A null callback means dismiss; otherwise the callback's answer for 0 (left) or 1 (right)
     * decides.
     */
    private boolean shouldDismiss(int which) {
        return callback == null || callback.onButtonClick(which);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
    }

    /**
     * The custom view and the message exclude each other: this hides and empties the text, and
     * setMessage removes the custom views.
     */
    public void setCustomView(View v) {
        contentText.setText("");
        contentText.setVisibility(View.GONE);
        customContent.removeAllViews();
        customContent.addView(v, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setCallback(ButtonCallback callback) {
        this.callback = callback;
    }

    public void setMessage(String message) {
        contentText.setText(message);
        contentText.setVisibility(View.VISIBLE);
        customContent.removeAllViews();
    }

    protected int getLayoutId() {
        return R.layout.dialog_edj;
    }

    @Override
    public void onClick(View view) {
        // Clicks on other views fall through untouched, which lets subclasses call super first and
        // then handle their own buttons.
        switch (view.getId()) {
            case R.id.btn_left:
                if (shouldDismiss(0)) {
                    dismiss();
                }
                break;
            case R.id.btn_right:
                if (shouldDismiss(1)) {
                    dismiss();
                }
                break;
        }
    }
}
