/*
 * Collects static helpers for the SDK: product-list lookups, string masking and display wrapping,
 * date parsing and formatting, MD5 hashing, JSON-to-map conversion, JWT payload reading and
 * signing, and asynchronous server calls. The server calls read shared state from the VGameSDK
 * singleton and from SharedPref. The authentication, retention and push-id calls return early when
 * no access token is stored, so they only act after login has saved one. Results come back through
 * Listener callbacks or are written into SharedPref as flags and tokens. maskEmail builds on
 * maskLastNumber, maskFirstNumber and formatText, and the claim readers build on
 * getPayloadInToken.
 */
package vlive.itap.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;
import io.jsonwebtoken.io.Decoders;

import java.lang.reflect.Type;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vlive.itap.VGameSDK;
import vlive.itap.domain.api.BaseRestfulApi;
import vlive.itap.domain.api.GameRestfulApi;
import vlive.itap.domain.listener.Listener;
import vlive.itap.domain.repository.AppConfRepository;
import vlive.itap.domain.repository.GetTimeServerRepository;
import vlive.itap.domain.repository.RefreshTokenRepository;
import vlive.itap.domain.repository.TrackingEventRepository;
import vlive.itap.domain.repository.UpdatePushIdRepository;
import vlive.itap.domain.response.AppConfWrapper;
import vlive.itap.domain.response.BaseResponse;
import vlive.itap.domain.response.DataWrapper;
import vlive.itap.domain.response.ProductWrapper;
import vlive.itap.domain.response.TrackingEventWrapper;
import vlive.itap.model.AppInfo;
import vlive.itap.model.ProductInfo;

/**
 * Holds only static methods and no fields, so every value these helpers share comes from VGameSDK,
 * SharedPref or the arguments.
 */
public class Utils {
    /**
     * Linear scan that returns the first product whose id equals productId, or null when the list
     * is null, empty or has no match. equals is called on each stored id, so every product in the
     * list needs a non-null id.
     */
    public static ProductInfo findProductInfo(List<ProductInfo> products, String productId) {
        if (products != null && products.size() > 0) {
            for (ProductInfo productInfo : products
            ) {
                if (productInfo.getProductId().equals(productId)) {
                    return productInfo;
                }
            }
        }

        return null;
    }

    /**
     * Same scan as findProductInfo over ProductWrapper entries, but it only reports whether a
     * match exists. A null or empty list gives false.
     */
    public static boolean findProductId(List<ProductWrapper> products, String productId) {
        if (products != null && products.size() > 0) {
            for (ProductWrapper productWrapper : products
            ) {
                if (productWrapper.getProductId().equals(productId)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * True only when the connectivity service exists and reports an active network that is
     * connected. A missing service or no active network gives false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            return false;
        }
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Parses with the given pattern in the device's default time zone and returns epoch
     * milliseconds. The Calendar step only copies the parsed Date, so the result equals the Date's
     * own milliseconds. Text that doesn't match the pattern returns -1.
     */
    public static long convertDateStringToLong(String pattern, String dateAsString) {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            Date date = sdf.parse(dateAsString);
            calendar.setTime(date);
            return calendar.getTimeInMillis();
        } catch (ParseException ex) {

            return -1;
        }
    }

    /**
     * Mask the middle of string input
     *
     * @param str    is input string
     * @param number is number of characters shown at each end
     * @return string after masked
     */
    public static String maskPhone(String str, int number) {
        // Keeps number characters at each end and replaces each middle character with one star, so
        // the length is preserved. Strings no longer than 2*number come back unchanged. Example:
        // 0912345678 with number 3 has length 10 and matched 6, so it keeps 091 and 678 and
        // inserts 4 stars, giving 091****678.
        int strLeng = str.length();
        int matched = number * 2;
        if (strLeng < matched + 1)
            return str;

        String str1 = str.substring(0, number);
        String str3 = str.substring(strLeng - number, strLeng);

        int count = (strLeng - matched);
        StringBuilder str2 = new StringBuilder(str1);
        for (int i = 0; i < count; i++) {
            str2.append("*");
        }
        str2.append(str3);
        return str2.toString();
    }

    /**
     * Mask part of an email address
     *
     * @param email is input string
     * @return string after masked
     * user@example.com --> us**@**ample.com
     */
    public static String maskEmail(String email) {
        if (email.contains("@")) {
            String[] str = email.split("@");
            if (str.length == 2) {
                return formatText(maskLastNumber(str[0], 2) + "@" + maskFirstNumber(str[1], 2));

            } else {
                return formatText(email);
            }
        } else {
            return formatText(email);
        }
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. Each
     * byte is padded to two digits, so a successful result is 32 characters. If MD5 is
     * unavailable, the method prints the trace and returns an empty string.
     */
    public static String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = java.security.MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF turns the signed byte into 0..255 before hex conversion, so
                // byte -1 gives ff rather than ffffffff. A byte of 10 gives a, which the loop pads
                // to 0a.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Replaces the last maskLength characters with stars and keeps the length. A string shorter
     * than maskLength is returned as is, and one exactly maskLength long becomes all stars.
     * Example: abcd with 2 gives ab**.
     */
    public static String maskLastNumber(String str, int maskLength) {
        int strLength = str.length();
        if (strLength < maskLength)
            return str;

        String str1 = str.substring(0, strLength - maskLength);
        StringBuilder str2 = new StringBuilder(str1);
        for (int i = 0; i < maskLength; i++) {
            str2.append("*");
        }
        return str2.toString();
    }

    /**
     * Mirror of maskLastNumber that stars the first maskLength characters instead. Example: cdef
     * with 2 gives **ef, and a string shorter than maskLength is returned unchanged.
     */
    public static String maskFirstNumber(String str, int maskLength) {
        int strLength = str.length();
        if (strLength < maskLength)
            return str;

        String str1 = str.substring(maskLength, strLength);
        StringBuilder str2 = new StringBuilder("");
        for (int i = 0; i < maskLength; i++) {
            str2.append("*");
        }
        str2.append(str1);
        return str2.toString();
    }

    /**
     * Copies each top-level key and value of the Bundle into a new HashMap; nested Bundles are
     * stored as they are, not converted. extras must be non-null, since keySet is called on it
     * directly.
     */
    public static Map<String, Object> bundleToMap(Bundle extras) {
        Map<String, Object> map = new HashMap<String, Object>();

        Set<String> ks = extras.keySet();
        Iterator<String> iterator = ks.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            map.put(key, extras.get(key));
        }
        return map;
    }

    /**
     * Looks up a string resource by name in the app's own package. getIdentifier returns 0 when no
     * such name exists, and getString with id 0 then throws Resources.NotFoundException.
     */
    public static String getStringResourceByName(Context context, String aString) {
        String packageName = context.getPackageName();
        int resId = context.getResources().getIdentifier(aString, "string", packageName);
        return context.getString(resId);
    }

    /**
     * Format UTC Date.
     *
     * @param toFormat      format output
     * @param dateToConvert date to convert
     * @return a date string format to output.
     */
    public static String formatUTCDate(String toFormat, Date dateToConvert) {
        // Creating the formatter per call means no SimpleDateFormat instance is shared between
        // threads. Forcing UTC makes the output independent of the device zone setting.
        SimpleDateFormat sdfToUSe = new SimpleDateFormat(toFormat);
        sdfToUSe.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdfToUSe.format(dateToConvert);
    }

    /**
     * Parse string date to Date
     *
     * @param dateAsString date string need convert
     * @param patternInput pattern of input
     * @return parsed date, or null if it can't be parsed
     */
    public static Date convertDateFromString(String dateAsString, String patternInput) {
        // Parses in the device's default time zone. On a parse failure the stack trace is printed
        // and null is returned, so callers must check for null.
        SimpleDateFormat sdfToUSe = new SimpleDateFormat(patternInput);
        try {
            return sdfToUSe.parse(dateAsString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Format Date (format local time zone)
     *
     * @param toFormat      format output
     * @param dateToConvert date to convert
     * @return a date string format to output.
     */
    public static String formatLocalDate(String toFormat, Date dateToConvert) {
        // Same as formatUTCDate but in the device's default time zone, so the same Date prints
        // differently on devices set to different zones.
        SimpleDateFormat sdfToUSe = new SimpleDateFormat(toFormat);
        sdfToUSe.setTimeZone(TimeZone.getDefault());
        return sdfToUSe.format(dateToConvert);
    }

    public static void authenGame(Context context) {
        // Runs on the AsyncTask pool because getAdvertisingIdInfo blocks and throws when called on
        // the main thread. Whatever happens in the lookup, doAuthenGame is still called, with an
        // empty id if the lookup threw or returned null.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String myId = "";
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (adInfo != null) {
                        // getId can itself return null; doAuthenGame replaces a null id with an
                        // empty string when it builds the request.
                        myId = adInfo.getId();
                    }
                    Logger.d("TAG", "myId:" + myId);

                } catch (Exception e) {
                }
                doAuthenGame(context, myId);
            }
        });

    }


    /**
     * Needs a non-null activity and a stored access token, then posts the app package to the
     * tracking endpoint. When the server answers with an event name, that name is forwarded to
     * VGameSDK.trackingEvent with an empty Bundle. Failures are ignored.
     */
    public static void logRetention(Activity activity) {
        if (activity == null)
            return;
        if (VGameSDK.getInstance().getAccessToken() == null)
            return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("appPackage", VGameSDK.getInstance().getAppInfo().packageId);

        new TrackingEventRepository(map).execute(new Listener<BaseResponse<TrackingEventWrapper>>() {

            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onSuccess(BaseResponse<TrackingEventWrapper> data) {
                if (data != null && data.getData() != null) {
                    String eventNameValue = data.getData().getEventName();
                    Logger.d("TAG: ", "TrackingEventRepository-eventNameValue:" + eventNameValue);
                    // Null or empty names are skipped, so trackingEvent only receives a non-empty
                    // name.
                    if (!TextUtils.isEmpty(eventNameValue)) {
                        Bundle event = new Bundle();
                        VGameSDK.getInstance().trackingEvent(eventNameValue, event);
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, Throwable throwable) {

            }
        }, TrackingEventWrapper.class);


    }

    /**
     * Builds the authenticate request from app info and device name, and posts it with the access
     * token. When an activity is attached, it also adds the AppsFlyer id, the Firebase id,
     * attribution fields saved in SharedPref and the advertising id. A response whose code is 0
     * sets PREF_IS_AUTHEDGAME to true; every other outcome leaves the flag as it was.
     */
    private static void doAuthenGame(Context context, String myId) {
        if (context == null)
            return;
        BaseRestfulApi mApi = GameRestfulApi.getInstance();
        String accessToken = VGameSDK.getInstance().getAccessToken();
        if (accessToken == null) {
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("appPackage", VGameSDK.getInstance().getAppInfo().packageId);
        map.put("platformOS", VGameSDK.getInstance().getAppInfo().platformOS);
        map.put("device", VGameSDK.getInstance().getDeviceName());
        // The AppsFlyer and SharedPref reads here use the attached activity, so without one the
        // request carries only package, OS and device.
        if (VGameSDK.getInstance() != null) {
            Activity activity = VGameSDK.getInstance().getActivity();
            if (activity != null) {
                map.put("appsflyerId", AppsFlyerLib.getInstance().getAppsFlyerUID(VGameSDK.getInstance().getActivity()));
                map.put("firebaseId", VGameSDK.getInstance().getFirebaseId());
                String mediaSource = SharedPref.getString(activity, "mediaSource");
                Logger.d("TAG", "mediaSource:" + mediaSource);
                String campaign = SharedPref.getString(activity, "campaign");
                Logger.d("TAG", "campaign:" + campaign);
                String adset = SharedPref.getString(activity, "adset");
                Logger.d("TAG", "adset:" + adset);
                String channel = SharedPref.getString(activity, "adsChannel");
                Logger.d("TAG", "channel:" + channel);
                String conversionType = SharedPref.getString(activity, "conversionType");
                map.put("conversionType", conversionType);
                map.put("mediaSource", mediaSource);
                map.put("campaign", campaign);
                map.put("adset", adset);
                map.put("adsChannel", channel);
                // A null advertising id is sent as an empty string, so the adid key is present
                // whenever this block runs.
                map.put("adid", myId != null ? myId : "");
            }
        }
        // When callPostUrl returns null, nothing is sent and the authenticated flag stays unset.
        final Call<ResponseBody> loginCall = mApi.callPostUrl("sdk-api/auth/authenticate", map, accessToken);
        if (loginCall == null) {
            return;
        }
        loginCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        // Decodes the body with the default charset and parses it as
                        // BaseResponse<String> only to read its code. Read or parse errors are
                        // caught and printed, so the flag simply stays unset.
                        String rawJsonData = new String(response.body().bytes());
                        Logger.d("TAG", rawJsonData);
                        Type responseType = new TypeToken<BaseResponse<String>>() {
                        }.getType();
                        BaseResponse authResponse = new Gson().fromJson(rawJsonData, responseType);
                        if (authResponse.getCode() == 0) {
                            SharedPref.saveData(context, SharedPref.PREF_IS_AUTHEDGAME, true);
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        response.errorBody().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }


    /**
     * Register push id with the server, falling back to the saved one when none is given
     *
     * @param push_id is token register push
     */
    static public void updatePushId(Context context, String push_id) {
        // An empty argument falls back to the id saved under PREF_PUSH_ID. The call then stops if
        // there is still no id, no SDK instance, no access token or app info, or if
        // PREF_REGISTERED_PUSH_ID is already true.
        if (context == null)
            return;

        Logger.d("TAG", "updatePushId: " + push_id);
        if (TextUtils.isEmpty(push_id))
            push_id = SharedPref.getString(context, "PREF_PUSH_ID");

        Logger.d("TAG", "updatePushId2: " + push_id);
        if (TextUtils.isEmpty(push_id))
            return;

        VGameSDK sdk = VGameSDK.getInstance();
        if (sdk == null)
            return;
        String token = sdk.getAccessToken();
        AppInfo appInfo = sdk.getAppInfo();
        if (token == null || appInfo == null)
            return;
        // Once a registration has succeeded, this check turns later calls into no-ops, even with a
        // different push id, for as long as the flag stays true.
        if (SharedPref.getBoolean(context, SharedPref.PREF_REGISTERED_PUSH_ID, false))
            return;
        Logger.d("TAG", "Try to register pushID: " + push_id);


        HashMap<String, Object> map = new HashMap<>();
        map.put("appPackage", appInfo.packageId);
        map.put("pushId", push_id);
        map.put("platformOS", appInfo.platformOS.toLowerCase());
        // Copied into a final local so the anonymous listener can capture it, since push_id is
        // reassigned above.
        final String pushID = push_id;
        new UpdatePushIdRepository(map).execute(new Listener<BaseResponse<String>>() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onSuccess(BaseResponse<String> data) {
                Logger.d("TAG", "pushID registered successfully");
                // The id and the registered flag are saved only on success, so a failed attempt is
                // tried again on the next call.
                SharedPref.saveData(context, "PREF_PUSH_ID", pushID);
                SharedPref.saveData(context, SharedPref.PREF_REGISTERED_PUSH_ID, true);
            }

            @Override
            public void onFailure(int errorCode, Throwable throwable) {
                Logger.d("TAG", "pushID: " + pushID + " registration failed");
            }
        }, String.class);


    }


    /**
     * Returns an empty map for the JSONObject.NULL sentinel and otherwise the recursive conversion
     * from toMap. The check compares references, so a Java null json is not caught here and goes
     * on to toMap.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
        HashMap<String, Object> retMap = new HashMap();

        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Walks every key and replaces nested JSONObject values with maps and JSONArray values with
     * lists, by recursion. The result holds only maps, lists and leaf values, and JSONObject.NULL
     * leaves stay as that sentinel rather than Java null.
     */
    public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap();

        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);

            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

    /**
     * Array counterpart of toMap that keeps element order; the two methods call each other for any
     * nesting depth. Example: [1,{"a":[2]}] becomes a list holding 1 and a map whose a entry is a
     * list holding 2.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Treats the token as header, payload and signature separated by dots, base64url-decodes the
     * middle part and parses it as a JSON object. A token without exactly three parts, or whose
     * payload isn't a JSON object, gives null.
     */
    static public JSONObject getPayloadInToken(String accessToken) {
        // split drops trailing empty strings, so a token such as a.b. splits into two parts and is
        // rejected.
        String[] splitToken = accessToken.split("\\.");
        if (splitToken.length != 3)
            return null;
        String base64EncodedBody = splitToken[1];
        String json = new String(Decoders.BASE64URL.decode(base64EncodedBody));
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the given payload when there is one and otherwise decodes it from accessToken, which
     * lets a caller that already parsed the token skip a second decode. Returns null when there is
     * no payload or no name claim.
     */
    static public String getAccountNameInPayload(String accessToken, JSONObject payloadJObject) {
        String displayName = null;

        if (payloadJObject == null)
            payloadJObject = getPayloadInToken(accessToken);
        if (payloadJObject != null) {
            try {
                if (payloadJObject.has("name")) {
                    displayName = payloadJObject.getString("name");
                }
                Logger.d("getAccountNameInPayload: ", displayName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return displayName;
    }

    /**
     * Same lookup for the uid claim, and org.json getLong also accepts a numeric string. Returns 0
     * when the payload or claim is missing or getLong fails, so 0 can't be told apart from a real
     * id of zero.
     */
    static public long getAccountIdInPayload(String accessToken, JSONObject payloadJObject) {
        long accountId = 0;

        if (payloadJObject == null)
            payloadJObject = getPayloadInToken(accessToken);
        if (payloadJObject != null) {
            try {
                if (payloadJObject.has("uid")) {
                    accountId = payloadJObject.getLong("uid");
                }
                Logger.d("getAccountIdInPayload: ", String.valueOf(accountId));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return accountId;
    }


    /**
     * Signs an HS256 token keyed with the UTF-8 bytes of clientSecret, with issuer clientId, id
     * and nbf set to timeSeconds, exp one minute later and the jdt map as a claim. For example,
     * timeSeconds 1000 gives nbf 1000 and exp 1060. The token is returned as a one-entry map under
     * key jwt. Any exception, including the library's rejection of HS256 keys shorter than 256
     * bits, is caught and gives null.
     */
    static public HashMap<String, Object> createJwtFromJdt(AppInfo appInfo, HashMap<String, Object> jdt, long timeSeconds) {
        long nbf = timeSeconds;
        long exp = nbf + 60;

        try {
            SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;
            byte[] apiKeySecretBytes = appInfo.clientSecret.getBytes("UTF-8");
            Key signingKey = new SecretKeySpec(apiKeySecretBytes, signatureAlgorithm.getJcaName());

            String jwtString = Jwts.builder().
                    setId(String.valueOf(timeSeconds))
                    .setIssuer(appInfo.clientId) //client id
                    .claim("nbf", nbf)
                    .claim("exp", exp)
                    .claim("jdt", jdt)
                    .signWith(signingKey, signatureAlgorithm).
                            compact();
            HashMap<String, Object> jwt = new HashMap<>();
            jwt.put("jwt", jwtString);
            return jwt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same token as the other overload, but with times taken from the device clock. The id is the
     * millisecond value, while nbf is whole seconds, so 5000123 ms gives id 5000123, nbf 5000 and
     * exp 5060.
     */
    public static HashMap<String, Object> createJwtFromJdt(AppInfo appInfo, HashMap<String, Object> jdt) {
        long timeMS = System.currentTimeMillis();

        long nbf = timeMS / 1000;
        long exp = nbf + 60;

        try {
            SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS256;
            byte[] apiKeySecretBytes = appInfo.clientSecret.getBytes("UTF-8");
            Key signingKey = new SecretKeySpec(apiKeySecretBytes, signatureAlgorithm.getJcaName());

            String jwtString = Jwts.builder().
                    setId(String.valueOf(timeMS))
                    .setIssuer(appInfo.clientId) //client id
                    .claim("nbf", nbf)
                    .claim("exp", exp)
                    .claim("jdt", jdt)
                    .signWith(signingKey, signatureAlgorithm).
                            compact();
            HashMap<String, Object> jwt = new HashMap<>();
            jwt.put("jwt", jwtString);

            return jwt;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Load dynamic game config from server into appInfo.
     */
    public static void doGameConfig(final AppInfo appInfo) {
        // Fetches app config for the package and lowercased platform. On success it overwrites the
        // hotlink and hotline fields of the passed appInfo in place, so callers see the new values
        // only after the asynchronous response arrives. Failures leave the fields as they were.
        if (null == appInfo)
            return;

        HashMap<String, Object> map = new HashMap<>();
        map.put("appPackage", appInfo.packageId);
        map.put("platform", appInfo.platformOS.toLowerCase());
        new AppConfRepository(map).execute(new Listener<BaseResponse<AppConfWrapper>>() {
            @Override
            public void showLoading() {

            }

            @Override
            public void hideLoading() {

            }

            @Override
            public void onSuccess(BaseResponse<AppConfWrapper> data) {


                if (data.getData() != null) {
                    appInfo.hotLinkHomepage = data.getData().getHotLinkHomepage();
                    appInfo.hotLinkFanpage = data.getData().getHotLinkFanpage();
                    appInfo.hotLinkGroup = data.getData().getHotLinkGroup();
                    appInfo.hotLinkChat = data.getData().getHotLinkChat();
                    appInfo.hotline = data.getData().getHotline();
                }

            }

            @Override
            public void onFailure(int errorCode, Throwable throwable) {

            }
        }, AppConfWrapper.class);

    }

    /**
     * Sends an empty parameter map to the time endpoint and passes callBack straight to
     * executeCustom, whose listener is typed to receive a Long.
     */
    public static void doGetTimeServer(final Listener<Long> callBack) {

        HashMap<String, Object> map = new HashMap<>();
        new GetTimeServerRepository(map).executeCustom(callBack);

    }

    /***
     * Refresh token login
     * @param callBack listener notified of the refresh result
     * @param context used to save the new access token
     */
    public static void doRefeshToken(final Listener<BaseResponse<DataWrapper>> callBack, final Context context) {
        // Sends a request only when a refresh token, app info and a client id are all present;
        // otherwise it returns without calling callBack at all. The refresh token goes under jwt,
        // and the client id goes under both cid and client_id.
        String tokenRefresh = VGameSDK.getInstance().getRefreshToken();
        AppInfo appInfo = VGameSDK.getInstance().getAppInfo();
        if (!TextUtils.isEmpty(tokenRefresh) && (appInfo != null) && !TextUtils.isEmpty(appInfo.clientId)) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("jwt", tokenRefresh);
            map.put("cid", appInfo.clientId);
            map.put("client_id", appInfo.clientId);
            map.put("os", appInfo.platformOS.toLowerCase());
            new RefreshTokenRepository(map).execute(new Listener<BaseResponse<DataWrapper>>() {
                @Override
                public void showLoading() {
                    if (callBack != null)
                        callBack.showLoading();
                }

                @Override
                public void hideLoading() {
                    if (callBack != null)
                        callBack.hideLoading();

                }

                @Override
                public void onSuccess(BaseResponse<DataWrapper> data) {
                    if (data != null) {
                        // Saves the new token to PREF_ACCESS_TOKEN and fires callBack.onSuccess
                        // only when the response has a non-empty access token and context is
                        // non-null. A response that fails these checks produces neither onSuccess
                        // nor onFailure.
                        if (data.getData() != null && context != null && !TextUtils.isEmpty(data.getData().getAccessToken())) {
                            SharedPref.saveData(context, SharedPref.PREF_ACCESS_TOKEN, data.getData().getAccessToken());
                            if (callBack != null)
                                callBack.onSuccess(data);
                        }

                    }

                }

                @Override
                public void onFailure(int errorCode, Throwable throwable) {
                    if (callBack != null)
                        callBack.onFailure(errorCode, throwable);
                }
            }, DataWrapper.class);

        }

    }

    /**
     * Wraps text into at most two 18-character lines. Under 18 characters it is unchanged, and 19
     * to 35 splits after the 18th character. Over 36, it keeps the first 36 as two lines and
     * appends three dots, so a 40-character string becomes 18 characters, a newline, 18 characters
     * and three dots. Lengths of exactly 18 or 36 reach the last branch and come back unchanged.
     */
    public static String formatText(String s) {
        if (s.length() < 18)
            return s;
        if (s.length() > 18 && s.length() < 36) {
            String s1 = s.substring(0, 18);
            String s2 = s.substring(18, s.length());
            return s1 + "\n" + s2;
        } else if (s.length() > 36) {
            String s1 = s.substring(0, 18);
            String s2 = s.substring(18, 36);
            return s1 + "\n" + s2 + "...";
        } else {
            return s;
        }
    }


}
