// Stand-in for the formula recognition service: answers each JPEG posted to it with the formula
// that the JPEG carries in its comment (COM) segment, or "" when it carries none.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class RecognitionHandler implements HttpHandler {
    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String latex = comment(exchange.getRequestBody().readAllBytes());
        StringBuilder json = new StringBuilder("{\"latex\":\"");
        for (char c : latex.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\');
            }
            json.append(c);
        }
        byte[] body = json.append("\"}").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The text of the first COM segment among the segments before the image data, or "".
     */
    static String comment(byte[] jpeg) {
        int i = 2;
        while (i + 4 <= jpeg.length && (jpeg[i] & 0xFF) == 0xFF) {
            int marker = jpeg[i + 1] & 0xFF;
            int length = ((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF);
            if (marker == 0xFE) {
                return new String(jpeg, i + 4, Math.min(length - 2, jpeg.length - i - 4), StandardCharsets.UTF_8);
            }
            if (marker == 0xDA) {
                break;
            }
            i += 2 + length;
        }
        return "";
    }
}
