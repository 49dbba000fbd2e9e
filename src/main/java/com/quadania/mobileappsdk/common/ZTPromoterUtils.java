/*
 * Resolves the promoter id once, in init, from three sources in priority order: the
 * "config.promoterid" user-info entry, then shared preferences, then a text file on external
 * storage. A configured value is written to both stores so that later launches without it still
 * find it. A value recovered from the file is copied back into preferences. The result lives in a
 * static field that getPromoterId returns.
 */
package com.quadania.mobileappsdk.common;

public class ZTPromoterUtils {
    private static ZTPromoterUtils mInstance = null;

    private static final String PROMOTEID_STOREAGE_PATH = "/giant/config/";
    private static final String PROMOTEID_SHAREDPREF = "promoterid";

    private static String promoterid = "";

    /**
     * Returns mInstance, which stays null unless getInstance ran earlier.
     */
    public static ZTPromoterUtils init() {
        promoterid = IZTLibBase.getInstance().getUserInfo().get("config.promoterid");
        if ("".equals(promoterid) || promoterid == null) {
        } else {
            ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(),
                    PROMOTEID_SHAREDPREF, promoterid);
            ZTGiantTools
                    .writeTOSDCard(PROMOTEID_STOREAGE_PATH, "promoterid.txt",
                            promoterid);
        }

        // Example: no config entry and no preference entry, but the file holds a value, so the
        // third step loads it and the final step saves it to preferences.
        if ("".equals(promoterid) || promoterid == null) {
            promoterid = ZTSharedPrefs.getString(IZTLibBase.getInstance()
                    .getContext(), PROMOTEID_SHAREDPREF);
        }

        if ("".equals(promoterid) || promoterid == null) {
            promoterid = ZTGiantTools.readFromSDCard(PROMOTEID_STOREAGE_PATH + "promoterid.txt");
        }

        // After init the id is never null; a missing id becomes "".
        if ("".equals(promoterid) || promoterid == null) {
            promoterid = "";
        } else {
            ZTSharedPrefs.putPair(IZTLibBase.getInstance().getContext(),
                    PROMOTEID_SHAREDPREF, promoterid);
        }

        return mInstance;
    }

    public static ZTPromoterUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ZTPromoterUtils();
        }

        return mInstance;
    }

    public static String getPromoterId() {
        return promoterid;
    }

}
