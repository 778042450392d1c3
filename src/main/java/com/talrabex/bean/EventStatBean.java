/*
 * Builds a type 102 record for a named event: the constructor sets placeholders, copies the four
 * event arguments and fills further slots from DeviceUtils and the Context, and toReportString
 * stamps the current time and joins twenty-nine "||"-separated fields, the last one empty.
 */
package com.talrabex.bean;

import android.content.Context;

import com.talrabex.device.DeviceUtils;

public class EventStatBean extends BaseStatBean {
    public final String typeCode = "102";
    public String reportTime;
    public String osVersion;
    public String boardName;
    public String deviceModel;
    public String packageName;
    public String extraInfo;
    public String subscriberId;
    public String action;
    public String romFlag;
    public String appChannel;
    public String eventName;
    public String mobileFlag;
    public String eventId;
    public String statusCode;
    public String simState;
    public String networkState;
    public String networkType;
    public String category;
    public String eventExtra;
    /**
     * Each argument fills the field of its name: eventId field 25, eventName field 26, category
     * field 17 and action field 18.
     */
    public EventStatBean(Context ctx, String eventId,String eventName, String category, String action) {
        super(ctx);

        reportTime          = "0"; // 动态生成
        osVersion           = "0";
        boardName           = "0";
        deviceModel         = "0";
        packageName           = "0";
        extraInfo= "0";
        mobileFlag       = "0";
        networkType  = "0";
        networkState     = "0";
        subscriberId        = "0";
        appChannel          = "0";
        simState            = "0";
        romFlag = "0";
        this.eventName        = "";
        this.eventId          = "";
        statusCode = "";
        this.action = "0";
        // packageName stays "0" and is sent as field 19.
        packageName = "0";

        this.category = "";
        eventExtra = "";


        // The arguments overwrite the empty defaults set just above; a null argument is printed as
        // "null" in the report, since toReportString joins with string concatenation.
        this.eventId   = eventId;
        this.eventName        = eventName;
        this.action= action;
        this.category    =  category;
        this.boardName    = DeviceUtils.getSimOperator(ctx);
        this.networkType = DeviceUtils.getScreenResolution(ctx);
        this.extraInfo= "0";
        this.mobileFlag= DeviceUtils.isFirstRun(ctx)?"0":"1";
        // deviceModel holds the getStaticId result and is sent as field 3, right after deviceId.
        this.deviceModel = DeviceUtils.getStaticId(ctx);
        // subscriberId holds the getImei result and is sent as field 4, before reportTime.
        this.subscriberId = DeviceUtils.getImei(ctx);
        // osVersion ends empty, so field 7 of the report, between country and versionCode, is
        // blank.
        this.osVersion = "";
        this.networkState =ctx.getPackageName();

    }

    @Override
    public String toReportString() {
        // reportTime is overwritten on every call, so the time sent is when the string is built,
        // not when the event was constructed; ConfigStatBean, by contrast, stamps at construction.
        reportTime = formatTimestamp("%Y-%m-%d %H:%M:%S");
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
                + "||" + eventExtra
                + "||0"
                + "||" + romFlag
                + "||" + productId
                + "||" + category
                + "||" + action
                + "||" + packageName
                + "||" + statusCode
                + "||0"
                + "||0"
                + "||0"
                + "||0"
                + "||" + eventId
                + "||" + eventName
                + "||0"
                + "||0"
                + "||";
    }


}
