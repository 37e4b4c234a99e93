package com.norrolio.campusapp.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.norrolio.campusapp.R;
import com.norrolio.commonslib.utils.AMLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

//CampUtil class use for share utils related task in the application.
@SuppressWarnings("deprecation")
public class CampUtil {

    /**
     * 1000 ms × 60 × 60 × 24 = 86,400,000.
     */
    public static final long MILLIS_A_DAY = 86400000; //1000 * 60 * 60 * 24;
    /**
     * Exactly ten digits, starting with 7, 8 or 9, with no country code or spaces. "9876543210"
     * matches and "+919876543210" does not.
     */
    private static final Pattern VALID_INDIAN_MOBILE_NUMBER =
            Pattern.compile("^[789]\\d{9}$");


    /**
     * Check the availability of internet on mobile device
     *
     * @param context Application Context*
     * @return TRUE if internet available and FALSE for internet not available
     */
    @SuppressWarnings("MissingPermission")
    public static synchronized boolean isInternetConnected(Context context) {
        // A null context or a missing ConnectivityManager gives false. True only means some
        // network is in the CONNECTED state. It does not check that the internet can be reached.
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    for (Network mNetwork : connMgr.getAllNetworks()) {
                        if (connMgr.getNetworkInfo(mNetwork) != null && connMgr.getNetworkInfo(mNetwork).getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                } else {
                    for (NetworkInfo aNetInfo : connMgr.getAllNetworkInfo()) {
                        if (aNetInfo.getState() == NetworkInfo.State.CONNECTED) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Blur the image using RenderScript Intrinsics
     *
     * @param image   image which we have to blur
     * @param context Activity Context
     * @return blur image
     */
    public static Bitmap blur(Bitmap image, Context context) {
        if (image == null)
            return null;

        // The copy is the blur target. Below API 17 the loop is skipped and this unblurred copy is
        // returned.
        Bitmap outputBitmap = Bitmap.createBitmap(image);
        RenderScript renderScript = RenderScript.create(context);
        Allocation tmpIn = Allocation.createFromBitmap(renderScript, image);
        Allocation tmpOut = Allocation.createFromBitmap(renderScript, outputBitmap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //Intrinsic Gausian blur filter
            ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            theIntrinsic.setRadius(2f);
            theIntrinsic.setInput(tmpIn);
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(outputBitmap);
            theIntrinsic.destroy();
        }
        tmpIn.destroy();
        tmpOut.destroy();
        renderScript.destroy();
        return outputBitmap;
    }


    /**
     * get status bar height
     *
     * @param context activity context
     * @return Status bar height
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Gives 0 when the platform has no status_bar_height dimension.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Check whether the given time is more than a day in the past
     *
     * @param milliSeconds time in milliseconds
     */
    public static boolean isMillisDayOlder(long milliSeconds) {
        // Strictly more than 24 hours. A time in the future gives a negative diff, so the result
        // is false.
        long diff = System.currentTimeMillis() - milliSeconds;

        return diff > MILLIS_A_DAY;
    }

    /**
     * Given file location this method will return a downsampled Bitmap from the File
     *
     * @param fileLocation file location
     */
    public static Bitmap getBitmap(String fileLocation) {
        File image = new File(fileLocation);

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Decodes at one eighth of each side, so 4000×3000 becomes 500×375 and memory drops by
        // about 64 times.
        bmOptions.inSampleSize = 8;

        return BitmapFactory.decodeFile(image.getAbsolutePath(), bmOptions);
    }

    /**
     * Verifies Valid Number from Barcode scanner
     *
     * @param phoneNumber
     */
    public static boolean isScannedPhoneNumberValid(String phoneNumber) {
        // Accepts lengths 7 to 14 and does not check the characters. A null value throws.
        return phoneNumber.length() > 6 && phoneNumber.length() < 15;
    }

    /**
     * Verifies Valid Indian mobile number
     *
     * @param PhoneNumber
     */
    public static boolean isPhoneNumberValid(String PhoneNumber) {
        return VALID_INDIAN_MOBILE_NUMBER.matcher(PhoneNumber).matches();
    }

    /**
     * Verifies Valid email address
     *
     * @param email
     */
    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Returns the color mapped to the position from the dispenser color array
     *
     * @param context
     * @param position
     */
    public static int getPositionMappedColor(Context context, int position) {
        // position must not be negative. With 5 colours, position 7 maps to index 2. An empty
        // array falls back to one fixed colour.
        String[] colorStringArray = context.getResources().getStringArray(R.array.dispenser_color_array);
        if (colorStringArray.length > 0)
            return Color.parseColor(colorStringArray[position % colorStringArray.length]);
        else
            return Color.parseColor("#E8443A");
    }

    /**
     * Returns the screen width in pixels
     */
    public static int getScreenWidth() {
        // These are the whole display's metrics from system resources, not the size of the current
        // window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The parsed object is wrapped under "data", so the result has a single "data" entry holding
     * the whole object as JSON text. Invalid JSON is logged and null is returned.
     */
    public static Map<String, String> toMap(String jsonString) {
        Map<String, String> map = null;
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject dataJsonObject = new JSONObject(jsonString);
            jsonObject.put("data", dataJsonObject);
            map = toMap(jsonObject);
        } catch (JSONException e) {
            AMLog.e(e);
        }
        return map;
    }

    /**
     * Only top-level keys are read. Nested objects and arrays become their JSON text, and
     * JSONObject.NULL becomes "null".
     */
    public static Map<String, String> toMap(JSONObject object) throws JSONException {
        Map<String, String> map = new HashMap<String, String>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            map.put(key, value.toString());
        }
        return map;
    }

    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // When nothing has focus, a throwaway view stands in so getWindowToken is not called on
        // null.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Joins with commas and no spaces, so ["a","b"] gives "a,b". A null list throws.
     */
    public static String listToCss(ArrayList<String> list) {
        if (list.size() == 0)
            return "";

        StringBuilder values = new StringBuilder();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            values.append(iterator.next());
            if (iterator.hasNext())
                values.append(",");
        }
        return values.toString();
    }

    /**
     * Returns null if any argument is null. groupSplitter and pairSplitter are regular
     * expressions. With "," and "\\|" the string "a|1,b|2" gives {a=1, b=2} in input order.
     */
    public static LinkedHashMap<String, String> getKeyValMapFromSplit(String target, String groupSplitter, String pairSplitter) {
        LinkedHashMap<String, String> separatedKeyValuePair = null;
        if (target != null && groupSplitter != null && pairSplitter != null) {
            ArrayList<String> values = new ArrayList<>(Arrays.asList(target.split(groupSplitter)));
            separatedKeyValuePair = new LinkedHashMap<>();
            for (int i = 0; i < values.size(); i++) {
                AMLog.d("values to be split : " + values.get(i));
                String[] valueSplit = values.get(i).split(pairSplitter);
                try {
                    // A group with no pair separator throws here and is logged and skipped. A
                    // repeated key keeps its last value. Text after a second separator is dropped.
                    separatedKeyValuePair.put(valueSplit[0].trim(), valueSplit[1].trim());
                } catch (ArrayIndexOutOfBoundsException aiobe) {
                    AMLog.e(aiobe);
                }
            }
        }
        return separatedKeyValuePair;
    }
}
