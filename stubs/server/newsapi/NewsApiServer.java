package newsapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the news API server, which can't be had here. It answers the app's JSON-RPC 2.0
 * POSTs on /exports/crutch_api.php, whatever host name was asked for, computing each answer from
 * a data file (news.json beside this file unless another is given), and serves the images of
 * img/ beside it on /img/. stubs/hosts points the app's host names at 127.0.0.1, where it listens
 * on port 80. What it received stays in requests.
 */
public class NewsApiServer {

    static final int PAGE_SIZE = 30;
    static final String[] LIST_FIELDS = {"id", "title", "short_text", "date", "image_small"};
    static final String[] NEWS_FIELDS = {"id", "title", "date", "full_text", "news_image",
            "comments_count", "views_count", "link_for_share", "video_url"};

    public final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    final JSONObject data;
    final File imgDir;
    HttpServer http;

    public NewsApiServer(File dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
        imgDir = new File(dataFile.getParentFile(), "img");
    }

    /** Starts a server on the data file given as the first argument, or news.json. */
    public static void main(String[] args) throws Exception {
        new NewsApiServer(new File(args.length > 0 ? args[0] : "stubs/server/news.json")).start();
    }

    public NewsApiServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/exports/crutch_api.php", ex -> {
            try {
                JSONObject request = new JSONObject(new String(read(ex.getRequestBody()), "UTF-8"));
                requests.add(request);
                reply(ex, 200, "application/json", answer(request).toString().getBytes("UTF-8"));
            } catch (JSONException e) {
                reply(ex, 400, "text/plain", e.getMessage().getBytes("UTF-8"));
            }
        });
        http.createContext("/img/", ex -> {
            File img = new File(imgDir, new File(ex.getRequestURI().getPath()).getName());
            if (img.isFile()) {
                reply(ex, 200, "image/png", Files.readAllBytes(img.toPath()));
            } else {
                reply(ex, 404, "text/plain", new byte[0]);
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The JSON-RPC reply to one request: its "result", or an "error" for an unknown method or id. */
    public JSONObject answer(JSONObject request) throws JSONException {
        JSONObject params = request.optJSONObject("params");
        if (params == null) {
            params = new JSONObject();
        }
        JSONArray news = data.getJSONArray("news");
        List<JSONObject> found = new ArrayList<JSONObject>();
        Object result = null;
        switch (request.optString("method")) {
            case "categories":
                result = data.getJSONArray("categories");
                break;
            case "categories/news":
                for (int i = 0; i < news.length(); i++) {
                    if (news.getJSONObject(i).optString("cat_id").equals(params.optString("cat_id"))) {
                        found.add(news.getJSONObject(i));
                    }
                }
                if (!categoryName(params.optString("cat_id")).isEmpty()) {
                    result = page(found, params.optInt("page", 1), params.optInt("limit", PAGE_SIZE));
                }
                break;
            case "topnews":
                for (int i = 0; i < news.length(); i++) {
                    found.add(news.getJSONObject(i));
                }
                Collections.sort(found, (a, b) -> b.optInt("views_count") - a.optInt("views_count"));
                result = page(found, 1, params.optInt("limit", 10));
                break;
            case "search":
                String text = params.optString("search").toLowerCase();
                for (int i = 0; i < news.length(); i++) {
                    JSONObject item = news.getJSONObject(i);
                    if (item.optString("title").toLowerCase().contains(text)
                            || item.optString("short_text").toLowerCase().contains(text)) {
                        found.add(item);
                    }
                }
                result = page(found, params.optInt("page", 1), PAGE_SIZE);
                break;
            case "news":
                for (int i = 0; i < news.length(); i++) {
                    JSONObject item = news.getJSONObject(i);
                    if (item.optString("id").equals(params.optString("news_id"))) {
                        JSONObject article = copy(item, NEWS_FIELDS);
                        article.put("category", categoryName(item.optString("cat_id")));
                        JSONArray gallery = item.optJSONArray("gallery");
                        article.put("gallery", gallery == null ? new JSONArray() : gallery);
                        result = article;
                    }
                }
                break;
            default:
                break;
        }
        JSONObject reply = new JSONObject().put("jsonrpc", "2.0").put("id", request.opt("id"));
        if (result == null) {
            return reply.put("error", new JSONObject().put("code", -32602).put("message", "unknown method or id"));
        }
        return reply.put("result", result);
    }

    JSONArray page(List<JSONObject> items, int page, int limit) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * limit; i >= 0 && i < Math.min(items.size(), page * limit); i++) {
            out.put(copy(items.get(i), LIST_FIELDS));
        }
        return out;
    }

    String categoryName(String catId) throws JSONException {
        JSONArray categories = data.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).optString("cat_id").equals(catId)) {
                return categories.getJSONObject(i).optString("cat_name");
            }
        }
        return "";
    }

    static JSONObject copy(JSONObject item, String[] fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String field : fields) {
            out.put(field, item.opt(field) == null ? "" : item.opt(field));
        }
        return out;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
