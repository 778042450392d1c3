/*
 * Builds a type 101 task record from a caller's romName, appVersion and integer code plus device
 * values; the two setters let a caller replace romFlag and packageName after construction, and
 * toReportString stamps the current time on each call and joins the fields with "||".
 */
package com.talrabex.bean;

import android.content.Context;

import com.talrabex.device.DeviceUtils;

public class TaskStatBean extends BaseStatBean {
    public final String typeCode = "101";
    public String reportTime;
    public String osVersion;
    public String boardName;
    public String deviceModel;
    public String packageName;
    public String extraInfo;
    public String subscriberId;
    public String appVersion;
    public String romFlag;
    public String appChannel;
    public String romName;
    public String mobileFlag;
    public String resolution;
    public int statusCode;
    public String simState;
    public String networkState;
    public String networkType;

    /**
     * romName goes to field 17, appVersion to field 18 and code to field 20; the int code is
     * printed in decimal by concatenation, so 3 becomes "3".
     */
    public TaskStatBean(Context ctx, String romName, String appVersion, int code) {
        super(ctx);

        reportTime          = "0"; // 动态生成
        this.osVersion           = "0";
        boardName           = "0";
        deviceModel         = "0";
        packageName           = "0";
        mobileFlag       = "0";
        networkType  = "0";
        networkState     = "0";
        subscriberId        = "0";
        appChannel          = "0";
        simState            = "0";
        // romFlag is sent as field 15; the constructor never changes it from "0", so only
        // setRomFlag alters what is sent.
        romFlag = "0";
        this.romName         = "";
        resolution          = "";
        this.appVersion = "";
        statusCode       = code;
        packageName = "0";

        // resolution is fixed at "0" and sent as field 24; nothing in this class changes it
        // afterward.
        resolution   = "0";
        this.romName        = romName;
        this.appVersion= appVersion;
        // packageName is left empty, so field 19 stays blank unless setPackageName is called
        // before toReportString.
        this.packageName    = "";
        // boardName gets the getSimOperator result, networkType the screen resolution, and
        // networkState the package name.
        this.boardName    = DeviceUtils.getSimOperator(ctx);
        this.networkType = DeviceUtils.getScreenResolution(ctx);
        this.extraInfo= "0";
        this.mobileFlag= DeviceUtils.isFirstRun(ctx)?"0":"1";
        this.deviceModel = DeviceUtils.getStaticId(ctx);
        this.subscriberId = DeviceUtils.getImei(ctx);
        this.osVersion = "";
        this.networkState =ctx.getPackageName();
    }

    @Override
    public String toReportString() {
        reportTime = formatTimestamp("%Y-%m-%d %H:%M:%S");
        // Twenty-eight fields, with a trailing "||" that leaves the last one empty. deviceId is
        // second, and the product id moves to field 16.
        return typeCode
                + "||" + deviceId
                + "||" + deviceModel
                + "||" + subscriberId
                + "||" + reportTime
                + "||" + country
                + "||" + osVersion
                + "||" + versionCode
                + "||" + versionName
                + "||" + advertisingId
                + "||" + appChannel
                + "||" + simState
                + "||0"
                + "||0"
                + "||" + romFlag
                + "||" + productId
                + "||" + romName
                + "||" + appVersion
                + "||" + packageName
                + "||" + statusCode
                + "||0"
                + "||0"
                + "||0"
                + "||" +  resolution
                + "||0"
                + "||0"
                + "||0"
                + "||";
    }

    /**
     * The report string is built from the fields at call time, so this must run before
     * toReportString for the new value to appear in field 15.
     */
    public void setRomFlag(String romFlag) {
        this.romFlag = romFlag;
    }

    /**
     * Likewise for packageName, sent as field 19; a null value is printed as "null".
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

}
