/*
 * Holds static product and point tables and keeps per-item flags in preferences through
 * PrefManager. setItems turns five counters from a ResponseModel into true/false preferences, and
 * isBilled reads any such flag back by key. Both go through MData.getMainContext(), so that
 * context must be available before either method is called.
 */
package com.brisania.g.billing;

import com.brisania.g.data.MData;
import com.brisania.g.model.ResponseModel;
import com.brisania.g.setting.PrefManager;

public class BillManager {
    /**
     * PIDS and POINTS share indexes and both hold eleven entries: PIDS[1] "UPID002" pairs with
     * POINTS[1] 180.
     */
    public static String[] PIDS = {

            "UPID001", "UPID002", "UPID003", "UPID004", "UPID005",
            "UPID006", "UPID007", "UPID008", "UPID009", "UPID010",
            "UPID011"
    };
    public static int[] POINTS = {

            100, 180, 240, 350, 10,
            10, 100, 50, 200, 200,
            50};
    public static String[] DISCOUNTS = {

            "0", "10%", "30%", "0", "0",
            "0", "0", "0", "0", "0"};
    /**
     * The four BUY_ arrays line up by index across five packages. For example, index 1 is 500
     * points for a BUY_MONEY value of 4000, with discount label "20%" and product ID "500point".
     */
    public static final Integer[] BUY_POINT = {300, 500, 1000, 2500, 5000};
    public static final Integer[] BUY_MONEY = {3000, 4000, 7000, 15000, 25000};
    public static final String[] BUY_POINT_DISCOUNT = {"0", "20%", "30%", "40%", "50%"};
    public static final String[] GGP_PID = {"300point", "500point", "1000point", "2500point", "5000point"};


    /**
     * Returns false when the key was never stored, so an item counts as not billed until setItems
     * or other code writes true under that key.
     */
    public static boolean isBilled(String key){
        return PrefManager.getInstance().getPrefBoolean(
                MData.getMainContext(),
                key, false);
    }

    /**
     * Each call overwrites all five Item.*_ONEDAY flags. A counter above 0 stores true, while 0 or
     * a negative value stores false. For example, a get_chat_oneday() of 2 sets "Item.CHAT_ONEDAY"
     * true, and a later response with 0 sets it back to false. rm must be non-null.
     */
    public static void setItems(ResponseModel rm){
        if (rm.get_zzimme_oneday() > 0) {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.ZZIMME_ONEDAY", true);
        } else {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.ZZIMME_ONEDAY", false);
        }

        if (rm.get_viewme_oneday() > 0) {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.VIEWME_ONEDAY", true);
        } else {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.VIEWME_ONEDAY", false);
        }

        if (rm.get_chat_oneday() > 0) {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.CHAT_ONEDAY", true);
        } else {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.CHAT_ONEDAY", false);
        }

        if (rm.get_photo_oneday() > 0) {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.PHOTO_ONEDAY", true);
        } else {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.PHOTO_ONEDAY", false);
        }

        if (rm.get_location_oneday() > 0) {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.LOCATION_ONEDAY", true);
        } else {
            PrefManager.getInstance().putBoolean(MData.getMainContext(),
                    "Item.LOCATION_ONEDAY", false);
        }
    }
}
