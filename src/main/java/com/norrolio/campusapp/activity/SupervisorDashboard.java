/*
 * Shows an event's dashboard as three swipeable tabs for stages, interviewers and candidates, each
 * built by SectionsPagerAdapter from the event passed in the intent. The action-bar search item is
 * visible only on the candidates tab and drives that tab's CandidateFragment, which is looked up
 * through the adapter. Fragments control the floating action button through the FabCommunicator
 * methods, and onFragmentInteraction forwards results to the candidates tab. onCreate needs the
 * event extra before setToolBar and init run, and searching works only after onCreateOptionsMenu
 * has attached the listener.
 */
package com.norrolio.campusapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.activity.generic.CampBaseActivity;
import com.norrolio.campusapp.callback.FabCommunicator;
import com.norrolio.campusapp.callback.InterviewerFragmentCallback;
import com.norrolio.campusapp.fragment.CandidateFragment;
import com.norrolio.campusapp.fragment.InterviewerFragment;
import com.norrolio.campusapp.fragment.StagesFragment;
import com.norrolio.campusapp.listener.OnFragmentInteractionListener;
import com.norrolio.campusapp.model.eventModel.Event;

public class SupervisorDashboard extends CampBaseActivity implements FabCommunicator, OnFragmentInteractionListener {

    /**
     * Intent key under which callers must put the Event; fetchExtra reads it.
     */
    public static final String EXTRA_EVENT = "eventExtra";
    private static final int INDEX_OF_MIDDLE_TAB = 1;
    /**
     * The candidates tab, whose selection is the only one that does not hide the FAB.
     */
    private static final int INDEX_OF_TAB_WITH_FAB = 2;
    private ViewPager viewPager;
    private Event event;
    private SectionsPagerAdapter adapter;
    private FloatingActionButton fab;
    private MenuItem searchMenuItem;
    private SearchView searchView;

    /**
     * Written only by the search callbacks; onFragmentInteraction does its own lookup instead of
     * reading this field.
     */
    private CandidateFragment candidateFragment;

    /**
     * Both callbacks act the same: 3 or more characters send a timed search, an empty query
     * reloads the full list, and 1 or 2 characters do nothing. Every callback first looks up
     * candidateFragment in the adapter, which by then holds the tab on screen, restored or new.
     */
    SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            // Gets called on pressing the enter from keyboard
            candidateFragment = (CandidateFragment) adapter.instantiateItem(viewPager, INDEX_OF_TAB_WITH_FAB);
            // For example, "abc" sends a timed request, while "ab" matches neither branch and
            // leaves the list as it is.
            if (query.length() >= 3) {
                candidateFragment.sendTimedRequest(query);
                candidateFragment.getCandidateDataStoreList().clear();
            } else if (query.length() < 1) {
                candidateFragment.loadFreshCandidateList(null);
                candidateFragment.getCandidateDataStoreList().clear();
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // Gets called on writing on search view
            candidateFragment = (CandidateFragment) adapter.instantiateItem(viewPager, INDEX_OF_TAB_WITH_FAB);
            if (newText.length() >= 3) {
                candidateFragment.sendTimedRequest(newText);
                candidateFragment.getCandidateDataStoreList().clear();
            } else if (newText.length() < 1) {
                candidateFragment.loadFreshCandidateList(null);
                candidateFragment.getCandidateDataStoreList().clear();
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervisor_dashboard);

        fetchExtra();
        // fetchExtra must run first, because the toolbar title comes from the event.
        setToolBar(event.getEventName(), true, null);
        init();
    }

    private void init() {
        viewPager = (ViewPager) findViewById(R.id.activity_supervisor_dboard_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.activity_supervisor_dboard_tablayout);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The adapter keeps its own reference to the event and passes it to each tab fragment it
        // creates.
        adapter = new SectionsPagerAdapter(getSupportFragmentManager(), event);

        if (viewPager != null) {
            viewPager.setAdapter(adapter);
            // A limit of 3 covers all three tabs, so every fragment stays alive during swiping and
            // instantiateItem returns the existing instance.
            viewPager.setOffscreenPageLimit(3);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    switch (position) {
                        // This case has no break, so after init it falls into default and also
                        // hides the FAB and the search item.
                        case INDEX_OF_MIDDLE_TAB:
                            // Initialise the Interviewer fragment on opening it
                            InterviewerFragmentCallback callback = (InterviewerFragmentCallback) adapter.instantiateItem(viewPager, position);
                            callback.init();

                        default:
                            // Hide FAB on different fragments
                            hideFab();
                            // searchMenuItem is still null when a turned screen restores this tab
                            // before its menu exists; the search item starts hidden anyway.
                            if (searchMenuItem != null) {
                                // Collapse Search view
                                searchMenuItem.collapseActionView();
                                // Hiding Search View on other fragments
                                searchMenuItem.setVisible(false);
                            }
                            break;

                        // Only makes the search item visible; the FAB keeps whatever state the
                        // candidates fragment set through showFab.
                        case INDEX_OF_TAB_WITH_FAB:
                            if (searchMenuItem != null) searchMenuItem.setVisible(true);
                            break;

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            if (tabLayout != null) {
                // Tab labels are taken from getPageTitle.
                tabLayout.setupWithViewPager(viewPager);
            }
        }
    }

    private void fetchExtra() {
        // A missing intent or a missing extras bundle stops creation with an exception before any
        // view is set up.
        if (getIntent() != null && getIntent().getExtras() != null) {
            event = getIntent().getExtras().getParcelable(EXTRA_EVENT);
        } else
            throw new NullPointerException("Event can not be null");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.candidate_fragment_menu, menu);

        // Keeping searchMenuItem lets page changes show or hide it later, and the listener takes
        // effect only from this point on.
        searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(listener);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search, and only a second press leaves the screen.
        if (!searchView.isIconified()) {
            searchMenuItem.collapseActionView();
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.logout_menu_option:
                logout();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isFabShown() {
        // isShown is false whenever the button or any of its ancestors is not visible.
        return fab.isShown();
    }

    @Override
    public void hideFab() {
        if (fab.isShown()) {
            fab.hide();
        }
    }

    @Override
    public void showFab(Boolean visibilityHint, Boolean isFabVisible) {
        // Shows the FAB only when both flags are true; show() also ends a hide still animating.
        if (visibilityHint && isFabVisible) {
            fab.show();
        }
    }

    @Override
    public void setupFabClickListener(View.OnClickListener listener) {
        fab.setOnClickListener(listener);
    }


    @Override
    public void onFragmentInteraction(Intent data) {
        // Looks the candidates fragment up again instead of using the field, which the search
        // callbacks may not have set yet.
        CandidateFragment candidateFragment = (CandidateFragment) adapter.instantiateItem(viewPager, INDEX_OF_TAB_WITH_FAB);
        candidateFragment.onFragmentInteraction(data);
    }

    public static class SectionsPagerAdapter extends FragmentStatePagerAdapter {

        Event event;

        public SectionsPagerAdapter(FragmentManager fm, Event event) {
            super(fm);
            this.event = event;
        }

        /**
         * Positions past 2 would return null, but getCount keeps the pager to positions 0 through
         * 2.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = StagesFragment.getInstance(event);
                    break;

                case 1:
                    fragment = InterviewerFragment.getInstance(event);
                    break;

                case 2:
                    fragment = CandidateFragment.getInstance(event);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and getPageTitle, and the offscreen limit of 3 keeps
            // all of these pages alive.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Fixed uppercase labels in the same order as getItem, so each tab's label matches its
            // fragment.
            String title = null;
            switch (position) {
                case 0:
                    title = "STAGES";
                    break;

                case 1:
                    title = "INTERVIEWERS";
                    break;

                case 2:
                    title = "CANDIDATES";
                    break;
            }
            return title;
        }

    }
}
