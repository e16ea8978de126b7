/*
 * Lets the user edit the price table held by OrderServiceClient. onAfterLoad builds a working
 * PriceConfig from the client's config. Each picker (distance step, price step, waiting mode)
 * changes one field, pushes the config back through saveConfig and redraws the labels at once. The
 * starting-price segments edited in StartingConfigView are written only when the right-hand save
 * button passes validation.
 */
package com.sydalio.daijia.alliance.modules.config.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.modules.config.view.StartingConfigView;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.ui.dialog.ItemSelectorDialog;
import com.sydalio.daijia.alliance.ui.dialog.StartingPriceDialog;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.OnClick;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.ToastUtil;
import com.sydalio.daijia.alliance.util.callback.Callback3;

import java.util.ArrayList;
import java.util.List;

@InjectView(R.layout.activity_price_config)
public class PriceConfigActivity extends BaseActivity {
    @InjectView(R.id.view_starting_config)
    StartingConfigView startingConfigView;

    @InjectView(R.id.tv_distance_step)
    TextView distanceStepText;

    @InjectView(R.id.tv_price_step)
    TextView priceStepText;

    @InjectView(R.id.tv_waiting_mode)
    TextView waitingModeText;

    private PriceConfig config;

    // 刷新视图
    private void refreshViews() {
        // Both steps are shown truncated to whole numbers, so a stepPrice of 20.0 reads "20元".
        distanceStepText.setText(String.format("%d公里", (int) config.stepDistance));
        priceStepText.setText(String.format("%d元", (int) config.stepPrice));
        // A true waitingFeeDidiMode shows the didi label and false shows the edj one, matching the
        // option order in pickWaitingMode.
        waitingModeText.setText(config.waitingFeeDidiMode ? R.string.didi : R.string.edj);
    }

    // 选择步距里程
    private void pickDistanceStep() {
        List<String> options = new ArrayList<String>(3);
        options.add("5公里");
        options.add("10公里");
        ItemSelectorDialog.showSelector("起步后跳表里程", options, new Callback3<ItemSelectorDialog, Integer, String>() {
            @Override
            public void onResult(ItemSelectorDialog dialog, Integer index, String value) {
                // A negative index leaves the config unchanged; index 0 maps to 5.0 km and any
                // other index to 10.0 km, matching the two options.
                if (index >= 0) {
                    config.stepDistance = index == 0 ? 5.0 : 10.0;
                    saveConfig();
                    refreshViews();
                }
            }
        });
    }

    // 选择步距价格
    private void pickPriceStep() {
        // The dialog opens at the current step price truncated to an int, and the confirmed int
        // replaces it.
        StartingPriceDialog.showDialog("起步后跳表价", (int) config.stepPrice,
                new StartingPriceDialog.PriceListener() {
                    @Override
                    public void onPriceConfirmed(int price) {
                        config.stepPrice = price;
                        saveConfig();
                        refreshViews();
                    }
                });
    }

    // 选择等待模式
    private void pickWaitingMode() {
        List<String> options = new ArrayList<String>(3);
        options.add(getString(R.string.didi));
        options.add(getString(R.string.edj));
        ItemSelectorDialog.showSelector("等待时间模式", options, new Callback3<ItemSelectorDialog, Integer, String>() {
            @Override
            public void onResult(ItemSelectorDialog dialog, Integer index, String value) {
                if (index >= 0) {
                    // Index 0 is the didi option, so it sets the flag true; index 1 sets it false.
                    config.waitingFeeDidiMode = index == 0;
                    saveConfig();
                    refreshViews();
                }
            }
        });
    }

    // 保存配置
    private void saveConfig() {
        // Every picker edit goes straight to the client, so the three step fields need no separate
        // save.
        OrderServiceClient.getInstance().setConfig(config);
    }

    // 查看详情
    private void openPriceDetail() {
        ActivityStack.start(PriceConfigDetailActivity.class);
    }

    @Override
    protected void onRightClick() {
        super.onRightClick();

        // 保存起步价
        if (startingConfigView.validate()) {
            // The segments are copied into a new list, and the view is rebound to the updated
            // config before saving.
            config.startingConfigs = new ArrayList<PriceSegment>(startingConfigView.getConfigs());
            startingConfigView.setConfig(config);
            saveConfig();
            ToastUtil.showShortToast("保存成功");
        }
    }

    @Override
    protected void onAfterLoad() {
        // This is a separate object from the client's, so setting a field here leaves the client's
        // config alone until saveConfig hands it over. startingConfigs is then set to the very
        // list the client holds, and both share it until onRightClick swaps in a new one. config
        // exists only after this runs, and refreshViews and every picker dereference it.
        config = new PriceConfig();
        CommonUtil.copyFields(OrderServiceClient.getInstance().getConfig(), config);
        config.startingConfigs = OrderServiceClient.getInstance().getConfig().startingConfigs;
        startingConfigView.setConfig(config);
        refreshViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inflate(this));
        setTitle("价格表设置");
        setRightText("保存");
    }

    @OnClick({R.id.view_distance_step, R.id.view_price_step, R.id.view_waiting_mode, R.id.view_price_detail})
    public void onViewClicked(View v) {
        // Ids outside the four listed fall through and do nothing.
        switch (v.getId()) {
            case R.id.view_distance_step:
                pickDistanceStep();
                break;
            case R.id.view_price_step:
                pickPriceStep();
                break;
            case R.id.view_waiting_mode:
                pickWaitingMode();
                break;
            case R.id.view_price_detail:
                openPriceDetail();
                break;
        }
    }
}
