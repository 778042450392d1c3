/*
 * Builds the pieces of a config-service request. The phead JSON carries package, version, country,
 * language and Android id; a second variant adds a code and overrides the country. Callers
 * serialize the head, wrap the text as the single "data" form field, and send it with a client
 * from getHttpClient. JSON errors are only printed and the partly filled object is still returned,
 * so a head can lack the keys after the one that failed.
 */
package app.galronia.acecalculator.ads.network;

import android.content.Context;

import com.talrabex.device.DeviceUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Builds the "phead" JSON that identifies the app and device to the config services, and the
 * form fields and HTTP client the requests go out with.
 */
public class RequestHelper {
    public static JSONObject buildPhead(Context context) {
        JSONObject head = new JSONObject();
        try {
            head.put("pkgname", context.getPackageName());
            head.put("vcode", DeviceUtils.getVersionCode(context));
            head.put("vname", DeviceUtils.getVersionName(context));
            // The SIM country; the three-argument buildPhead overwrites it.
            head.put("country", DeviceUtils.getSimCountry(context));
            // The language code of the default locale, such as "en".
            head.put("lang", Locale.getDefault().getLanguage());
            head.put("androidid", DeviceUtils.getAndroidId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return head;
    }

    /**
     * The plain head with the given code, and the given country code in place of the device's.
     */
    public static JSONObject buildPhead(Context context, int code, String countryCode) {
        // Starts from the full head; the put below replaces "country" because a JSONObject holds
        // one value per key.
        JSONObject head = buildPhead(context);
        try {
            head.put("code", code);
            head.put("country", countryCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return head;
    }

    /**
     * One form field, "data", holding the JSON.
     */
    public static List<NameValuePair> toFormParams(String json) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The JSON travels as the string value of the single field "data".
        params.add(new BasicNameValuePair("data", json));
        return params;
    }

    /**
     * The code names no key to sign with, so this carries the JSON as toFormParams does.
     */
    public static List<NameValuePair> toSignedParams(String json) {
        return toFormParams(json);
    }

    /**
     * DefaultHttpClient: HttpClients.createDefault() fails under Robolectric.
     */
    public static HttpClient getHttpClient() {
        // A new client on every call; nothing is pooled or shared between requests.
        return new DefaultHttpClient();
    }
}
