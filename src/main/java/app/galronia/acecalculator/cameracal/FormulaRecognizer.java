/*
 * Sends a cropped picture to the recognition service without blocking the caller. recognize queues
 * the work on the app's worker thread, fetchLatex makes the blocking HTTP POST there, and either
 * the formula or the exception is then handed to the callback on the UI thread, so callers such as
 * CameraFragment can touch views in both callback methods. Every failure, including a bad status
 * code or a reply without a "latex" field, ends in onFailed; exactly one callback method runs for
 * each call.
 */
package app.galronia.acecalculator.cameracal;

import app.galronia.acecalculator.AppApplication;
import app.galronia.acecalculator.ads.network.RequestHelper;

import com.talrabex.device.DeviceUtils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The client of the formula recognition service: posts a cropped JPEG and reads back the LaTeX
 * formula the service found in it ("" when it found none).
 */
public class FormulaRecognizer {
    /**
     * Both methods run on the UI thread; for each recognize call exactly one of them is called
     * once.
     */
    public interface Callback {
        void onRecognized(String latex);

        void onFailed(Exception exception);
    }

    /**
     * Passed through DeviceUtils.hostUrl before every request.
     */
    private static final String recognizeApi = "https://recognition.example/recognize";

    /**
     * Sends the picture from a worker thread; the callback is answered on the main thread.
     */
    public static void recognize(final byte[] jpeg, final Callback callback) {
        AppApplication.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread; any exception here, whether network, status or
                    // JSON, skips onRecognized and goes to onFailed.
                    final String latex = fetchLatex(jpeg);
                    AppApplication.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onRecognized(latex);
                        }
                    });
                } catch (final Exception e) {
                    AppApplication.postToUi(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        });
    }

    private static String fetchLatex(byte[] jpeg) throws Exception {
        HttpPost httpPost = new HttpPost(DeviceUtils.hostUrl(recognizeApi));
        // The request body is the raw JPEG bytes, sent as image/jpeg rather than as a form.
        ByteArrayEntity entity = new ByteArrayEntity(jpeg);
        entity.setContentType("image/jpeg");
        httpPost.setEntity(entity);
        HttpResponse hresponse = RequestHelper.getHttpClient().execute(httpPost);
        // Any status but 200 fails the call, e.g. a 500 reaches onFailed as an IOException "http
        // code 500".
        if (hresponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("http code " + hresponse.getStatusLine().getStatusCode());
        }
        // The body is read as UTF-8 JSON; getString throws when "latex" is missing, which also
        // ends in onFailed.
        return new JSONObject(EntityUtils.toString(hresponse.getEntity(), "utf-8")).getString("latex");
    }
}
