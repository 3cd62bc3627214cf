/*
 * Static wrappers around the private "itap_sdk" SharedPreferences file for reading and writing
 * booleans, ints and strings. It also offers grouped saves for login fields, two boolean toggles
 * and a JSON topic list. Most getters and savers catch the NullPointerException raised by a null
 * context and fall back to a default or false. removeKey, saveUserNameAndPassWord, saveEnable and
 * saveArrayFcmTopic do not catch it. The Encrypt pair stores strings Base64-encoded and decodes
 * them on read. clearSdkAll removes only the session keys, while clearAll wipes the whole file.
 */
package vlive.itap.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class SharedPref {

    /**
     * Throws even if invoked through reflection, so no instance can be created.
     */
    private SharedPref() {
        throw new UnsupportedOperationException("Should not create instance of Util class. Please use as static..");
    }

    /**
     * Returns null for a null context. The callers that catch NullPointerException turn that null
     * into their fallback result.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        if (context != null) {
            return context.getSharedPreferences("itap_sdk", Context.MODE_PRIVATE);
        }
        return null;
    }

    public static void clearAll(Context context) {
        try {
            SharedPreferences preferences = getSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.clear();
            // commit writes synchronously, unlike apply in the saveData methods, so the file is
            // already cleared when this returns.
            editor.commit();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public static void saveUserNameAndPassWord(Context mCon, String mUser, String mPass, boolean check) {
        SharedPreferences localSharedPreferences = getSharedPreferences(mCon);
        // Each value uses its own editor and blocking commit, so this performs three separate
        // writes.
        localSharedPreferences.edit().putString("USERNAME", mUser).commit();
        localSharedPreferences.edit().putString("PASSWORD", mPass).commit();
        localSharedPreferences.edit().putBoolean("ISCHECK", check).commit();
    }

    public static void saveEnable(Context mCon, boolean statusFacebook, boolean statusGoogle) {
        SharedPreferences localSharedPreferences = getSharedPreferences(mCon);
        localSharedPreferences.edit().putBoolean("FACEBOOK", statusFacebook).commit();
        localSharedPreferences.edit().putBoolean("GOOGLE", statusGoogle).commit();
    }

    public static void saveArrayFcmTopic(Context mCon, ArrayList<String> listFcmTopic) {
        SharedPreferences localSharedPreferences = getSharedPreferences(mCon);
        Gson gson = new Gson();
        // The list is serialized to JSON text, e.g. ["a","b"], and stored under
        // ARRAYLIST_FCM_TOPIC.
        String json = gson.toJson(listFcmTopic);
        localSharedPreferences.edit().putString("ARRAYLIST_FCM_TOPIC", json).commit();
    }

    /**
     * Key for the UUID that DeviceUtils generates once and then reuses as a device ID.
     */
    public final static String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * These four keys are removed together by clearSdkAll.
     */
    public final static String PREF_ACCESS_TOKEN = "PREF_ACCESS_TOKEN";
    public final static String PREF_REFRESH_TOKEN = "PREF_REFRESH_TOKEN";
    public final static String PREF_IS_AUTHEDGAME = "PREF_IS_AUTHEDGAME";
    public final static String PREF_REGISTERED_PUSH_ID = "PREF_REGISTERED_PUSH_ID";

    /**
     * Read by DeviceUtils.isInForeground, which treats a missing value as true.
     */
    public final static String PREF_IS_IN_FOREGROUND = "PREF_IS_IN_FOREGROUND";

    public static void clearSdkAll(Context context) {
        try {
            removeKey(context, PREF_ACCESS_TOKEN);
            removeKey(context, PREF_REFRESH_TOKEN);
            removeKey(context, PREF_IS_AUTHEDGAME);
            removeKey(context, PREF_REGISTERED_PUSH_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        // Starts at false rather than defaultValue, so a null context yields false even when the
        // caller asked for true.
        boolean result = false;
        try {
            result = getSharedPreferences(context).getBoolean(key, defaultValue);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean saveData(Context context, String key, boolean data) {
        boolean result = false;
        try {
            SharedPreferences prefs = getSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, data);
            // apply updates the in-memory values at once and writes to disk in the background. A
            // true result therefore means the write was queued, not that it reached disk.
            editor.apply();
            result = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void removeKey(Context context, String key) {
        SharedPreferences prefs = getSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        // Unlike getBoolean, a null context here returns the caller's defaultValue.
        int result = defaultValue;
        try {
            result = getSharedPreferences(context).getInt(key, defaultValue);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean saveData(Context context, String key, int data) {
        boolean result = false;
        try {
            SharedPreferences prefs = getSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, data);
            editor.apply();
            result = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getString(Context context, String key) {
        String result = null;
        try {
            // A missing key and a null context both give null.
            result = getSharedPreferences(context).getString(key, null);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean saveData(Context context, String key, String data) {
        boolean result = false;
        try {
            SharedPreferences prefs = getSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, data);
            editor.apply();
            result = true;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean saveDataEncrypt(Context context, String key, String data) {
        boolean result = false;
        try {
            String encodedString = null;
            // Null or empty data is stored as a null string, which SharedPreferences treats as
            // removing the key. getStringEncrypt then returns null.
            if (!TextUtils.isEmpty(data)) {
                // Base64.DEFAULT wraps long output and ends with a newline, and decoding with the
                // same flag accepts that. For example, "hi" is stored as "aGk=\n".
                encodedString = Base64.encodeToString(data.getBytes("UTF-8"),
                        Base64.DEFAULT);
            }
            SharedPreferences prefs = getSharedPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, encodedString);
            editor.apply();
            result = true;
        } catch (NullPointerException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getStringEncrypt(Context context, String key) {
        String result = null;
        try {
            result = getSharedPreferences(context).getString(key, null);
            // A missing or empty stored value returns null. Otherwise the text is Base64-decoded
            // and read as UTF-8.
            if (!TextUtils.isEmpty(result)) {
                byte[] decodedBytes = Base64.decode(result, Base64.DEFAULT);
                result = new String(decodedBytes, "UTF-8");
            } else {
                result = null;
            }
        } catch (NullPointerException | UnsupportedEncodingException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
