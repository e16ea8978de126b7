/*
 * Shows the user's current score, this month's score and a paged history of score changes.
 * initList draws the cached total and attaches the adapter, and each refresh start of the adapter
 * also reloads the monthly figure. The account listener is registered before the stale check. On
 * each user change it redraws the total and refreshes the list, so the totals and the list follow
 * the newest user data. The right button opens the VIP page in score mode, the total panel opens
 * the score help page, and onDestroy unregisters the listener.
 */
package com.sydalio.daijia.alliance.modules.account.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.ActivityStack;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.common.WebViewActivity;
import com.sydalio.daijia.alliance.modules.account.AccountApi;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.model.ScoreRecord;
import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.ui.control.GpListView;
import com.sydalio.daijia.alliance.ui.control.PagedListAdapter;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.DateUtil;
import com.sydalio.daijia.alliance.util.ToastUtil;

import java.util.List;

/**
 * 积分记录页
 */

@InjectView(R.layout.activity_history_score_record)
public class HistoryScoreRecordActivity extends BaseActivity implements View.OnClickListener {

    @InjectView(R.id.view_score_total)
    private View scoreTotalView;

    @InjectView(R.id.tv_score)
    private TextView scoreText;

    @InjectView(R.id.tv_month_score)
    private TextView monthScoreText;

    @InjectView(R.id.list_view)
    private GpListView listView;

    /**
     * Lives as long as the page; initList must set its load listener before it is attached and
     * refreshed.
     */
    private ScoreAdapter adapter = new ScoreAdapter();

    private AccountManager.AccountListener accountListener = new AccountManager.AccountListener() {
        @Override
        public void onLogin() {

        }

        @Override
        public void onUserChanged(UserInfo user) {
            // The total comes from the cached user, so it is redrawn first; the list refresh below
            // also reloads the month score through onRefreshStart.
            showTotalScore();

            // 刷新积分列表
            listView.refresh();
        }

        @Override
        public void onLogout() {

        }
    };

    /**
     * Shows the cached total at once, before refreshIfStale in onCreate returns a fresh user.
     */
    private void initList() {
        showTotalScore();
        adapter.setLoadListener(new PagedListAdapter.LoadListener() {
            // Runs on each refresh, the first one included, so the monthly score is fetched again
            // whenever the list starts over.
            @Override
            public void onRefreshStart() {
                loadMonthScore();
            }

            @Override
            public void onLoadResult(boolean result) {

            }
        });
        listView.setAdapter(adapter);
        // First load of page data; with the listener above, this also makes the first monthly
        // score request.
        listView.refresh();
    }

    private void loadMonthScore() {
        AccountApi.getScoreThisMonth(new Callback<Integer>() {
            @Override
            public void onError(HttpRequest req, ApiError error) {
                ToastUtil.showShortToast(error.toString());
            }

            @Override
            public void onSuccess(HttpRequest req, Integer rsp) {
                monthScoreText.setText(String.format("本月积分: %d", rsp));
            }
        });
    }

    private void showTotalScore() {
        // Needs a logged-in user: if getUser() returned null, this line would throw a
        // NullPointerException.
        scoreText.setText(String.format("当前积分: %d", AccountManager.getInstance().getUser().score));
    }

    @Override
    protected void onRightClick() {
        // The use_score extra makes the VIP page open in score mode, where no exchange button is
        // set up.
        ActivityStack.start(VipBuyingActivity.class, "use_score", true);
    }

    @Override
    public void onClick(View v) {
        // Only scoreTotalView has this listener, so any click here comes from the total panel.
        WebViewActivity.start("积分说明", HttpRequest.BASE_URL + "/h5/integral.html");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inflate(this));

        setTitle("积分");
        setRightText("使用积分");
        initList();

        scoreTotalView.setOnClickListener(this);
        // The listener is added before refreshIfStale so the loaded user reaches onUserChanged.
        AccountManager.getInstance().add(accountListener);
        AccountManager.getInstance().refreshIfStale();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the add in onCreate so AccountManager stops calling back into this page.
        AccountManager.getInstance().remove(accountListener);
    }

    /**
     * Inflates item_score and stores itself as the view's tag, which bindView reads back.
     */
    @InjectView(R.layout.item_score)
    private static class ScoreViewHolder {

        @InjectView(R.id.tv_type)
        TextView typeText;

        @InjectView(R.id.tv_time)
        TextView timeText;

        @InjectView(R.id.tv_score)
        TextView scoreText;

        private View itemView;

        ScoreViewHolder(Context context) {
            itemView = ViewInjector.inflate(this, context);
            itemView.setTag(this);
        }
    }

    /**
     * 积分记录列表适配器
     */
    private static class ScoreAdapter extends PagedListAdapter<ScoreRecord> {

        /**
         * The last page request started, which onReset cancels; earlier requests are not kept.
         */
        private HttpRequest<List<ScoreRecord>> request;

        @Override
        protected View createView(ScoreRecord data) {
            // Built from the application context; the record itself is bound later in bindView.
            return new ScoreViewHolder(App.getInstance()).itemView;
        }

        @Override
        protected void onReset() {
            // Null until the first fetch, so a reset before any load does nothing here.
            if (request != null) request.cancel();
        }

        @Override
        protected void fetchPage(final int page) {
            // Pages hold 20 records; the final page argument lets the callback pass the result
            // back under the page number that asked for it.
            request = AccountApi.getScoreLog(page, 20, new Callback<List<ScoreRecord>>() {
                @Override
                public void onError(HttpRequest req, ApiError error) {
                    onLoadError(error);
                }

                @Override
                public void onSuccess(HttpRequest req, List<ScoreRecord> rsp) {
                    onDataLoaded(page, rsp);
                }
            });
        }

        @Override
        protected void bindView(ScoreRecord data, View view) {
            ScoreViewHolder holder = (ScoreViewHolder) view.getTag();

            holder.typeText.setText(data.remark);
            // operTime is multiplied by 1000 to turn seconds into milliseconds before formatting.
            holder.timeText
                    .setText(DateUtil.formatDate(data.operTime * 1000, "yyyy年MM月dd日 HH:mm:ss"));
            // Negative amounts use moneyColor; zero and positive amounts use colorPrimary.
            holder.scoreText.setTextColor(ContextCompat.getColor(App.getInstance(),
                    data.amount < 0 ? R.color.moneyColor : R.color.colorPrimary));
            // Only positive amounts get a plus sign: 5 shows +5, -3 shows -3 and 0 shows 0.
            holder.scoreText.setText(data.amount > 0 ? "+" + data.amount : String.valueOf(data.amount));
        }
    }

}
