/*
 * Stand-in for io.fabric.sdk.android.Fabric (the kit starter of the crash reporting SDK), which no
 * registry serves. It records the kits it was started with and reports nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static List<Kit> kits;

    public static void with(Context context, Kit... startedKits) {
        kits = Arrays.asList(startedKits);
    }
}
