// Stand-in for the Mastermind server (it commands the phones from elsewhere and is not here): a
// small HTTP server on 127.0.0.1 that keeps every request it gets and answers 200, with the body
// a run has given for the request's message category or else an empty body. Runs point
// DataManager's server and analytics URLs at it.
package com.mivinix.mastermind.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MastermindServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /** A request as the server got it. */
    public static final class Request {

        public final String path;
        /** The AccessToken header; null when there was none. */
        public final String accessToken;
        public final String body;

        Request(String path, String accessToken, String body) {
            this.path = path;
            this.accessToken = accessToken;
            this.body = body;
        }
    }

    private final int port;
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, String> answers = new HashMap<>();
    private HttpServer server;

    /** Port 0 takes any free port. */
    public MastermindServer(int port) {
        this.port = port;
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                onRequest(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        HttpServer stopping;
        synchronized (this) {
            stopping = server;
            server = null;
        }
        // Outside the lock: stop waits for a request still being handled, which takes the lock.
        if (stopping != null) {
            stopping.stop(0);
        }
    }

    /** http://127.0.0.1:port/ of the started server. */
    public synchronized String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers every later request of this message category with this body. */
    public synchronized void answer(String category, String body) {
        answers.put(category, body);
    }

    /** Every request so far, oldest first. */
    public synchronized List<Request> getRequests() {
        return new ArrayList<>(requests);
    }

    private void onRequest(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String answer;
        synchronized (this) {
            requests.add(new Request(exchange.getRequestURI().getPath(),
                    exchange.getRequestHeaders().getFirst("AccessToken"), body));
            String category = categoryOf(body);
            answer = (category == null) ? null : answers.get(category);
        }

        byte[] bytes = (answer == null) ? new byte[0] : answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, (bytes.length == 0) ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The "category" of the unencrypted message envelope; null for a body that is none. */
    private static String categoryOf(String body) {
        try {
            return new JSONObject(body).optString("category", null);
        } catch (JSONException e) {
            return null;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), UTF_8);
    }
}
