/*
 * Static helpers for device identity, screen metrics, asset reading, permission and foreground
 * checks, and display text. Device-ID lookups fall back through several sources.
 * getDeviceId(Context) prefers ANDROID_ID and otherwise uses a UUID persisted through SharedPref,
 * so repeated calls give the same value. getDeviceIdAllVersion tries the telephony ID, ANDROID_ID,
 * the build serial and then a fresh UUID, and tags each result with a suffix naming its source.
 * The screen helpers read the Context's DisplayMetrics, and the foreground check reads a flag
 * stored in SharedPref.
 */
package vlive.itap.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

import vlive.itap.R;

public class DeviceUtils {

    /**
     * Returns ANDROID_ID unless getAndroidId blanks it. In that case it returns the UUID kept by
     * getUniqueID, so the value stays stable across calls.
     */
    public static String getDeviceId(Context context) {
        String id = getAndroidId(context);
        return TextUtils.isEmpty(id)
                ? getUniqueID(context)
                : id;
    }

    /**
     * Uses the first available source and appends a suffix naming it: -01 for the telephony ID,
     * -02 for ANDROID_ID, -002 for a random UUID when ANDROID_ID equals the value rejected in
     * getAndroidId, -03 for the build serial and -04 for a random UUID. The UUID cases are not
     * stored, so they differ on every call. Example: ANDROID_ID "abc" with no telephony ID gives
     * "abc-02".
     */
    public static String getDeviceIdAllVersion(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String deviceId = null;
        try {
            // Reading the telephony ID needs phone-state permission. If that permission is
            // missing, the SecurityException leaves deviceId null, and the next source is tried.
            deviceId = tm.getDeviceId();
        } catch (SecurityException ignored) {
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Build.SERIAL is read only above API level 8 (FROYO). Below that, serial stays null.
        String serial = (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                ? Build.SERIAL
                : null;

        //Priority: deviceId -> androidId -> serial -> random UUID
        if (deviceId != null)
            return String.format("%s-01", deviceId);
        if (androidId != null) {
            if (androidId.equals("9774d56d682e549c")) {
                return String.format("%s-002", UUID.randomUUID().toString());
            }
            return String.format("%s-02", androidId);
        }
        if (serial != null)
            return String.format("%s-03", serial);

        return String.format("%s-04", UUID.randomUUID().toString()); //universally unique id
    }

    private static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // This one ANDROID_ID value becomes an empty string, which makes getDeviceId fall through
        // to the persisted UUID.
        if (androidId.equals("9774d56d682e549c")) {
            return "";
        }
        return androidId;
    }

    /**
     * Synchronized so that two callers cannot both see an empty preference and store different
     * UUIDs. The first UUID generated is saved under PREF_UNIQUE_ID and returned on every later
     * call.
     */
    private synchronized static String getUniqueID(Context context) {
        String uniqueID = SharedPref.getString(context, SharedPref.PREF_UNIQUE_ID);
        if (TextUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            SharedPref.saveData(context, SharedPref.PREF_UNIQUE_ID, uniqueID);
        }
        return uniqueID;
    }

    /**
     * Below Android 10 (Q) it requires READ_PHONE_STATE, throwing a RuntimeException if that is
     * not granted, and uses the telephony device ID. From Q on, or when that ID is null or empty,
     * it returns ANDROID_ID.
     */
    public static String getDeviceId(Application application) {
        String deviceId = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(application, Manifest.permission.READ_PHONE_STATE) != 0)
                throw new RuntimeException("READ_PHONE_STATE Permission is essential for the operation of the app");
            final TelephonyManager telephonyManager = (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }

    /**
     * Joins lines with '\n', so the result has no trailing newline. Any exception is printed, and
     * the method returns whatever the builder holds at that point. For an empty asset, the first
     * readLine returns null, the StringBuilder constructor throws, and the result is "".
     */
    public static String readAsset(AssetManager assetManager, String filePath) {
        StringBuilder builder = new StringBuilder();

        try (InputStream inputStream = assetManager.open(filePath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            // The first line seeds the builder so that each later line is prefixed by one
            // separator. For example, lines "a" and "b" give "a\nb".
            builder = new StringBuilder(reader.readLine());
            String line;
            while ((line = reader.readLine()) != null) builder.append('\n').append(line);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    /**
     * The dp-to-pixel scale factor, e.g. 2.0 on a 320 dpi screen.
     */
    public static float getDensity(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    public static int getScreenWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeightInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when no
     * such resource exists, and this method then returns 0.
     */
    public static int getStatusBarHeightInPixels(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * Below API 23 (M) the result is always true. On API 23 to 25 it is true only if the app may
     * draw overlays. From API 26 (O) on, the caller's defaultValue is returned unchanged.
     */
    public static boolean isGrantedPermission(Activity activity, boolean defaultValue) {
        boolean needPermissions = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            needPermissions = false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            needPermissions = !Settings.canDrawOverlays(activity);
        } else {
            needPermissions = !defaultValue;
        }
        return !needPermissions;
    }

    /**
     * A missing value counts as true. SharedPref.getBoolean already returns false for a null
     * context, and any other exception here also yields false.
     */
    public static boolean isInForeground(Activity activity) {
        try {
            return SharedPref.getBoolean(activity, SharedPref.PREF_IS_IN_FOREGROUND, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the terms string resource as HTML. From API 24 (N) it uses the overload that takes a
     * mode flag, and on older levels it uses the single-argument form.
     */
    public static CharSequence getTermsHtml(Context context) {
        CharSequence message;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            message = Html.fromHtml(context.getString(R.string.sdk_vgame_register_agree_terms), Html.FROM_HTML_MODE_COMPACT);
        } else {
            message = Html.fromHtml(context.getString(R.string.sdk_vgame_register_agree_terms));
        }
        return message;
    }

    /**
     * Everything goes through Logger, so nothing is printed while Logger.SHOW_LOG is false. Width
     * and height come from the window's default display, while density comes from resources.
     */
    public static void showInfoDevices(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        Logger.d("Info", "Width: " + width);
        Logger.d("Info", "Height: " + height);

        // DPI is recomputed as 160 × density, e.g. density 2.75 gives 440.
        Logger.d("Info", "Density Dpi: " + (int) (160F * displayMetrics.density));
        Logger.d("Info", "Density: " + density);

        Logger.d("Info", "SERIAL: " + Build.SERIAL);
        Logger.d("Info", "MODEL: " + Build.MODEL);
        Logger.d("Info", "ID: " + Build.ID);
        Logger.d("Info", "Manufacture: " + Build.MANUFACTURER);
        Logger.d("Info", "brand: " + Build.BRAND);
        Logger.d("Info", "type: " + Build.TYPE);
        Logger.d("Info", "user: " + Build.USER);
        Logger.d("Info", "BASE: " + "1");
        Logger.d("Info", "INCREMENTAL " + Build.VERSION.INCREMENTAL);
        Logger.d("Info", "SDK  " + Build.VERSION.SDK);
        Logger.d("Info", "BOARD: " + Build.BOARD);
        Logger.d("Info", "BRAND " + Build.BRAND);
        Logger.d("Info", "HOST " + Build.HOST);
        Logger.d("Info", "FINGERPRINT: " + Build.FINGERPRINT);
        Logger.d("Info", "Version Code: " + Build.VERSION.RELEASE);
    }

    /**
     * Avoids repeating the manufacturer when the model already starts with it. Manufacturer "acme"
     * with model "X1" gives "Acme X1", and model "acme X1" also gives "Acme X1". The check is
     * case-sensitive, so manufacturer "Acme" with model "acme X1" gives "Acme acme X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Upper-cases only the first character. Null or empty input gives "", and a string already
     * starting upper-case is returned as is.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

}
