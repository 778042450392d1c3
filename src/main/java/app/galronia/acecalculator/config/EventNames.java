/*
 * Holds the analytics category and four name sets for the same ten events, which differ only by
 * suffix: _S, _ST, _CT and none. Each nested class uses the same field names, so a caller picks
 * the set by class and the event by field. All fields are non-final statics and can be reassigned
 * at runtime.
 */
package app.galronia.acecalculator.config;

public class EventNames {
    /**
     * One category string shared by every event name below.
     */
    public static String category = "CAL_MATH_SCAN";

    //Short
    public static final class ShortNames {
        /**
         * Each name is the matching PlainNames value plus _S. An added event needs a field of the
         * same name in all four sets.
         */
        public static String scanQuickClick = "SCAN_QUICK_CLICK_S";
        public static String scanCapture = "SCAN_CAPTURE_S";
        public static String solveUse = "SOLVE_USE_S";
        public static String solveFail = "SOLVE_FAIL_S";
        public static String scanFail = "SCAN_FAIL_S";
        public static String notificationGotoSetting = "NOTIFICATION_GOTOSETTING_S";
        public static String notificationAuth = "NOTIFICATION_AUTH_S";
        public static String notificationShowPopup = "NOTIFICATION_SHOWPOPUP_S";
        public static String notificationFail = "NOTIFICATION_FAIL_S";
        public static String notificationScan = "NOTIFICATION_SCAN_S";
    }

    //Stat
    public static final class StatNames {
        /**
         * The same ten events with the _ST suffix. For example, solveUse here is SOLVE_USE_ST.
         */
        public static String scanQuickClick = "SCAN_QUICK_CLICK_ST";
        public static String scanCapture = "SCAN_CAPTURE_ST";
        public static String solveUse = "SOLVE_USE_ST";
        public static String solveFail = "SOLVE_FAIL_ST";
        public static String scanFail = "SCAN_FAIL_ST";
        public static String notificationGotoSetting = "NOTIFICATION_GOTOSETTING_ST";
        public static String notificationAuth = "NOTIFICATION_AUTH_ST";
        public static String notificationShowPopup = "NOTIFICATION_SHOWPOPUP_ST";
        public static String notificationFail = "NOTIFICATION_FAIL_ST";
        public static String notificationScan = "NOTIFICATION_SCAN_ST";
    }

    //Count
    public static final class CountNames {
        /**
         * The same ten events with the _CT suffix. For example, scanCapture here is
         * SCAN_CAPTURE_CT.
         */
        public static String scanQuickClick = "SCAN_QUICK_CLICK_CT";
        public static String scanCapture = "SCAN_CAPTURE_CT";
        public static String solveUse = "SOLVE_USE_CT";
        public static String solveFail = "SOLVE_FAIL_CT";
        public static String scanFail = "SCAN_FAIL_CT";
        public static String notificationGotoSetting = "NOTIFICATION_GOTOSETTING_CT";
        public static String notificationAuth = "NOTIFICATION_AUTH_CT";
        public static String notificationShowPopup = "NOTIFICATION_SHOWPOPUP_CT";
        public static String notificationFail = "NOTIFICATION_FAIL_CT";
        public static String notificationScan = "NOTIFICATION_SCAN_CT";
    }

    //PlainName
    public static final class PlainNames {
        /**
         * The bare names from which the three suffixed sets above are formed by appending _S, _ST
         * or _CT.
         */
        public static String scanQuickClick = "SCAN_QUICK_CLICK";
        public static String scanCapture = "SCAN_CAPTURE";
        public static String solveUse = "SOLVE_USE";
        public static String solveFail = "SOLVE_FAIL";
        public static String scanFail = "SCAN_FAIL";
        public static String notificationGotoSetting = "NOTIFICATION_GOTOSETTING";
        public static String notificationAuth = "NOTIFICATION_AUTH";
        public static String notificationShowPopup = "NOTIFICATION_SHOWPOPUP";
        public static String notificationFail = "NOTIFICATION_FAIL";
        public static String notificationScan = "NOTIFICATION_SCAN";
    }
}
