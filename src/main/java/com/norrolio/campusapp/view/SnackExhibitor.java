/*
 * Static helpers that each show a long-duration Snackbar from the given view, with text from a
 * string resource or a literal.
 */
package com.norrolio.campusapp.view;

import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.view.View;

import com.norrolio.campusapp.R;

/**
 *Utility class to show snacks at various stage to and upon user action
 */

@SuppressWarnings("ALL")
public class SnackExhibitor {

    /**
     * Private, so the class is never instantiated.
     */
    private SnackExhibitor(){


    }

    /**
     * Snackbar.make looks for a suitable parent starting from view, so any view on the screen
     * works.
     */
    public static void showSnackBar(View view,String message){

        Snackbar.make(view,message, Snackbar.LENGTH_LONG).show();


    }
    public static void showSnackBar(View view,@StringRes int message){

        Snackbar.make(view,message, Snackbar.LENGTH_LONG).show();


    }


    /**
     * Returns the snackbar without showing it; the caller must call show.
     */
    private static Snackbar getEmptySnackBar(View view){
        return Snackbar.make(view,"", Snackbar.LENGTH_LONG);
    }

    public static void invalidEmail(View view){
        Snackbar.make(view,R.string.invalid_email, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Uses the same invalid_email text as invalidEmail.
     */
    public static void emptyEmail(View view){
        Snackbar.make(view,R.string.invalid_email, Snackbar.LENGTH_LONG).show();
    }

    public static void emptyPassword(View view){
        Snackbar.make(view,R.string.empty_password, Snackbar.LENGTH_LONG).show();
    }


    /**
     * Same resource as ErrorView's NoNetwork fallback.
     */
    public static void noInternet(View view){
        Snackbar.make(view,R.string.no_internet, Snackbar.LENGTH_LONG).show();
    }

    public static void noFunctionality(View view){
        Snackbar.make(view,R.string.no_funtionality, Snackbar.LENGTH_LONG).show();
    }
    public static void loginFailed(View view){
        Snackbar.make(view,R.string.login_failed, Snackbar.LENGTH_LONG).show();
    }
    public static void loginSuccessful(View view){
        // The only helper with literal text, so this message is not localised.
        Snackbar.make(view,"login successful",Snackbar.LENGTH_LONG).show();
    }

    public static void someThingWentWrongSnack(View view){
        Snackbar.make(view,R.string.something_went_wrong,Snackbar.LENGTH_LONG).show();
    }

    public static void emptyResetPassword(View view){
        Snackbar.make(view,R.string.empty_email_password,Snackbar.LENGTH_LONG).show();
    }

    public static void invalidEmailPassword(View view){
        Snackbar.make(view,R.string.invalid_email_phone_number,Snackbar.LENGTH_LONG).show();
    }
}
