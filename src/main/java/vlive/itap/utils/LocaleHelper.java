/*
 * Replaces the system language with one chosen in the app. changeLanguage stores a language code
 * in SharedPref. wrap reads it back and returns a Context whose configuration uses that locale; it
 * also sets the JVM default locale and the layout direction. The remaining methods read or set the
 * locale on a Configuration, using the locale-list calls on API 24 (N) and the deprecated field
 * before that.
 */
package vlive.itap.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleHelper extends ContextWrapper {

    public LocaleHelper(Context base) {
        super(base);
    }


    /**
     * Stored under "language" in the same "itap_sdk" file that wrap reads.
     */
    public static void changeLanguage(Context context, String sLocale) {
        SharedPref.saveData(context, "language", sLocale);
    }

    /**
     * When the stored value is "default" or missing, the original context is returned. Any other
     * value wraps the context in a LocaleHelper, but an empty string wraps it without changing the
     * locale. Example: "vi" sets locale vi and its layout direction, then builds a configuration
     * context from them.
     */
    public static Context wrap(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("itap_sdk", MODE_PRIVATE);
        String sLocale = prefs.getString("language", "default");

        if (!sLocale.equals("default")) {

            // The resources' own Configuration object is modified in place. On API levels below N,
            // updateConfiguration also pushes it into the base context's resources.
            Configuration configuration = context.getResources().getConfiguration();
            if (!sLocale.equals("")) {
                Locale locale = new Locale(sLocale);

                Locale.setDefault(locale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    setSystemLocale(configuration, locale);
                } else {
                    setSystemLocaleLegacy(context, configuration, locale);
                }

                configuration.setLayoutDirection(locale);

                context = context.createConfigurationContext(configuration);
            }
            return new LocaleHelper(context);
        }
        return context;

    }

    /**
     * Returns the lower-cased language of the configuration's first locale, e.g. "en".
     */
    public static String getSystemLanguage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getSystemLocale(context).getLanguage().toLowerCase();
        } else {
            return getSystemLocaleLegacy(context).getLanguage().toLowerCase();
        }
    }

    @SuppressWarnings("deprecation")
    public static Locale getSystemLocaleLegacy(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getSystemLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setSystemLocaleLegacy(Context context, Configuration configuration, Locale locale) {
        configuration.locale = locale;
        Resources res = context.getResources();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
    }


    @TargetApi(Build.VERSION_CODES.N)
    public static void setSystemLocale(Configuration configuration, Locale locale) {
        configuration.setLocale(locale);
    }

}
