/*
 * Robolectric tests of the rules the account and network code relies on: common request parameters
 * and the request signature, ErrorHandler's toast throttle and session handling,
 * ListenerRegistry's refresh throttling, session storage and logout, and VIP day counts. Where a
 * test needs a known start, it sets static state directly through ReflectionHelpers:
 * ErrorHandler.lastToastTime, the AccountManager instance and the ObjectCache instances.
 * AppHost.reset runs after every test.
 */
package com.sydalio.daijia.alliance.net;

import android.content.Context;

import com.sydalio.daijia.alliance.AppHost;
import com.sydalio.daijia.alliance.common.CommonParams;
import com.sydalio.daijia.alliance.common.ListenerRegistry;
import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.model.UserInfo;
import com.sydalio.daijia.alliance.util.ObjectCache;
import com.sydalio.daijia.alliance.util.callback.Callback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;

import static org.junit.Assert.*;

/** The rules the account jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void commonParamsAndSignature() throws Exception {
        AccountManager.getInstance().saveSession("s1");
        // buildParams takes name/value pairs. Numbers become strings, null becomes an empty
        // string, a caller's source is overridden to 1000, and the saved session is added.
        Map<String, String> p = CommonParams.buildParams("page", 2, "remark", null, "source", "x");
        assertEquals("2", p.get("page"));
        assertEquals("", p.get("remark"));
        assertEquals("1000", p.get("source"));
        assertEquals("s1", p.get("session"));
        // An explicit session parameter wins over the saved one.
        assertEquals("own", CommonParams.buildParams("session", "own").get("session"));
        AccountManager.getInstance().saveSession(null);
        assertFalse(CommonParams.buildParams().containsKey("session"));
        // An odd number of arguments throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> CommonParams.buildParams("page"));
        // sig = MD5(key + name/value of each non-empty parameter, sorted by name), upper case
        Map<String, String> q = new HashMap<>();
        q.put("phone", "13800000001");
        q.put("code", "");
        q.put("a", "1");
        // Constructing the request writes sig into the map it is given.
        new HttpRequest<Void>("login", q);
        byte[] md5 = MessageDigest.getInstance("MD5")
                .digest("YOUR_SIGN_KEYa1phone13800000001".getBytes("UTF-8"));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), q.get("sig"));
    }

    @Test
    public void errorHandlerAndApiError() {
        ApiError busy = new ApiError();
        busy.status = ApiError.ERROR_CODE_BUSINESS;
        busy.code = 405;
        busy.message = "请稍后再试";
        assertEquals("请稍后再试", busy.toString());
        // With lastToastTime at 0 the first toast shows, and the second handle right after it is
        // swallowed.
        ReflectionHelpers.setStaticField(ErrorHandler.class, "lastToastTime", 0L);
        ErrorHandler.handle(busy);
        ErrorHandler.handle(busy);
        assertEquals(1, ShadowToast.shownToastCount());
        // Moving the last toast more than five seconds back lets a third toast through.
        ReflectionHelpers.setStaticField(ErrorHandler.class, "lastToastTime", System.currentTimeMillis() - 5001);
        ErrorHandler.handle(busy);
        assertEquals(2, ShadowToast.shownToastCount());

        // code 2 expires the session only as a business error
        AccountManager.getInstance().saveSession("s1");
        ApiError http = new ApiError();
        http.status = ApiError.ERROR_CODE_HTTP;
        http.code = 2;
        ErrorHandler.handle(http);
        assertEquals("s1", AccountManager.getInstance().getSession());
        // HTTP errors show a generic network message, and cancelled ones show nothing.
        assertEquals("网络请求失败, 请稍候重试!", http.toString());
        http.status = ApiError.ERROR_CODE_CANCEL;
        assertEquals("", http.toString());
    }

    /**
     * Registers one "user" job that counts its runs and keeps its callback, so the test decides
     * when and how each run finishes. fresh() marks the job updated without running it.
     */
    static class Registry extends ListenerRegistry<Object> {
        int runs;
        Callback<Boolean> done;

        Registry() {
            registerCallback("user", callback -> {
                runs++;
                done = callback;
            });
        }

        void fresh() {
            markUpdated("user");
        }
    }

    @Test
    public void throttleRunsStaleRequestsOnce() {
        Registry r = new Registry();
        r.refreshIfStale();
        r.refreshAll();
        r.refreshIfStale();
        assertEquals(1, r.runs); // never run: stale; then running
        r.done.onResult(true);
        r.refreshIfStale();
        assertEquals(1, r.runs); // fresh
        r.refreshAll();
        assertEquals(2, r.runs); // refreshAll runs fresh ones too
        r.done.onResult(false);
        r.refreshIfStale();
        assertEquals(3, r.runs); // failed: stale
        r.done.onResult(true);
        // Advancing 61 minutes makes the last successful run older than an hour.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        r.refreshIfStale();
        assertEquals(4, r.runs); // an hour old
        r.done.onResult(false);
        r.fresh();
        r.refreshIfStale();
        assertEquals(4, r.runs); // marked updated
    }

    @Test
    public void accountSessionStorageAndLogout() {
        UserInfo user = new UserInfo();
        user.phone = "13800000001";
        ObjectCache.getInstance("account").put("account", user);
        AccountManager.getInstance().saveSession("s1");
        // as after a restart: read back from the preferences
        ReflectionHelpers.setStaticField(AccountManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ObjectCache.class, "instances", null);
        AccountManager am = AccountManager.getInstance();
        assertEquals("s1", am.getSession());
        assertEquals("13800000001", am.getUser().phone);
        final List<String> events = new ArrayList<>();
        am.add(new AccountManager.AccountListener() {
            public void onUserChanged(UserInfo u) { events.add("user"); }
            public void onLogin() { events.add("login"); }
            public void onLogout() { events.add("logout"); }
        });
        am.logout();
        // logout calls only onLogout, not onUserChanged.
        assertEquals("[logout]", events.toString());
        assertFalse(am.isLoggedIn());
        assertNull(am.getSession());
        // The account cache's preferences file is emptied as well.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("obj_cache_account", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void vipDays() {
        UserInfo u = new UserInfo();
        u.vip = 1;
        // vipDeadline is in seconds, so 36 hours ahead is 1.5 days.
        u.vipDeadline = System.currentTimeMillis() / 1000 + 36 * 3600;
        assertEquals(1.5, u.getVipRemainingDays(), 0.001);
        assertTrue(u.isVip());
        u.vip = 0;
        // With vip at 0 there are zero days, whatever the deadline.
        assertEquals(0.0, u.getVipRemainingDays(), 0);
        assertFalse(u.isVip());
        u.vip = 1;
        u.vipDeadline = System.currentTimeMillis() / 1000 - 1;
        // A deadline one second past gives 0, not a negative count.
        assertEquals(0.0, u.getVipRemainingDays(), 0);
        assertFalse(u.isVip());
    }
}
