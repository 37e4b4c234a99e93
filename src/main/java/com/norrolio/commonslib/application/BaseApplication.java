package com.norrolio.commonslib.application;

import android.app.Application;
import android.content.Intent;

public class BaseApplication extends Application {

    private static BaseApplication baseApplication;

    /**
     * on create method
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Set before configureApplication so overrides can already call getApplication(). It is
        // null until onCreate runs.
        baseApplication = this;
        configureApplication(isRelease());
    }

    /**
     * method to configure application
     */
    public void configureApplication(boolean isRelease) {

    }

    /**
     * method to check if build type is release
     */
    public boolean isRelease() {
        // Subclasses override this; the default configures the app as a non-release build.
        return false;
    }

    /**
     * method to get Application
     */
    public static BaseApplication getApplication() {
        return baseApplication;
    }

    /**
     * method to handle a force update
     */
    public boolean handleForceUpdate(Intent infoIntent) {
        return false;
    }
}
