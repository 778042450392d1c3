/*
 * Holds the fields shared by every record type, read once at construction from StatConfig and
 * DeviceUtils, and supplies the timestamp; subclasses override toReportString to join their own
 * fields, while the base version returns an empty string.
 */
package com.talrabex.bean;

import android.content.Context;
import android.text.format.Time;

import com.talrabex.StatConfig;
import com.talrabex.device.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BaseStatBean {
    public int productId;
    public String deviceId;
    public String country;
    public String versionCode;
    public String versionName;
    public String imei;
    public String staticId;
    public String advertisingId;
    private static final Time sharedTime = new Time();
    public BaseStatBean(Context ctx) {
        // The product id from StatConfig lands in productId. Building any bean before
        // StatConfig.init throws a NullPointerException here.
        productId  = StatConfig.getInstance().getProductId() ;
        deviceId = DeviceUtils.getAndroidId(ctx);
        country = DeviceUtils.getSimCountry(ctx);
        versionCode = String.valueOf(DeviceUtils.getVersionCode(ctx));
        versionName = DeviceUtils.getVersionName(ctx);
        imei   = DeviceUtils.getImei(ctx);
        staticId = DeviceUtils.getStaticId(ctx);
        advertisingId = DeviceUtils.getAdvertisingId(ctx);

    }

    // The pattern argument is ignored; the timestamp always uses currentTimestamp's format.
    protected String formatTimestamp(String reserved) {
        return currentTimestamp();
    }

    public String toReportString() {
        return "";
    }

    public static String currentTimestamp() {
        // A new SimpleDateFormat is made on each call, because that class is not thread-safe to
        // share; the output has date, time with milliseconds, and a zone offset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS Z", Locale.ENGLISH);
        // The zone is fixed to GMT+8 whatever the device setting, so the Z part always prints
        // "+0800".
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return sdf.format(new Date());
    }

}
