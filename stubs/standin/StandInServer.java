// Stand-in for the two servers that the app calls and that can't be had here: the backend api.php on
// backend.example (at /torsalor/demo/api.php and /demo/api.php) and the SMS gateway ComposeSMS.aspx on
// www.kit19.com. One HTTP server on 127.0.0.1:80, which stubs/hosts points both names at; it keeps the
// users, appointments, mails and messages that it is sent and answers from them; it books
// appointments for its users alone.
// Start it by hand with: java stubs/standin/StandInServer.java
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

    public final List<Map<String, String>> users = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> appointments = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> mails = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> messages = new CopyOnWriteArrayList<>();

    private static StandInServer running;
    private final HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Backend and SMS gateway stand-in on http://127.0.0.1:80");
    }

    /** Starts the stand-in once per JVM and returns it. */
    public static synchronized StandInServer start() throws IOException {
        if (running == null) {
            running = new StandInServer();
        }
        return running;
    }

    /** Stops it, as a server that does not answer; the next start() begins with an empty store. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpHandler api = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, api(query(exchange)));
            }
        };
        server.createContext("/torsalor/demo/api.php", api);
        server.createContext("/demo/api.php", api);
        server.createContext("/ComposeSMS.aspx", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> sms = query(exchange);
                messages.add(sms);
                answer(exchange, "Message " + messages.size() + " sent to " + sms.get("to"));
            }
        });
        server.start();
    }

    private synchronized String api(Map<String, String> q) {
        String f = String.valueOf(q.get("f"));
        if (f.equals("register")) {
            q.put("user_id", String.valueOf(users.size() + 1));
            users.add(q);
            return "{\"user_id\":\"" + q.get("user_id") + "\"}";
        }
        String email = q.get("email");
        for (Map<String, String> user : users) {
            boolean named = Objects.equals(email, user.get("username")) || Objects.equals(email, user.get("email"));
            if (f.equals("appointment") && Objects.equals(q.get("user_id"), user.get("user_id"))) {
                appointments.add(q);
                return "{\"appointment_id\":\"" + appointments.size() + "\"}";
            }
            if (f.equals("login") && named && Objects.equals(q.get("password"), user.get("password"))) {
                return "{\"user_id\":\"" + user.get("user_id") + "\"}";
            }
            if (f.equals("forgotpassword") && Objects.equals(email, user.get("email"))) {
                Map<String, String> mail = new HashMap<>();
                mail.put("to", email);
                mail.put("text", "Your password is " + user.get("password"));
                mails.add(mail);
                return "{\"mail_id\":\"" + mails.size() + "\"}";
            }
        }
        return "false";
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int is = pair.indexOf('=');
            String name = is < 0 ? pair : pair.substring(0, is);
            values.put(URLDecoder.decode(name, "UTF-8"), is < 0 ? "" : URLDecoder.decode(pair.substring(is + 1), "UTF-8"));
        }
        return values;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
