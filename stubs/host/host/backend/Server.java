// Plumbing of the server stand-ins of this package (the GoLife back end and Strava): an HTTP server of the JDK on an
// ephemeral port of 127.0.0.1 that hands each request to answer() and sends back its reply as JSON, or the error
// status a Refused carries.
package host.backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves each request on a loopback port picked at start by passing the decoded query and raw body
 * to answer(), then replies with its result as JSON, with a Refused's own status and message, or
 * with 500 for any other exception; query() keeps the last value of a repeated key and drops pairs
 * without a name, and parts() splits a multipart body by its boundary.
 */
abstract class Server {

    static final Gson GSON = new Gson();
    private final HttpServer http;

    Server() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The reply to a request (serialised as JSON), or a Refused. */
    abstract Object answer(HttpExchange exchange, Map<String, String> query, byte[] body) throws Exception;

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int code = 200;
        String reply;
        try {
            reply = GSON.toJson(answer(exchange, query(exchange.getRequestURI().getRawQuery()), body));
        } catch (Refused e) {
            code = e.code;
            reply = GSON.toJson(Map.of("message", e.getMessage()));
        } catch (Exception e) {
            code = 500;
            reply = GSON.toJson(Map.of("message", String.valueOf(e)));
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> parts(HttpExchange exchange, byte[] body) {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (!type.startsWith("multipart/form-data")) throw new Refused(400, "multipart/form-data expected");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : all.split(Pattern.quote("--" + type.substring(type.indexOf("boundary=") + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (name.find()) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
