/*
 * Stand-in for io.fabric.sdk.android.Fabric (the kit starter of the crash reporting SDK), which no
 * registry serves. It records the kits it was started with and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(Arrays.asList(kits));
        return singleton;
    }

    /**
     * The started kit of kitClass, or null when Fabric was not started with one.
     */
    public static <T extends Kit> T getKit(Class<T> kitClass) {
        if (singleton != null) {
            for (Kit kit : singleton.kits) {
                if (kitClass.isInstance(kit)) {
                    return kitClass.cast(kit);
                }
            }
        }
        return null;
    }
}
