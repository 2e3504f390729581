/*
 * Fragment that only inflates fragment_front_page through Fragment's layout-taking constructor.
 */
package com.app.unicaf.fragments;

import androidx.fragment.app.Fragment;

import com.app.unicaf.R;

public class FrontPageFragment extends Fragment {

    public FrontPageFragment() {
        super(R.layout.fragment_front_page);
    }
}
