/*
 * Keeps one integer ad setting in shared preferences and refreshes it from a backend. The
 * singleton's constructor loads the stored value, default 12, into ipValue. refresh posts a
 * network fetch to the worker thread and then triggers DeepConfigManager's own refresh. The fetch
 * posts the phead JSON block as form parameters. Only when the reply is HTTP 200 and result.status
 * is 1 does it store response_code under "ad_ip_value" together with the current time. ipValue is
 * read only at construction, so a fetch changes the stored preference but not the field.
 */
package app.galronia.acecalculator.config;

import android.content.Context;
import android.util.Log;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.ads.PreferenceStore;
import app.galronia.acecalculator.ads.network.RequestHelper;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AdIpConfigManager {
    private static final String aduApi = "https://store.backend.example/themestore/common?funid=41";
    private static final int AD_IP_VALUE = 12;

    private static Object lock = new Object();
    private Context appContext;
    private int ipValue = -1;
    private static AdIpConfigManager instance = null;

    /**
     * Double-checked locking on lock creates the single instance on the first call.
     */
    public static AdIpConfigManager getInstance() {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new AdIpConfigManager();
                }
            }
        }

        return instance;
    }

    private AdIpConfigManager() {
        // The application context is kept so the long-lived singleton holds no activity.
        appContext = AppApplication.getAppContext().getApplicationContext();
        loadSavedIp();
    }

    private void loadSavedIp() {
        ipValue = new PreferenceStore("default_sharepreferences_file_name").getInt("ad_ip_value",
                AD_IP_VALUE);
    }

    /**
     * Returns at once. The IP fetch and the deep-config fetch each run on the worker, and neither
     * waits for the other.
     */
    public void refresh() {
        AppApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                fetchIpConfig(appContext);
            }
        });

        DeepConfigManager.getInstance().refresh();
    }

    /**
     * Returns -1 on every path, so the only result is the preference write. Network, parsing and
     * missing-key failures are all caught as Throwable and printed, and stored values stay
     * unchanged.
     */
    private long fetchIpConfig(Context context) {
        try {
            JSONObject requestJson = new JSONObject();
            JSONObject head = RequestHelper.buildPhead(context);

            requestJson.put("phead", head);
            String jsonStr = requestJson.toString();

            List<NameValuePair> params = RequestHelper.toFormParams(jsonStr);
            HttpPost httpPost = new HttpPost(com.talrabex.device.DeviceUtils.hostUrl(aduApi));
            httpPost.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse hresponse = RequestHelper.getHttpClient().execute(httpPost);
            if (HttpStatus.SC_OK == hresponse.getStatusLine().getStatusCode()) {
                String resultStr = EntityUtils.toString(hresponse.getEntity(), "utf-8");
                JSONObject resultJson = new JSONObject(resultStr);
                // getJSONObject throws when "result" is absent, which lands in the catch. A status
                // other than 1 returns without storing anything.
                if (resultJson.getJSONObject("result").optInt("status") != 1) {
                    return -1;
                } else {
                    // optInt yields 0 when response_code is missing, so 0 would then be stored.
                    int statusCode = resultJson.optInt("response_code");
                    Log.d("AdIPConfig", "AdIPConfig status is " + statusCode);
                    PreferenceStore store = new PreferenceStore("default_sharepreferences_file_name");
                    store.putInt("ad_ip_value", statusCode);
                    store.putLong("UPDATE_IP_VALUE_TIME", System.currentTimeMillis());
                }
            }
        } catch(Throwable e ) {
            e.printStackTrace();
        }

        return -1;
    }
}
