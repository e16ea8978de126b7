/*
 * Shows a paged list of messages fetched from the notice API, twenty per page, and opens a tapped
 * message in a share-enabled web page. The adapter requests each page and hands the result to
 * onDataLoaded or onLoadError, and it also passes a non-empty first page to the message manager.
 * Read state lives in the message manager. A tap marks the item read, and the redraw that follows
 * hides its unread dot because bindView asks the manager about each row.
 */
package com.sydalio.daijia.alliance.modules.message.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.sydalio.daijia.alliance.App;
import com.sydalio.daijia.alliance.R;
import com.sydalio.daijia.alliance.common.BaseActivity;
import com.sydalio.daijia.alliance.common.WebViewActivity;
import com.sydalio.daijia.alliance.modules.message.MessageManager;
import com.sydalio.daijia.alliance.modules.message.NoticeApi;
import com.sydalio.daijia.alliance.modules.message.model.MessageItem;
import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.ui.control.GpListView;
import com.sydalio.daijia.alliance.ui.control.PagedListAdapter;
import com.sydalio.daijia.alliance.ui.inject.InjectView;
import com.sydalio.daijia.alliance.ui.inject.ViewInjector;
import com.sydalio.daijia.alliance.util.DateUtil;

import java.util.List;

@InjectView(R.layout.activity_message)
public class MessageActivity extends BaseActivity {

    @InjectView(R.id.list_view)
    GpListView listView;

    private MessageAdapter adapter = new MessageAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ViewInjector.inflate(this));

        setTitle("消息");

        initList();
    }

    private void initList() {
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past the item count are ignored, so a click on any extra row
                // never indexes beyond the list.
                if (position < adapter.getItems().size()) {
                    MessageItem item = adapter.getItems().get(position);
                    MessageManager.getInstance().markRead(item);
                    WebViewActivity.startWithShare(item.title, item.url, true, item.desc);
                    // Redrawing makes bindView check the read state again, which hides the dot on
                    // the row just opened.
                    adapter.notifyDataSetChanged();
                }
            }
        });

        listView.setAdapter(adapter);
        listView.refresh();
    }

    private static class MessageAdapter extends PagedListAdapter<MessageItem> {
        /**
         * Holds only the latest request, since each fetchPage call overwrites it; onReset cancels
         * that one.
         */
        private HttpRequest<List<MessageItem>> request;

        @Override
        protected View createView(MessageItem item) {
            // Returns an unfilled row; bindView fills it later through the holder stored as the
            // view's tag.
            return new ViewHolder(App.getInstance()).itemView;
        }

        @Override
        protected void onReset() {
            if (request != null) {
                request.cancel();
            }
        }

        @Override
        protected void fetchPage(final int page) {
            // Page size is fixed at 20, and page is captured so the callback knows which page the
            // result belongs to.
            request = NoticeApi.getMessageList(page, 20, new Callback<List<MessageItem>>() {
                @Override
                public void onError(HttpRequest request, ApiError error) {
                    onLoadError(error);
                }

                @Override
                public void onSuccess(HttpRequest request, List<MessageItem> items) {
                    // setFirstPage runs for a non-empty first page (page 0) only; an empty result
                    // never reaches it.
                    if (page == 0 && items.size() > 0) {
                        MessageManager.getInstance().setFirstPage(items);
                    }
                    onDataLoaded(page, items);
                }
            });
        }

        @Override
        protected void bindView(MessageItem item, View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            holder.typeText.setText(item.type);
            holder.nameText.setText(item.title);
            // publishTime is in seconds, and multiplying by 1000L turns it into milliseconds in
            // long arithmetic without int overflow; for example, 1500000000 becomes 1500000000000.
            holder.timeText.setText(DateUtil.formatDate(item.publishTime * 1000L, "yyyy年MM月dd日 HH:mm:ss"));
            // The dot shows only for unread items.
            holder.pointView.setVisibility(MessageManager.getInstance().isRead(item) ? View.GONE : View.VISIBLE);
        }
    }

    @InjectView(R.layout.item_message)
    private static class ViewHolder {
        private View itemView;
        @InjectView(R.id.view_point)
        View pointView;
        @InjectView(R.id.tv_type)
        TextView typeText;
        @InjectView(R.id.tv_name)
        TextView nameText;
        @InjectView(R.id.tv_time)
        TextView timeText;

        ViewHolder(Context context) {
            // Inflates item_message and fills the annotated fields; the tag lets bindView get this
            // holder back from a recycled view.
            itemView = ViewInjector.inflate(this, context);
            itemView.setTag(this);
        }
    }
}
