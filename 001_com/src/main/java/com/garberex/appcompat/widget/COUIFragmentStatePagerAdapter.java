package com.garberex.appcompat.widget;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * A FragmentStatePagerAdapter that also lets a page report an icon resource.
 */
public abstract class COUIFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public COUIFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Icon resource for the page at the given position; 0 by default.
     */
    public int getPageIcon(int position) {
        // Zero means the page has no icon; subclasses override this to supply one.
        return 0;
    }
}
