/*
 * Wraps an inflated university cell and looks up its universityLayout once, so the adapter can
 * reach it at each bind without searching again.
 */
package com.app.unicaf.recyclerView;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.unicaf.R;

public class UnisViewHolder extends RecyclerView.ViewHolder {

    private final ViewGroup layout;

    public UnisViewHolder(@NonNull View itemView) {
        super(itemView);

        layout = itemView.findViewById(R.id.universityLayout);
    }

    public ViewGroup getLayout() {
        return layout;
    }
}
