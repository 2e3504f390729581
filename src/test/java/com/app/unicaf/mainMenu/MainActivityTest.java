/*
 * Builds MainActivity and checks its menu grid, which places universities two to a row and pads a
 * short last row with a dummy view. Other tests cover the adapter's row arithmetic and per-row
 * padding, and show that a universities entry with no host is dropped. BadEntryActivity swaps in
 * its own string array by overriding getResources.
 */
package com.app.unicaf.mainMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.unicaf.R;
import com.app.unicaf.misc.Globals;
import com.app.unicaf.recyclerView.UnisAdapter;
import com.app.unicaf.recyclerView.UnisViewHolder;

import com.app.unicaf.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void menuShowsRowsOfTwoUniversitiesWithLogoOrPlaceholder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grid = activity.findViewById(R.id.universitiesGrid);

        // With the three universities these asserts expect, two per row gives two rows: two in the
        // first and one in the last.
        assertEquals(2, grid.getChildCount());
        ViewGroup firstRow = (ViewGroup) grid.getChildAt(0);
        ViewGroup lastRow = (ViewGroup) grid.getChildAt(1);
        assertEquals(2, firstRow.getChildCount());
        // The dummy view comes first in the short row and the lone university second.
        assertEquals(2, lastRow.getChildCount()); // the dummy view, then the one university

        assertSame(Globals.getUni("alpha.example").getLogo(), logoOf((ViewGroup) firstRow.getChildAt(0)));
        assertSame(Globals.getUni("beta.example").getLogo(), logoOf((ViewGroup) firstRow.getChildAt(1)));
        // The third university has no logo of its own, so its view shows the placeholder_16x6
        // resource.
        Drawable placeholder = logoOf((ViewGroup) lastRow.getChildAt(1));
        assertNotNull(placeholder);
        assertEquals(R.drawable.placeholder_16x6, shadowOf(placeholder).getCreatedFromResId());
    }

    @Test
    public void arrayEntryWithoutHostIsLeftOut() {
        // Of the two array entries, the first has no host and is skipped, leaving delta.example at
        // index 0.
        Robolectric.buildActivity(BadEntryActivity.class).setup();

        assertEquals(1, Globals.universities.size());
        assertEquals("delta.example", Globals.getUniByIndex(0).getHost());
    }

    @Test
    public void adapterPadsRowsByTheirIndex() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Resources r = activity.getResources();
        int outer = r.getDimensionPixelSize(R.dimen.paddingVertical);
        int gap = r.getDimensionPixelSize(R.dimen.paddingButtonList);
        ViewGroup grid = activity.findViewById(R.id.universitiesGrid);

        // The asserts treat the argument as items per row. With two per row, position 2 is in row
        // 2 / 2 = 1, which is also the highest row, and it is unfilled because it holds only that
        // one item.
        UnisAdapter twoARow = new UnisAdapter(2);
        assertEquals(1, twoARow.rowIndex(2));
        assertEquals(1, twoARow.highestRowIndex());
        assertFalse(twoARow.unfilledRow(1));
        assertTrue(twoARow.unfilledRow(2));
        View first = ((ViewGroup) grid.getChildAt(0)).getChildAt(0);
        View last = ((ViewGroup) grid.getChildAt(1)).getChildAt(1);
        // The first row's top gets the outer padding and its bottom the gap between rows. The last
        // row gets no top padding, the outer padding at the bottom, and the inner horizontal
        // padding on the side facing the dummy.
        assertEquals(outer, first.getPaddingTop());
        assertEquals(gap, first.getPaddingBottom());
        assertEquals(0, last.getPaddingTop());
        assertEquals(outer, last.getPaddingBottom());
        assertEquals(r.getDimensionPixelSize(R.dimen.paddingHorizontalInner), last.getPaddingLeft());

        // With three per row, every item shares one row, so position 1 lies in both the first and
        // the last row and gets the outer padding at top and bottom.
        UnisAdapter oneRow = new UnisAdapter(3);
        assertFalse(oneRow.unfilledRow(2));
        UnisViewHolder holder = oneRow.onCreateViewHolder(grid, 0);
        oneRow.onBindViewHolder(holder, 1);
        assertEquals(outer, holder.getLayout().getPaddingTop());
        assertEquals(outer, holder.getLayout().getPaddingBottom());
    }

    @Test
    public void dummyViewFillsTheMissingItemOfTheShortLastRow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup lastRow = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.universitiesGrid)).getChildAt(1);
        View dummy = lastRow.getChildAt(0), university = lastRow.getChildAt(1);

        // A nonzero width shows layout has run. The dummy then matches the university to within a
        // pixel, so the lone item keeps half the row instead of stretching across it.
        assertTrue(university.getWidth() > 0);
        assertEquals(university.getWidth(), dummy.getWidth(), 1);
    }

    private static Drawable logoOf(ViewGroup university) {
        return ((ImageView) university.findViewById(R.id.imageView)).getDrawable();
    }

    /** MainActivity whose universities array holds one entry without a host and one valid. */
    public static class BadEntryActivity extends MainActivity {
        /**
         * Returns a Resources object over the same assets, metrics and configuration that changes
         * only universitiesArray; every other lookup goes to the real resources.
         */
        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    if (id != R.array.universitiesArray) return super.getStringArray(id);
                    return new String[]{"{\"label\":\"No host\"}", "{\"host\":\"delta.example\",\"label\":\"Delta\"}"};
                }
            };
        }
    }
}
