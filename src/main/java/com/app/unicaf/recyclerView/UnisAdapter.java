/*
 * Shows the universities held in Globals.universities as a grid of logo buttons, spanCount per
 * row. Each bound cell shows the university's logo, or a placeholder drawable if there is none,
 * and opens that university's host in MainActivity when tapped. Each button's drop shadow is
 * shifted by fixed dimensions. The cell padding depends on its row: only the first row gets top
 * padding and only the last row gets the full bottom padding.
 */
package com.app.unicaf.recyclerView;

import android.content.res.Resources;
import android.graphics.Outline;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.unicaf.R;
import com.app.unicaf.mainMenu.MainActivity;
import com.app.unicaf.misc.Globals;
import com.app.unicaf.misc.UniData;

public class UnisAdapter extends RecyclerView.Adapter<UnisViewHolder> {

    /**
     * Must be nonzero, since every row calculation divides by it.
     */
    int spanCount; // number of buttons on a row

    public UnisAdapter(int spanCount) {
        this.spanCount = spanCount;
    }

    @NonNull
    @Override
    public UnisViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View unisView = inflater.inflate(R.layout.university, parent, false);
        return new UnisViewHolder(unisView);
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public void onBindViewHolder(@NonNull UnisViewHolder viewHolder, int position) {

        UniData uni = Globals.getUniByIndex(position);
        // A position with no matching university is still bound, using error data, so the cell is
        // never left empty.
        if (uni == null) uni = UniData.errorData();

        final View uniLayout = viewHolder.getLayout();
        final ConstraintLayout uniButton = uniLayout.findViewById(R.id.uniButton);
        final Resources resources = uniLayout.getResources();
        final ImageView imageView = uniLayout.findViewById(R.id.imageView);

        if (uni.getLogo() != null)
            imageView.setImageDrawable(uni.getLogo());
        else
            imageView.setImageDrawable(ResourcesCompat.getDrawable(resources, R.drawable.placeholder_16x6, uniLayout.getContext().getTheme()));

        // The anonymous listener needs an effectively final copy because uni may be reassigned
        // above.
        UniData finalUni = uni;
        uniButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This assumes the cell's context is a MainActivity; any other context throws
                // ClassCastException.
                MainActivity mainActivity = (MainActivity) view.getContext();
                mainActivity.openTab(finalUni.getHost());
            }
        });

        // elevation
        ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Starts from the background's outline and then moves it, so the shadow keeps the
                // button's shape but sits offset; the offset is applied only on API 22 and above.
                ViewOutlineProvider.BACKGROUND.getOutline(view, outline);
                int horizontal = view.getResources().getDimensionPixelSize(R.dimen.elevationOffsetHorizontal);
                int vertical = view.getResources().getDimensionPixelSize(R.dimen.elevationOffsetVertical);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
                    outline.offset(horizontal, vertical); // shift the drop shadow
            }
        };
        uniButton.setOutlineProvider(outlineProvider);

        // apply padding
        int vertical = uniLayout.getResources().getDimensionPixelSize(R.dimen.paddingVertical);
        int horizontal = uniLayout.getResources().getDimensionPixelSize(R.dimen.paddingHorizontalInner);
        int listVertical = uniLayout.getResources().getDimensionPixelSize(R.dimen.paddingButtonList);
        Padding padding = new Padding(horizontal, 0, horizontal, listVertical);
        // Inner rows get no top padding and a listVertical bottom gap. For example, with spanCount
        // 3 and 7 items, positions 0 to 2 get top padding and position 6 (row 6/3 = 2) gets bottom
        // padding; a single row gets both.
        if (rowIndex(position) == 0) padding.top = vertical;
        if (rowIndex(position) == highestRowIndex()) padding.bottom = vertical;
        uniLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);
    }

    public int rowIndex(int position) {
        return position/spanCount;
    }
    public int highestRowIndex() {
        // With no items this divides -1, which gives 0 whenever spanCount is above 1.
        return rowIndex(getItemCount()-1);
    }

    public boolean unfilledRow(int position) {
         // For example, with 7 items and spanCount 3, 7%3 is 1, so only position 6 is in an
         // unfilled row.
         return getItemCount()%spanCount != 0 && rowIndex(position) == highestRowIndex();
    }

    @Override
    public int getItemCount() {
        // The count is read live from the shared list, so changes to it show up only on the next
        // rebind.
        return Globals.universities.size();
    }

    // Utils
    static class Padding {
        public int left, top, right, bottom;
        public Padding(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }
}
