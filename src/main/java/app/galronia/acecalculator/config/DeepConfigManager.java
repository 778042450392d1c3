/*
 * Fetches one integer setting from a backend and stores it in shared preferences under
 * "ad_deep_value". refresh posts fetchDeepConfig to the worker thread and returns at once, and
 * AdIpConfigManager.refresh calls it after queuing its own fetch. The request body is the phead
 * block sent as form parameters. A value is written only when the reply is HTTP 200 and
 * result.status is 1.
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

public class DeepConfigManager {
    private static final String deepApi = "https://deep.backend.example/deepevaluation/common?funid=2";

    private static Object lock = new Object();
    private Context appContext;
    private int state = 1;
    private static DeepConfigManager instance = null;

    /**
     * Double-checked locking on lock builds one instance on first use.
     */
    public static DeepConfigManager getInstance() {
        if(instance == null) {
            synchronized(lock) {
                if(instance == null) {
                    instance = new DeepConfigManager();
                }
            }
        }

        return instance;
    }

    private DeepConfigManager() {
        // The application context is kept so the singleton never holds an activity.
        appContext = AppApplication.getAppContext().getApplicationContext();
    }

    public void refresh() {
        AppApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                fetchDeepConfig(appContext);
            }
        });
    }

    /**
     * Returns -1 on every path, so the preference is the only result. Every error, including a
     * missing "result" object, is caught as Throwable and printed, and the stored value stays as
     * it was.
     */
    private long fetchDeepConfig(Context context) {
        try {
            JSONObject requestJson = new JSONObject();
            JSONObject head = RequestHelper.buildPhead(context);

            requestJson.put("phead", head);
            String jsonStr = requestJson.toString();

            List<NameValuePair> params = RequestHelper.toFormParams(jsonStr);
            HttpPost httpPost = new HttpPost(com.talrabex.device.DeviceUtils.hostUrl(deepApi));
            httpPost.setEntity(new UrlEncodedFormEntity(params));

            Log.i("DeepConfig", "before to request backend");

            HttpResponse hresponse = RequestHelper.getHttpClient().execute(httpPost);
            Log.i("DeepConfig", "http code " + hresponse.getStatusLine().getStatusCode());
            if (HttpStatus.SC_OK == hresponse.getStatusLine().getStatusCode()) {
                String resultStr = EntityUtils.toString(hresponse.getEntity(), "utf-8");
                JSONObject resultJson = new JSONObject(resultStr);
                if (resultJson.getJSONObject("result").optInt("status") != 1) {
                    return -1;
                } else {
                    // optInt gives 0 when response_code is absent, and that 0 is then stored.
                    int statusCode = resultJson.optInt("response_code");
                    Log.d("DeepConfig", "DeepConfig status is " + statusCode);
                    new PreferenceStore("default_sharepreferences_file_name").putInt("ad_deep_value",
                            statusCode);
                }
            }
        } catch(Throwable e ) {
            e.printStackTrace();
        }

        return -1;
    }
}
