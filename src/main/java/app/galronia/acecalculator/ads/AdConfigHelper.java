/*
 * Decides, per app event, whether and how an ad is shown, using comma-separated rule strings and
 * semicolon-separated id lists read from static AppSettings fields. Per-event counters and
 * timestamps live in one PreferenceStore file. The pick methods choose an id at random from a
 * list. The check methods map an event to its rule string, parse fields from it, and compare them
 * with a draw from 0 to 9, today's count or the last show time. Every public method catches its
 * exceptions and falls back to an empty string, false or -1.
 */
package app.galronia.acecalculator.ads;

import android.util.Log;

import java.util.Random;

public class AdConfigHelper {

    /**
     * Splits the list on ';' into entries, picks one at random, splits it on ',' and returns its
     * second field; for "a,id1;b,id2" the result is "id1" or "id2". An entry with no comma has no
     * second field, so the index error is caught and "" is returned, as it is for a null or empty
     * list.
     */
    public static String pickRandomAdId(String event){

        try {
            String adIdList = AppSettings.adIdList;
            if(adIdList !=null && !adIdList.equals("")){
                String[] arrays = adIdList.split(";");
                if(arrays!=null&&arrays.length>0){
                    // A new Random is made on each call; nextInt(n) returns 0 to n-1, so each
                    // entry is equally likely.
                    String value = arrays[new Random().nextInt(arrays.length)];
                    String[] values = value.split(",");
                    if(values!=null&&values.length>0){
                        return values[1];
                    }
                }
            }

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Returns the text before the first comma of AppSettings.firstAdUnit, or the whole string when
     * it has no comma; null or empty gives "".
     */
    public static String firstAdId(String event){
        try {
            String firstAdUnit = AppSettings.firstAdUnit;
            if(firstAdUnit !=null && !firstAdUnit.equals("")){
                String[] arrays = firstAdUnit.split(",");
                if(arrays!=null&&arrays.length>0){
                    return arrays[0];
                }
            }

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Same entry format and selection as pickRandomAdId, drawn from the interstitial id list.
     */
    public static String pickRandomInterstitialId(String event){

        try {
            String adIdList = AppSettings.interstitialIdList;
            if(adIdList !=null && !adIdList.equals("")){
                String[] arrays = adIdList.split(";");
                if(arrays!=null&&arrays.length>0){
                    String value = arrays[new Random().nextInt(arrays.length)];
                    String[] values = value.split(",");
                    if(values!=null&&values.length>0){
                        return values[1];
                    }
                }
            }

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Every gate must pass: the first field is not "0", the daily maximum is not "0" and is at
     * least today's count, the minimum gap in minutes since the last stored show time has elapsed,
     * and the last field wins a chance out of ten.
     */
    public static boolean shouldShowAd(String event){
        try {
            String config = "";
            // Each event maps to its own rule string; an event matching none keeps config empty
            // and the method returns false. A null event throws inside the try and also yields
            // false.
            if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.scanCapture)) {
                config = AppSettings.scanCaptureConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.solveFail)) {
                config = AppSettings.solveFailConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationGotoSetting)) {
                config = AppSettings.notificationGotoSettingConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationAuth)) {
                config = AppSettings.notificationAuthConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationShowPopup)) {
                config = AppSettings.notificationShowPopupConfig;
            }

            if (config != null && !config.equals("")) {
                // Fewer than seven fields throws on an index below and ends in false; a
                // non-numeric value in any parsed field does the same.
                String[] split = config.split(",");
                // Field order: open, daily max, gap in minutes, full-close rate, random rate, back
                // rate, direct rate; full, random and backAdShowConfig are parsed by the sibling
                // checks, not here.
                String open = split[0];
                String max = split[1];
                String freq = split[2];
                String full = split[3];
                String random = split[4];
                String backAdShowConfig = split[5];
                String directShowRate = split[6];
                if (!open.equals("0") && !max.equals("0")) {
                    // A count equal to the maximum still passes, and the -1 that getDailyCount
                    // returns on a storage error passes any positive maximum.
                    if ((Integer.parseInt(max)>=(AdConfigHelper.getDailyCount(event)))) {
                        // The time stored under event+"_ST" is in milliseconds; with freq 5 the
                        // gap is 5*60*1000 = 300000 ms. A missing key reads as -1 from getLong, so
                        // an event never shown passes at once.
                        if ((Integer.parseInt(freq)*60*1000+AdConfigHelper.getLong(event+"_ST"))<=System.currentTimeMillis()||AdConfigHelper.getLong(event+"_ST")<=0) {
                            // nextInt(10) draws 0 to 9 and the test is strict, so a rate of 3 wins
                            // on draws 0, 1 and 2, three chances in ten; 0 never wins and 10
                            // always does.
                            if(Integer.parseInt(directShowRate) > new Random().nextInt(10)) {
                                return true;
                            }
                        }
                    }
                }
            }

        }catch (Exception e){
        }
        return false;
    }

    /**
     * Same entry format and selection as pickRandomAdId, drawn from the reward id list.
     */
    public static String pickRandomRewardId(String event){

        try {
            String adIdList = AppSettings.rewardIdList;
            if(adIdList !=null && !adIdList.equals("")){
                String[] arrays = adIdList.split(";");
                if(arrays!=null&&arrays.length>0){
                    String value = arrays[new Random().nextInt(arrays.length)];
                    String[] values = value.split(",");
                    if(values!=null&&values.length>0){
                        return values[1];
                    }
                }
            }

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Rolls against the sixth field only; unlike shouldShowAd it checks no counts or times.
     */
    public static boolean passesRateCheck(String event){
        try {
            String config = "";
            if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.scanCapture)) {
                config = AppSettings.scanCaptureConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.solveFail)) {
                config = AppSettings.solveFailConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationGotoSetting)) {
                config = AppSettings.notificationGotoSettingConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationAuth)) {
                config = AppSettings.notificationAuthConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationShowPopup)) {
                config = AppSettings.notificationShowPopupConfig;
            }

            if (config != null && !config.equals("")) {
                // All seven fields must exist even though only the sixth is used, because the
                // seventh is read by index.
                String[] split = config.split(",");
                String open = split[0];
                String max = split[1];
                String freq = split[2];
                String full = split[3];
                String random = split[4];
                String backAdShowConfig = split[5];
                String directShowRate = split[6];

                int rate = Integer.parseInt(backAdShowConfig);
                int rndm = new Random().nextInt(10);
                // 0 and 10 are fixed answers; any other value falls to the >= test, so 4 wins on
                // draws 0 to 4, five chances in ten.
                if (rate == 0) {
                    return false;
                }else if (rate == 10) {
                    return true;
                }

                if (rate>=rndm){
                    return true;
                }

                return false;
            }

        }catch (Exception e){
        }
        return false;
    }
    /**
     * Rolls against the fifth field with no zero shortcut: a rate of 0 still wins when the draw is
     * 0, one chance in ten, and 9 or more always wins.
     */
    public static boolean isAdRolledIn(String event){
        try {

            String config = "";
            if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.scanCapture)) {
                config = AppSettings.scanCaptureConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.solveFail)) {
                config = AppSettings.solveFailConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationGotoSetting)) {
                config = AppSettings.notificationGotoSettingConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationAuth)) {
                config = AppSettings.notificationAuthConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationShowPopup)) {
                config = AppSettings.notificationShowPopupConfig;
            }

            if (config != null && !config.equals("")) {
                String[] split = config.split(",");
                String open = split[0];
                String max = split[1];
                String freq = split[2];
                String full = split[3];
                String random = split[4];
                String backAdShowConfig = split[5];
                String directShowRate = split[6];

                int rate = Integer.parseInt(random);
                int rndm = new Random().nextInt(10);
                if (rate>=rndm){
                    return true;
                }

                return false;
            }

        }catch (Exception e){
        }
        return false;
    }

    /**
     * Rolls against the fourth field; 0 always gives false, and otherwise a rate r wins on draws 0
     * to r, so 2 gives three chances in ten.
     */
    public static boolean shouldShowFullClose(String event){

        try {
            String config = "";
            if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.scanCapture)) {
                config = AppSettings.scanCaptureConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.solveFail)) {
                config = AppSettings.solveFailConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationGotoSetting)) {
                config = AppSettings.notificationGotoSettingConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationAuth)) {
                config = AppSettings.notificationAuthConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationShowPopup)) {
                config = AppSettings.notificationShowPopupConfig;
            }

            if (config != null && !config.equals("")) {
                String[] split = config.split(",");
                String open = split[0];
                String max = split[1];
                String freq = split[2];
                String full = split[3];
                String random = split[4];
                String backAdShowConfig = split[5];
                String directShowRate = split[6];


                int rate = Integer.parseInt(full);
                int rndm = new Random().nextInt(10);
                // Logs the parsed rate and the draw under the "tom" tag on every call.
                Log.d("tom", "full close....."+rate);
                Log.d("tom", "full close..random..."+rndm);
                if (rate != 0) {
                    if (rate>=rndm){
                        return true;
                    }
                }

                return false;
            }

        }catch (Exception e){
        }
        return false;

    }

    /**
     * Rolls against an optional eighth field, with the same 0 and 10 shortcuts as passesRateCheck.
     */
    public static boolean canShowBackAd(String event){
        try {
            String config = "";
            if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.scanCapture)) {
                config = AppSettings.scanCaptureConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.solveFail)) {
                config = AppSettings.solveFailConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationGotoSetting)) {
                config = AppSettings.notificationGotoSettingConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationAuth)) {
                config = AppSettings.notificationAuthConfig;
            }
            else if (event.equals(app.galronia.acecalculator.config.EventNames.PlainNames.notificationShowPopup)) {
                config = AppSettings.notificationShowPopupConfig;
            }

            // Only the eighth field (index 7) is read, and this config needs no seven-field
            // minimum.
            if (config != null && !config.equals("")) {
                String[] split = config.split(",");

                // Used when the eighth field is absent; 5 wins on draws 0 to 5, six chances in
                // ten.
                String backPerct = "5";
                try {
                    backPerct = split[7];
                }catch (Exception e){

                }

                // A non-numeric value throws here, and the outer catch returns false.
                int rate = Integer.parseInt(backPerct);
                int rndm = new Random().nextInt(10);
                Log.d("tom", "can back...."+rate);
                if (rate == 0) {
                    return false;
                }else if (rate == 10) {
                    return true;
                }

                if (rate>=rndm){
                    return true;
                }

                return false;
            }

        }catch (Exception e){
        }
        return false;
    }

    /**
     * Stores the given value as a long under the key EventNames.PlainNames.notificationScan;
     * failures are only printed.
     */
    public static void saveDayStamp(long dayStamp) {
        try {
            PreferenceStore.getInstance("default_sharepreferences_file_name").putLong(app.galronia.acecalculator.config.EventNames.PlainNames.notificationScan, dayStamp);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns today's stored count for the event, 0 if none, or -1 if storage throws. The day
     * number is whole days since the Unix epoch in UTC: 1700000000000 ms / 86400000 gives 19675.
     * When it exceeds the day stored under EventNames.category, that day is updated and the nine
     * listed counters are zeroed first; the default of 0 means the first call ever always resets.
     * A clock set back leaves the stored day ahead, so no reset happens until it is passed.
     */
    public static int getDailyCount(String event) {
        try {
            long today = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
            long oldDay = PreferenceStore.getInstance("default_sharepreferences_file_name").getLong(app.galronia.acecalculator.config.EventNames.category, 0L);
            if (oldDay < today) {
                PreferenceStore.getInstance("default_sharepreferences_file_name").putLong(app.galronia.acecalculator.config.EventNames.category, today);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.scanQuickClick, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.scanCapture, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.solveUse, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.solveFail, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.scanFail, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.notificationGotoSetting, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.notificationAuth, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.notificationShowPopup, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.notificationFail, 0);

            }

            // The key is the event string itself, the same key saveCounter writes; an event
            // outside the reset list keeps its value across days.
            return PreferenceStore.getInstance("default_sharepreferences_file_name").getInt(event,0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Runs the same day rollover before writing, so a value written on a new day is not zeroed by
     * the rollover the next getDailyCount would otherwise perform.
     */
    public static void saveCounter(String event, int value) {
        try {
            long today = System.currentTimeMillis() / (1000 * 60 * 60 * 24);
            long oldDay = PreferenceStore.getInstance("default_sharepreferences_file_name").getLong(app.galronia.acecalculator.config.EventNames.category, 0L);
            if (oldDay < today) {
                PreferenceStore.getInstance("default_sharepreferences_file_name").putLong(app.galronia.acecalculator.config.EventNames.category, today);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.scanQuickClick, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.scanCapture, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.solveUse, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.solveFail, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.scanFail, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.notificationGotoSetting, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.notificationAuth, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.notificationShowPopup, 0);
                PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(app.galronia.acecalculator.config.EventNames.PlainNames.notificationFail, 0);

            }


            // Stores the value as given rather than adding to it; any increment must be done by
            // the caller.
            PreferenceStore.getInstance("default_sharepreferences_file_name").putInt(event, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a long under the given key, giving -1 both when the key is absent and when storage
     * throws; shouldShowAd treats any value at or below 0 as never shown.
     */
    public static long getLong(String event) {
        try {
            return PreferenceStore.getInstance("default_sharepreferences_file_name").getLong(event, -1L);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Writes a long under the given key; shouldShowAd reads show times from keys of the form
     * event+"_ST". Errors are printed, not thrown.
     */
    public static void saveLong(String event, long value) {
        try {
            PreferenceStore.getInstance("default_sharepreferences_file_name").putLong(event, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a boolean under the given key in the same preference file; errors are printed, not
     * thrown.
     */
    public static void saveBoolean(String event, boolean value) {
        try {
            PreferenceStore.getInstance("default_sharepreferences_file_name").putBoolean(event, value);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
