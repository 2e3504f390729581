/*
 * Shows the user's notification list. onCreate wires the toolbar and a RecyclerView whose adapter
 * shares the notifications list, then campaignsRequest sends a GET request whose callback parses
 * the reply. On success the list is refilled and sorted on the UI thread, onNotificationsLoaded
 * swaps the spinner for the list or the empty text, and the adapter is told to redraw. Each
 * failure path ends in notifErr, which shows a toast, hides the spinner and logs.
 */
package com.app.unicaf.notifications;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.unicaf.ApplyAppApplication;
import com.app.unicaf.R;
import com.app.unicaf.misc.OkHttpWrapper;

import eu.darkpony.ipushlib.helpers.IpushHelper;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {
    /**
     * Shared by reference with NotificationsAdapter, so it is changed only on the UI thread and
     * each change is followed by a notify call on the adapter.
     */
    ArrayList<NotificationData> notifications = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        Toolbar actionBar = findViewById(R.id.actionBarNotifications);
        setSupportActionBar(actionBar);

        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final RecyclerView rv = findViewById(R.id.rvNotifications);
        // The adapter holds this same list instance, so filling notifications later and calling
        // notifyDataSetChanged is enough to update the view.
        final NotificationsAdapter rvAdapter = new NotificationsAdapter(notifications);
        rv.setAdapter(rvAdapter);
        rv.setLayoutManager(new LinearLayoutManager(this));

        try {
            Callback reqCallback = new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        ResponseBody responseBody = response.body();
                        if (responseBody != null) {
                            // string() consumes the body, so it is read once here and then parsed
                            // from the saved text.
                            String rawData = responseBody.string();
                            JSONObject responseData = new JSONObject(rawData);

                            // A reply counts as success only when status is exactly "success";
                            // getJSONArray throws if data is missing or is not an array, and that
                            // lands in the outer catch.
                            if (responseData.has("status") && responseData.getString("status").equals("success")) {
                                JSONArray notificationsJson = responseData.getJSONArray("data");

                                // The adapter reads the list on the UI thread, so it is filled there
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            jsonNotificationsConvert(notificationsJson);
                                        } catch (Exception e) {
                                            notifErr(e.getMessage(), "exception in OkHttpWrapper.getRequest Call onResponse callback");
                                            return ;
                                        }
                                        onNotificationsLoaded();
                                        rvAdapter.notifyDataSetChanged();
                                    }
                                });
                                // Returning here keeps the success case from falling through to
                                // the unexpected-result error below.
                                return ;
                            }

                            // An error reply shows the user a fixed message and puts the server
                            // message only in the log; a message that is not a string falls
                            // through to the generic error.
                            if (responseData.has("status") && responseData.getString("status").equals("error") && responseData.has("message")) {
                                Object errMessage = responseData.get("message");
                                if (errMessage instanceof String) {
                                    notifErr("Error loading notifications, try again later", "Error in onPostTask in NotificationActivity: " + errMessage);
                                    return ;
                                }
                            }
                        }

                        // Reached for a null body, an unknown status, or an error reply without a
                        // string message.
                        notifErr("Unexpected api result when trying to get notifications");
                    } catch (Exception e) {
                        notifErr(e.getMessage(), "exception in OkHttpWrapper.getRequest Call onResponse callback");
                    }
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    // Compares the whole exception message text, so any other wording of a lookup
                    // failure goes to notifErr instead.
                    if (e.getMessage() != null && e.getMessage().equals("Unable to resolve host \"push-api.example\": No address associated with hostname")) {
                        // Special case: a failed host lookup is shown as an empty
                        // notification list instead of an error

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onNotificationsLoaded();
                                TextView noNotificationsText = findViewById(R.id.noNotificationsText);
                                noNotificationsText.setText(getString(R.string.new_notifications_empty));
                            }
                        });
                    } else {
                        notifErr(e.getMessage(), "OkHttpWrapper.getRequest Call onFailure");
                    }
                }
            };

            campaignsRequest(reqCallback);
        } catch (Exception e) {
            notifErr(e.getMessage(), "campaignsRequest threw exception");
        }
    }

    /**
     * Runs on the UI thread once loading ends and decides visibility from the current list size
     * alone, so a successful but empty reply also shows the empty text.
     */
    public void onNotificationsLoaded() {
        final RecyclerView rv = findViewById(R.id.rvNotifications);
        final TextView noNotificationsText = findViewById(R.id.noNotificationsText);
        final ProgressBar loadingSpinner = findViewById(R.id.loadingSpinner);

        loadingSpinner.setVisibility(View.GONE);
        if (notifications.size() > 0) {
            rv.setVisibility(View.VISIBLE);
            noNotificationsText.setVisibility(View.GONE);
        } else {
            rv.setVisibility(View.GONE);
            noNotificationsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the list contents, then bubble-sorts by the start_date string in descending order,
     * swapping a pair when the earlier one compares lower. For "yyyy-MM-dd HH:mm:ss" strings this
     * puts the newest first, which the adapter's day headers depend on.
     */
    public void jsonNotificationsConvert(JSONArray jsonNotifications) throws JSONException {
        notifications.clear();
        for (int i = 0; i < jsonNotifications.length(); i++) {
            notifications.add(new NotificationData(jsonNotifications.getJSONObject(i)));
        }

        // Each outer pass moves the smallest remaining date to the end; with dates A<B<C in list
        // order A,B,C, the first pass gives B,C,A and the second gives C,B,A.
        for (int i = 0; i < notifications.size() - 1; i++) {
            for (int j = 0; j < notifications.size() - 1; j++) {
                String st1 = notifications.get(j).getStart_date();
                String st2 = notifications.get(j + 1).getStart_date();
                if (st1.compareTo(st2) < 0) {
                    Collections.swap(notifications, j, j + 1);
                }
            }
        }
    }

    /**
     * timestamp is in whole seconds, and hashed_timestamp is the MD5 of a fixed prefix plus that
     * same timestamp string. The uid comes from IpushHelper. The base URL is read through the
     * application context, so no activity instance is needed.
     */
    public static void campaignsRequest(Callback reqCallback) throws NoSuchAlgorithmException {
        String timestamp = Long.toString(System.currentTimeMillis() / 1000);
        String hashedTimestamp = IpushHelper.md5("secret" + timestamp);
        String uid = IpushHelper.getOneSignalUid();

        HashMap<String, String> requestParams = new HashMap<>();
        requestParams.put("timestamp", timestamp);
        requestParams.put("hashed_timestamp", hashedTimestamp);
        requestParams.put("uid", uid);

        String reqUrl = ApplyAppApplication.appCtx.getString(R.string.base_url) + "api/campaigns";

        OkHttpWrapper.getRequest(
                reqUrl,
                requestParams,
                reqCallback
        );
    }

    /**
     * Logs with no location prefix.
     */
    public void notifErr(String message) {
        notifErr(message, "");
    }

    /**
     * Can be called from the callback thread: the toast and the spinner change are posted to the
     * UI thread and skipped if the activity is finishing, while the log line is written at once.
     * For example, location "X" with message "m" logs "X, message: m", and an empty location logs
     * only "message: m".
     */
    public void notifErr(String message, String exceptionLocation) {
        // notify user
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!NotificationsActivity.this.isFinishing()) {
                    Toast.makeText(
                            NotificationsActivity.this,
                            "Failed to load notifications: " + message,
                            Toast.LENGTH_LONG
                    ).show();

                    ProgressBar loadingSpinner = findViewById(R.id.loadingSpinner);
                    loadingSpinner.setVisibility(View.GONE);
                }
            }
        });

        // notify developer
        Log.e("unicaf_log", (!exceptionLocation.equals("") ? exceptionLocation + ", " : exceptionLocation) + "message: " + message);
    }
}
