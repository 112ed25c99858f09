package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the device vendor's cloud (the SDK's ApiClient), part of StandInServer. It is a licence server's
 * stand-in: every authorization and consent is refused (status 6, denied) and no token is given (result "401");
 * the uploads behind it are stored (result "100") and can be read back with uploads().
 */
public final class CloudService {

    /** Status that the SDK's authorization gets: refused. */
    public static final int REFUSED = 6;

    private static final List<Map<String, String>> UPLOADS = Collections.synchronizedList(new ArrayList<>());

    /** Run as an upload arrives, before it is answered: what the caller does on the phone meanwhile. */
    public static volatile Runnable duringUpload;

    private CloudService() {
    }

    static void register(HttpServer server) {
        server.createContext("/openapi/authorize", exchange -> answer(exchange, "{\"Status\":" + REFUSED + "}"));
        server.createContext("/openapi/consent", exchange -> answer(exchange, "{\"Status\":" + REFUSED + "}"));
        server.createContext("/openapi/authorization", exchange -> answer(exchange, "{\"ResultCode\":\"401\"}"));
        server.createContext("/openapi/token", exchange -> answer(exchange, "{\"ResultCode\":\"401\"}"));
        server.createContext("/openapi/upload", exchange -> {
            UPLOADS.add(form(exchange));
            Runnable meanwhile = duringUpload;
            if (meanwhile != null) {
                meanwhile.run();
            }
            answer(exchange, "{\"ResultCode\":\"100\"}");
        });
    }

    /** The uploads received so far: the form fields of each (api, account, token, data as JSON). */
    public static List<Map<String, String>> uploads() {
        return new ArrayList<>(UPLOADS);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        exchange.getRequestBody().readAllBytes();
        byte[] bytes = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
