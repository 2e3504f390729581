/*
 * Builds the main-menu grid of university tiles without a RecyclerView. addUniViews drives
 * UnisAdapter by hand, inflating one universities_row for every SPAN_COUNT items and binding each
 * tile into it with onCreateViewHolder and onBindViewHolder. Tiles share a row through equal
 * weights, and a dummy view pads the row the adapter reports as unfilled. The toolbar's
 * notifications item opens NotificationsActivity.
 */
package com.app.unicaf.mainMenu;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.app.unicaf.R;
import com.app.unicaf.notifications.NotificationsActivity;
import com.app.unicaf.recyclerView.UnisAdapter;
import com.app.unicaf.recyclerView.UnisViewHolder;

public class UniversitiesFragment extends Fragment {
    /**
     * Number of tiles per row.
     */
    static final int SPAN_COUNT = 2;

    /**
     * Index passed by MainActivity from Globals.currentIndex(); the framework recreates fragments
     * through the no-argument constructor, which leaves it at 0.
     */
    int rvScrollTo = 0;
    public UniversitiesFragment() {}

    public UniversitiesFragment(int rvScrollTo) {
        this.rvScrollTo = rvScrollTo;
    }

    LinearLayout universitiesGrid;

    public Toolbar actionBar = null;
    public @Nullable View appTitle = null;
    public ConstraintLayout notificationButtonLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_front_page, container, false);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionBar = view.findViewById(R.id.actionBar);
        appTitle = view.findViewById(R.id.appTitle);
        actionBar.getMenu()
            .findItem(R.id.notifications)
            .setOnMenuItemClickListener(
                new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        Intent intent = new Intent(view.getContext(), NotificationsActivity.class);

                        startActivity(intent);
                        return true;
                    }
                }
        );

        universitiesGrid = view.findViewById(R.id.universitiesGrid);
        addUniViews(universitiesGrid);
    }

    public void addUniViews(ViewGroup parent) {
        Resources r = parent.getResources();

        int spanCount = SPAN_COUNT;

        UnisAdapter adapter = new UnisAdapter(spanCount);

        View currentRow = null;

        for(int i = 0; i < adapter.getItemCount(); i++) {
            // A new row starts at every multiple of spanCount; with span 2, rows begin at i = 0, 2
            // and 4.
            if(i % spanCount == 0) {
                currentRow = LayoutInflater.from(getContext()).inflate(R.layout.universities_row, parent, false);

                int px = r.getDimensionPixelSize(R.dimen.paddingHorizontalOuter);
                currentRow.setPadding(px, 0, px, 0);

                parent.addView(currentRow);
            }

            LinearLayout rowLayout = currentRow.findViewById(R.id.uniRowLayout);

            // The dummy goes into the row before the tile, with weight spanCount minus itemCount %
            // spanCount; with 5 items and span 2 that is 2 - 1 = 1, so dummy and last tile each
            // take half the row.
            if(adapter.unfilledRow(i)) {
                View dummyView = LayoutInflater.from(getContext()).inflate(R.layout.dummy_view, rowLayout, false);

                LinearLayout.LayoutParams dummyLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

                // Dummy view fills the space left by the missing items of the last row
                dummyLayoutParams.weight = spanCount - (adapter.getItemCount() % spanCount);
                dummyLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                dummyView.setLayoutParams(dummyLayoutParams);

                rowLayout.addView(dummyView);
            }

            // Tiles are created with view type 0 and bound by position i, as a RecyclerView would
            // do.
            UnisViewHolder holder = adapter.onCreateViewHolder(rowLayout, 0);

            adapter.onBindViewHolder(holder, i);

            rowLayout.addView(holder.itemView);
            // With weightSum equal to spanCount and each tile at weight 1 and width 0, every tile
            // gets 1/spanCount of the padded row width.
            rowLayout.setWeightSum(spanCount);

            // The parameters are read after addView, so these changes apply to the ones the row
            // uses when it first lays out the tile.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) holder.itemView.getLayoutParams();
            param.weight = 1f;
            param.width = 0;
        }
    }


}
