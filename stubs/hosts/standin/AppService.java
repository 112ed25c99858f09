package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * Stand-in for the app's web service (com.o12s.musiccare.webservices) and its static files, part of StandInServer.
 * It answers from app-data.json (users, categories, tracks with their French and English names, comments, past
 * sessions) and keeps what is posted: pain levels (history), playlists, evaluations (comments), chart values.
 * Errors come in the envelope with the codes that WSError maps: 200 no email, 201 no password, 202 wrong password,
 * 203 unknown email, 209 expired subscription; 400 for anything else. The track files are a second of silent MP3,
 * thumbnails and logos a plain PNG of one colour.
 * The app's https URLs come through a proxy port (the server's port + 1, https.proxyPort) that answers CONNECT and
 * ends TLS with a key made by the JDK's keytool on first start (again when TLS_HOSTS change), beside the trust store
 * that javax.net.ssl.trustStore names (default target/standin-trust.p12, password "standin"); the requests then go on
 * to the same handlers.
 */
final class AppService {

    private static final String DATA = "app-data.json";
    private static final String PASS = "standin";
    private static final String[] TLS_HOSTS = {"api.service.example", "api.app-backend.example",
            "www.app-backend.example", "api.media-site.example", "www.media-site.example"};

    private static JsonObject data;
    private static int nextId = 1;

    private AppService() {
    }

    static void register(HttpServer server) {
        try (InputStream in = AppService.class.getResourceAsStream(DATA)) {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            startTlsProxy(server.getAddress().getPort());
        } catch (Exception e) {
            throw new IllegalStateException("app stand-in: " + e, e);
        }
        for (String path : new String[]{"/categories", "/music", "/translation", "/user/", "/isProfessionnel/",
                "/playlist", "/upload/modules/mosaic/"}) {
            server.createContext(path, AppService::handle);
        }
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> vars = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if ("POST".equals(exchange.getRequestMethod()) && !path.equals("/music/evaluate")) {
                vars.putAll(query(new String(body, StandardCharsets.UTF_8)));
            }
            if (path.startsWith("/upload/")) {
                file(exchange, path);
                return;
            }
            JsonElement answer;
            String[] parts = path.split("/");
            if (path.equals("/categories")) {
                answer = ok(categories());
            } else if (path.equals("/music")) {
                answer = ok(tracks());
            } else if (path.equals("/translation")) {
                answer = translation(vars.get("language"));
            } else if (path.equals("/user/connect")) {
                answer = connect(vars.get("email"), vars.get("password"));
            } else if (path.equals("/user/forgotPassword")) {
                answer = forgotPassword(vars.get("email"));
            } else if (parts.length == 4 && parts[1].equals("user") && parts[3].equals("history")) {
                answer = history(parts[2]);
            } else if (path.equals("/user/painLevel")) {
                answer = painBefore(vars);
            } else if (path.startsWith("/user/painLevel/")) {
                answer = painAfter(parts[3], vars.get("level"));
            } else if (path.equals("/user/chartDataFC") || path.equals("/user/chartDataSPO2")) {
                answer = chart(parts[2], vars);
            } else if (path.equals("/playlist/add")) {
                answer = playlistAdd(vars);
            } else if (path.equals("/playlist")) {
                answer = ok(data.getAsJsonArray("playlists"));
            } else if (path.equals("/music/comments")) {
                answer = comments(vars);
            } else if (path.equals("/music/evaluate")) {
                answer = evaluate(JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            } else if (parts.length == 3 && parts[1].equals("isProfessionnel")) {
                JsonObject user = userByEmail(parts[2]);
                answer = new JsonPrimitive(user != null && user.has("pro") ? user.get("pro").getAsInt()
                        : user != null && user.get("group_id").getAsInt() == 7 ? 1 : 0);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 200, "application/json; charset=UTF-8",
                    error(400, String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonArray categories() {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject().deepCopy();
            category.addProperty("nom", category.getAsJsonObject("nom").get("fr").getAsString());
            result.add(category);
        }
        return result;
    }

    private static JsonArray tracks() {
        JsonArray result = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("music")) {
            JsonObject track = e.getAsJsonObject().deepCopy();
            track.addProperty("nom", track.getAsJsonObject("nom").get("fr").getAsString());
            track.addProperty("description", track.getAsJsonObject("description").get("fr").getAsString());
            result.add(track);
        }
        return result;
    }

    /** Names and descriptions in one language; "valeur" is itself JSON, as a string. */
    private static JsonObject translation(String language) {
        JsonObject result = new JsonObject();
        for (String[] kind : new String[][]{{"categories", "categories", "id_rubrique"}, {"products", "music", "id_produit"}}) {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray(kind[1])) {
                JsonObject item = e.getAsJsonObject();
                if (!item.getAsJsonObject("nom").has(language)) {
                    return error(400, "unknown language " + language);
                }
                JsonObject valeur = new JsonObject();
                valeur.add("nom", item.getAsJsonObject("nom").get(language));
                if (item.has("description")) {
                    valeur.add("description", item.getAsJsonObject("description").get(language));
                }
                JsonObject entry = new JsonObject();
                entry.add("id", item.get(kind[2]));
                entry.addProperty("valeur", valeur.toString());
                list.add(entry);
            }
            result.add(kind[0], list);
        }
        return ok(result);
    }

    private static JsonObject connect(String email, String password) {
        if (email == null || email.isEmpty()) {
            return error(200, "missing email");
        }
        if (password == null || password.isEmpty()) {
            return error(201, "missing password");
        }
        JsonObject user = userByEmail(email);
        if (user == null) {
            return error(203, "email not found");
        }
        if (!sha1(user.get("password").getAsString()).equals(password)) {
            return error(202, "incorrect email or password");
        }
        if (user.get("date_fin").getAsString().compareTo(now("yyyy-MM-dd")) < 0
                && !"1".equals(user.get("vip").getAsString())
                && !"1".equals(user.get("reconduction_tacite").getAsString())) {
            return error(209, "expired subscription");
        }
        JsonObject result = user.deepCopy();
        result.remove("email");
        result.remove("password");
        return ok(result);
    }

    private static JsonObject forgotPassword(String email) {
        if (email == null || email.isEmpty()) {
            return error(200, "missing email");
        }
        return userByEmail(email) == null ? error(203, "email not found") : ok(null);
    }

    /** The user's sessions: the pain level before (painLevel) and after (painLevel/{id}) each track. */
    private static JsonObject history(String userId) {
        JsonArray sessions = new JsonArray();
        double[] sum = new double[4];
        for (JsonElement e : data.getAsJsonArray("stats")) {
            JsonObject stat = e.getAsJsonObject();
            if (!stat.get("id_user").getAsString().equals(userId)) {
                continue;
            }
            JsonObject session = new JsonObject();
            session.addProperty("name", track(stat.get("num_seance").getAsInt()).getAsJsonObject("nom").get("fr").getAsString());
            session.addProperty("date", stat.get("date").getAsString());
            session.addProperty("painBefore", stat.has("before") ? stat.get("before").getAsString() : "");
            session.addProperty("painAfter", stat.has("after") ? stat.get("after").getAsString() : "");
            sessions.add(session);
            for (int i = 0; i < 2; i++) {
                String key = i == 0 ? "before" : "after";
                if (stat.has(key)) {
                    sum[i] += stat.get(key).getAsInt();
                    sum[i + 2]++;
                }
            }
        }
        JsonObject history = new JsonObject();
        history.addProperty("averagePainBefore", sum[2] == 0 ? "" : String.format(Locale.US, "%.1f", sum[0] / sum[2]));
        history.addProperty("averagePainAfter", sum[3] == 0 ? "" : String.format(Locale.US, "%.1f", sum[1] / sum[3]));
        history.add("sessions", sessions);
        return ok(history);
    }

    private static JsonObject painBefore(Map<String, String> vars) {
        userById(vars.get("id_user"));
        JsonObject stat = new JsonObject();
        stat.addProperty("id_stat_level", nextId++);
        stat.addProperty("id_user", Integer.parseInt(vars.get("id_user")));
        stat.addProperty("num_seance", track(Integer.parseInt(vars.get("num_seance"))).get("id_produit").getAsInt());
        stat.addProperty("date", now("d/M/yyyy HH:mm:ss"));
        stat.addProperty("before", level(vars.get("level")));
        data.getAsJsonArray("stats").add(stat);
        return ok(idOf(stat));
    }

    private static JsonObject painAfter(String id, String level) {
        for (JsonElement e : data.getAsJsonArray("stats")) {
            JsonObject stat = e.getAsJsonObject();
            if (stat.has("id_stat_level") && stat.get("id_stat_level").getAsString().equals(id)) {
                stat.addProperty("after", level(level));
                return ok(idOf(stat));
            }
        }
        return error(400, "no pain level " + id);
    }

    private static JsonObject chart(String kind, Map<String, String> vars) {
        JsonObject value = new JsonObject();
        value.addProperty("SessionID", Integer.parseInt(vars.get("num_seance")));
        value.addProperty("UserID", userById(vars.get("id_user")).get("id").getAsInt());
        value.addProperty("Timestamp", vars.get("timestamp"));
        value.addProperty("Value", vars.get("value"));
        data.getAsJsonArray(kind).add(value);
        return ok(value);
    }

    private static JsonObject playlistAdd(Map<String, String> vars) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id_stat_level", nextId++);
        for (String key : new String[]{"user_id", "seq_order", "id_produit"}) {
            entry.addProperty(key, Integer.parseInt(vars.get(key)));
        }
        for (String key : new String[]{"track_name", "uniq_name", "seance_name"}) {
            if (vars.containsKey(key)) {
                entry.addProperty(key, vars.get(key));
            }
        }
        userById(vars.get("user_id"));
        track(entry.get("id_produit").getAsInt());
        data.getAsJsonArray("playlists").add(entry);
        return ok(idOf(entry));
    }

    /** A page of a track's comments, the newest first. */
    private static JsonObject comments(Map<String, String> vars) {
        int track = Integer.parseInt(vars.get("id"));
        int offset = Integer.parseInt(vars.get("offset"));
        int limit = Integer.parseInt(vars.get("limit"));
        JsonArray page = new JsonArray();
        JsonArray all = data.getAsJsonArray("comments");
        int skipped = 0;
        for (int i = all.size() - 1; i >= 0 && page.size() < limit; i--) {
            JsonObject comment = all.get(i).getAsJsonObject();
            if (comment.get("track").getAsInt() == track && skipped++ >= offset) {
                JsonObject shown = comment.deepCopy();
                shown.remove("track");
                page.add(shown);
            }
        }
        JsonObject result = new JsonObject();
        result.add("comments", page);
        return ok(result);
    }

    /** A score and a comment on a track; the comment joins the track's comments. */
    private static JsonObject evaluate(JsonObject evaluation) {
        JsonObject user = userById(evaluation.get("user_id").getAsString());
        track(evaluation.get("track_id").getAsInt());
        data.getAsJsonArray("evaluations").add(evaluation);
        if (evaluation.has("content")) {
            JsonObject comment = new JsonObject();
            comment.add("track", evaluation.get("track_id"));
            comment.add("user_name", user.get("name"));
            comment.addProperty("created_at", now("yyyy-MM-dd'T'HH:mm:ss'Z'"));
            comment.add("content", evaluation.get("content"));
            data.getAsJsonArray("comments").add(comment);
        }
        return ok(null);
    }

    private static JsonObject userByEmail(String email) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject userById(String id) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown user " + id);
    }

    private static JsonObject track(int id) {
        for (JsonElement e : data.getAsJsonArray("music")) {
            if (e.getAsJsonObject().get("id_produit").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown track " + id);
    }

    private static int level(String level) {
        int value = Integer.parseInt(level);
        if (value < 0 || value > 10) {
            throw new IllegalArgumentException("pain level out of 0..10: " + value);
        }
        return value;
    }

    private static JsonObject idOf(JsonObject stored) {
        JsonObject pain = new JsonObject();
        pain.add("id_stat_level", stored.get("id_stat_level"));
        return pain;
    }

    /** Tracks (a second of silent MP3), thumbnails and logos (a PNG of one colour) named in the data. */
    private static void file(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String[] parts = path.split("/");
        if (parts.length == 7 && parts[4].equals("musique") && name.equals("track.mp3") && named("music", parts[5])) {
            byte[] mp3 = new byte[38 * 417];
            for (int frame = 0; frame < mp3.length; frame += 417) {
                mp3[frame] = (byte) 0xFF;
                mp3[frame + 1] = (byte) 0xFB;
                mp3[frame + 2] = (byte) 0x90;
                mp3[frame + 3] = (byte) 0xC4;
            }
            send(exchange, 200, "audio/mpeg", mp3);
            return;
        }
        String kind = path.startsWith("/upload/modules/mosaic/produit/") ? "music"
                : path.startsWith("/upload/modules/mosaic/partenaire/") ? "users" : null;
        if (kind != null && named(kind, name)) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.6f, 0.8f);
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, color.getRGB());
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
            return;
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    /** Whether a track (seance_{id_produit}), a thumbnail or a logo of that name is in the data. */
    private static boolean named(String kind, String name) {
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject item = e.getAsJsonObject();
            for (String key : new String[]{"image", "thumbnail", "logo"}) {
                if (item.has(key) && !name.isEmpty() && item.get(key).getAsString().equals(name)) {
                    return true;
                }
            }
            if (item.has("id_produit") && name.equals("seance_" + item.get("id_produit").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        if (result != null) {
            answer.add("result", result);
        }
        return answer;
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.add("error", error);
        return answer;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> vars = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                vars.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return vars;
    }

    private static String sha1(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.ISO_8859_1))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        if (pattern.endsWith("'Z'")) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        return format.format(new Date());
    }

    /** The https proxy: CONNECT, then TLS with the stand-in's key, then on to the plain server on httpPort. */
    private static void startTlsProxy(int httpPort) throws Exception {
        File trust = new File(System.getProperty("javax.net.ssl.trustStore", "target/standin-trust.p12")).getAbsoluteFile();
        File key = new File(trust.getParentFile(), "standin-key-" + Integer.toHexString(Arrays.hashCode(TLS_HOSTS)) + ".p12");
        if (!key.exists()) {
            File cert = new File(trust.getParentFile(), "standin.pem");
            String san = "SAN=dns:" + String.join(",dns:", TLS_HOSTS);
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=standin", "-ext", san, "-keystore", key.getPath());
            keytool("-exportcert", "-rfc", "-alias", "standin", "-file", cert.getPath(), "-keystore", key.getPath());
            trust.delete();
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(), "-keystore", trust.getPath());
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(key)) {
            store.load(in, PASS.toCharArray());
        }
        ServerSocket proxy = new ServerSocket(httpPort + 1, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, store, httpPort)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-https");
        accept.setDaemon(true);
        accept.start();
    }

    /** The TLS context is made for each tunnel, from the security providers of that time (Robolectric adds its own). */
    private static void tunnel(Socket client, KeyStore store, int httpPort) {
        try (Socket raw = client; Socket server = new Socket(InetAddress.getLoopbackAddress(), httpPort)) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASS.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            InputStream in = raw.getInputStream();
            int matched = 0;
            while (matched < 4) {
                int c = in.read();
                if (c < 0) {
                    return;
                }
                matched = c == "\r\n\r\n".charAt(matched) ? matched + 1 : (c == '\r' ? 1 : 0);
            }
            raw.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            raw.getOutputStream().flush();
            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(raw, null, raw.getPort(), false);
            ssl.setUseClientMode(false);
            Thread up = new Thread(() -> pump(ssl, server));
            up.setDaemon(true);
            up.start();
            pump(server, ssl);
        } catch (IOException | GeneralSecurityException e) {
            // the client or the server closed the tunnel
        }
    }

    private static void pump(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException | UnsupportedOperationException e) {
            // closed
        }
    }

    private static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 5];
        command[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        System.arraycopy(args, 0, command, 1, args.length);
        System.arraycopy(new String[]{"-storetype", "PKCS12", "-storepass", PASS}, 0, command, args.length + 1, 4);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
    }
}
