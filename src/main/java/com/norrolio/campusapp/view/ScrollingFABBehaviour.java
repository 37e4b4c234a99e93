/*
 * CoordinatorLayout behaviour that hides a floating action button once the app bar it is anchored
 * to shrinks to its minimum visible height, and shows the button again otherwise. Snackbar changes
 * fall back to the default behaviour.
 */
package com.norrolio.campusapp.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

public class ScrollingFABBehaviour extends CoordinatorLayout.Behavior<FloatingActionButton> {
    public ScrollingFABBehaviour() {
        super();
    }

    /**
     * This two-argument form lets the behaviour be named from a layout XML attribute.
     */
    public ScrollingFABBehaviour(Context context, AttributeSet attrs) {
        super();
    }


    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {

        if (dependency instanceof Snackbar.SnackbarLayout) {
            return super.onDependentViewChanged(parent, child, dependency);
        } else if (dependency instanceof AppBarLayout) {
            AppBarLayout appBarLayout = (AppBarLayout) dependency;
            updateFabVisibility(parent, appBarLayout, child);
        }
        // false tells the parent that this behaviour changed neither the size nor the position of
        // the button.
        return false;
    }

    private boolean updateFabVisibility(CoordinatorLayout parent, AppBarLayout appBarLayout, FloatingActionButton child) {

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
        // Buttons anchored elsewhere are left untouched.
        if (lp.getAnchorId() != appBarLayout.getId()) {
            return false;
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        try {
            // Example: a top of 180 with a 16 margin gives 164; against a minimum height of 112
            // the button shows, and at 112 or below it hides.
            if ((child.getTop() - marginLayoutParams.topMargin) <= getMinimumHeightForVisibleOverlappingContent(appBarLayout)) {
                child.hide();
            } else {
                child.show();
            }
        } catch (Exception e) {
            // reflective lookup failed; leave the button as it is
        }

        return true;
    }

    // reads the hidden AppBarLayout value via reflection
    private int getMinimumHeightForVisibleOverlappingContent(AppBarLayout appBarLayout) throws Exception {
        // Looked up on each call; a missing method throws, and the caller's catch absorbs it.
        Method method = AppBarLayout.class.getDeclaredMethod("getMinimumHeightForVisibleOverlappingContent");
        method.setAccessible(true);
        return (int) method.invoke(appBarLayout);
    }


}
