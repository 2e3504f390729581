package com.app.unicaf.mainMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.unicaf.R;
import com.app.unicaf.misc.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Globals is static and outlives a test. */
    @Before
    public void resetGlobals() {
        Globals.universities.clear();
        Globals.defaultHostOrder.clear();
        Globals.modifiedHostOrder.clear();
        Globals.currentHost = null;
        MainActivity.currentView = MainActivity.CurrentView.MAIN_MENU;
    }

    @Test
    public void menuShowsRowsOfTwoUniversitiesWithLogoOrPlaceholder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup grid = activity.findViewById(R.id.universitiesGrid);

        assertEquals(2, grid.getChildCount());
        ViewGroup firstRow = (ViewGroup) grid.getChildAt(0);
        ViewGroup lastRow = (ViewGroup) grid.getChildAt(1);
        assertEquals(2, firstRow.getChildCount());
        assertEquals(2, lastRow.getChildCount()); // the dummy view, then the one university

        assertSame(Globals.getUni("alpha.example").getLogo(), logoOf((ViewGroup) firstRow.getChildAt(0)));
        assertSame(Globals.getUni("beta.example").getLogo(), logoOf((ViewGroup) firstRow.getChildAt(1)));
        Drawable placeholder = logoOf((ViewGroup) lastRow.getChildAt(1));
        assertNotNull(placeholder);
        assertEquals(R.drawable.placeholder_16x6, shadowOf(placeholder).getCreatedFromResId());
    }

    @Test
    public void arrayEntryWithoutHostIsLeftOut() {
        Robolectric.buildActivity(BadEntryActivity.class).setup();

        assertEquals(1, Globals.universities.size());
        assertEquals("delta.example", Globals.getUniByIndex(0).getHost());
    }

    private static Drawable logoOf(ViewGroup university) {
        return ((ImageView) university.findViewById(R.id.imageView)).getDrawable();
    }

    /** MainActivity whose universities array holds one entry without a host and one valid. */
    public static class BadEntryActivity extends MainActivity {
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
