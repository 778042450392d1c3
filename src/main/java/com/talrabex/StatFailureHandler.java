/*
 * Records analytics entries of several numbered protocol types into StatStorage and posts them
 * with Volley to a stats service. Record methods build a report string from a bean, wrap it in a
 * StatRecord with a type and a timestamp, and save it; some also start an upload at once. Each
 * upload method reads all stored records of one type, joins their data with newlines, and POSTs
 * them as JSON on its own new request queue. On success it deletes exactly the records it sent,
 * and it stops the queue in both callbacks. Type 102 uploads are throttled by a timestamp kept in
 * shared preferences, type 19 gets one extra attempt on failure, and type 45 records are saved to
 * storage only when their upload fails.
 */
package com.talrabex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talrabex.bean.ActionBean;
import com.talrabex.bean.BaseStatBean;
import com.talrabex.bean.ConfigStatBean;
import com.talrabex.bean.DeviceStatBean;
import com.talrabex.bean.EventStatBean;
import com.talrabex.bean.TaskStatBean;
import com.talrabex.device.DeviceUtils;
import com.talrabex.storage.ActionStore;
import com.talrabex.storage.StatRecord;
import com.talrabex.storage.StatStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计数据的记录与上传
 */
public class StatFailureHandler {
    /**
     * Monitor held by record102Data while a 102 record is saved and upload102Stats is called, so
     * two callers cannot interleave those steps; no other method here takes it.
     */
    private static final Object uploadLock = new Object();

    /**
     * 记录设备信息
     */
    public static void collect19Data(Context context) {
        // Only stores the device record and sends nothing; upload19Stats later reads every stored
        // type 19 record. Any failure, including one while building the bean, is printed and the
        // record is dropped.
        try {
            DeviceStatBean deviceBean = new DeviceStatBean(context);
            String data = deviceBean.toReportString();

            StatRecord rc = new StatRecord();
            rc.type = 19;
            rc.data = data;
            rc.time = BaseStatBean.currentTimestamp();

            if (StatConfig.getInstance().isDebugMode()) {
                Log.d("kim", "add 101 data : " + data);
            }
            // saveRecords takes a list, so the single record is wrapped in a one-element list;
            // every record method here uses the same pattern.
            List<StatRecord> rcs = new ArrayList<StatRecord>();
            rcs.add(rc);
            StatStorage.getInstance(context).saveRecords(rcs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录101协议数据
     */
    protected static void record101Data(Context context, TaskStatBean taskBean) {
        // Same steps as collect19Data with type 101, except that any exception is dropped without
        // being printed, so a failing toReportString leaves no trace. The stored rows are sent
        // later by upload101Stats.
        try {

            String data = taskBean.toReportString();

            StatRecord rc = new StatRecord();
            rc.type = 101;
            rc.data = data;
            rc.time = BaseStatBean.currentTimestamp();

            List<StatRecord> rcs = new ArrayList<StatRecord>();
            rcs.add(rc);
            StatStorage.getInstance(context).saveRecords(rcs);
        } catch (Exception e) {

        }
    }

    /**
     * 记录102协议数据
     */
    protected synchronized static void record102Data(final Context context, String eventId, String eventName, String category, String action) {
        // The method is synchronized on the class and also takes uploadLock, so concurrent calls
        // run one at a time through bean creation, the save and the upload attempt.
        try {

            synchronized (uploadLock) {//对即将上报的方法进行加锁，保证上报唯一访问

                EventStatBean eventBean = new EventStatBean(context, eventId, eventName, category, action);

                String data = eventBean.toReportString();

                StatRecord rc = new StatRecord();
                rc.type = 102;
                rc.data = data;
                rc.time = BaseStatBean.currentTimestamp();

                if (StatConfig.getInstance().isDebugMode()) {
                    Log.d("kim", "add 102 data : " + data);
                }
                List<StatRecord> rcs = new ArrayList<StatRecord>();
                rcs.add(rc);
                // The record is saved before the upload is attempted. If upload102Stats returns
                // early because of its one-minute throttle, the event waits in storage and goes
                // out with a later batch.
                StatStorage.getInstance(context).saveRecords(rcs);

                // upload102Stats is also static synchronized; the call can enter it because this
                // thread already holds the class monitor.
                upload102Stats(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 记录41协议数据
     */
    protected static void record41Data(final Context context, String adID) {
        // Sends the ad ID report straight to its own endpoint first, then stores a copy as a type
        // 41 record. upload41Stats builds its bean outside its own try, so if that construction
        // throws, the exception lands in the catch below and the storing step is skipped.
        try {
            //upload41
            upload41Stats(context, adID);


            //存储的41
            ConfigStatBean configBean = new ConfigStatBean(context, adID);
            // A second ConfigStatBean is built for the stored copy, so the sent string and the
            // stored string come from separate bean instances.
            String data41 = configBean.toReportString();

            StatRecord rc = new StatRecord();
            rc.type = 41;
            rc.data = data41;
            rc.time = BaseStatBean.currentTimestamp();

            if (StatConfig.getInstance().isDebugMode()) {
                Log.d("XDStatisticsUtil", "statistics41Data  =" + data41);
            }
            List<StatRecord> rcs = new ArrayList<StatRecord>();
            rcs.add(rc);
            StatStorage.getInstance(context).saveRecords(rcs);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交上一次未提交的45协议数据
     */
    protected static void uploadPending45(final Context context) {
        // Reads every stored type 45 record, such as ones saved when an earlier record45Data
        // upload failed, and tries to send them again. On success upload45Stats deletes them.
        List<StatRecord> rcs = StatStorage.getInstance(context).getRecords(45);
        upload45Stats(context, rcs);
    }

    /**
     * 记录并提交45协议数据
     */
    protected static void record45Data(final Context context, String data) {
        // Unlike the other record methods, this one does not save the record before sending.
        // upload45Stats saves it only from its error listener.
        StatRecord rc = new StatRecord();
        rc.type = 45;
        rc.data = data;
        rc.time = BaseStatBean.currentTimestamp();
        List<StatRecord> rcs = new ArrayList<StatRecord>();
        rcs.add(rc);

        upload45Stats(context, rcs);
    }

    /*********************************************
     *
     *                上传部分
     ************************************************/
    /**
     * 提交设备统计信息，失败时重新提交一次
     */
    protected static void upload19Stats(final Context context) {
        // The records list is read once and captured by the callbacks, so on success only the
        // records that went into this request are deleted. Rows saved while the request was in
        // flight stay for the next call.
        try {
            final List<StatRecord> records = StatStorage.getInstance(context).getRecords(19);
            final String dataStr = joinRecords(records);

            if (StatConfig.getInstance().isDebugMode()) {
                Log.d("XDStatisticsUtil", "upload19Stastics dataStr =" + dataStr);
            }
            // joinRecords returns an empty string for a null or empty list, and then no queue or
            // request is created.
            if (!TextUtils.isEmpty(dataStr)) {
                // A fresh RequestQueue is created for each upload and stopped in whichever
                // callback runs, so each call keeps its queue's worker threads only until the
                // response arrives.
                final RequestQueue requestQueue = Volley.newRequestQueue(context);

                // The timemills query value gives each request a
                // distinct URL.
                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        DeviceUtils.hostUrl("https://metrics.example/stat_service/api/v2/uploadStat?timemills=" + System.currentTimeMillis()),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String bs) {
                                try {
                                    if (StatConfig.getInstance().isDebugMode()) {
                                        Log.d("XDStatisticsUtil", "upload109Statistics onResponse bs =" + bs);
                                    }

                                    // Deletion happens only after a response arrives, so if the
                                    // process dies before then, the rows remain to be sent again.
                                    StatStorage.getInstance(context).deleteRecords(records);
                                    requestQueue.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            // On failure, one more upload is made through retryUpload19Stats. It
                            // rereads storage, so it also carries any type 19 rows added in the
                            // meantime, and its own failure is not retried.
                            retryUpload19Stats(context);
                            requestQueue.stop();
                        } catch (Exception e) {

                        }

                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        // The body is JSON holding the joined records under vlog plus the protocol
                        // number; if building or encoding throws, body stays null.
                        JSONObject ansJO = new JSONObject();
                        byte[] body = null;
                        try {
                            ansJO.put("vlog", dataStr);
                            ansJO.put("protocolId", 19);
                            body = ansJO.toString().getBytes("utf-8");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return body;
                    }

                    @Override
                    public Map<String, String> getHeaders() {

                        // Headers are added one by one inside the try, so if a DeviceUtils call
                        // throws, the map is returned with only the entries put before it.
                        Map headers = new HashMap();
                        try {
                            headers.put("Content-Type", "application/json");
                            headers.put("product_id", (StatConfig.getInstance().getProductId()) + "");
                            headers.put("log_id", "19");
                            headers.put("country", DeviceUtils.getSimCountry(context));
                            headers.put("version", DeviceUtils.getVersionCode(context) + "");

                            String vlog = dataStr;

                            // The vlog header carries the whole joined string for a single record
                            // but only the last record's data when there are several. With records
                            // a, b and c, the body holds a\nb\nc while the header is c.
                            if (records != null && records.size() > 1) {
                                vlog = records.get(records.size() - 1).data;
                            }

                            headers.put("vlog", vlog);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return headers;
                    }

                };
                // 30000 ms socket timeout with Volley's default retry count and backoff
                // multiplier; every upload in this class uses the same policy.
                postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(postRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新提交设备统计信息
     */
    protected static void retryUpload19Stats(final Context context) {
        try {

            // Rereads storage instead of reusing the failed request's list, so the retry covers
            // all type 19 rows stored at this moment.
            final List<StatRecord> records = StatStorage.getInstance(context).getRecords(19);
            final String dataStr = joinRecords(records);
            if (!TextUtils.isEmpty(dataStr)) {
                final RequestQueue requestQueue = Volley.newRequestQueue(context);

                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        DeviceUtils.hostUrl("https://metrics.example/stat_service/api/v2/uploadStat?timemills=" + System.currentTimeMillis()),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String bs) {
                                if (StatConfig.getInstance().isDebugMode()) {
                                    Log.d("XDStatisticsUtil", "retryUpload19Stastics onResponse bs =" + bs);
                                }
                                try {
                                    StatStorage.getInstance(context).deleteRecords(records);
                                    requestQueue.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            // The error message, if any, is appended to a fixed prefix and sent
                            // through StatTasks.sendTrack; a null or empty message sends the
                            // prefix alone. No further upload follows, and the rows stay stored.
                            String errorMsg = volleyError.getMessage();
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = "retryUpload19Stastics error";
                            } else {
                                errorMsg = "retryUpload19Stastics error" + errorMsg;
                            }
                            StatTasks.sendTrack(context, errorMsg);
                            requestQueue.stop();

                        } catch (Exception e) {
                            Log.e("XDStatisticsUtil", "retryUpload19Stastics onErrorResponse EX =" + e);
                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        JSONObject ansJO = new JSONObject();
                        byte[] body = null;
                        try {
                            ansJO.put("vlog", dataStr);
                            ansJO.put("protocolId", 19);
                            body = ansJO.toString().getBytes("utf-8");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return body;
                    }

                    @Override
                    public Map<String, String> getHeaders() {

                        Map headers = new HashMap();
                        try {
                            headers.put("Content-Type", "application/json");
                            headers.put("product_id", (StatConfig.getInstance().getProductId()) + "");
                            headers.put("log_id", "19");
                            headers.put("country", DeviceUtils.getSimCountry(context));
                            headers.put("version", DeviceUtils.getVersionCode(context) + "");

                            String vlog = dataStr;

                            if (records != null && records.size() > 1) {
                                vlog = records.get(records.size() - 1).data;
                            }

                            headers.put("vlog", vlog);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return headers;

                    }

                };

                postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(postRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 立即提交所有的任务
     */
    public static void flushActions(final Context context) {
        try {
            // Each stored action becomes a task record. The functionId is used both as a
            // constructor argument and as the ROM flag string, and the operation result is passed
            // in as the package name.
            ArrayList<ActionBean> actions = ActionStore.getInstance(context).getActions();
            if (StatConfig.getInstance().isDebugMode()) {
                Log.d("kim", "upload101StatisticsImediately 333333....." + actions.size());
            }
            for (ActionBean ab : actions) {

                if (StatConfig.getInstance().isDebugMode()) {
                    Log.d("kim", "ActionBean....." + ab.toString());
                }
                String operation = ab.getOperation();
                String operationCode = ab.getOperationCode();
                int functionId = ab.getFunctionId();

                TaskStatBean taskBean = new TaskStatBean(context, operation, operationCode, functionId);
                taskBean.setRomFlag("" + ab.getFunctionId());
                taskBean.setPackageName(ab.getOperationResult());
                StatTasks.sendTaskRecord(context, taskBean);
            }
            // StatTasks.sendStart is called once after all actions are handed to
            // StatTasks.sendTaskRecord, even when the store was empty.
            StatTasks.sendStart(context);

            // The store is cleared only after every action has been passed on. If any earlier step
            // throws, the catch skips this line and all actions stay in the store for the next
            // flush.
            ActionStore.getInstance(context).clear();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 提交101协议数据
     */
    public static void upload101Stats(final Context context) {
        try {
            // Same flow as upload19Stats for type 101 rows, but a failed request only stops its
            // queue; the rows stay stored and go out with the next call.
            final List<StatRecord> records = StatStorage.getInstance(context).getRecords(101);
            final String dataStr = joinRecords(records);
            if (!TextUtils.isEmpty(dataStr)) {
                final RequestQueue requestQueue = Volley.newRequestQueue(context);

                StringRequest postRequest = new StringRequest(Request.Method.POST, DeviceUtils.hostUrl("https://metrics.example/stat_service/api/v2/uploadStat?timemills=" + System.currentTimeMillis()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String bs) {
                        if (StatConfig.getInstance().isDebugMode()) {
                            Log.d("XDStatisticsUtil", "upload101Statistics onResponse bs =" + bs);
                        }
                        try {
                            StatStorage.getInstance(context).deleteRecords(records);
                            requestQueue.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        requestQueue.stop();
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        JSONObject ansJO = new JSONObject();
                        byte[] body = null;
                        // A JSONException is swallowed without printing and leaves body null, the
                        // same result as an encoding failure.
                        try {
                            ansJO.put("vlog", dataStr);
                            ansJO.put("protocolId", 101);
                            body = ansJO.toString().getBytes("utf-8");

                        } catch (JSONException e) {

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return body;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map headers = new HashMap();
                        try {
                            headers.put("Content-Type", "application/json");
                            headers.put("product_id", (StatConfig.getInstance().getProductId()) + "");
                            headers.put("log_id", "101");
                            headers.put("country", DeviceUtils.getSimCountry(context));
                            headers.put("version", DeviceUtils.getVersionCode(context) + "");

                            String vlog = dataStr;

                            // Same header rule as upload19Stats: only the last record's data when
                            // more than one row is sent.
                            if (records != null && records.size() > 1) {
                                vlog = records.get(records.size() - 1).data;
                            }

                            headers.put("vlog", vlog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return headers;

                    }
                };

                postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(postRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 提交102协议数据
     */
    protected synchronized static void upload102Stats(final Context context) {
        try {
            // Throttle state lives in the SETTING preferences. A missing key reads as 0, so the
            // very first call always passes the check.
            SharedPreferences sharedPreferences = context.getSharedPreferences("SETTING", Context.MODE_PRIVATE);
            long lastTimemills = sharedPreferences.getLong("KEY_102_LAST_UPLOAD_TIMEMILLS", 0L);

            // Example: if the last upload was at t, a call at t + 45,000 ms gives 45,000, which is
            // below 60,000, so the method returns and the rows wait; a call at t + 61,000
            // proceeds. A clock set back before the stored value gives a negative interval, which
            // also returns until the clock passes the stored time plus one minute.
            long intervalTimemills102 = System.currentTimeMillis() - lastTimemills;
            if (intervalTimemills102 < 60 * 1000L) {//小于一分钟，不触发上报
                return;
            }
            // The new time is committed before the rows are read or sent, so a failed or empty
            // upload still starts a fresh one-minute window.
            sharedPreferences.edit().putLong("KEY_102_LAST_UPLOAD_TIMEMILLS", System.currentTimeMillis()).commit();

            // Rows are read after the throttle check, so one request carries every 102 event saved
            // during the waiting period.
            final List<StatRecord> records = StatStorage.getInstance(context).getRecords(102);
            final String dataStr = joinRecords(records);
            if (!TextUtils.isEmpty(dataStr)) {
                if (StatConfig.getInstance().isDebugMode()) {
                    Log.d("XDStatisticsUtil", "upload102Statistics dataList_102 size  =" + records.size());
                }
                final RequestQueue requestQueue = Volley.newRequestQueue(context);
                StringRequest postRequest = new StringRequest(Request.Method.POST, DeviceUtils.hostUrl("https://metrics.example/stat_service/api/v2/uploadStat?timemills=" + System.currentTimeMillis()), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String bs) {
                        if (StatConfig.getInstance().isDebugMode()) {
                            Log.d("XDStatisticsUtil", "upload102Statistics onResponse bs =" + bs);
                        }
                        try {
                            StatStorage.getInstance(context).deleteRecords(records);
                            requestQueue.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            // Failure only stops the queue. The rows stay stored and are sent once
                            // a later record102Data call passes the throttle.
                            requestQueue.stop();
                        } catch (Exception e) {

                        }
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        JSONObject ansJO = new JSONObject();
                        byte[] body = null;
                        try {
                            ansJO.put("vlog", dataStr);
                            ansJO.put("protocolId", 102);
                            body = ansJO.toString().getBytes("utf-8");

                        } catch (JSONException e) {

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return body;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map headers = new HashMap();
                        try {
                            headers.put("Content-Type", "application/json");
                            headers.put("product_id", (StatConfig.getInstance().getProductId()) + "");
                            headers.put("log_id", "102");
                            headers.put("country", DeviceUtils.getSimCountry(context));
                            headers.put("version", DeviceUtils.getVersionCode(context) + "");
                            String vlog = dataStr;

                            if (records != null && records.size() > 1) {
                                vlog = records.get(records.size() - 1).data;
                            }

                            headers.put("vlog", vlog);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return headers;
                    }
                };

                postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(postRequest);//不设置重传
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 提交45协议数据
     */
    protected static void upload45Stats(final Context context, final List<StatRecord> records) {
        // A null list is ignored. An empty list gives an empty joined string below, so it also
        // sends nothing.
        if (records == null) {
            return;
        }

        try {
            final String dataStr = joinRecords(records);
            if (!TextUtils.isEmpty(dataStr)) {
                if (StatConfig.getInstance().isDebugMode()) {
                    Log.d("XDStatisticsUtil", "upload45Statistics data =" + dataStr);
                }

                final RequestQueue requestQueue = Volley.newRequestQueue(context);

                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        DeviceUtils.hostUrl("https://metrics.example/stat_service/api/v2/uploadStat?timemills=" + System.currentTimeMillis()),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String bs) {
                                if (StatConfig.getInstance().isDebugMode()) {
                                    Log.d("XDStatisticsUtil", "upload45Statistics onResponse =" + bs);
                                }

                                try {
                                    // For a list read by uploadPending45, this removes the stored
                                    // rows that were just sent.
                                    StatStorage.getInstance(context).deleteRecords(records);
                                    requestQueue.stop();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        try {
                            // On failure, the KEY_45_LAST_UPLOAD_DATA preference is cleared and
                            // the records are passed to saveRecords. This is how a record45Data
                            // entry becomes pending for uploadPending45.
                            context.getSharedPreferences("SETTING", Context.MODE_PRIVATE)
                                    .edit().putString("KEY_45_LAST_UPLOAD_DATA", null).commit();

                            StatStorage.getInstance(context).saveRecords(records);
                            requestQueue.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        JSONObject ansJO = new JSONObject();
                        byte[] body = null;
                        try {
                            ansJO.put("vlog", dataStr);
                            ansJO.put("protocolId", 45);
                            body = ansJO.toString().getBytes("utf-8");

                        } catch (Exception e) {
                            if (e != null) {
                                e.printStackTrace();
                            }
                        }
                        return body;
                    }

                    @Override
                    public Map<String, String> getHeaders() {

                        Map headers = new HashMap();
                        try {
                            headers.put("Content-Type", "application/json");
                            headers.put("product_id", (StatConfig.getInstance().getProductId()) + "");
                            headers.put("log_id", "45");
                            headers.put("country", DeviceUtils.getSimCountry(context));
                            headers.put("version", DeviceUtils.getVersionCode(context) + "");

                            String vlog = dataStr;

                            if (records != null && records.size() > 1) {
                                vlog = records.get(records.size() - 1).data;
                            }

                            headers.put("vlog", vlog);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return headers;
                    }

                };
                postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(postRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告ID相关信息提交
     */
    protected static void upload41Stats(final Context context, String adID) {
        // No storage is involved: the report is built, sent once and dropped, whatever the
        // response. The bean is built before the try, so an exception from it reaches the caller.
        ConfigStatBean configBean = new ConfigStatBean(context, adID);

        final String dataStr41 = configBean.toReportString();

        try {
            if (!TextUtils.isEmpty(dataStr41)) {
                final RequestQueue requestQueue = Volley.newRequestQueue(context);

                // Uses the upload41Stat endpoint rather than uploadStat, and the body is the raw
                // report string instead of a JSON wrapper.
                StringRequest postRequest = new StringRequest(Request.Method.POST,
                        DeviceUtils.hostUrl("https://metrics.example/stat_service/api/v2/upload41Stat?timemills=" + System.currentTimeMillis()),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String bs) {
                                if (StatConfig.getInstance().isDebugMode()) {
                                    Log.d("XDStatisticsUtil", "upload41Stastics onResponse =" + bs);
                                }
                                requestQueue.stop();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        requestQueue.stop();
                    }
                }) {
                    @Override
                    public byte[] getBody() {
                        // getBytes without an argument encodes with the platform default charset.
                        return dataStr41.getBytes();
                    }

                    @Override
                    public Map<String, String> getHeaders() {

                        Map headers = new HashMap();
                        try {
                            // Content is declared as XML for the raw report body, and the vlog
                            // header repeats the whole report string.
                            headers.put("Content-Type", "application/xml");
                            headers.put("product_id", (StatConfig.getInstance().getProductId()) + "");
                            headers.put("log_id", "41");
                            headers.put("country", DeviceUtils.getSimCountry(context));
                            headers.put("version", DeviceUtils.getVersionCode(context) + "");
                            headers.put("vlog", dataStr41);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return headers;
                    }

                };
                postRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(postRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 连接统计信息
     */
    protected static String joinRecords(List<StatRecord> records) {
        // A null list gives an empty string, which the upload methods treat as nothing to send.
        if (records == null) {
            return "";
        }

        StringBuffer dataStr = new StringBuffer();
        // Data strings are joined with a newline between entries and none after the last, so a, b,
        // c gives a\nb\nc, and a single record gives its data unchanged. An empty list gives an
        // empty string, but two records with empty data give a lone newline, which is not empty
        // and is sent. A null data field is appended as the text null by StringBuffer.
        for (int index = 0; index < records.size(); index++) {
            StatRecord sd = records.get(index);
            dataStr.append(sd.data);
            if (index != (records.size() - 1)) {
                dataStr.append("\n");
            }
        }
        return dataStr.toString();
    }
}
