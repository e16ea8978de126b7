/*
 * Shows one starting-price segment as a row of four tappable fields (begin hour, end hour, price,
 * distance) and edits that segment in place. Each tap opens a selector dialog, and the dialog's
 * callback writes the chosen value into the shared PriceSegment and refreshes only that field's
 * text. The segment is held by reference, so every edit is visible to whoever passed it in. A tap
 * on the delete view is only forwarded to deleteListener, which decides what removal means.
 */
package com.sydalio.daijia.alliance.modules.config.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ThemedFrameLayout;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.ui.dialog.ItemSelectorDialog;
import com.sydalio.daijia.alliance.ui.dialog.StartingPriceDialog;
import com.sydalio.daijia.alliance.ui.dialog.TimeSelectorDialog;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.callback.Callback;
import com.sydalio.daijia.alliance.util.callback.Callback3;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置清单条目
 */
@InjectView(value = R.layout.item_starting_config)
public class ConfigItemView extends ThemedFrameLayout implements View.OnClickListener {
    /**
     * 开始时间
     */
    @InjectView(value = R.id.tv_begin_time)
    TextView beginTimeView;

    /**
     * 截至时间
     */
    @InjectView(value = R.id.tv_end_time)
    TextView endTimeView;

    /**
     * 起步定价
     */
    @InjectView(value = R.id.tv_price)
    TextView priceView;

    /**
     * 起步里程
     */
    @InjectView(value = R.id.tv_distance)
    TextView distanceView;

    @InjectView(value = R.id.view_del)
    View deleteView;

    /**
     * May stay null, in which case tapping delete does nothing.
     */
    public Callback<ConfigItemView> deleteListener;

    PriceSegment config;

    public ConfigItemView(Context context, PriceSegment config) {
        super(context);
        this.config = config;

        // bind reads both config and the injected views, so it has to run after config is assigned
        // here.
        bind();
    }

    private void bind() {
        beginTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        priceView.setOnClickListener(this);
        distanceView.setOnClickListener(this);

        deleteView.setOnClickListener(this);

        // The begin hour is padded to two digits, so hour 7 shows as "07:00"; the end text comes
        // from the segment's own formatter.
        beginTimeView.setText(CommonUtil.padLeft(String.valueOf(config.beginTime),2,'0') + ":00");
        endTimeView.setText(config.getEndTimeText());

        // Price and distance are cast to int for display, so a price of 12.5 shows as "12元".
        priceView.setText(String.format("%d元",(int) config.price));
        distanceView.setText(String.format("%d公里",(int) config.distance));
    }

    private void pickDistance() {
        List<String> distances = new ArrayList<>(3);
        distances.add("5公里");
        distances.add("8公里");
        distances.add("10公里");

        ItemSelectorDialog.showSelector("起步里程", distances, new Callback3<ItemSelectorDialog, Integer, String>() {
            @Override
            public void onResult(ItemSelectorDialog dialog, Integer index, String data) {
                // A negative index is ignored and leaves the segment untouched. Otherwise the
                // index maps to the list order: 0 gives 5, 1 gives 8, and any higher index gives
                // 10.
                if (index >= 0) {
                    int distance = 5;
                    if (index > 0) {
                        if (index == 1) {
                            distance = 8;
                        } else {
                            distance = 10;
                        }
                    }

                    config.distance = distance;
                    distanceView.setText(String.format("%d公里", distance));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.tv_begin_time:
                // The segment's current begin hour is passed to the time dialog, and the hour it
                // returns overwrites config.beginTime.
                TimeSelectorDialog.showTimeSelector(config.beginTime, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer hour) {
                        config.beginTime = hour;
                        beginTimeView.setText(CommonUtil.padLeft(String.valueOf(hour),2,'0') + ":00");
                    }
                });
                break;
            case R.id.tv_end_time:
                TimeSelectorDialog.showTimeSelector(config.endTime, new Callback<Integer>() {
                    @Override
                    public void onResult(Integer hour) {
                        config.endTime = hour;
                        endTimeView.setText(config.getEndTimeText());
                    }
                });
                break;
            case R.id.tv_distance:
                pickDistance();

                break;
            case R.id.tv_price:
                // The price is truncated to int for the dialog, and the confirmed whole number
                // replaces config.price.
                StartingPriceDialog.showDialog("起步价", (int)config.price, new StartingPriceDialog.PriceListener() {
                    @Override
                    public void onPriceConfirmed(int price) {
                        config.price = price;
                        priceView.setText(price + "元");
                    }
                });
                break;
            case R.id.view_del:
                if (deleteListener != null) {
                    deleteListener.onResult(this);
                }
                break;
        }
    }
}
