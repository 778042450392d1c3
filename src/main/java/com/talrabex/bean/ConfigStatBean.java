/*
 * Builds a type 41 record carrying a caller's tag: the constructor sets fixed strings and the tag
 * and stamps the time once, so toReportString joins seventeen "||"-separated fields using the
 * construction time, not the call time.
 */
package com.talrabex.bean;

import android.content.Context;

import com.talrabex.device.DeviceUtils;

public class ConfigStatBean extends BaseStatBean {
    public final String typeCode = "41";
    public String reportTime;
    public String osVersion;
    public String boardName;
    public String deviceModel;
    public String extraInfo;
    public String networkType;
    public String networkState;
    public String subscriberId;
    public String appChannel;
    public String simState;
    public String mobileFlag;

    public ConfigStatBean(Context ctx, String tag) {
        super(ctx);

        reportTime = "0";
        osVersion = "GN-01";
        boardName = "";
        deviceModel = "E19";
        extraInfo = "";
        networkType = "";
        networkState = "";
        subscriberId = "";
        simState = "";
        // This replaces the empty extraInfo set a few lines up; a null tag is printed as the text
        // "null" by the string concatenation in toReportString.
        extraInfo = tag;
        // appChannel holds the getStaticId result and is sent as the second-to-last field.
        appChannel = DeviceUtils.getStaticId(ctx);
        mobileFlag          = "";
        reportTime = formatTimestamp("%Y-%m-%d %H:%M:%S");
    }

    @Override
    public String toReportString() {
        return typeCode
                + "||" + productId
                + "||" + deviceId
                + "||" + reportTime
                + "||" + osVersion
                + "||" + boardName
                + "||" + deviceModel
                + "||" + extraInfo
                + "||" + country
                + "||" + mobileFlag
                + "||" + versionCode
                + "||" + versionName
                + "||" + networkType
                + "||" + networkState
                + "||" + subscriberId
                + "||" + appChannel
                + "||" + simState;
    }
}
