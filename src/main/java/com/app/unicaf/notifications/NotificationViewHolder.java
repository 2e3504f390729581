/*
 * Holds one notification row view; the adapter looks up the row's child views itself.
 */
package com.app.unicaf.notifications;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public NotificationViewHolder(View view) {
        super(view);
    }
}
