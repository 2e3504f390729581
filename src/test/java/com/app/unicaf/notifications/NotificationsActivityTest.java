/*
 * Serves canned campaign JSON from a MockWebServer on the port given in base_url, opens the
 * notifications list from the main menu's toolbar and waits for the loading spinner to go away.
 * The tests check the request's query and the list order, date headers, dividers and banner fetch.
 * They also check what tapping a campaign opens, and the message shown for an empty list, an error
 * status, an unknown shape or a dead server. dateLabel's day buckets are tested on their own.
 */
package com.app.unicaf.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.app.unicaf.AppTest;
import com.app.unicaf.R;
import com.app.unicaf.mainMenu.MainActivity;

import eu.darkpony.ipushlib.IpushWebview;
import eu.darkpony.ipushlib.helpers.IpushHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NotificationsActivityTest extends AppTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and response
     * queue.
     */
    private final MockWebServer server = new MockWebServer();
    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    @Before
    public void startServer() throws Exception {
        // base_url names this machine's port 8480
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Opens the list from the main menu's toolbar item and waits for the answer to arrive. */
    private NotificationsActivity openNotifications() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.actionBar)).getMenu().performIdentifierAction(R.id.notifications, 0);
        // The toolbar item starts NotificationsActivity; its intent is taken from the main
        // activity and used to build the real one.
        Intent intent = shadowOf(main).getNextStartedActivity();
        NotificationsActivity activity = Robolectric.buildActivity(NotificationsActivity.class, intent).setup().get();
        View spinner = activity.findViewById(R.id.loadingSpinner);
        // The reply is handled asynchronously, so each pass waits 20 ms and then runs whatever was
        // posted to the main looper. The wait gives up after 5000 ms and the assert below fails.
        for (long end = System.currentTimeMillis() + 5000; spinner.getVisibility() != View.GONE && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
        return activity;
    }

    private void answer(String body) {
        // Each queued response answers one request, in the order they were queued.
        server.enqueue(new MockResponse().setBody(body));
    }

    private static String campaign(int id, int action, long age, String extra) {
        // start_date is the current time minus age, in local time; campaign(3, 1, 60_000, ...)
        // starts one minute ago. extra is pasted in as raw JSON members.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - age));
        return "{\"id\":" + id + ",\"action\":" + action + ",\"content_title\":\"Title " + id + "\","
                + "\"content_description\":\"About " + id + "\",\"start_date\":\"" + date + "\","
                + "\"formatted_start_date\":\"day " + id + "\"," + extra + "}";
    }

    private static View item(NotificationsActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rvNotifications);
        // Measuring and laying out at 480 x 4000 px makes every item bind.
        // findViewHolderForAdapterPosition returns null for a position without a view holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsCampaignsNewestFirstUnderDateHeaders() throws Exception {
        // The banner is given as path, name and extension, expected to be fetched as
        // /media/banners/b1.png under base_url.
        String image = "\"banner\":{\"path\":\"media/banners\",\"name\":\"b1\",\"ext\":\"png\"},\"icon\":null,\"template\":null";
        // The campaigns are sent oldest first (10 days, 2 minutes, 1 minute ago) and are expected
        // back newest first: 3, 2, 1.
        answer("{\"status\":\"success\",\"data\":[" + campaign(1, 1, 10 * DAY, image) + ","
                + campaign(2, 1, 120_000, "\"banner\":null,\"icon\":null,\"template\":null") + ","
                + campaign(3, 1, 60_000, "\"banner\":null,\"icon\":null,\"template\":null") + "]}");
        NotificationsActivity activity = openNotifications();

        RecordedRequest request = server.takeRequest();
        Uri url = Uri.parse(request.getPath());
        assertEquals("/api/campaigns", url.getPath());
        // hashed_timestamp must equal the MD5 of "secret" followed by the timestamp the request
        // itself carries.
        assertEquals(IpushHelper.md5("secret" + url.getQueryParameter("timestamp")), url.getQueryParameter("hashed_timestamp"));
        assertEquals(String.valueOf(IpushHelper.getOneSignalUid()), url.getQueryParameter("uid"));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvNotifications).getVisibility());
        View newest = item(activity, 0), second = item(activity, 1), oldest = item(activity, 2);
        assertEquals("Title 3", text(newest, R.id.notifTitle));
        // The description and formatted date are joined with " ● ".
        assertEquals("About 3 ● day 3", text(newest, R.id.notifText));
        assertEquals(View.VISIBLE, newest.findViewById(R.id.timeDeltaLayout).getVisibility());
        assertEquals(activity.getString(R.string.today), text(newest, R.id.timeDeltaLabelText));
        assertEquals(View.INVISIBLE, newest.findViewById(R.id.notifDivider).getVisibility());
        assertEquals("Title 2", text(second, R.id.notifTitle));
        // Campaign 2 falls in the same "today" group as campaign 3, so only the first item of a
        // group shows the header; a divider appears above items that follow one in the same group.
        assertEquals(View.GONE, second.findViewById(R.id.timeDeltaLayout).getVisibility()); // also today
        assertEquals(View.VISIBLE, second.findViewById(R.id.notifDivider).getVisibility());
        assertEquals("Title 1", text(oldest, R.id.notifTitle));
        assertEquals(activity.getString(R.string.before), text(oldest, R.id.timeDeltaLabelText));
        assertEquals(View.VISIBLE, oldest.findViewById(R.id.timeDeltaLayout).getVisibility());

        // Picasso fetches the banner from base_url
        assertEquals("/media/banners/b1.png", server.takeRequest(5, TimeUnit.SECONDS).getPath());

        Toolbar toolbar = activity.findViewById(R.id.actionBarNotifications);
        // The toolbar's navigation button is its ImageButton child; clicking it finishes the
        // activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingACampaignOpensItsLinkOrTemplate() throws Exception {
        // Campaign 7 (action 1, age 0) has an external URL and sorts to position 0. Campaign 8
        // (action 2, one day old) has template 3 and sorts to position 1.
        answer("{\"status\":\"success\",\"data\":[" + campaign(7, 1, 0, "\"external_web_url\":\"https://alpha.example/open-day\"") + ","
                + campaign(8, 2, DAY, "\"template\":{\"id\":3}") + "]}");
        NotificationsActivity activity = openNotifications();

        item(activity, 0).findViewById(R.id.notificationLayout).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://alpha.example/open-day"), view.getData());

        item(activity, 1).findViewById(R.id.notificationLayout).performClick();
        Intent template = shadowOf(activity).getNextStartedActivity();
        assertEquals(IpushWebview.class.getName(), template.getComponent().getClassName());
        // The template URL is base_url followed by "templates/" and the template id, here
        // "templates/3".
        String templateUrl = activity.getString(R.string.base_url) + "templates/3";
        assertEquals(templateUrl, template.getStringExtra("richMediaTemplateUrl"));
        assertEquals(8, template.getIntExtra("campaignId", 0));

        // IpushWebview loads that URL into a WebView placed as the first child of its content
        // view.
        IpushWebview webview = Robolectric.buildActivity(IpushWebview.class, template).setup().get();
        WebView shown = (WebView) ((ViewGroup) webview.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(templateUrl, shadowOf(shown).getLastLoadedUrl());
    }

    @Test
    public void emptyListErrorsAndFailuresAreShown() throws Exception {
        answer("{\"status\":\"success\",\"data\":[]}");
        NotificationsActivity activity = openNotifications();
        // An empty data array shows the "no notifications" text and no toast.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noNotificationsText).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        answer("{\"status\":\"error\",\"message\":\"bad hash\"}");
        openNotifications();
        // An error status gives a fixed message; the server's own message text is not shown.
        assertEquals("Failed to load notifications: Error loading notifications, try again later", ShadowToast.getTextOfLatestToast());

        answer("{\"campaigns\":[]}");
        openNotifications();
        // A body with neither status nor data counts as an unexpected result.
        assertEquals("Failed to load notifications: Unexpected api result when trying to get notifications", ShadowToast.getTextOfLatestToast());

        // With the server stopped the request fails. Only the prefix is checked, since the rest
        // depends on the exception; the toast reset makes the not-null check refer to this
        // attempt.
        server.shutdown();
        ShadowToast.reset();
        openNotifications();
        assertNotNull(ShadowToast.getLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to load notifications: "));
    }

    @Test
    public void dateLabelGroupsByDaysAgo() {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();

        // Labels by age: 1 minute is today, 1 day is yesterday, 6 days is the last 7 days and 7
        // days is before, each plus a minute. A future date or text that does not parse gives
        // null.
        assertEquals(ctx.getString(R.string.today), NotificationsAdapter.dateLabel(ctx, format.format(new Date(now - 60_000))));
        assertEquals(ctx.getString(R.string.yesterday), NotificationsAdapter.dateLabel(ctx, format.format(new Date(now - DAY - 60_000))));
        assertEquals(ctx.getString(R.string.last_7_days), NotificationsAdapter.dateLabel(ctx, format.format(new Date(now - 6 * DAY - 60_000))));
        assertEquals(ctx.getString(R.string.before), NotificationsAdapter.dateLabel(ctx, format.format(new Date(now - 7 * DAY - 60_000))));
        assertNull(NotificationsAdapter.dateLabel(ctx, format.format(new Date(now + DAY + 60_000))));
        assertNull(NotificationsAdapter.dateLabel(ctx, "not a date"));
    }
}
