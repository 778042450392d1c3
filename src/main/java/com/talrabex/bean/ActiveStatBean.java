/*
 * Builds a type 45 record: the constructor fills placeholder values, and toReportString stamps the
 * current time and joins the record type, the product id, the inherited device details and these
 * fields with "||".
 */
package com.talrabex.bean;

import android.content.Context;

/**
 * Statistics record of type 45.
 */
public class ActiveStatBean extends BaseStatBean {
    public final String typeCode = "45";
    public String reportTime;
    public final String errorCode = "403";
    public String boardName;
    public String deviceModel;
    public String extraInfo;
    public String mobileFlag;
    public String networkType;
    public String networkState;
    public String subscriberId;
    public String appChannel;
    public String simState;

    public ActiveStatBean(Context ctx) {
        super(ctx);
        reportTime          = "0";
        boardName           = "0";
        deviceModel         = "0";
        // extraInfo is the only default here set to "1" rather than "0", and nothing later changes
        // it, so field 8 of the report is always "1".
        extraInfo           = "1";
        mobileFlag          = "0";
        networkType         = "0";
         networkState        = "0";
        subscriberId        = "0";
         appChannel          = "0";
         simState            = "0";
        // These two assignments replace the "0" placeholders set above, so deviceModel is sent as
        // "k001" and mobileFlag as an empty field.
        deviceModel = "k001";
        mobileFlag = "";
    }

    @Override
    public String toReportString() {
        // The time is taken on every call, so each call overwrites reportTime with a new value.
        reportTime = formatTimestamp("%Y-%m-%d %H:%M:%S");
        // Twenty fields. Of these record types, only this one emits imei and staticId.
        return typeCode
                + "||" + productId
                + "||" + deviceId
                + "||" + reportTime
                + "||" + errorCode
                + "||" + boardName
                + "||" + deviceModel
                + "||" + extraInfo
                + "||" + country
                + "||" + mobileFlag
                + "||" + versionCode
                + "||" + versionName
                + "||" +  networkType
                + "||" + networkState
                + "||" + subscriberId
                + "||" + imei
                + "||" + staticId
                + "||" + appChannel
                + "||" + simState
                + "||" + advertisingId;
    }
}
