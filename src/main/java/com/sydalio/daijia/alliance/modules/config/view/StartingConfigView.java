/*
 * Keeps an editable list of starting-price segments. configs holds the segments and container
 * holds one ConfigItemView per segment in the same order. setConfig copies incoming segments and
 * rebuilds every row, the add button appends a blank segment with its row, and each row's delete
 * removes both. validate checks that the segments chain end to start and cover exactly 24 hours
 * before getConfigs hands out the live list.
 */
package com.sydalio.daijia.alliance.modules.config.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.ThemedFrameLayout;
import com.sydalio.daijia.alliance.modules.order.model.PriceConfig;
import com.sydalio.daijia.alliance.modules.order.model.PriceSegment;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.ToastUtil;
import com.sydalio.daijia.alliance.util.callback.Callback;

import java.util.ArrayList;
import java.util.List;

/**
 * 起步价配置界面
 *
 */
@InjectView(value = R.layout.view_starting_config)
public class StartingConfigView extends ThemedFrameLayout {
    /**
     * 添加按钮
     */
    @InjectView(value = R.id.view_add)
    private View addButton;

    @InjectView(value = R.id.ll_container)
    private LinearLayout container;

    /**
     * The order matters to validate, which compares each segment with the next. The rows edit
     * these objects directly.
     */
    private List<PriceSegment> configs = new ArrayList<>();

    public StartingConfigView(Context context) {
        this(context, null);
    }

    public StartingConfigView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupAddButton();
    }

    /**
     * 计算时间段的小时数, 终止小时不大于开始小时时视为跨天, 需要加上24
     */
    private int durationHours(PriceSegment config) {
        // Worked values: 8 to 20 gives 12, 22 to 6 gives 24 - 22 + 6 = 8, and equal begin and end
        // gives 24.
        return config.endTime > config.beginTime
                ? config.endTime - config.beginTime
                : 24 - config.beginTime + config.endTime;
    }

    /**
     * 点击添加按钮, 就添加一个空的配置条目
     */
    private void setupAddButton() {
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PriceSegment config = new PriceSegment();
                // The segment and its row are appended together, so list order and row order stay
                // aligned.
                configs.add(config);
                final ConfigItemView itemView = new ConfigItemView(getContext(), config);
                itemView.deleteListener = new Callback<ConfigItemView>() {
                    @Override
                    public void onResult(ConfigItemView itemView) {
                        // List.remove drops the first entry equal to this row's segment.
                        configs.remove(itemView.config);

                        container.removeView(itemView);
                        // Clearing the listener makes a repeated tap on the removed row do
                        // nothing.
                        itemView.deleteListener = null;
                    }
                };
                container.addView(itemView);
            }
        });
    }

    private void refreshViews() {
        // Every row is rebuilt from configs, so rows from an earlier config are discarded.
        container.removeAllViews();
        for (PriceSegment config : configs) {
            final ConfigItemView itemView = new ConfigItemView(getContext(), config);
            itemView.deleteListener = new Callback<ConfigItemView>() {
                @Override
                public void onResult(ConfigItemView itemView) {
                    configs.remove(itemView.config);

                    container.removeView(itemView);
                    itemView.deleteListener = null;
                }
            };
            container.addView(itemView);
        }
    }

    /**
     * 设置起步价配置
     */
    public void setConfig(PriceConfig config) {
        configs.clear();
        for (PriceSegment itemConfig : config.startingConfigs) {
            // Each incoming segment is copied into a fresh object, so row edits change only this
            // view's list and not the passed PriceConfig.
            PriceSegment copy = new PriceSegment();
            CommonUtil.copyFields(itemConfig, copy);
            configs.add(copy);
        }

        refreshViews();
    }

    public boolean validate() {
        if (configs.size() == 0) {
            ToastUtil.showShortToast("请添加起步价，起步里程配置");
            return false;
        } else {
            int totalHours = 0, beginHours = 0, endHours = 0;
            // A single segment passes only when its begin equals its end, since that alone yields
            // 24 hours. For example, 6 to 6 passes and 6 to 22 fails.
            if (configs.size() == 1) {
                // 只有一个配置, 就要时间完全覆盖
                beginHours = configs.get(0).beginTime;
                endHours = configs.get(0).endTime;
                totalHours = durationHours(configs.get(0));
            } else {
                // 多个配置, 前后时间段需相接
                for (int i = 0; i < configs.size() - 1; ++i) {
                    PriceSegment current = configs.get(i);
                    PriceSegment next = configs.get(i + 1);

                    // 某一个条目的终止时间等于开始时间, 这不正确
                    if (current.beginTime == current.endTime) {
                        ToastUtil.showShortToast("时间段配置不正确");
                        return false;
                    }

                    // 如果当前的终止时间和后一个的开始时间, 不重合, 这也是不正确的
                    if (current.endTime != next.beginTime) {
                        ToastUtil.showShortToast("时间段不连续");
                        return false;
                    }

                    if (i == 0) {
                        // 如果是第一个, 记录开始时间
                        beginHours = configs.get(i).beginTime;
                    }
                    totalHours += durationHours(current);

                    if (i == configs.size() - 2) {
                        // 如果是最后一个, 记录终止时间
                        endHours = next.endTime;
                        totalHours += durationHours(next);
                    }
                }
            }

            // A chain that wraps past one day is rejected here. For example, 6–22, 22–20, 20–6
            // sums to 16 + 22 + 10 = 48.
            if (beginHours != endHours || totalHours != 24) {
                ToastUtil.showShortToast("时间段配置不正确");
                return false;
            }
        }

        return true;
    }

    public List<PriceSegment> getConfigs() {
        // Returns the live list, including edits made through the rows.
        return configs;
    }
}
