/*
 * Shared string keys for passing data between activities, plus tags for identifying fragments.
 * Each constant's value equals its own name, so two keys collide only if two constants share a
 * name. The tags suit the fragmentTag argument of FragmentNavigation.addFragment.
 */
package vlive.itap.utils;

public class NavConstant {
    /**
     * Call other activity
     */
    public static final String KEY_ACTIVITY_STRING_DATA = "KEY_ACTIVITY_STRING_DATA";
    public static final String KEY_ACTIVITY_EXTRA_DATA = "KEY_ACTIVITY_EXTRA_DATA";

    // Fragment Tag
    public static final String FRAGMENT_TAG_LOGIN = "FRAGMENT_TAG_LOGIN";
    public static final String FRAGMENT_TAG_REGISTER = "FRAGMENT_TAG_REGISTER";
    public static final String FRAGMENT_TAG_TERMS = "FRAGMENT_TAG_TERMS";
    public static final String FRAGMENT_TAG_PROFILE = "FRAGMENT_TAG_PROFILE";
    public static final String FRAGMENT_TAG_ALERT = "FRAGMENT_TAG_ALERT";
    public static final String FRAGMENT_TAG_DASHBOARD = "FRAGMENT_TAG_DASHBOARD";

    /**
     * A fragment added with one of these tags can be found again through the FragmentManager by
     * the same string.
     */
    public static final String FRAGMENT_TAG_DETAIL_NEWS = "FRAGMENT_TAG_DETAIL_NEWS";
    public static final String FRAGMENT_TAG_LIST_NEWS = "FRAGMENT_TAG_LIST_NEWS";

    //Fragment UpdateVersion
    public static final String FRAGMENT_TAG_UPDATE = "FRAGMENT_TAG_UPDATE";
    public static final String FRAGMENT_TAG_DE_ACTIVE = "FRAGMENT_TAG_DE_ACTIVE";
    public static final String FRAGMENT_TAG_CHECKLOGIN = "FRAGMENT_TAG_CHECKLOGIN";

    public static final String FRAGMENT_TAG_PAYMENT = "FRAGMENT_TAG_PAYMENT";
    public static final String FRAGMENT_TAG_TRANSFER_ACCOUNT = "FRAGMENT_TAG_TRANSFER_ACCOUNT";
    public static final String FRAGMENT_TAG_EVENT = "FRAGMENT_TAG_EVENT";

}
