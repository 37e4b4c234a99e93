package com.norrolio.campusapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the stand-in server (unless campus.base.url already points at
 * one), launches the manifest's launcher activity with Robolectric as the host, writes a PNG of the
 * screen to target/screens/ and prints its texts. With -Dstart.user and -Dstart.password it types
 * them into the login screen, taps the button and shows the next screen too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("campus.base.url") == null) {
            AppTestSupport.startServer();
        }
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = show(launch);
        print(activity);
        String user = System.getProperty("start.user");
        if (user != null) {
            ((EditText) activity.findViewById(R.id.login_username_et)).setText(user);
            ((EditText) activity.findViewById(R.id.login_password_et))
                    .setText(System.getProperty("start.password", ""));
            activity.findViewById(R.id.login_btn).performClick();
            AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            Activity next = show(shadowOf(activity).getNextStartedActivity());
            Thread.sleep(1000);
            AppTestSupport.waitFor(() -> true);
            print(next);
        }
        AppTestSupport.stopServer();
    }

    private Activity show(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        AppTestSupport.waitFor(() -> true);
        return activity;
    }

    private void print(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen " + name + " -> " + AppTestSupport.screenshot(activity, name));
        for (String text : AppTestSupport.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
