package app.galronia.acecalculator.ads.network;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RequestHelper {
    public static JSONObject buildPhead(Context context) {
        return new JSONObject();
    }

    public static JSONObject buildPhead(Context context, int funId, String countryCode) {
        return new JSONObject();
    }

    public static List<NameValuePair> toFormParams(String json) {
        return new ArrayList<NameValuePair>();
    }

    public static List<NameValuePair> toSignedParams(String json) {
        return new ArrayList<NameValuePair>();
    }

    public static HttpClient getHttpClient() {
        return new DefaultHttpClient();
    }
}
