/*
 * Collects device and app facts for a stats library and offers shared helpers. getStaticId keeps
 * one id per install: it looks in private preferences, then in a file under productDir, and only
 * then builds a new id, writing it back so either store can restore it. The other methods read the
 * package manager, telephony, display, connectivity, preferences and the advertising id service,
 * and many of them catch failures and return a fallback value. A static thread pool, built when
 * the class loads, runs submitted tasks, and hostUrl rewrites request URLs from a system property.
 */
package com.talrabex.device;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.talrabex.StatConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DeviceUtils {

    /**
     * Hidden folder under the external storage root, computed once when the class loads;
     * readIdFile and writeIdFile keep the file "xdid" here, outside the app's private data, so an
     * id can be restored after the preference entry is gone.
     */
    public static String productDir = Environment.getExternalStorageDirectory().getPath() + "/.xdproduct/";

    /**
     * A value found in preferences is returned at once and neither store is touched. Otherwise the
     * file is tried; a value read there is copied into preferences, but bSuc stays true so the
     * file is not rewritten. If neither store has a value, or the preference read throws, a new id
     * is built and written to both.
     */
    public static String getStaticId(Context cntxt) {
        String staid = null;
        boolean bSuc = false;
        try {
            SharedPreferences preferences = cntxt.getSharedPreferences("xd_static_id" + cntxt.getPackageName(), Context.MODE_PRIVATE);
            staid = preferences.getString("xd_static_id", null);
            if (staid != null) {
                return staid;
            } else {
                staid = readIdFile();
                if (staid != null) {
                    bSuc = true;
                }
            }
        } catch (Exception ex) {

        }

        if (staid == null) {
            long curTimeMill = System.currentTimeMillis();
            // The new id is the current time in milliseconds followed by the Android id, e.g. time
            // 1000 and Android id "a1b2" give "1000a1b2".
            staid = curTimeMill + getAndroidId(cntxt);
        }

        // commit writes synchronously, so the id is stored before the method returns.
        cntxt.getSharedPreferences("xd_static_id" + cntxt.getPackageName(), Context.MODE_PRIVATE).edit().putString("xd_static_id", staid).commit();
        if (!bSuc) writeIdFile(staid);
        return staid;
    }

    /**
     * Takes at most 1024 bytes from one read call, decodes them as UTF-8, trims them and strips
     * any remaining CRLF or LF breaks. A missing file, an empty file (read returns -1) or an
     * IOException all give null, which getStaticId treats as no stored id.
     */
    private static String readIdFile() {
        File file = new File(productDir + "xdid");
        if (!file.exists()) return null;
        String str = null;
        FileInputStream fis = null;
        byte[] buffer = new byte[1024];
        try {
            fis = new FileInputStream(file);
            int realLen = fis.read(buffer);
            if (realLen > 0) {
                byte[] data = new byte[realLen];
                for (int i = 0; i < realLen; i++) {
                    data[i] = buffer[i];
                }
                str = new String(data, "utf-8");
                str = str.trim();
                if (data != null) {
                    if (str.contains("\r\n")) {
                        str = str.replaceAll("\r\n", "");
                    }
                    if (str.contains("\n")) {
                        str = str.replaceAll("\n", "");
                    }
                }
            } else {
                str = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            str = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

    /**
     * getOrCreateFile deletes any existing file and makes an empty one, so the id fully replaces
     * old content. I/O errors are printed, not thrown, so the caller still returns the id kept in
     * preferences.
     */
    private static void writeIdFile(String str) {
        File file = new File(productDir + "xdid");
        DeviceUtils.getOrCreateFile(file.getAbsolutePath(), false);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);

            fos.write(str.getBytes("utf-8"));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * For a plain file an existing one is deleted first, so the caller gets a fresh empty file;
     * with isDir true an existing path is left as it is. Missing parent folders are made before
     * createNewFile. A name with no parent makes getParentFile return null; the resulting
     * exception is caught and printed, and the File is returned without being created.
     */
    public static File getOrCreateFile(String fullName, boolean isDir) {
        File file = new File(fullName);

        if (!isDir && file.exists()) {
            file.delete();
        }

        if (!file.exists()) {
            try {
                // 建立父文件夹并创建文件
                File parentDir = file.getParentFile();
                makeDirs(parentDir.getAbsolutePath());
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static void makeDirs(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            // The result of mkdirs is ignored, so a failure here only shows up later when the file
            // is created.
            file.mkdirs();
        }
    }

    /**
     * Builds the platform-internal PowerProfile class by reflection and calls its capacity getter.
     * Any failure, such as the class or method not being reachable, leaves the result at 0.
     */
    public static double getBatteryCapacity(Context context) {
        double result = 0;
        try {
            Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
            Constructor<?> constructor = powerProfileClass.getConstructor(Context.class);
            Object powerProfile = constructor.newInstance(context);
            Method method = Class.forName("com.android.internal.os.PowerProfile").getMethod("getBatteryCapacity");
            result = (Double) method.invoke(powerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the package's display label, or "" when the name is empty, the package is not found
     * or the label lookup throws. GET_UNINSTALLED_PACKAGES also finds packages that were
     * uninstalled with their data kept.
     */
    public static String getAppName(Context cxt, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return "";
        }
        String appName = "";
        try {
            final PackageManager packageManager = cxt.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (info != null) {
                appName = info.loadLabel(packageManager).toString();
            }
        } catch (Exception e) {

        }
        return appName;

    }

    /**
     * 验证某个服务是否在运行
     *
     * @param context
     * @param className 全路径类名 格式如  com.example.xxxx.XXXXXService 服务类(实际是Service)
     * @return true 或者 false
     */
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 150 running services are examined.
        List<ActivityManager.RunningServiceInfo> listService = activityManager.getRunningServices(150);

        if (listService == null || listService.size() < 1) {
            isRunning = false;
            return isRunning;
        }
        if (StatConfig.getInstance().isDebugMode()) {
            Log.d("tom", "get context getPackageName :  " + context.getPackageName());
        }
        for (int i = 0; i < listService.size(); i++) {
            // A match needs the caller's own package and a class name that contains className as a
            // substring, so "SyncService" also matches a class ending in "OtherSyncService".
            if (listService.get(i).service.getPackageName().equals(context.getPackageName()) && listService.get(i).service.getClassName().contains(className)) {
                isRunning = true;
                break;
            }
        }

        if (StatConfig.getInstance().isDebugMode()) {
            Log.d("ServiceUtils", className + " isRunning =  " + isRunning);
        }

        return isRunning;

    }

    /**
     * @return 取得版本号
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            // Looks up the caller's own package; any failure leaves the result at "".
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * @return 取得build号
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            // Any failure in the lookup leaves the result at 0.
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 取得android id
     */
    public static String getAndroidId(Context applicationContext) {
        // Gives null for a null context instead of throwing.
        return applicationContext != null ? Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
    }

    public static String getImei(Context context) {
        // Always returns null, so callers must handle a missing value.
        return null;
    }

    /**
     * get country code
     */
    public static String getSimCountry(Context context) {
        String simCountry = null;
        try {
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telManager != null) {
                simCountry = telManager.getSimCountryIso();
            }
            // When there is no SIM country, for example with no SIM or no telephony service, the
            // country of the configured locale is used.
            if (TextUtils.isEmpty(simCountry))
                simCountry = context.getResources().getConfiguration().locale.getCountry();

            // Locale.US keeps upper-casing independent of the device's default locale, e.g. "us"
            // becomes "US".
            if (!TextUtils.isEmpty(simCountry))
                simCountry = simCountry.toUpperCase(Locale.US);

        } catch (Throwable e) {

        }
        // A Throwable in any step returns whatever was set so far, possibly null or still lower
        // case.
        return simCountry;
    }

    /**
     * 手机运营商
     */
    public static String getSimOperator(final Context mContext) {
        // "11111" is returned when the telephony lookup throws or the operator string is empty.
        String operator = "11111";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);//获取系统服务
            operator = telephonyManager.getSimOperator();
        } catch (Throwable e) {
        }

        if (TextUtils.isEmpty(operator)) {
            operator = "11111";
        }
        return operator;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        // Height comes first, e.g. a display 1080 wide and 1920 tall gives "1920*1080"; the
        // metrics follow the current rotation.
        return dm.heightPixels + "*" + dm.widthPixels;
    }


    public static int getNetworkType(NetworkInfo info) {
        // no-net: 0  wifi: 1  mobile: 2-4 by subtype  other: 5
        int type = 5;
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // This branch is reached only when the network is connected, so it always yields
                // 1.
                type = (info.isConnected()) ? 1 : 0;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String subName = info.getSubtypeName();
                // E.g. a connected mobile network of subtype LTE gives 4; an unlisted subtype
                // whose name is "wcdma" (case ignored) gives 3; any other unlisted subtype gives
                // 5.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        type = 2;
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        type = 3;
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        type = 4;
                        break;

                    default:
                        if (subName.equalsIgnoreCase("TD-SCDMA")
                                || subName.equalsIgnoreCase("WCDMA")
                                || subName.equalsIgnoreCase("CDMA2000")) {
                            type = 3;
                        } else {
                            type = 5;
                        }
                        break;
                }
            } else {
                // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, give 5.
                type = 5;
            }
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Returns true once: the first call finds no "is_first_run" entry, reads the default true and
     * stores false with apply, so later calls, in this process or later ones, return false until
     * app data is cleared. With null preferences it returns false.
     */
    public static boolean isFirstRun(Context context) {
        boolean isFirstRun;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (sharedPreferences != null) {
            isFirstRun = sharedPreferences.getBoolean("is_first_run", true);

            if (isFirstRun) {
                sharedPreferences.edit().putBoolean("is_first_run", false).apply();
            }
        } else {
            isFirstRun = false;
        }

        return isFirstRun;
    }

    /**
     * gaid
     *
     * @param context context
     * @return gaid
     */
    public static String getAdvertisingId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        String adId;
        try {
            // This call blocks while it contacts Google Play services.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);

        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g.,
            // the old version of the service doesn't support getting AdvertisingId).

        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
        } catch (GooglePlayServicesRepairableException e) {
            // Encountered a recoverable error connecting to Google Play services.
        } catch (IllegalStateException e) {
            // Method called on the main thread.
        } catch (Exception e) {
        }
        // Any failure, caught or not listed, leaves adInfo null and gives "UNABLE-TO-RETRIEVE", so
        // callers cannot tell the causes apart.
        if (adInfo != null) {
            adId = adInfo.getId();
        } else {
            adId = "UNABLE-TO-RETRIEVE";
        }
        return adId;
    }

    /**
     * Shared pool built once in the static block below; execute is its only entry point.
     */
    private static ThreadPoolExecutor threadPool;

    /**
     * With these sizes, tasks 1 to 5 start core threads, tasks 6 to 15 wait in the 10-slot queue,
     * and tasks 16 to 20 start extra threads up to 10. A 21st task, with all threads busy and the
     * queue full, runs on the caller's thread under CallerRunsPolicy instead of being rejected.
     * Threads above the core 5 end after 30 idle seconds.
     */
    private static int corePoolSize = 5;
    private static int maximumPoolSize = 10;
    private static int keepAliveSeconds = 30;

    private static BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(10);

    private static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadNumber = new AtomicInteger();

        // Numbers threads from 0, so the first is "myThreadPool thread:0"; the AtomicInteger keeps
        // numbers unique when several threads are created at once.
        public Thread newThread(Runnable r) {
            return new Thread(r, "myThreadPool thread:" + threadNumber.getAndIncrement());
        }
    };

    static {
        // Static initializers run in source order, so this block must stay below the fields it
        // reads, or they would still be unset.
        threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveSeconds,
                TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    public static void execute(Runnable command) {
        // Usually returns at once, but when the pool and queue are full it runs command on the
        // calling thread before returning.
        threadPool.execute(command);
    }


    /**
     * Points a URL that the code names at the host set in the system property "ace.hosts" (for
     * example http://127.0.0.1:8765, the stand-ins of stubs/), keeping its path and query. Unset,
     * the URL stands.
     */
    public static String hostUrl(String url) {
        String host = System.getProperty("ace.hosts");
        if (host == null || host.isEmpty()) {
            return url;
        }
        // The regex removes only a leading http or https scheme with its authority: with host H,
        // an https URL with path "/v1?k=2" becomes "H/v1?k=2". A URL with another scheme loses
        // nothing and is appended whole after the host.
        return host + url.replaceFirst("^https?://[^/]+", "");
    }
}
