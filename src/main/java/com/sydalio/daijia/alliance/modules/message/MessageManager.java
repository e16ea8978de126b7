/*
 * Decides which notice messages count as read and whether the cached first page has unread ones.
 * Read state combines a watermark publish time (readTime), set once from the first item of the
 * first page ever stored, with a list of ids marked read one by one. The watermark, the ids and
 * the first page are all persisted in an ObjectCache. Listeners receive onChanged whenever the
 * first page or the watermark is saved, and a constructor-registered "first_page" callback lets
 * callers trigger a fetch of page 0.
 */
package com.sydalio.daijia.alliance.modules.message;

import com.sydalio.daijia.alliance.net.ApiError;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.ListenerRegistry;
import com.sydalio.daijia.alliance.modules.message.model.MessageItem;
import com.sydalio.daijia.alliance.util.CommonUtil;
import com.sydalio.daijia.alliance.util.ObjectCache;
import com.sydalio.daijia.alliance.util.callback.Callback;

import java.util.LinkedList;
import java.util.List;

/**
 * 消息管理器
 */
public class MessageManager  extends ListenerRegistry<MessageManager.MessageListener> {
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static MessageManager instance;

    private ObjectCache store;
    /**
     * -1 means no watermark yet; getReadTime then tries the store before reporting -1.
     */
    private long readTime;

    private MessageManager() {
        store = ObjectCache.getInstance("message_manager");
        readTime = -1L;

        // The callback passed in receives true or false according to whether the page fetch
        // succeeded.
        registerCallback("first_page", new Callback<Callback<Boolean>>() {
            @Override
            public void onResult(Callback<Boolean> booleanCallback) {
                loadFirstPage(booleanCallback);
            }
        });
    }

    private void saveReadTime(long readTime) {
        this.readTime = readTime;

        store.put("read_time", readTime);

        notifyListeners();
    }

    private void loadFirstPage(final Callback<Boolean> callback) {
        // Requests page 0 with 20 items; on success the page is stored through setFirstPage before
        // true is reported.
        NoticeApi.getMessageList(0, 20, new com.sydalio.daijia.alliance.net.Callback<List<MessageItem>>() {
            @Override
            public void onError(HttpRequest request, ApiError error) {
                callback.onResult(false);
            }

            @Override
            public void onSuccess(HttpRequest request, List<MessageItem> data) {
                setFirstPage(data);
                callback.onResult(true);
            }
        });
    }

    private void saveReadIds(List<String> ids) {
        store.put("read_ids", ids);
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }

        return instance;
    }

    private void updateReadTimeIfFirst(MessageItem item) {
        // Runs only while no watermark exists in memory or store. Once it has run, everything
        // published up to that first item counts as read.
        if(getReadTime() == -1) {
            // 第一次获取到列表
            saveReadTime(item.publishTime);
        }
    }

    private long getReadTime() {
        if (readTime == -1) {
            Long value = store.get("read_time", Long.class);
            if (value != null) {
                readTime = value;
            }
        }

        return readTime;
    }

    private List<String> getReadIds() {
        // A missing id list is replaced by an empty one, which is saved right away.
        List<String> ids = store.get("read_ids", CommonUtil.newParameterizedType(List.class, String.class));
        if (ids == null) {
            ids = new LinkedList<>();
            store.put("read_ids", ids);
        }

        return ids;
    }

    private List<MessageItem> getFirstPage() {
        return store.get("first_page", CommonUtil.newParameterizedType(List.class, MessageItem.class));
    }

    private void notifyListeners() {
        for (MessageListener listener : items) {
            if (null != listener) {
                listener.onChanged();
            }
        }
    }

    public void markRead(MessageItem item) {
        // Items at or before the watermark already count as read in isRead, so only newer items
        // get an id entry.
        if (item.publishTime > getReadTime()) {
            List<String> ids = getReadIds();
            ids.add(item.id);
            saveReadIds(ids);
        }
    }

    public void setFirstPage(List<MessageItem> items) {
        if (items != null && items.size() > 0) {
            updateReadTimeIfFirst(items.get(0));
        }

        store.put("first_page", items);

        notifyListeners();
    }

    public boolean isRead(MessageItem item) {
        // Trace with readTime 1000: an item published at 900 is read, while one published at 1200
        // is read only if its id was recorded.
        return item.publishTime <= getReadTime() || getReadIds().contains(item.id);
    }

    public boolean hasUnread() {
        List<MessageItem> items = getFirstPage();
        // An absent or empty first page reports no unread messages.
        if (items == null || items.size() == 0) {
            return false;
        }

        for (MessageItem item : items) {
            if (!isRead(item)) {
                return true;
            }
        }

        return false;
    }

    public interface MessageListener {
        void onChanged();
    }
}
