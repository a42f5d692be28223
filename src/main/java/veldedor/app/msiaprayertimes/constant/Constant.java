/*
 * Holds constants shared across the app: server addresses, the preference file name and keys,
 * prayer indices and the notification title.
 */
package veldedor.app.msiaprayertimes.constant;

public class Constant {
    /**
     * The servers' addresses; the JVM system properties "pray.api.host" and "foursquare.api.base"
     * point them elsewhere, such as at stubs/.
     */
    public final static String PRAY_API_HOST = System.getProperty("pray.api.host", "https://prayer-api.example/solat/api");
    public final static String FOURSQUARE_API_BASE = System.getProperty("foursquare.api.base", "https://api.foursquare.com/v2");
    public final static String PRAY_APP_NAME = "solat_my";

    /**
     * Preference keys for the on/off flag of each prayer's notification; AlarmNotifications treats
     * a missing key as on.
     */
    public final static String KEY_IMSAK = "imsak";
    public final static String KEY_SUBUH = "subuh";
    public final static String KEY_SYURUK = "syuruk";
    public final static String KEY_ZOHOR = "zohor";
    public final static String KEY_ASAR = "asar";
    public final static String KEY_MAGHRIB = "maghrib";
    public final static String KEY_ISYAK = "isyak";

    /**
     * Prayer indices 0 to 6 in day order, starting with imsak.
     */
    public final static int CONST_IMSAK = 0;
    public final static int CONST_SUBUH = 1;
    public final static int CONST_SYURUK = 2;
    public final static int CONST_ZOHOR = 3;
    public final static int CONST_ASAR = 4;
    public final static int CONST_MAGHRIB = 5;
    public final static int CONST_ISYAK = 6;

    public final static String STORE_URL = "https://play.google.com/store/apps/details?id=veldedor.app.msiaprayertimes";
    /**
     * Used as the notification title for alarm code 0.
     */
    public final static String TAG = "Solat Malaysia";

    /**
     * Name of the SharedPreferences file that both AlarmSet and AlarmNotifications read.
     */
    public final static String PREFS = "SolatPrefs";
}
