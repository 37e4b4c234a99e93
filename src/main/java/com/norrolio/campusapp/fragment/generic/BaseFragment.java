/*
 * Supplies a shared frame for fragments. onCreateView inflates a base layout that holds an error
 * view and a ViewStub, and setChildViewLayout inflates the subclass's own layout into that stub.
 * Subclasses then switch between their content and the error view through errorView and
 * stubContainer. setChildViewLayout must follow onCreateView because it uses the views found
 * there.
 */
package com.norrolio.campusapp.fragment.generic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.utility.ErrorViewType;
import com.norrolio.campusapp.view.ErrorView;
import com.norrolio.commonslib.utils.AMLog;

public class BaseFragment extends Fragment {
    protected View baseLayoutView;
    protected ErrorView errorView;
    protected RelativeLayout baseParentLayout;
    protected ViewStub stubContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the framework adds the returned view
        // itself.
        baseLayoutView = inflater.inflate(R.layout.base_fragment_layout, container, false);
        errorView = (ErrorView) baseLayoutView.findViewById(R.id.base_error_view);
        baseParentLayout = (RelativeLayout) baseLayoutView.findViewById(R.id.base_parent_layout);
        return baseLayoutView;
    }

    /**
     * Set the Child view Layout
     *
     * @param childViewLayoutId child layout Id.
     */
    protected void setChildViewLayout(int childViewLayoutId) {
        // The error view starts hidden so that the child content shows first.
        errorView.setVisibility(View.GONE);
        // A ViewStub leaves the hierarchy once inflated, so this lookup only succeeds on the first
        // call for each created view; call this once.
        stubContainer = (ViewStub) baseLayoutView.findViewById(R.id.stub_containr);
        // The inflated child layout replaces the stub and takes this id.
        stubContainer.setInflatedId(R.id.stub);
        stubContainer.setLayoutResource(childViewLayoutId);
        stubContainer.inflate();
    }

    /**
     * Set the Error view Layout
     *
     * @param errorViewType type of error to show.
     */
    protected void showErrorViewLayout(ErrorViewType errorViewType, String errorMessage, String buttonName, View.OnClickListener clickListener) {
        // The error view is shown and the child content hidden before choosing how to fill the
        // error view.
        errorView.setVisibility(View.VISIBLE);
        stubContainer.setVisibility(View.GONE);
        AMLog.d("error type = " + errorViewType);
        // Only NoNetwork uses buttonName and clickListener; SomethingWentWrong shows just the
        // message, and any other type leaves the error view visible with no new content.
        switch (errorViewType) {
            case NoNetwork:
                errorView.show(errorMessage, ErrorViewType.NoNetwork, buttonName, clickListener);
                break;
            case SomethingWentWrong:
                errorView.show(errorMessage, ErrorViewType.SomethingWentWrong);
                break;
            default:
                break;
        }
    }

    /**
     * This method returns the Base layout view.
     *
     * @return returns the Base layout view.
     */
    protected View getBaseLayoutView() {
        return baseLayoutView;
    }
}
