/*
 * Two-button price editor whose custom view shows a title, the price and buttons for ±1 and ±10.
 * The price is an int field that only adjustPrice changes and that updatePriceText redraws. The
 * right button passes the price to the PriceListener, and both buttons close the dialog because
 * the callback always returns true.
 */
package com.sydalio.daijia.alliance.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;

/**
 * This class annotation names the layout of the custom view, which ViewInjector inflates in
 * onCreate; ConfirmDialog's frame still comes from getLayoutId.
 */
@InjectView(value = R.layout.dialog_starting_price_setting)
public class StartingPriceDialog extends ConfirmDialog {
    @InjectView(value = R.id.tv_title)
    TextView titleText;
    @InjectView(value = R.id.tv_price)
    TextView priceText;
    @InjectView(value = R.id.btn_add_1)
    TextView addOneButton;
    @InjectView(value = R.id.btn_sub_1)
    TextView subOneButton;
    @InjectView(value = R.id.btn_add_10)
    TextView addTenButton;
    @InjectView(value = R.id.btn_sub_10)
    TextView subTenButton;

    public static interface PriceListener {
        void onPriceConfirmed(int price);
    }

    private PriceListener listener;
    private String title;
    private int price;

    private ButtonCallback clickCallback = new ButtonCallback() {
        @Override
        public boolean onButtonClick(int which) {
            if (which == 1) {
                if(listener!=null){
                    listener.onPriceConfirmed(price);
                }
            }
            return true;
        }
    };

    private StartingPriceDialog(Context context, String title, int price) {
        // Title and price are stored after the superclass constructor has run, so they are applied
        // only in onCreate.
        super(context, false);
        this.title = title;
        this.price = price;
    }

    public static StartingPriceDialog showDialog(String title, int price, final PriceListener listener) {
        StartingPriceDialog dialog = new StartingPriceDialog(ActivityStack.getTopActivity(), title, price);
        dialog.setListener(listener);
        dialog.show();
        return dialog;
    }


    private void adjustPrice(int delta) {
        //±10时先对齐到10的整数倍
        if (Math.abs(delta) == 10) {
            int remainder = price%10;
            if(remainder>0){
                if(delta>0){
                    price =  price + 10 - remainder;
                }else{
                    price =  price - remainder;
                }
            }else{
                price += delta;
            }
        }else{
            price += delta;
        }

        // From 0, either -1 or -10 would go negative and is clamped back to 0.
        if(price < 0){
            price = 0;
        }
        updatePriceText();

    }

    private void setListener(PriceListener listener) {
        this.listener = listener;
    }

    private void updatePriceText() {
        // Shows one decimal place plus the suffix, so 30 becomes 30.0元; the format uses the
        // default locale.
        priceText.setText(String.format("%.1f元", (float) price));
    }

    @Override
    public void onClick(View v) {
        // super handles the left and right buttons first; the price buttons match none of its
        // cases.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_add_1:
                adjustPrice(1);
                break;
            case R.id.btn_sub_1:
                adjustPrice(-1);
                break;
            case R.id.btn_add_10:
                adjustPrice(10);
                break;
            case R.id.btn_sub_10:
                adjustPrice(-10);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewInjector fills only the fields this class declares, and they stay null until this
        // line, so nothing may touch them earlier.
        setCustomView(ViewInjector.inflate(this));
        setCallback(clickCallback);
        titleText.setText(title);
        updatePriceText();
        addOneButton.setOnClickListener(this);
        subOneButton.setOnClickListener(this);
        addTenButton.setOnClickListener(this);
        subTenButton.setOnClickListener(this);
    }
}
