package com.norrolio.campusapp.fragment.generic;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.norrolio.commonslib.utils.AMLog;

/**
 * Fragment that registers itself with its hosting activity while resumed.
 */
public abstract class RegistrableFragment extends Fragment {

    /**
     * Hosting activity, if it implements {@link Adaptable}.
     *
     * @see Adaptable
     */
    private Adaptable adoptable;

    /**
     * adoptable stays null when the activity does not implement Adaptable, and then nothing is
     * ever registered.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Adaptable) {
            this.adoptable = (Adaptable) activity;
        }
    }

    @Override
    public void onResume() {
        // Registration lasts only from resume to pause, so the activity reaches just the fragments
        // that are running.
        if (adoptable != null) {
            AMLog.d(" onPause() called registerFragment " + this);
            adoptable.registerFragment(this);
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (adoptable != null) {
            AMLog.d(" onPause() called deRegisterFragment " + this);
            adoptable.deRegisterFragment(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Cleared so the fragment holds no reference to the activity after destruction.
        this.adoptable = null;
        super.onDestroy();
    }

    /**
     * Perform action from activity to the fragments in running state.
     */
    public abstract void actionListener();


    /**
     * Implemented by activities that keep track of their resumed registrable fragments.
     */
    public static interface Adaptable {

        /**
         * Register a fragment
         */
        void registerFragment(RegistrableFragment fragment);

        /**
         * UnRegister a fragment
         */
        void deRegisterFragment(RegistrableFragment fragment);
    }

}
