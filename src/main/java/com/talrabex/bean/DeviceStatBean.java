/*
 * Builds a type 19 record of build and device details: the constructor sets "0" placeholders, then
 * overwrites some with values from Build, DeviceUtils and the Context, and toReportString stamps
 * the current time and joins everything with "||".
 */
package com.talrabex.bean;

import android.content.Context;
import android.os.Build;

import com.talrabex.device.DeviceUtils;

public class DeviceStatBean extends BaseStatBean {
    public final String typeCode = "19";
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
    public String statusCode;
    public String simState;
    public String networkState;
    public String networkType;

    public DeviceStatBean(Context ctx) {
        super(ctx);
        // reportTime stays "0" until toReportString replaces it.
        reportTime          = "0"; // 动态生成
        // osVersion, boardName and deviceModel come straight from android.os.Build, unlike the
        // other record types, which fill these slots from DeviceUtils or fixed strings.
        osVersion           = Build.VERSION.RELEASE;
        boardName           = Build.BOARD;
        deviceModel         = Build.MODEL;
        extraInfo           = "0";
        mobileFlag       = "1";
        networkType  = "0";
        networkState     = "0";
        subscriberId        = "0";
        appChannel          = "0";
        simState            = "0";
        romFlag = "0";
        romName         = "0";
        resolution          = "0";
        statusCode       = "0";
        appVersion = "0";
        packageName = "0";
        this.networkState    = DeviceUtils.getSimOperator(ctx);

        // appVersion holds the getScreenResolution result, and networkState holds the
        // getSimOperator result.
        appVersion= DeviceUtils.getScreenResolution(ctx);
        simState = "0";
        // The flag is inverted from the call's result: when isFirstRun returns true, romFlag is
        // "0", and otherwise "1".
        romFlag = DeviceUtils.isFirstRun(ctx)?"0":"1";
        appChannel = DeviceUtils.getStaticId(ctx);
        // extraInfo ends as an empty string, which leaves field 9 of the report blank between
        // country and versionCode.
        extraInfo= "";
        // packageName is the last-but-one field, sent just before advertisingId.
        packageName = ctx.getPackageName();
    }

    @Override
    public String toReportString() {
        reportTime = formatTimestamp("%Y-%m-%d %H:%M:%S");
        // Twenty-five fields starting with type code 19. The product id is second, and field
        // 22 is a constant "0".
        return typeCode
                + "||" + productId
                + "||" + deviceId
                + "||" + reportTime
                + "||" + osVersion
                + "||" + boardName
                + "||" + deviceModel
                + "||" + country
                + "||" + extraInfo
                + "||" + versionCode
                + "||" + versionName
                + "||" + mobileFlag
                + "||" + networkType
                + "||" + networkState
                + "||" + subscriberId
                + "||" + appChannel
                + "||" + simState
                + "||" + romFlag
                + "||" + romName
                + "||" + resolution
                + "||" + statusCode
                + "||0"
                + "||" + appVersion
                + "||" + packageName
                + "||" + advertisingId;
    }

}
