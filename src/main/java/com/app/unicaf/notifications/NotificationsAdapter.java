/*
 * Binds each NotificationData to a row: its title, a description line with a coloured bullet and
 * the date, a day-group header, an image and a click action. The list is the activity's own
 * instance, so the adapter sees every change made there. dateLabel turns a start date into a
 * Today, Yesterday, last-7-days or earlier label from string resources. A header is shown only
 * where that label differs from the row above, which relies on the list being sorted newest first.
 */
package com.app.unicaf.notifications;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.app.unicaf.R;
import com.squareup.picasso.Picasso;

import eu.darkpony.ipushlib.IpushWebview;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class NotificationsAdapter extends RecyclerView.Adapter<NotificationViewHolder> {
    ArrayList<NotificationData> notifications;

    NotificationsAdapter(ArrayList<NotificationData> notifications){
        this.notifications = notifications;
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
        return new NotificationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, int position) {
        final View mainLayout = holder.itemView;
        final Context ctx = mainLayout.getContext();
        final NotificationData notifData = notifications.get(position);

        TextView notifTitle = mainLayout.findViewById(R.id.notifTitle);
        TextView notifText = mainLayout.findViewById(R.id.notifText);
        ImageView notifImage = mainLayout.findViewById(R.id.notifImg);

        notifTitle.setText(notifData.getContent_title());

        String description = notifData.getContent_description();
        String formattedDate = notifData.getFormatted_start_date();
        // The text is description, space, bullet, space, date. For description "Hi" the bullet
        // sits at index 3 and the date starts at index 5, so the spans below are offset by 1 and 3
        // from the description length to match.
        Spannable spanTxt = new SpannableString(description + " ● " + formattedDate);
        int orange = ctx.getResources().getColor(R.color.colorAccent);
        spanTxt.setSpan(new ForegroundColorSpan(Color.GRAY),
                description.length() + 3,
                description.length() + 3 + formattedDate.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new ForegroundColorSpan(orange),
                description.length() + 1,
                description.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        notifText.setText(spanTxt, TextView.BufferType.SPANNABLE);

        ConstraintLayout timeDeltaLayout = mainLayout.findViewById(R.id.timeDeltaLayout);
        TextView timeDeltaText = mainLayout.findViewById(R.id.timeDeltaLabelText);

        // Each row works out its own label and the previous row's label; with rows labelled Today,
        // Today, Yesterday the header shows on rows 0 and 2 only. A null label, from a future or
        // unparsable date, hides the header.
        String dateLabel1 = dateLabel(holder.itemView.getContext(), notifData.getStart_date());
        String dateLabel2 = null;
        if (position > 0) {
            dateLabel2 = dateLabel(holder.itemView.getContext(), notifications.get(position -1).getStart_date());
        }

        timeDeltaText.setText(dateLabel1);
        if (dateLabel1 != null && !dateLabel1.equals(dateLabel2)) {
            timeDeltaLayout.setVisibility(View.VISIBLE);
        } else {
            timeDeltaLayout.setVisibility(View.GONE);
        }

        // INVISIBLE instead of GONE keeps the divider's space on the first row.
        mainLayout.findViewById(R.id.notifDivider).setVisibility((position > 0) ? View.VISIBLE : View.INVISIBLE);

        // Cleared first because rows are recycled and the load is asynchronous; without this, a
        // row with no media could show an earlier row's image.
        notifImage.setImageDrawable(null);
        // The banner is used before the icon; with neither, the row has no image.
        NotificationData.Media imgToLoad = (notifData.getBanner() != null) ? notifData.getBanner() : notifData.getIcon();
        if (imgToLoad != null) {
            Picasso.get().load(imgToLoad.getImageUrl(mainLayout.getContext().getString(R.string.base_url))).into(notifImage);
        }

        ConstraintLayout notificationLayout = mainLayout.findViewById(R.id.notificationLayout);
        notificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 1 opens external_web_url in whatever app handles ACTION_VIEW, action 2
                // opens the template page in IpushWebview with the campaign id, and any other
                // value does nothing.
                if (notifData.getAction() == 1) {
                    if (notifData.getExternal_web_url() != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(notifData.getExternal_web_url()));

                        try {
                            v.getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(v.getContext(), "No app can open this link", Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (notifData.getAction() == 2) {
                    if (notifData.getTemplate() != null) {
                        Intent intent = new Intent(v.getContext(), IpushWebview.class);
                        intent.putExtra("richMediaTemplateUrl", notifData.getTemplate().getTemplateUrl(v.getContext().getString(R.string.base_url)));
                        intent.putExtra("campaignId", notifData.getId());

                        v.getContext().startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Returns null for unparsable input and for a date later than today, so callers treat null as
     * no label.
     */
    public static String dateLabel(Context ctx, String notificationDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date notificationDateObj = sdf.parse(notificationDate);

            Date now = new Date();
            // Calendar days are counted, so a notification from before midnight is yesterday's
            SimpleDateFormat daySdf = new SimpleDateFormat("yyyy-MM-dd");
            // Both times are cut to local midnight before subtracting, and the division is rounded
            // so that a 23- or 25-hour day across a clock change still counts as one. E.g. now at
            // 00:10 and a notification at 23:50 the day before gives 1, which is Yesterday.
            long diffMillis = daySdf.parse(daySdf.format(now)).getTime() - daySdf.parse(daySdf.format(notificationDateObj)).getTime();
            long diffDays = Math.round((double) diffMillis / TimeUnit.DAYS.toMillis(1));

            if (diffDays < 0) {
                return null;
            }

            Resources resources = ctx.getResources();

            if (diffDays == 0) {
                return resources.getString(R.string.today);
            }
            if (diffDays == 1) {
                return resources.getString(R.string.yesterday);
            }
            // Days 2 to 6 fall here; 7 or more go to the earlier label.
            if (diffDays < 7) {
                return resources.getString(R.string.last_7_days);
            }
            return resources.getString(R.string.before);
        } catch (Exception e) {
            return null;
        }
    }
}
