/*
 * Sends the request for one page of notice summaries and hands the parsed list of MessageItem to
 * the callback. The request object is returned to the caller.
 */
package com.sydalio.daijia.alliance.modules.message;

import com.sydalio.daijia.alliance.net.Callback;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.common.CommonParams;
import com.sydalio.daijia.alliance.modules.message.model.MessageItem;
import com.sydalio.daijia.alliance.util.CommonUtil;

import java.util.List;

public class NoticeApi extends CommonParams {
    /**
     * 最新消息列表摘要
     */
    public static HttpRequest<List<MessageItem>> getMessageList(int page, int pageCount,
                                                                Callback<List<MessageItem>> callback) {
        // page and page_count go out as request parameters built by the inherited buildParams.
        HttpRequest<List<MessageItem>> request = new HttpRequest<>("notice/msgList",
                buildParams(
                        "page", page,
                        "page_count", pageCount));

        // send receives the "data.data" key together with the List<MessageItem> type, so the
        // callback gets a typed list rather than raw response data.
        request.send(
                "data.data",
                CommonUtil.newParameterizedType(List.class, MessageItem.class),
                callback);

        return request;
    }

}
