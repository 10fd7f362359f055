// Stand-in for Facebook's Graph API server, which can't be reached here: a small HTTPS server on
// this machine that computes each answer from the data file stubs/graph-data.json and the request.
// start() points the Facebook SDK at it through FacebookSdk.setFacebookDomain("localhost:PORT").
package stubs;

import com.facebook.FacebookSdk;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphServer {

    private static final String PORT_PROPERTY = "graph.standin.port";
    private static final char[] PASSWORD = "standin".toCharArray();
    private static final int COMMENT_PAGE = 5;

    private final JSONObject data;
    private final String base;

    private GraphServer(JSONObject data, int port) {
        this.data = data;
        this.base = "https://graph.localhost:" + port + "/v2.9";
    }

    /**
     * Starts the server once per JVM (its port is kept in a system property), routes
     * https://*.localhost to it and points the Facebook SDK at it.
     */
    public static synchronized int start() throws Exception {
        String port = System.getProperty(PORT_PROPERTY);
        if (port == null) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/graph.p12")) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keys);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            final GraphServer graph = new GraphServer(
                    new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/graph-data.json")), StandardCharsets.UTF_8)),
                    server.getAddress().getPort());
            server.createContext("/", exchange -> graph.handle(exchange));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "graph-standin");
                t.setDaemon(true);
                return t;
            }));
            server.start();
            URL.setURLStreamHandlerFactory(new LocalHttps(new URL("https://localhost/"), ssl.getSocketFactory()));
            port = String.valueOf(server.getAddress().getPort());
            System.setProperty(PORT_PROPERTY, port);
        }
        FacebookSdk.setFacebookDomain("localhost:" + port);
        return Integer.parseInt(port);
    }

    /**
     * Every request gets the same answer whatever its HTTP method, so a POST here reads data like
     * a GET; Graph itself acts on the method, for example publishing on POST.
     */
    private void handle(HttpExchange exchange) {
        int code = 200;
        String reply;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                    body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
                }
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            if (params.containsKey("batch")) {
                JSONArray requests = new JSONArray(params.get("batch"));
                JSONArray replies = new JSONArray();
                for (int i = 0; i < requests.length(); i++) {
                    String[] url = requests.getJSONObject(i).getString("relative_url").split("\\?", 2);
                    JSONObject answer = answer("/" + url[0], parse(url.length > 1 ? url[1] : null));
                    // Each batch reply carries only code and body, without the headers list that
                    // Graph's batch replies include.
                    replies.put(new JSONObject().put("code", answer.has("error") ? 400 : 200).put("body", answer.toString()));
                }
                reply = replies.toString();
            } else {
                JSONObject answer = answer(exchange.getRequestURI().getRawPath(), params);
                code = answer.has("error") ? 400 : 200;
                reply = answer.toString();
            }
        } catch (Exception e) {
            code = 500;
            reply = error(1, "GraphMethodException", String.valueOf(e)).toString();
        }
        try {
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(code, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception ignored) {
        } finally {
            exchange.close();
        }
    }

    /** The answer to one Graph request: its path without the version and its parameters. */
    private JSONObject answer(String path, Map<String, String> params) throws JSONException {
        List<String> parts = new ArrayList<String>();
        for (String part : path.replaceFirst("^/*v\\d+\\.\\d+", "").split("/")) {
            if (!part.isEmpty()) parts.add(URLDecoder.decode(part, StandardCharsets.UTF_8));
        }
        if (!parts.isEmpty() && parts.get(0).equals(data.getString("app"))) {
            return new JSONObject();
        }
        JSONObject user = user(params.get("access_token"));
        if (user == null) {
            return error(190, "OAuthException", "An active access token must be used to query information.");
        }
        String fields = params.get("fields");
        if (parts.isEmpty() && params.containsKey("ids")) {
            JSONObject result = new JSONObject();
            for (String id : params.get("ids").split(",")) {
                JSONObject post = find("posts", id);
                if (post == null) return error(100, "OAuthException", "Unknown id: " + id);
                result.put(id, select(post(post), fields));
            }
            return result;
        }
        if (parts.size() == 1 && parts.get(0).equals("me")) {
            return select(user, fields);
        }
        if (parts.size() == 1 && parts.get(0).equals("search")) {
            JSONArray found = new JSONArray();
            JSONArray pages = data.getJSONArray("pages");
            String q = params.containsKey("q") ? params.get("q").toLowerCase(Locale.ROOT) : "";
            for (int i = 0; i < pages.length() && "page".equals(params.get("type")); i++) {
                if (pages.getJSONObject(i).getString("name").toLowerCase(Locale.ROOT).contains(q)) {
                    found.put(select(pages.getJSONObject(i), fields));
                }
            }
            return new JSONObject().put("data", found);
        }
        if (parts.size() == 2 && parts.get(1).equals("posts") && find("pages", parts.get(0)) != null) {
            return posts(parts.get(0), params);
        }
        if (parts.size() == 2 && parts.get(1).equals("comments") && find("posts", parts.get(0)) != null) {
            return comments(parts.get(0), params);
        }
        if (parts.size() == 1 && data.getJSONObject("photos").has(parts.get(0))) {
            JSONArray images = new JSONArray();
            JSONArray sizes = data.getJSONObject("photos").getJSONArray(parts.get(0));
            for (int i = 0; i < sizes.length(); i++) {
                int width = sizes.getJSONArray(i).getInt(0);
                images.put(new JSONObject().put("width", width).put("height", sizes.getJSONArray(i).getInt(1))
                        .put("source", "http://graph.facebook.com/" + parts.get(0) + "/image/" + width));
            }
            return select(new JSONObject().put("id", parts.get(0)).put("images", images), fields);
        }
        return error(100, "GraphMethodException", "Unsupported request: " + path);
    }

    /** A page's posts, newest first, after the paging token or from until on, at most limit. */
    private JSONObject posts(String pageId, Map<String, String> params) throws JSONException {
        List<JSONObject> posts = new ArrayList<JSONObject>();
        JSONArray all = data.getJSONArray("posts");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").startsWith(pageId + "_")) posts.add(all.getJSONObject(i));
        }
        Collections.sort(posts, (a, b) -> b.optString("created_time").compareTo(a.optString("created_time")));
        String token = params.get("__paging_token");
        int start = token == null ? 0 : indexOf(posts, token) + 1;
        while (params.containsKey("until") && start < posts.size() && seconds(posts.get(start)) > Long.parseLong(params.get("until"))) {
            start++;
        }
        int end = Math.min(posts.size(), start + Integer.parseInt(params.containsKey("limit") ? params.get("limit") : "25"));
        JSONArray page = new JSONArray();
        for (int i = start; i < end; i++) {
            page.put(select(post(posts.get(i)), params.get("fields")));
        }
        JSONObject result = new JSONObject().put("data", page);
        if (end > start) {
            JSONObject last = posts.get(end - 1);
            result.put("paging", new JSONObject().put("next", base + "/" + pageId + "/posts?" + query(params)
                    + "&until=" + seconds(last) + "&__paging_token=" + last.getString("id")));
        }
        return result;
    }

    /** A post's comments, oldest first, a page of COMMENT_PAGE (or limit) from the after cursor. */
    private JSONObject comments(String postId, Map<String, String> params) throws JSONException {
        JSONArray all = find("posts", postId).optJSONArray("comments");
        int count = all == null ? 0 : all.length();
        // after is a plain row offset here, and the next link below writes a number into it,
        // whereas Graph's comment cursors are opaque strings. The default page is COMMENT_PAGE (5)
        // rather than Graph's 25.
        int after = params.containsKey("after") ? Integer.parseInt(params.get("after")) : 0;
        int end = Math.min(count, after + (params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : COMMENT_PAGE));
        JSONArray page = new JSONArray();
        for (int i = after; i < end; i++) {
            page.put(select(all.getJSONObject(i), params.get("fields")));
        }
        JSONObject result = new JSONObject().put("data", page);
        if (end < count) {
            result.put("paging", new JSONObject().put("next", base + "/" + postId + "/comments?" + query(params) + "&after=" + end));
        }
        return result;
    }

    /** The post as Graph shows it: its page in from, and likes and comments with their totals. */
    private JSONObject post(JSONObject stored) throws JSONException {
        JSONObject post = new JSONObject(stored.toString());
        JSONObject page = find("pages", stored.getString("id").split("_")[0]);
        post.put("from", new JSONObject().put("id", page.getString("id")).put("name", page.getString("name")));
        if (post.has("picture")) post.put("full_picture", post.getString("picture"));
        // likes and comments always come back with an empty data list and a summary, whether or
        // not summary(true) was asked for. Graph lists the items and adds the summary only on
        // request.
        post.put("likes", summary(stored.optInt("likes")));
        post.put("comments", summary(stored.has("comments") ? stored.getJSONArray("comments").length() : 0));
        return post;
    }

    private static JSONObject summary(int total) throws JSONException {
        return new JSONObject().put("data", new JSONArray()).put("summary", new JSONObject().put("total_count", total));
    }

    /** Keeps the requested top-level fields, such as likes of "likes.limit(1).summary(true)". */
    private static JSONObject select(JSONObject object, String fields) throws JSONException {
        if (fields == null) return object;
        JSONObject selected = new JSONObject();
        for (String field : fields.split(",")) {
            // Only the name before a dot or brace is kept. Modifiers such as limit(1) and nested
            // field lists are ignored, unlike Graph.
            String name = field.split("[.{]")[0].trim();
            if (object.has(name)) selected.put(name, object.get(name));
        }
        return selected;
    }

    private JSONObject user(String token) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; token != null && i < users.length(); i++) {
            if (token.equals("token-" + users.getJSONObject(i).getString("id"))) return users.getJSONObject(i);
        }
        return null;
    }

    private JSONObject find(String kind, String id) throws JSONException {
        JSONArray all = data.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("id").equals(id)) return all.getJSONObject(i);
        }
        return null;
    }

    private static int indexOf(List<JSONObject> posts, String id) {
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).optString("id").equals(id)) return i;
        }
        return -1;
    }

    private static long seconds(JSONObject post) throws JSONException {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).parse(post.getString("created_time")).getTime() / 1000;
        } catch (java.text.ParseException e) {
            throw new JSONException(e.toString());
        }
    }

    private static JSONObject error(int code, String type, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (query == null) return params;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    /** The request's query without its paging cursors, for a next link. */
    private static String query(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equals("until") || e.getKey().equals("__paging_token") || e.getKey().equals("after")) continue;
            if (query.length() > 0) query.append('&');
            query.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        return query.toString();
    }
}
