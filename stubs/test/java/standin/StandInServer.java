// Stand-in for the outside services the app talks to, on 127.0.0.1 (point the app at it with
// -Dace.hosts=http://127.0.0.1:PORT): the statistics metrics host (/stat_service/..., keeps each
// upload and answers 200), the IP geolocation service (/json/, answers the country code it is set
// to), the ad config, store and deep hosts (/config_api/, /themestore/, /deepevaluation/: plain
// stand-ins answering {"result":{"status":1},...} with the values they are given, never an ad)
// and the formula recognition service (/recognize, RecognitionHandler).
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StandInServer {
    /**
     * One request received: path with query, headers, body.
     */
    public static class Request {
        public final String path;
        public final Headers headers;
        public final String body;

        Request(String path, Headers headers, String body) {
            this.path = path;
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Every request received, in order; the metrics uploads are those under /stat_service/.
     */
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    public volatile String countryCode = "US";
    /**
     * The "datas" object the config host answers.
     */
    public volatile String configDatas = "{}";
    /**
     * The response_code the store and deep hosts answer.
     */
    public volatile int ipValue = 12;
    public volatile int deepValue = 1;
    /**
     * When set, each request is also appended to this file.
     */
    public volatile String logFile;

    private HttpServer server;

    public static StandInServer start(int port) throws IOException {
        final StandInServer s = new StandInServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                s.answer(exchange);
            }
        });
        s.server.createContext("/recognize", new RecognitionHandler());
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public List<Request> uploads() {
        List<Request> uploads = new ArrayList<Request>();
        synchronized (requests) {
            for (Request r : requests) {
                if (r.path.startsWith("/stat_service/")) {
                    uploads.add(r);
                }
            }
        }
        return uploads;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().toString();
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            body.write(buffer, 0, len);
        }
        Request request = new Request(path, exchange.getRequestHeaders(), body.toString("UTF-8"));
        requests.add(request);
        if (logFile != null) {
            Writer log = new FileWriter(logFile, true);
            try {
                log.write(path + "\t" + request.headers.entrySet() + "\t" + request.body + "\n");
            } finally {
                log.close();
            }
        }

        String reply;
        if (path.startsWith("/json/")) {
            reply = "{\"status\":\"success\",\"countryCode\":\"" + countryCode + "\"}";
        } else if (path.startsWith("/config_api/")) {
            reply = "{\"result\":{\"status\":1},\"datas\":" + configDatas + "}";
        } else if (path.startsWith("/themestore/")) {
            reply = "{\"result\":{\"status\":1},\"response_code\":" + ipValue + "}";
        } else if (path.startsWith("/deepevaluation/")) {
            reply = "{\"result\":{\"status\":1},\"response_code\":" + deepValue + "}";
        } else if (path.startsWith("/stat_service/")) {
            reply = "{\"result\":{\"status\":1}}";
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Runs the stand-ins until killed: StandInServer [port [countryCode [configDatasJson]]].
     * Requests are appended to target/standin-uploads.log.
     */
    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        if (args.length > 1) {
            s.countryCode = args[1];
        }
        if (args.length > 2) {
            s.configDatas = args[2];
        }
        s.logFile = "target/standin-uploads.log";
        System.out.println("Stand-ins on http://127.0.0.1:" + s.port() + " (-Dace.hosts=http://127.0.0.1:" + s.port() + "), requests logged to " + s.logFile);
    }
}
