/*
 * Checks the push library's calls, recorded as strings in the list held by the application's API
 * instance. A session opens when MainActivity is set up and closes on stop. first_install is sent
 * once, when a subscription first gets a user id, and is remembered in the IPUSH_FIRST_INSTALL
 * preferences so later activities skip it. The subscription log is checked separately.
 */
package com.app.unicaf.mainMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import android.content.Context;

import com.app.unicaf.AppTest;
import com.app.unicaf.ApplyAppApplication;
import com.app.unicaf.misc.Globals;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OSSubscriptionStateChanges;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class PushHooksTest extends AppTest {
    /**
     * The instance is reached statically, so calls recorded in earlier tests stay in this list
     * unless it is cleared before each test.
     */
    private final List<String> pushCalls = ApplyAppApplication.getIpushApiInstance().calls;

    @Before
    public void forgetPushCalls() {
        pushCalls.clear();
    }

    /**
     * Builds a change from two Mockito mocks whose user id and subscribed flag are fixed by the
     * arguments.
     */
    private static OSSubscriptionStateChanges change(String fromUserId, boolean fromSubscribed, String toUserId, boolean toSubscribed) {
        OSSubscriptionState from = mock(OSSubscriptionState.class), to = mock(OSSubscriptionState.class);
        when(from.getUserId()).thenReturn(fromUserId);
        when(from.isSubscribed()).thenReturn(fromSubscribed);
        when(to.getUserId()).thenReturn(toUserId);
        when(to.isSubscribed()).thenReturn(toSubscribed);
        return new OSSubscriptionStateChanges(from, to);
    }

    @Test
    public void startAndStopOpenAndCloseTheSession() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup opens the session with a null argument. Pausing and stopping closes it, added
        // after the open.
        assertEquals(Arrays.asList("sessionOpened null"), pushCalls);

        controller.pause().stop();
        assertEquals(Arrays.asList("sessionOpened null", "sessionClosed null"), pushCalls);
    }

    @Test
    public void firstSubscriptionWithUserIdSendsFirstInstallOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops the sessionOpened call from setup, so only what the observer sends is left.
        pushCalls.clear();

        // With no user id on either side nothing is sent and the observer stays in place.
        activity.oSSubscriptionObserver.onOSSubscriptionChanged(change(null, false, null, false));
        assertTrue(pushCalls.isEmpty());
        assertNotNull(activity.oSSubscriptionObserver);

        // Once a user id appears, first_install is sent, its preference key is stored and the
        // activity drops its observer.
        activity.oSSubscriptionObserver.onOSSubscriptionChanged(change(null, false, "user-1", true));
        assertEquals(Arrays.asList("sendCustomAction first_install null"), pushCalls);
        assertTrue(activity.getSharedPreferences("IPUSH_FIRST_INSTALL", Context.MODE_PRIVATE).contains("first_install"));
        assertNull(activity.oSSubscriptionObserver);

        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new activity's observer sees the same change but sends nothing, because the preference
        // already exists; the count stays at 1.
        next.oSSubscriptionObserver.onOSSubscriptionChanged(change(null, false, "user-1", true));
        assertEquals(1, pushCalls.stream().filter(call -> call.startsWith("sendCustomAction")).count());
    }

    @Test
    public void subscriptionLogNamesOnlyTheChangedFields() {
        ShadowLog.clear();
        // From null/false to user-1/true both fields change, so four lines are expected,
        // isSubscribed before getUserId.
        Globals.logOSSubscriptionStateChanges(change(null, false, "user-1", true));

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("unicaf_log")) logged.add(item.msg);
        assertEquals(Arrays.asList("isSubscribed from: false", "isSubscribed to: true",
                "getUserId from: null", "getUserId to: user-1"), logged);
    }
}
