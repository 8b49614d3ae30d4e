/*
 * Stand-in for the promotion server (a game's server, not rebuilt here): it keeps the state that
 * ../shared/API.md describes in memory and computes every reply from the requests. JDK only.
 * Start from the project root: java stubs/PromoterServer.java [port]   (default 8080)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class PromoterServer {
    private static final int SUCCESS = 100000;
    private static final int REFUSED = 100001;
    private static final int[] LEVELS = {1, 3, 5};
    private static final String CODE_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    private static final class User {
        final String code;
        User verifiedWith;
        boolean claimed;
        int verifiers;
        final Set<Integer> received = new HashSet<>();

        User(String code) {
            this.code = code;
        }

        int available() {
            int count = 0;
            for (int level : LEVELS) {
                if (level <= verifiers && !received.contains(level)) {
                    count++;
                }
            }
            return count;
        }
    }

    private static final class App {
        final Map<String, User> users = new HashMap<>();
        final Map<String, User> byCode = new HashMap<>();
        final Set<String> verifiedDevices = new HashSet<>();
    }

    private final Map<String, App> apps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("PromoterServer listening on port " + server.getAddress().getPort());
    }

    /** Starts a server with empty state on the port (0: any free one). */
    public static HttpServer start(int port) throws IOException {
        PromoterServer state = new PromoterServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/v1/expand/", state::api);
        server.createContext("/images/", PromoterServer::image);
        server.start();
        return server;
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        Path file = Path.of("stubs", "images", name);
        if (name.contains("/") || !name.endsWith(".png") || !Files.isRegularFile(file)) {
            send(exchange, 404, "image/png", new byte[0]);
        } else {
            send(exchange, 200, "image/png", Files.readAllBytes(file));
        }
    }

    private void api(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String reply;
        synchronized (this) {
            reply = answer(path.substring("/v1/expand/".length()), form,
                    "http://" + exchange.getRequestHeaders().getFirst("Host"));
        }
        send(exchange, 200, "application/json; charset=utf-8",
                reply.getBytes(StandardCharsets.UTF_8));
    }

    private String answer(String endpoint, Map<String, String> form, String base) {
        String appId = form.getOrDefault("appId", "");
        String userId = form.getOrDefault("userId", "");
        App app = apps.computeIfAbsent(appId, id -> new App());
        switch (endpoint) {
            case "expand_info.do": {
                if (userId.isEmpty() || appId.isEmpty()) {
                    return refuse("userId and appId are required");
                }
                User user = user(app, userId);
                StringBuilder levels = new StringBuilder();
                for (int level : LEVELS) {
                    levels.append(levels.length() == 0 ? "" : ",").append("{\"progress\":")
                            .append(level).append('}');
                }
                return success("{\"leftImageUrl\":" + quote(base + "/images/left.png")
                        + ",\"rightTopImageUrl\":" + quote(base + "/images/right_top.png")
                        + ",\"rightDownImageUrl\":" + quote(base + "/images/right_down.png")
                        + ",\"availableRewards\":" + user.available()
                        + ",\"verified\":" + (user.verifiedWith != null ? 1 : 0)
                        + ",\"claimed\":" + (user.claimed ? 1 : 0)
                        + ",\"currentProgress\":" + user.verifiers
                        + ",\"totalProgress\":" + LEVELS[LEVELS.length - 1]
                        + ",\"rewardLevels\":[" + levels + "]}");
            }
            case "expand_user.do": {
                User user = user(app, userId);
                User owner = app.byCode.get(form.getOrDefault("expandCode", ""));
                String deviceId = form.getOrDefault("deviceId", "");
                if (owner == null) {
                    return refuse("unknown promoter code");
                } else if (owner == user) {
                    return refuse("this is your own promoter code");
                } else if (user.verifiedWith != null) {
                    return refuse("already verified");
                } else if (app.verifiedDevices.contains(deviceId)) {
                    return refuse("this device has already verified a code");
                }
                user.verifiedWith = owner;
                owner.verifiers++;
                app.verifiedDevices.add(deviceId);
                return success(null);
            }
            case "expand_claim.do": {
                User user = user(app, userId);
                if (user.verifiedWith == null) {
                    return refuse("no verified promoter code");
                } else if (user.claimed) {
                    return refuse("already claimed");
                }
                user.claimed = true;
                return success(null);
            }
            case "expand_reward.do": {
                User user = user(app, userId);
                if (user.available() == 0) {
                    return refuse("no available reward");
                }
                for (int level : LEVELS) {
                    if (level <= user.verifiers) {
                        user.received.add(level);
                    }
                }
                return success(null);
            }
            case "expand_link.do": {
                if (userId.isEmpty() || appId.isEmpty()) {
                    return refuse("userId and appId are required");
                }
                String code = user(app, userId).code;
                return success("{\"content\":" + quote("Join me! My promoter code is " + code + ": "
                        + base + "/join?appId=" + appId + "&code=" + code) + "}");
            }
            default:
                return refuse("unknown request " + endpoint);
        }
    }

    /** The user, created on first sight with a new code unique in the app. */
    private User user(App app, String userId) {
        User user = app.users.get(userId);
        if (user == null) {
            String code;
            do {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 6; i++) {
                    sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
                }
                code = sb.toString();
            } while (app.byCode.containsKey(code));
            user = new User(code);
            app.users.put(userId, user);
            app.byCode.put(code, user);
        }
        return user;
    }

    private static String success(String data) {
        return "{\"code\":" + SUCCESS + ",\"msg\":\"ok\"" + (data == null ? "" : ",\"data\":" + data)
                + "}";
    }

    private static String refuse(String why) {
        return "{\"code\":" + REFUSED + ",\"msg\":" + quote(why) + "}";
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
