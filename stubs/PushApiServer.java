/*
 * Starts a localhost HTTP server with one context whose handler decodes the query string, compares
 * hashed_timestamp with the MD5 of "secret" plus timestamp, and answers with HTTP status 200 and a
 * JSON envelope either way, so a mismatch shows only in the body's status field.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the push API server that base_url names: serves GET /api/campaigns from a campaigns
 * JSON file (an array), read again on every request, to a caller whose hashed_timestamp is the MD5
 * of "secret" followed by its timestamp.
 *
 * Run: java stubs/PushApiServer.java CAMPAIGNS_FILE [PORT]   (PORT defaults to 8480, as base_url)
 */
public class PushApiServer {
    public static void main(String[] args) throws IOException {
        String campaignsFile = args[0];
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8480;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/campaigns", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String timestamp = query.get("timestamp");
            String body;
            if (timestamp != null && md5("secret" + timestamp).equals(query.get("hashed_timestamp"))) {
                String campaigns = new String(Files.readAllBytes(Paths.get(campaignsFile)), StandardCharsets.UTF_8);
                body = "{\"status\":\"success\",\"data\":" + campaigns.trim() + "}";
            } else {
                body = "{\"status\":\"error\",\"message\":\"hashed_timestamp does not match timestamp\"}";
            }
            send(exchange, body);
        });
        server.start();
        System.out.println("Push API stand-in on http://localhost:" + port + "/ serving " + campaignsFile);
    }

    static Map<String, String> query(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery == null) return parameters;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return parameters;
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
