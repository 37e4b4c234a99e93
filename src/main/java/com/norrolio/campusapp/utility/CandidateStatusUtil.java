/*
 * Maps a candidate's numeric round status to its color, label text and list icon, and builds a
 * lookup from final status codes to their display names. Each round-status method fills a fresh
 * SparseIntArray with the same five keys, 0 to 4, and resolves the resource id it finds for the
 * requested status. Failures are logged, and a default is returned instead of an exception.
 */
package com.norrolio.campusapp.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.norrolio.campusapp.R;
import com.norrolio.commonslib.utils.AMLog;

public class CandidateStatusUtil {
    public static int getRoundStatusColor(Context context, int roundStatus) {
        int color = 0;
        try {
            SparseIntArray sparseArray = new SparseIntArray();
            sparseArray.put(0, R.color.candidate_status_not_evaluated_clr);
            sparseArray.put(1, R.color.candidate_status_rejected_clr);
            sparseArray.put(2, R.color.candidate_status_selected_clr);
            sparseArray.put(3, R.color.candidate_status_on_hold_clr);

            // status 4 is shown like not evaluated
            sparseArray.put(4, R.color.candidate_status_not_evaluated_clr);
            // SparseIntArray.get gives 0 for an unmapped status such as 7. Resolving resource id 0
            // throws, so the method logs the exception and returns color 0.
            color = context.getResources().getColor(sparseArray.get(roundStatus));
        } catch (Exception e) {
            AMLog.e(e);
        }
        return color;
    }

    public static String getRoundStatusText(final Context context, int roundStatus) {
        String text = "";
        try {
            SparseIntArray sparseArray = new SparseIntArray();

            sparseArray.put(0, R.string.candidate_status_not_evaluated);
            sparseArray.put(1, R.string.candidate_status_rejected);
            sparseArray.put(2, R.string.candidate_status_selected);
            sparseArray.put(3, R.string.candidate_status_on_hold);

            sparseArray.put(4, R.string.candidate_status_not_evaluated);

            // An unmapped status also ends in the catch, so the initial text is returned
            // unchanged.
            text = context.getString(sparseArray.get(roundStatus));
        } catch (Exception e) {
            AMLog.e(e);
        }
        return text;
    }

    /**
     * An unmapped status gives resource id 0, the lookup throws, and null is returned.
     */
    public static Drawable getRoundStatusIcon(final Context context, int roundStatus) {
        Drawable drawable = null;
        try {
            SparseIntArray sparseArray = new SparseIntArray();
            sparseArray.put(0, R.drawable.gd_list_candidate_status_icon_not_evaluated);
            sparseArray.put(1, R.drawable.gd_list_candidate_status_icon_rejected);
            sparseArray.put(2, R.drawable.gd_list_candidate_status_icon_selected);
            sparseArray.put(3, R.drawable.gd_list_candidate_status_icon_on_hold);

            sparseArray.put(4, R.drawable.gd_list_candidate_status_icon_not_evaluated);
            drawable = ContextCompat.getDrawable(context, sparseArray.get(roundStatus));
        } catch (Exception e) {
            AMLog.e(e);
        }
        return drawable;
    }

    public static SparseArray<String> finalStatusMap() {
        SparseArray<String> finalStatusMap = new SparseArray<>();
        // The codes are stored as strings in Constant and parsed here, so keys 1, 2 and 3 map to
        // Rejected, Selected and On Hold. A new map is built on every call.
        finalStatusMap.put(Integer.parseInt(Constant.FINAL_STATUS_REJECT), Constant.REJECTED);
        finalStatusMap.put(Integer.parseInt(Constant.FINAL_STATUS_SELECT), Constant.SELECTED);
        finalStatusMap.put(Integer.parseInt(Constant.FINAL_STATUS_ON_HOLD), Constant.ON_HOLD);
        return finalStatusMap;
    }
}
