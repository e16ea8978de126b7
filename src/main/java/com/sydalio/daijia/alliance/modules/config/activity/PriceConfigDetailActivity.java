/*
 * Shows a read-only summary of the price table held by OrderServiceClient. It lists the
 * starting-price segments through StartingConfigAdapter, then gives a sentence on the distance
 * surcharge and one on waiting fees. The content is read once in onCreate, so edits made elsewhere
 * appear only when the activity is created again.
 */
package com.sydalio.daijia.alliance.modules.config.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.ui.control.AutoSizeListView;
import com.sydalio.daijia.alliance.ui.control.BaseListAdapter;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.CommonUtil;

@InjectView(R.layout.activity_price_config_detail)
public class PriceConfigDetailActivity extends BaseActivity {
    @InjectView(R.id.lv_starting_configs)
    AutoSizeListView startingConfigsList;

    @InjectView(R.id.tv_distance_fee_desc)
    TextView distanceFeeText;

    @InjectView(R.id.tv_waiting_fee_desc)
    TextView waitingFeeText;

    // 刷新详情
    private void refreshDetail() {
        PriceConfig config = OrderServiceClient.getInstance().getConfig();

        StartingConfigAdapter adapter = new StartingConfigAdapter();
        adapter.setItems(config.startingConfigs);
        startingConfigsList.setAdapter(adapter);

        // Step values are truncated to int. With stepDistance 5.0 and stepPrice 20.0, the text
        // says each further 5 km adds 20 yuan.
        distanceFeeText.setText(String.format("代驾距离超过起步里程后，每超过%d公里加收%d元，不足起步里程按起步里程算",
                (int) config.stepDistance, (int) config.stepPrice));

        // Didi mode describes 10 free minutes, then 1 yuan per minute. The other mode describes 15
        // free minutes, then 10 yuan per 15 minutes. These figures are fixed here and not read
        // from the config.
        if (config.waitingFeeDidiMode) {
            waitingFeeText.setText(String.format("免费等候%d分钟；超出后每%d分钟收取%d元",
                    10, 1, 1));
        } else {
            waitingFeeText.setText(String.format("免费等候%d分钟；超出后每%d分钟收取%d元",
                    15, 15, 10));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inflate(this));
        setTitle("价格表");
        refreshDetail();
    }

    class StartingConfigAdapter extends BaseListAdapter<PriceSegment> {
        @Override
        protected View createView(PriceSegment item) {
            // The row is inflated without a parent, so the layout parameters on the row layout's
            // root are not applied.
            return LayoutInflater.from(PriceConfigDetailActivity.this).inflate(R.layout.item_starting_config_detail, null);
        }

        @Override
        protected void bindView(View view, PriceSegment item) {
            TextView beginTimeView = view.findViewById(R.id.tv_begin_time);
            TextView endTimeView = view.findViewById(R.id.tv_end_time);
            TextView priceView = view.findViewById(R.id.tv_price);
            TextView distanceView = view.findViewById(R.id.tv_distance);

            // The start hour is left-padded to two characters with '0' and given ":00", so
            // beginTime 7 shows "07:00". The end text comes from the segment itself.
            beginTimeView.setText(CommonUtil.padLeft(String.valueOf(item.beginTime), 2, '0') + ":00");
            endTimeView.setText(item.getEndTimeText());
            priceView.setText(String.format("%d元", (int) item.price));
            distanceView.setText(String.format("%d公里", (int) item.distance));
        }
    }
}
