/*
 * Custom layout that hides itself on creation and, when shown, displays an error message with an
 * optional retry label. Each show overload makes the view visible and sets the message text. The
 * two ErrorViewType overloads substitute built-in string resources for an empty message, and the
 * four-argument one also fills in and wires the retry label. hide only toggles visibility, so
 * labels and listeners set earlier stay in place for the next show.
 */
package com.norrolio.campusapp.view;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrolio.campusapp.R;
import com.norrolio.campusapp.utility.ErrorViewType;
import com.norrolio.commonslib.utils.Utility;

/**
 * Custom view to inflate error layout
 */

@SuppressWarnings({"UnusedDeclaration", "unused"})
public class ErrorView extends LinearLayout {

    // Retry label under the message; only the four-argument show makes it visible.
    private TextView errorListener;
    private TextView errorTextView;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("SameParameterValue")
    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflated without a parent, so the MATCH_PARENT params are set here before addView.
        View errorView = View.inflate(context, R.layout.error_view_layout, null);
        errorView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        errorTextView = (TextView)errorView.findViewById(R.id.error_Text_view);
        errorListener = (TextView)errorView.findViewById(R.id.error_listener_tv);


        addView(errorView);

        // Starts hidden; nothing appears until a show call.
        setVisibility(View.GONE);
    }

    public void show(String errorMessage, ErrorViewType type) {
        setVisibility(VISIBLE);
        // Hides the retry label that an earlier four-argument call may have shown.
        errorListener.setVisibility(GONE);
        errorTextView.setText(errorMessage);


        // type must not be null, since the switch dereferences it; any other type keeps the given
        // message even when it is empty.
        switch (type) {

            case NoNetwork:

                if (Utility.isNullOrEmpty(errorMessage)) {
                    errorTextView.setText(R.string.no_internet);
                }

                break;


            case SomethingWentWrong:

                if (Utility.isNullOrEmpty(errorMessage)) {
                    errorTextView.setText(R.string.unknown_problem);
                }
                break;

        }



    }


    // The retry text defaults to retry_string when empty. The click listener is attached only for
    // the two listed types. The retry label is shown again, as another overload may have hidden it.
    public void show(String errorMessage, ErrorViewType type, String errorMessageListener, View.OnClickListener listener){
        setVisibility(VISIBLE);
        errorListener.setVisibility(VISIBLE);
        errorTextView.setText(errorMessage);
        errorListener.setText(errorMessageListener);


        switch (type) {
            case NoNetwork:

                if (Utility.isNullOrEmpty(errorMessage)) {
                    errorTextView.setText(R.string.no_internet);
                }

                if (Utility.isNullOrEmpty(errorMessageListener)) {
                    errorListener.setText(R.string.retry_string);
                }
                errorListener.setOnClickListener(listener);
                break;

            case SomethingWentWrong:

                if (Utility.isNullOrEmpty(errorMessage)) {
                    errorTextView.setText(R.string.unknown_problem);
                }
                if (Utility.isNullOrEmpty(errorMessageListener)) {
                    errorListener.setText(R.string.retry_string);
                }
                errorListener.setOnClickListener(listener);
                break;

        }

    }


    // Leaves the retry label's visibility as an earlier call set it. With showImage false the text
    // loses its compound drawables; true keeps whatever drawables it already has.
    public void show(String errorMessage, boolean showImage) {

        setVisibility(VISIBLE);
        errorTextView.setText(errorMessage);

        if(!showImage){
            errorTextView.setCompoundDrawables(null,null,null,null);
        }

    }

    // Sets the message from a string resource and hides the retry label.
    public void show(@StringRes int errorMessage, @DrawableRes int errorImage) {

        setVisibility(VISIBLE);
        errorListener.setVisibility(GONE);
        errorTextView.setText(errorMessage);

    }
    @SuppressWarnings("unused")
    public void hide() {

        setVisibility(GONE);
    }
}
