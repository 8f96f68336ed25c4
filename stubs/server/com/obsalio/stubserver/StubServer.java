// Stand-in for the lesson, lesson-file and dictionary servers the app names (they cannot be had here). It answers
// at the code's own host names (a hosts file maps them to this machine, see build/aar.sh) over HTTPS on 443 and HTTP
// on 80, from the data in stubs/data: lesson lists and dictionary pages are sent as the hex of AES-encrypted text,
// with the key, IV and cipher of the app's strings.xml.
package com.obsalio.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer implements HttpHandler {
    private static StubServer running;
    private final File data;
    private final JsonObject lessons;
    private final JsonObject dictionary;
    private final String key, iv, cipher;
    /** While set, every request gets 503, as from a server that is down. */
    public volatile boolean down;
    /** Requests served, by path: tests may look at what the app asked for. */
    public final java.util.List<String> requests = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());

    private StubServer(File base) throws IOException {
        data = new File(base, "stubs/data");
        Gson gson = new Gson();
        lessons = gson.fromJson(new InputStreamReader(new FileInputStream(new File(data, "lessons.json")), StandardCharsets.UTF_8), JsonObject.class);
        dictionary = gson.fromJson(new InputStreamReader(new FileInputStream(new File(data, "dictionary.json")), StandardCharsets.UTF_8), JsonObject.class);
        String strings = new String(Files.readAllBytes(new File(base, "src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        key = string(strings, "key");
        iv = string(strings, "iv");
        cipher = string(strings, "type_cipher");
    }

    /** Starts the server once for this JVM (project directory = working directory); it stops with the JVM. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        try {
            File base = new File(System.getProperty("user.dir"));
            StubServer handler = new StubServer(base);
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(new FileInputStream(new File(base, "target/stub-server/server.jks")), password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(keys.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            for (HttpServer server : new HttpServer[]{https, http}) {
                server.createContext("/", handler);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
            running = handler;
            return handler;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static String string(String strings, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(strings);
        if (!m.find()) throw new IllegalStateException("no string " + name);
        return m.group(1);
    }

    /** The hex of text encrypted the way the app decrypts it (key and IV as UTF-8, cut or padded to 16 bytes). */
    public String encrypt(String text) throws Exception {
        Cipher c = Cipher.getInstance(cipher);
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
        StringBuilder hex = new StringBuilder();
        for (byte b : c.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        requests.add(host + path);
        if (down) {
            send(exchange, 503, "down".getBytes(StandardCharsets.UTF_8), "text/plain");
            return;
        }
        try {
            String[] p = path.substring(1).split("/");
            if (path.startsWith("/bbc-main/api/lesson/")) {
                String list = p[3] + "/" + (p.length > 4 ? p[4] : "0");
                JsonArray keys = lessons.getAsJsonObject("lists").getAsJsonArray(list);
                if (keys == null) {
                    send(exchange, 200, "{\"error\":\"no such lesson list\"}".getBytes(StandardCharsets.UTF_8), "application/json");
                } else {
                    send(exchange, 200, encrypt(songs(list, keys)).getBytes(StandardCharsets.UTF_8), "text/plain");
                }
            } else if (path.startsWith("/dict/") && p.length == 3) {
                JsonElement page = dictionary.get(p[2].toLowerCase());
                if (page == null) send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                else send(exchange, 200, encrypt(page.getAsString()).getBytes(StandardCharsets.UTF_8), "text/plain");
            } else if (path.startsWith("/lesson/") && p.length == 5) {
                lessonFile(exchange, p[3], p[4]);
            } else if (path.endsWith(".png")) {
                send(exchange, 200, Files.readAllBytes(new File(data, "lesson.png").toPath()), "image/png");
            } else {
                send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private String songs(String list, JsonArray keys) {
        JsonArray songs = new JsonArray();
        for (JsonElement k : keys) {
            String name = k.getAsString();
            JsonObject lesson = lessons.getAsJsonObject("lessons").getAsJsonObject(name);
            String base = "http://lessons.example/lesson/" + list + "/";
            String id = list.replace('/', '_') + "_" + name;
            JsonObject song = new JsonObject();
            song.addProperty("name", lesson.get("name").getAsString());
            song.addProperty("desc", lesson.get("desc").getAsString());
            song.addProperty("url", "https://lessons.example/lesson/" + list + "/" + name);
            song.addProperty("html_link", base + "html/" + id + ".html");
            song.addProperty("audio_link", base + (list.startsWith("8/") ? "video/" + id + ".mp4" : "audio/" + id + ".wav"));
            song.addProperty("lyric_links", base + "lyric/" + id + ".txt");
            song.addProperty("voc", lesson.get("voc").getAsString());
            song.addProperty("image_link", "http://lessons.example/img/" + name + ".png");
            if (lesson.has("grammar")) song.addProperty("g_html_link", base + "html/g_" + id + ".html");
            songs.add(song);
        }
        return songs.toString();
    }

    private void lessonFile(HttpExchange exchange, String kind, String file) throws IOException {
        String stem = file.substring(0, file.lastIndexOf('.'));
        String page = stem.replaceFirst("^[eg]_", "");
        JsonObject lesson = lessons.getAsJsonObject("lessons").getAsJsonObject(page.substring(page.indexOf('_', page.indexOf('_') + 1) + 1));
        if (lesson == null) {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (kind.equals("audio") || kind.equals("video")) {
            stream(exchange, Files.readAllBytes(new File(data, "lesson.wav").toPath()), kind.equals("audio") ? "audio/wav" : "video/mp4");
        } else if (kind.equals("lyric")) {
            StringBuilder text = new StringBuilder();
            for (JsonElement line : lesson.getAsJsonArray("transcript")) {
                text.append(line.getAsJsonArray().get(0).getAsInt()).append('\t').append(line.getAsJsonArray().get(1).getAsString()).append('\n');
            }
            send(exchange, 200, text.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
        } else if (stem.startsWith("e_")) {
            StringBuilder text = new StringBuilder("<h3>Complete the sentences</h3><ol>");
            for (JsonElement line : lesson.getAsJsonArray("transcript")) {
                text.append("<li>").append(line.getAsJsonArray().get(1).getAsString().replaceAll("<b>[^<]*</b>", "______")).append("</li>");
            }
            send(exchange, 200, text.append("</ol>").toString().getBytes(StandardCharsets.UTF_8), "text/html");
        } else if (stem.startsWith("g_")) {
            JsonElement grammar = lesson.get("grammar");
            if (grammar == null) send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
            else send(exchange, 200, grammar.getAsString().getBytes(StandardCharsets.UTF_8), "text/html");
        } else {
            send(exchange, 200, lesson.get("html").getAsString().getBytes(StandardCharsets.UTF_8), "text/html");
        }
    }

    /** Media goes out in 1 KB pieces, as a stream does. */
    private static void stream(HttpExchange exchange, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < body.length; i += 1024) {
                out.write(body, i, Math.min(1024, body.length - i));
                out.flush();
                try {
                    Thread.sleep(60);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
