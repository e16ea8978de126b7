/*
 * Tests the message list and its read marks, sharing from a message and from the share page, the
 * upgrade offer and download, FileDownloader and ItemSelectorDialog. Helpers log in and build
 * HomeActivity, wait for the next started page, and unwrap the intent inside a chooser. Read marks
 * live in the ObjectCache named "message_manager"; a test drops MessageManager's instance by
 * reflection so a new manager reads the store as it would after a restart. Upgrade offers are made
 * by calling UpgradeManager's handleUpgradeInfo by reflection with a built UpgradeInfo.
 */
package com.sydalio.daijia.alliance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.sydalio.daijia.alliance.common.WebViewActivity;
import com.sydalio.daijia.alliance.modules.message.MessageManager;
import com.sydalio.daijia.alliance.modules.message.activity.MessageActivity;
import com.sydalio.daijia.alliance.modules.message.model.MessageItem;
import com.sydalio.daijia.alliance.modules.more.activity.PublicAccountActivity;
import com.sydalio.daijia.alliance.modules.order.OrderServiceClient;
import com.sydalio.daijia.alliance.modules.upgrade.UpgradeManager;
import com.sydalio.daijia.alliance.modules.upgrade.activity.UpgradeActivity;
import com.sydalio.daijia.alliance.modules.upgrade.model.UpgradeInfo;
import com.sydalio.daijia.alliance.net.HttpRequest;
import com.sydalio.daijia.alliance.ui.control.GpListView;
import com.sydalio.daijia.alliance.ui.dialog.ItemSelectorDialog;
import com.sydalio.daijia.alliance.util.FileDownloader;
import com.sydalio.daijia.alliance.util.ObjectCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, share, upgrade, the public account page, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MessagesShareUpgradeTest {

    @Before
    public void setUp() {
        AppHost.bindOrderService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    /**
     * The order service connection is awaited so later checks, such as starting an order, find the
     * client ready.
     */
    private static ActivityController<HomeActivity> homeLoggedIn() throws Exception {
        AppHost.logIn("13800000001", "driver1-session");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        AppHost.waitFor(() -> OrderServiceClient.getInstance().isConnected());
        return home;
    }

    /**
     * Unlike openNext, it waits up to ten seconds for a page to be started; the array lets the
     * lambda hand the page out.
     */
    private static Activity next() throws Exception {
        Activity[] page = new Activity[1];
        AppHost.waitFor(() -> (page[0] = AppHost.openNext()) != null);
        return page[0];
    }

    /** The intent a chooser started carries. */
    private static Intent chosen() throws Exception {
        Intent[] started = new Intent[1];
        // Takes started intents until one arrives, requires it to be a chooser, and returns the
        // intent wrapped in its EXTRA_INTENT.
        AppHost.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static MessageItem message(String id, long publishTime) {
        MessageItem item = new MessageItem();
        item.id = id;
        item.publishTime = publishTime;
        return item;
    }

    @Test
    public void homeDotMessagesReadAndShared() throws Exception {
        // the start's first page ever marks both messages read; an earlier run had seen only the older
        ObjectCache store = ObjectCache.getInstance("message_manager");
        // Waits until the app's own start has stored its first message page.
        AppHost.waitFor(() -> store.get("first_page", Object.class) != null);
        store.put("read_time", 1735689600L);
        // Dropping the manager makes the next one read the changed read time from the store.
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
        ActivityController<HomeActivity> home = homeLoggedIn();
        View homeDot = home.get().findViewById(R.id.view_point);
        // Only the newer message is past the stored read time, so the home dot shows.
        AppHost.waitFor(() -> homeDot.getVisibility() == View.VISIBLE);

        home.get().findViewById(R.id.view_message).performClick();
        MessageActivity messages = (MessageActivity) next();
        ListView list = ((GpListView) messages.findViewById(R.id.list_view)).getListView();
        AppHost.waitFor(() -> list.getChildCount() > 2);
        // The newer message, first in the list, shows the dot; the older, already read, hides it.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.view_point).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.view_point).getVisibility());

        // Opening a message loads its notice page at the base URL with the message's id.
        list.performItemClick(list.getChildAt(0), 0, 0);
        WebViewActivity web = (WebViewActivity) next();
        WebView webView = web.findViewById(R.id.web_view);
        assertEquals(HttpRequest.BASE_URL + "/h5/notice.html?id=2", shadowOf(webView).getLastLoadedUrl());
        // The page's right button shares the message text followed by the notice URL.
        web.findViewById(R.id.tv_page_right_btn).performClick();
        Intent share = chosen();
        assertEquals("3000积分兑换月卡, 1000积分兑换周卡。\n" + HttpRequest.BASE_URL + "/h5/notice.html?id=2",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Opening the message marked it read; the home page checks the marks again on resume, so
        // its dot is gone too.
        AppHost.waitFor(() -> list.getChildAt(0).findViewById(R.id.view_point).getVisibility() == View.GONE);
        home.pause().resume();
        assertEquals(View.GONE, homeDot.getVisibility());

        home.get().findViewById(R.id.tv_public_account).performClick();
        assertEquals("公众号", ((android.widget.TextView) next().findViewById(R.id.tv_page_title)).getText().toString());
    }

    @Test
    public void shareQrFromMorePage() throws Exception {
        ActivityController<HomeActivity> home = homeLoggedIn();
        home.get().findViewById(R.id.tv_more).performClick();
        next().findViewById(R.id.tv_share).performClick();
        Activity share = next();
        ImageView qr = share.findViewById(R.id.img_share);
        // Picasso hands decoded images over in batches 200 ms apart on the clock
        AppHost.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return qr.getDrawable() != null;
        });

        share.findViewById(R.id.rl_share).performClick();
        Intent intent = chosen();
        assertEquals("代驾联盟App下载", intent.getStringExtra(Intent.EXTRA_TEXT));
        // The stream extra is a file Uri; bytes 1 to 3 of every PNG file spell PNG.
        byte[] png = Files.readAllBytes(new File(((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).toPath());
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
    }

    /**
     * The URL is joined to BASE_URL, so each offer downloads from the server the app uses.
     */
    private static void offerUpgrade(int type, String file) {
        UpgradeInfo info = new UpgradeInfo();
        info.type = type;
        info.url = HttpRequest.BASE_URL + "/" + file;
        ReflectionHelpers.callInstanceMethod(UpgradeManager.getInstance(), "handleUpgradeInfo",
                ReflectionHelpers.ClassParameter.from(UpgradeInfo.class, info));
    }

    @Test
    public void upgradeDialogsDownloadErrorRetryInstall() throws Exception {
        homeLoggedIn();
        // forced: no way out; the download ends in the install intent
        offerUpgrade(1, "qcode.png");
        Dialog forced = ShadowDialog.getLatestDialog();
        // Type 1 is forced, so the dialog hides its left button and only the right one remains.
        assertEquals(View.GONE, forced.findViewById(R.id.btn_left).getVisibility());
        forced.findViewById(R.id.btn_right).performClick();
        UpgradeActivity upgrade = (UpgradeActivity) next();
        // After a good download the upgrade page starts the install intent and finishes itself.
        AppHost.waitFor(upgrade::isFinishing);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Only a non-empty file is required; the contents need not be an APK.
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertEquals(100, ((ProgressBar) upgrade.findViewById(R.id.progressbar)).getProgress());

        // optional, its file missing on the server: the error, and retry downloads again
        offerUpgrade(2, "files/upgrade.apk");
        Dialog optional = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, optional.findViewById(R.id.btn_left).getVisibility());
        optional.findViewById(R.id.btn_right).performClick();
        Activity failing = next();
        View error = failing.findViewById(R.id.view_error);
        AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        // A failed download starts no install.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        failing.findViewById(R.id.btn_retry).performClick();
        // Retry hides the error at once; it shows again when the second download also fails, and
        // the page stays open.
        assertEquals(View.GONE, error.getVisibility());
        AppHost.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertFalse(failing.isFinishing());
    }

    @Test
    public void upgradeKindsAndWhenOffered() throws Exception {
        // Across types 0 to 3, only 1 and 2 offer an update and only 1 is forced.
        int[] kinds = {0, 1, 2, 3};
        boolean[] has = {false, true, true, false}, forced = {false, true, false, false};
        for (int i = 0; i < kinds.length; i++) {
            UpgradeInfo info = new UpgradeInfo();
            info.type = kinds[i];
            assertEquals(has[i], info.hasUpdate());
            assertEquals(forced[i], info.isForced());
        }
        // logged out: offered, and declining an optional one opens nothing
        Robolectric.buildActivity(PublicAccountActivity.class).setup();
        offerUpgrade(2, "x.apk");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_left).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Clears Robolectric's record of dialogs, so a null latest dialog below means none was
        // shown.
        ShadowDialog.reset();

        // logged in with an order running: none; no update: none
        homeLoggedIn();
        // With an order running even a forced offer shows nothing, and type 0 has no update to
        // offer.
        assertTrue(OrderServiceClient.getInstance().createOrder());
        offerUpgrade(1, "x.apk");
        offerUpgrade(0, "x.apk");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void readMarksAndUnread() throws Exception {
        // after the start's own first page, as a fresh install: no marks
        ObjectCache store = ObjectCache.getInstance("message_manager");
        AppHost.waitFor(() -> store.get("first_page", Object.class) != null);
        // With no read time stored, the manager behaves as on a fresh install.
        store.put("read_time", null);
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
        MessageManager messages = MessageManager.getInstance();
        int[] changes = new int[1];
        // The listener counts change notifications.
        messages.add(() -> changes[0]++);
        // An empty page leaves nothing unread.
        messages.setFirstPage(new ArrayList<>());
        assertFalse(messages.hasUnread());
        // the first page ever seen: all of it is read
        messages.setFirstPage(Arrays.asList(message("b", 200), message("a", 100)));
        assertFalse(messages.hasUnread());
        MessageItem c = message("c", 300), b = message("b", 200);
        // c, published at 300, is newer than anything read, so it is unread; b stays read.
        messages.setFirstPage(Arrays.asList(c, b));
        assertTrue(messages.hasUnread());
        assertFalse(messages.isRead(c));
        assertTrue(messages.isRead(b));
        messages.markRead(b);
        messages.markRead(c);
        assertTrue(messages.isRead(c));
        assertFalse(messages.hasUnread());
        // The two pages and the two marks should each notify; at least three counts must have
        // arrived.
        assertTrue(changes[0] >= 3);

        // marks and ids outlive the manager; only newer items are kept by id
        ReflectionHelpers.setStaticField(MessageManager.class, "instance", null);
        // A new manager reads the marks from the store, so c stays read.
        assertTrue(MessageManager.getInstance().isRead(c));
        // d at 250 falls between b and c yet is not read, so marking c did not move a read time up
        // to 300; read_ids holds c alone, b being covered without an id.
        assertFalse(MessageManager.getInstance().isRead(message("d", 250)));
        assertEquals(Arrays.asList("c"), store.get("read_ids", List.class));
    }

    private static List<Object> download(String url) throws Exception {
        List<Object> events = new ArrayList<>();
        // Events are kept in order: progress as an Integer, failure as a String, completion as the
        // File.
        new FileDownloader(url, "test.bin", new FileDownloader.DownloadListener() {
            public void onProgress(int progress) { events.add(progress); }
            public void onFailure() { events.add("failure"); }
            public void onComplete(File file) { events.add(file); }
        }).start();
        // Done once the last event is no longer a progress value, that is a completion or a
        // failure.
        AppHost.waitFor(() -> !events.isEmpty() && !(events.get(events.size() - 1) instanceof Integer));
        return events;
    }

    @Test
    public void downloaderProgressCompletionFailure() throws Exception {
        List<Object> ok = download(HttpRequest.BASE_URL + "/qcode.png");
        File file = (File) ok.get(ok.size() - 1);
        // The event before the file is 100, and every progress value is no smaller than the one
        // before it.
        assertEquals(100, ok.get(ok.size() - 2));
        for (int i = 1; i < ok.size() - 1; i++) {
            assertTrue((Integer) ok.get(i - 1) <= (Integer) ok.get(i));
        }
        assertTrue(file.length() > 2048);

        // A missing file yields just one failure with no progress, and because the same file name
        // is reused, the file from the good download is gone.
        assertEquals(Arrays.asList("failure"), download(HttpRequest.BASE_URL + "/files/none.apk"));
        assertFalse(file.exists());
        int closed;
        // A free port is taken and its socket closed, so the connection below is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        assertEquals(Arrays.asList("failure"), download("http://127.0.0.1:" + closed + "/x.apk"));
    }

    @Test
    public void selectorCancelGivesMinusOne() {
        Robolectric.buildActivity(PublicAccountActivity.class).setup();
        List<Object> picked = new ArrayList<>();
        Dialog[] shown = new Dialog[3];
        for (int i = 0; i < 3; i++) {
            ItemSelectorDialog.showSelector("皮肤设置", Arrays.asList("样式A", "样式B"),
                    (dialog, index, item) -> picked.addAll(Arrays.asList(index, item)));
            // Advancing 300 ms of looper time lets the dialog's posted work run before it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            shown[i] = ShadowDialog.getLatestDialog();
            ListView list = shown[i].findViewById(R.id.lv_numbers);
            if (i == 0) {
                // Back cancels the first dialog, the click on the list's outer container cancels
                // the second, and the third picks row 1.
                shown[i].onBackPressed();
            } else if (i == 1) {
                ((View) list.getParent().getParent()).performClick();
            } else {
                list.performItemClick(list.getChildAt(1), 1, 1);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertFalse(shown[i].isShowing());
        }
        // Both cancels report index -1 with a null item; the pick reports 1 and its text.
        assertEquals(Arrays.asList(-1, null, -1, null, 1, "样式B"), picked);
    }
}
