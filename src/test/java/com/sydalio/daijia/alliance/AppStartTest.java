/*
 * Checks where a start lands: with no stored login, HomeActivity starts LoginActivity; with one,
 * it stays up with its title and starts nothing. Each test binds the order service first and
 * resets the app's static state after.
 */
package com.sydalio.daijia.alliance;

import com.sydalio.daijia.alliance.modules.account.AccountManager;
import com.sydalio.daijia.alliance.modules.account.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() {
        AppHost.bindOrderService(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppHost.reset();
    }

    @Test
    public void loggedOutStartShowsLogin() throws Exception {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Waiting for the order service connection gives the start's bind and the work it posts
        // time to finish before the started page is read.
        AppHost.waitFor(() -> orderServiceConnected());
        assertTrue(AppHost.openNext() instanceof LoginActivity);
    }

    @Test
    public void loggedInStartStaysHome() throws Exception {
        // The login is stored before HomeActivity is built, so the account is already there when
        // the page starts.
        AppHost.logIn("13800000001", "driver1-session");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AppHost.waitFor(() -> orderServiceConnected());
        assertTrue(AccountManager.getInstance().isLoggedIn());
        assertEquals("代驾计价", home.getTitle().toString());
        // Null means HomeActivity started no further page.
        assertNull(AppHost.openNext());
    }

    private static boolean orderServiceConnected() {
        return com.sydalio.daijia.alliance.modules.order.OrderServiceClient.getInstance().isConnected();
    }
}
