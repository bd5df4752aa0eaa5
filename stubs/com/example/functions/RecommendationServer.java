// Stand-in for the app's own recommendation service (https://api.functions.example/api/), which
// cannot be had here: a small local HTTP server (the JDK's built-in one) that answers
// POST /api/recommendation from the seed catalog (assets/seed.json: "ambientProfiles", whose
// cues name sounds of "firestore"/"sounds"). Profiles are ranked by how many of their sounds' tags
// match the request's frame labels (case-insensitive), most first; ties keep the catalog order.
// The catalog's media (file:///android_asset/<path>) are served too, as GET /media/<path>.
// start() points the app at it through the system property BASE_URL_PROPERTY.
package com.example.functions;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class RecommendationServer {
    /** The setting the app reads for its recommendation service's base URL. */
    public static final String BASE_URL_PROPERTY = "twiddle.api.baseUrl";

    private static final String ASSET_URL = "file:///android_asset/";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static HttpServer server;

    private RecommendationServer() {
    }

    /** Starts the service on a free local port with the app's seed catalog and points the app at it. */
    public static synchronized void start(Context context) throws IOException {
        stop();
        JsonNode seed;
        try (InputStream in = context.getAssets().open("seed.json")) {
            seed = JSON.readTree(in);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/api/recommendation", exchange -> answer(exchange, seed, base + "media/"));
        http.createContext("/media/", exchange -> media(exchange, context));
        http.start();
        server = http;
        System.setProperty(BASE_URL_PROPERTY, base + "api/");
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        System.clearProperty(BASE_URL_PROPERTY);
    }

    private static void media(HttpExchange exchange, Context context) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/media/".length());
        try (InputStream in = context.getAssets().open(path)) {
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            send(exchange, 404, "{\"error\":\"no such media\"}");
        } finally {
            exchange.close();
        }
    }

    private static void answer(HttpExchange exchange, JsonNode seed, String media) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            send(exchange, 200, JSON.writeValueAsString(recommend(seed, labels(JSON.readTree(in)), media)));
        } finally {
            exchange.close();
        }
    }

    /** Every label name of every frame, lower case. */
    private static Set<String> labels(JsonNode request) {
        Set<String> labels = new HashSet<>();
        for (JsonNode frame : request.path("labels")) {
            Iterator<String> names = frame.fieldNames();
            while (names.hasNext()) labels.add(names.next().toLowerCase(Locale.ROOT));
        }
        return labels;
    }

    private static ObjectNode recommend(JsonNode seed, Set<String> labels, String media) {
        JsonNode sounds = seed.path("firestore").path("sounds");
        List<ObjectNode> profiles = new ArrayList<>();
        List<Integer> scores = new ArrayList<>();
        for (JsonNode entry : seed.path("ambientProfiles")) {
            ObjectNode profile = JSON.createObjectNode();
            profile.put("name", entry.path("name").asText());
            profile.put("ambientLevel", entry.path("ambientLevel").asInt());
            ArrayNode cues = profile.putArray("sounds");
            Set<String> matched = new HashSet<>();
            for (JsonNode cue : entry.path("sounds")) {
                String id = cue.path("soundId").asText();
                JsonNode sound = sounds.get(id);
                if (sound == null) continue;
                ObjectNode copy = sound.deepCopy();
                copy.put("id", id);
                Iterator<java.util.Map.Entry<String, JsonNode>> fields = sound.fields();
                while (fields.hasNext()) {
                    java.util.Map.Entry<String, JsonNode> field = fields.next();
                    if (field.getValue().asText().startsWith(ASSET_URL))
                        copy.put(field.getKey(), media + field.getValue().asText().substring(ASSET_URL.length()));
                }
                ObjectNode out = cues.addObject();
                out.set("sound", copy);
                out.put("startAt", cue.path("startAt").asInt());
                for (JsonNode tag : sound.path("tags")) {
                    String name = tag.asText().toLowerCase(Locale.ROOT);
                    if (labels.contains(name)) matched.add(name);
                }
            }
            int at = 0;
            while (at < scores.size() && scores.get(at) >= matched.size()) at++;
            profiles.add(at, profile);
            scores.add(at, matched.size());
        }
        ObjectNode body = JSON.createObjectNode();
        body.putArray("preferences");
        body.putArray("recommendations").addAll(profiles);
        return body;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
