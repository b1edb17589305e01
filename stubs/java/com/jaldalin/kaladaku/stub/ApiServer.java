// Stand-in for the app's JSON web API, which cannot be had here. It serves every request the app
// makes from its own data file (stubs/resources/api-data.json) on 127.0.0.1:18642: the home page,
// search, games by ids, all categories, the games of one type and one game, paged by the data
// file's page sizes, and one plain placeholder PNG (stubs/resources/placeholder.png) for every image.
package com.jaldalin.kaladaku.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    public static final int PORT = 18642;
    private static final String ADDRESS = "http://127.0.0.1:" + PORT;

    private final HttpServer server;
    private final JSONObject data;
    private final byte[] placeholder;

    public ApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(read("/api-data.json"), StandardCharsets.UTF_8));
        placeholder = read("/placeholder.png");
        for (JSONObject game : all("games")) {
            game.put("default_image_url", ADDRESS + game.getString("default_image_url"));
            JSONArray screenshots = game.getJSONArray("screenshots");
            for (int i = 0; i < screenshots.length(); i++) screenshots.put(i, ADDRESS + screenshots.getString(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/", this::api);
        server.createContext("/images/", exchange -> send(exchange, 200, "image/png", placeholder));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            JSONObject body = answer(exchange.getRequestURI().getPath().substring("/api/".length()),
                    query(exchange.getRequestURI().getRawQuery()));
            send(exchange, body == null ? 404 : 200, "application/json",
                    String.valueOf(body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "application/json", "{\"error\":\"bad request\"}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> query) throws JSONException {
        int page = Integer.parseInt(query.getOrDefault("page", "1"));
        List<JSONObject> games = new ArrayList<>();
        switch (path) {
            case "home":
                List<JSONObject> rows = new ArrayList<>();
                for (JSONObject type : all("game_types")) {
                    JSONArray typeGames = new JSONArray();
                    for (JSONObject game : all("games")) if (game.getInt("game_type_id") == type.getInt("id")) typeGames.put(game);
                    rows.add(new JSONObject().put("title", type.getString("name")).put("game_type_id", type.getInt("id")).put("games", typeGames));
                }
                JSONArray special = data.getJSONArray("special_games");
                for (int i = 0; i < special.length(); i++) games.add(game(special.getInt(i)));
                return paged(path, "game_with_game_types", rows, page).put("special_games", new JSONArray(games));
            case "search":
                String search = query.getOrDefault("search", "").toLowerCase();
                for (JSONObject game : all("games")) if (game.getString("title").toLowerCase().contains(search)) games.add(game);
                return paged(path, "game", games, page);
            case "games-by-ids":
                for (String id : query.getOrDefault("ids", "").split(",")) {
                    if (!id.isEmpty() && game(Integer.parseInt(id)) != null) games.add(game(Integer.parseInt(id)));
                }
                return paged(path, "games", games, page);
            case "games-by-type":
                for (JSONObject game : all("games")) if (String.valueOf(game.getInt("game_type_id")).equals(query.get("game_type_id"))) games.add(game);
                return paged(path, "games", games, page);
            case "categories":
                return new JSONObject().put("game_type", data.getJSONArray("game_types"));
            case "game":
                JSONObject game = game(Integer.parseInt(query.get("id")));
                return game == null ? null : new JSONObject().put("game", game);
            default:
                return null;
        }
    }

    /** One page of items under listKey, with the ads settings and the page count. */
    private JSONObject paged(String path, String listKey, List<JSONObject> items, int page) throws JSONException {
        int size = data.getJSONObject("page_size").getInt(path);
        JSONArray slice = new JSONArray();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(items.size(), page * size); i++) slice.put(items.get(i));
        return new JSONObject()
                .put("setting", new JSONObject().put("ads_setting_data", data.getJSONObject("ads_setting_data")))
                .put(listKey, slice)
                .put("maximum_pages", Math.max(1, (items.size() + size - 1) / size));
    }

    private List<JSONObject> all(String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = data.getJSONArray(key);
        for (int i = 0; i < array.length(); i++) list.add(array.getJSONObject(i));
        return list;
    }

    private JSONObject game(int id) throws JSONException {
        for (JSONObject game : all("games")) if (game.getInt("id") == id) return game;
        return null;
    }

    /** Splits a query string; empty parts (the app joins with "&&") are skipped. */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String part : rawQuery.split("&")) {
            int equals = part.indexOf('=');
            if (equals > 0) query.put(part.substring(0, equals), URLDecoder.decode(part.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] read(String resource) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream(resource)) {
            return in.readAllBytes();
        }
    }
}
