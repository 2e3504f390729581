package com.app.unicaf;

import com.app.unicaf.mainMenu.MainActivity;
import com.app.unicaf.misc.Globals;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Robolectric tests of the app; Globals and MainActivity.currentView are static and outlive a test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void resetGlobals() {
        Globals.universities.clear();
        Globals.defaultHostOrder.clear();
        Globals.modifiedHostOrder.clear();
        Globals.currentHost = null;
        MainActivity.currentView = MainActivity.CurrentView.MAIN_MENU;
    }
}
