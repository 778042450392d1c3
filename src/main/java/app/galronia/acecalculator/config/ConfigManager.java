/*
 * Maintains the app's remote ad configuration, cached on disk as Base64 text and copied into
 * static fields of AppSettings. Construction and loadCachedConfig decode the cache and run
 * parseConfig. requestConfig skips the network while a cache exists and the last fetch is under a
 * day old. Otherwise it makes an IP geolocation request through Volley, stores the returned
 * country code, and on the worker thread posts a signed phead carrying that code to the config
 * backend. A successful reply updates the fetch time, overwrites the cache and is parsed into
 * AppSettings.
 */
package app.galronia.acecalculator.config;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.ads.AppSettings;
import app.galronia.acecalculator.ads.FileCache;
import app.galronia.acecalculator.ads.network.RequestHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ConfigManager {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The L suffix keeps the product a
     * long.
     */
    private static final long unitDay = 24 * 60 * 60 * 1000L;
    private static final String configApi = "https://config.backend.example/config_api/common?funid=2";

    private static final Object lock = new Object();
    private Context appContext;
    private Integer[] defaultIds;
    private static ConfigManager instance = null;

    /**
     * Only the context passed on the first call is kept; contexts from later calls are ignored.
     */
    public static ConfigManager getInstance(Context context) {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new ConfigManager(context);
                }
            }
        }

        return instance;
    }

    public ConfigManager(Context context) {
        appContext = context;
        defaultIds = Defaults.defaultIds;
        try {
            // The cache holds Base64 of the config JSON, written with NO_WRAP, and is decoded the
            // same way here. A malformed cache makes Base64.decode throw, and the empty catch
            // swallows it, so construction never fails on a corrupt cache.
            if(FileCache.readCache(context) != null && !FileCache.readCache(context).equals("")) {
                parseConfig(new String(Base64.decode(FileCache.readCache(context).toString().getBytes(), Base64.NO_WRAP)));
            }
        } catch (Exception e) {
        }
    }

    public void refresh() {
        requestConfig(appContext);
    }

    public void requestConfig(final Context context) {
        try{
            // Example: if the last fetch was at time T and the time now is T plus 23 hours, T +
            // 86,400,000 is still greater than now, so the method returns and the cached data
            // stays in use. At T plus 25 hours it fetches again. A stored fetch time of -1 or an
            // empty cache always forces a request.
            if (AppSettings.getInstance().getLastFetchTime() != -1
                    && FileCache.readCache(context) != null
                    && !FileCache.readCache(context).equals("")
                    && AppSettings.getInstance().getLastFetchTime() + unitDay > System.currentTimeMillis()) {
                Log.d("tom", "requestConfig...date return..." + new Date(AppSettings.getInstance().getLastFetchTime()));
                return;
            }
            try {
                // A new queue is created for each call. It is stopped in both the response and the
                // error listener, so its threads do not outlive the request.
                final RequestQueue queue = Volley.newRequestQueue(context);

                String url = com.talrabex.device.DeviceUtils.hostUrl("http://ip-api.com/json/");
                // Request a string response from the provided URL.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(final String response) {
                                Log.d("tom", "get ip......" + response);
                                // The queue is stopped first, before any of the early returns
                                // below.
                                queue.stop();
                                if (response == null || response.equals("")) {
                                    return;
                                }

                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject != null) {
                                        // Any status other than "success" stops here, leaving the
                                        // country code and config unchanged. getString throws on a
                                        // missing key, and that exception is swallowed by the
                                        // surrounding catch.
                                        if (!jsonObject.getString("status").equals("success")) {
                                            return;
                                        }

                                        final String countryCode = jsonObject.getString("countryCode");
                                        Log.d("tom", "get ip...countryCode..." + countryCode);
                                        // The country code is saved before the config request, so
                                        // it is kept even if that request fails.
                                        AppSettings.getInstance().setCountryCode(countryCode);

                                        // Volley delivers onResponse on the main thread, so the
                                        // blocking HttpClient call is moved to the worker.
                                        AppApplication.postToWorker(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject requestJson = new JSONObject();
                                                    // Unlike the other config fetches, this one uses the
                                                    // buildPhead overload that takes an extra number and
                                                    // the country code, and sends signed rather than
                                                    // plain form parameters.
                                                    JSONObject head = RequestHelper.buildPhead(context,127, countryCode);
                                                    requestJson.put("phead", head);

                                                    String jsonStr = requestJson.toString();
                                                    Log.d("tom", "get phead....." + jsonStr);

                                                    List<NameValuePair> params = RequestHelper.toSignedParams(jsonStr);

                                                    final HttpPost httpPost = new HttpPost(com.talrabex.device.DeviceUtils.hostUrl(configApi));
                                                    httpPost.setEntity(new UrlEncodedFormEntity(params));

                                                    HttpResponse hresponse = RequestHelper.getHttpClient()
                                                            .execute(httpPost);
                                                    Log.d("tom", "get hresponse....gtt." + hresponse.getStatusLine()
                                                            .getStatusCode());

                                                    if (HttpStatus.SC_OK == hresponse.getStatusLine().getStatusCode()) {
                                                        // The fetch time is set on any HTTP 200 before the
                                                        // status check. A reply whose status is not 1
                                                        // therefore still delays the next attempt by a day,
                                                        // and the old cache stays.
                                                        AppSettings.getInstance().setLastFetchTime(
                                                                System.currentTimeMillis());

                                                        String resultStr = EntityUtils.toString(hresponse.getEntity(), "utf-8");
                                                        Log.d("tom", "get config json result : " + resultStr);
                                                        JSONObject resultJson = new JSONObject(resultStr);
                                                        // optJSONObject returns null when "result" is
                                                        // missing, so optInt then throws a
                                                        // NullPointerException, which the catch below
                                                        // prints.
                                                        if (resultJson.optJSONObject("result").optInt("status") == 1) {
                                                            JSONObject datasJson =
                                                                    resultJson.optJSONObject("datas");
                                                            // The cache is written before parsing, in the same
                                                            // Base64 NO_WRAP form that the constructor and
                                                            // loadCachedConfig decode.
                                                            FileCache.writeCache(
                                                                    Base64.encodeToString(datasJson.toString()
                                                                            .getBytes(), Base64.NO_WRAP),
                                                                    context);
                                                            // parseConfig writes only static AppSettings fields,
                                                            // so it makes no difference which instance runs it.
                                                            ConfigManager.getInstance(context)
                                                                    .parseConfig(datasJson.toString());
                                                            Log.d("tom", "get config json 2222 : " + datasJson.toString());
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("GetWeather", "get ip geo.........." + error.getMessage());

                        queue.stop();
                    }
                }) {

                };

                // 30-second timeout, one retry, and a backoff multiplier of 1.0, so the retry
                // keeps the same timeout.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000, 1, 1.0f));
                queue.add(stringRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reapplies the cached config to AppSettings without touching the network. Decode errors are
     * ignored and leave the fields as they were.
     */
    public void loadCachedConfig() {
        try {
            if(FileCache.readCache(appContext) != null && !FileCache.readCache(appContext).equals("")) {
                parseConfig(new String(Base64.decode(FileCache.readCache(appContext).toString().getBytes(), Base64.NO_WRAP)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * optString returns "" for a missing key, so a reply that lacks a key clears that field rather
     * than keeping its older value. Input that is not valid JSON fails at the constructor above
     * and leaves every field unchanged.
     */
    public void parseConfig(String response) {
        try{
            JSONObject json=new JSONObject(response);

            AppSettings.wxConfig = json.optString("wx_config");
            AppSettings.dkConfig = json.optString("dk_config");
            AppSettings.sdConfig = json.optString("sd_config");
            AppSettings.qlConfig = json.optString("ql_config");
            AppSettings.chConfig = json.optString("ch_config");
            AppSettings.admobNative = json.optString("admob_native");
            AppSettings.admobBannerNew = json.optString("admob_banner_new");
            AppSettings.admobFullNew = json.optString("admob_full_new");
            AppSettings.adPosition5Config = json.optString("ad_position_5_config");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
