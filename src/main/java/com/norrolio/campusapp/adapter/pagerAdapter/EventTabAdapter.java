/*
 * Supplies the three event tabs of a view pager, today, future and past, by mapping each tab
 * position to an integer event category that EventFragment.newInstance receives, and to a title
 * string read through the application context. The two switches must agree on position order:
 * position 0 is today with category 1, 1 is future with category 2, and 2 is past with category 3.
 */
package com.norrolio.campusapp.adapter.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.fragment.EventFragment;

/**
 * this is base class which will handle all the tabs and there will be no need for different adapters
 */
public class EventTabAdapter extends FragmentPagerAdapter {

    // total tab count is 3
    private static final int TAB_COUNT = 3;

    /**
     * Only the application context is kept, so the title lookups in getPageTitle don't depend on
     * the lifetime of the context passed to the constructor.
     */
    private Context appContext;

    public EventTabAdapter(Context context, FragmentManager fm) {
        super(fm);

        appContext = context.getApplicationContext();
    }

    /**
     * FragmentPagerAdapter calls this only when it has no fragment yet for the position, so a new
     * EventFragment is built once per tab.
     */
    @Override
    public Fragment getItem(int position) {
        final int eventCategory = getEventCategory(position);

        return EventFragment.newInstance(eventCategory);
    }

    private int getEventCategory(int pos) {

        // Stays 0 for any position outside 0 to 2; getCount keeps the pager to positions 0, 1 and
        // 2.
        int eventCategory = 0;

        switch (pos) {

            case 0: // today
                eventCategory = 1;
                break;

            case 1: // future
                eventCategory = 2;
                break;

            case 2: // past
                eventCategory = 3;
                break;

        }
        return eventCategory;
    }

    @Override
    public int getCount() {
        return TAB_COUNT;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays empty for any position outside 0 to 2.
        String tabTitle = "";

        switch (position) {

            case 0:
                tabTitle = appContext.getResources().getString(R.string.today_events);
                break;

            case 1:
                tabTitle = appContext.getResources().getString(R.string.future_events);
                break;

            case 2:
                tabTitle = appContext.getResources().getString(R.string.past_events);
                break;

        }

        return tabTitle;
    }
}
