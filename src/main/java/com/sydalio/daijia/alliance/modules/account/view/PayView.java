/*
 * Shows a purchase panel for one Product, as either a cash payment or a points exchange, and asks
 * for confirmation before handing the product to a PurchaseListener. setType picks which controls
 * are visible, setProduct stores the product and fills in the price or the exchange button, and
 * onClick opens a confirm dialog whose positive answer calls the listener. Neither setType nor
 * setProduct checks the other, so the caller must keep their type values in step.
 */
package com.sydalio.daijia.alliance.modules.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ThemedFrameLayout;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.model.Product;
import com.sydalio.daijia.alliance.ui.dialog.ConfirmDialog;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.util.DialogUtils;

/**
 * 支付界面
 */
@InjectView(R.layout.view_pay)
public class PayView extends ThemedFrameLayout implements View.OnClickListener {
    @InjectView(R.id.btn_pay) private Button payButton;
    @InjectView(R.id.btn_score) private Button scoreButton;
    @InjectView(R.id.tv_money) private TextView moneyText;
    @InjectView(R.id.tv_price_description) private TextView priceDescriptionText;
    @InjectView(R.id.view_pay_container) private View payContainer;

    private Product product;
    private PurchaseListener listener;

    public PayView(Context context, AttributeSet attrs) {
        // Both buttons are used right after this call, so the injected fields must already be
        // filled when the super constructor returns.
        super(context, attrs);
        payButton.setOnClickListener(this);
        scoreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener. For any other view id msg stays null and no dialog is
        // shown.
        String msg = null;
        switch (view.getId()) {
            case R.id.btn_pay:
                msg = "确定购买";
                break;
            case R.id.btn_score:
                msg = "确定兑换";
                break;
        }
        if (msg != null) {
            DialogUtils.showDialog(msg, false, new ConfirmDialog.ButtonCallback() {
                @Override
                public boolean onButtonClick(int dialogButtonId) {
                    // Only dialog button id 1 forwards the purchase. product is whatever
                    // setProduct last stored, and it is null if setProduct was never called.
                    if (dialogButtonId == 1 && listener != null) {
                        listener.onPurchase(product);
                    }
                    return true;
                }
            });
        }
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    /**
     * For type 1 the price is in points, and the exchange button is enabled only when the user's
     * score covers product.price: a score of 3000 and a price of 3000 enables it. Other
     * types update only the total price text and leave scoreButton alone. product must not be
     * null.
     */
    public void setProduct(Product product) {
        this.product = product;
        if (product.type == 1) {
            // getUser() must not return null here.
            if (AccountManager.getInstance().getUser().score >= product.price) {
                scoreButton.setEnabled(true);
                scoreButton.setText("积分兑换");
            } else {
                scoreButton.setEnabled(false);
                scoreButton.setText("积分不足");
            }
        } else {
            // For a price of 30 this reads 总价 ￥30. The %d conversion needs price to be an integer
            // type.
            moneyText.setText(String.format("总价 ￥%d", product.price));
        }
    }

    public void setType(int type) {
        // Type 1 shows only the exchange button. Any other value hides it and shows the payment
        // container, the price text, the pay button and the price description.
        if (type == 1) {
            scoreButton.setVisibility(View.VISIBLE);
            payContainer.setVisibility(View.GONE);
            moneyText.setVisibility(View.GONE);
            payButton.setVisibility(View.GONE);
            priceDescriptionText.setVisibility(View.GONE);
        } else {
            scoreButton.setVisibility(View.GONE);
            payContainer.setVisibility(View.VISIBLE);
            moneyText.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            priceDescriptionText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once for each confirmed purchase or exchange, with the product set on the view.
     */
    public interface PurchaseListener {
        void onPurchase(Product product);
    }
}
