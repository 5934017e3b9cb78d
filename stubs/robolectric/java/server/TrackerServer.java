package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's server (the https hosts in the code, which can't be had here): a small
 * HTTPS server on 127.0.0.1:443 (the hosts file the build passes points the app's hosts here)
 * that keeps users, assets, links and reported locations in memory and computes every reply from
 * them. Tests call start(), read what it stored through the static methods, and stop().
 * Certificate: the PKCS12 keystore named by the system property trackster.server.keystore,
 * password changeit. It reads HTTP/1.1 itself rather than through com.sun.net.httpserver, which
 * cuts a request target at its first space: the app's history URL holds raw spaces, which
 * Android's HTTP stack encodes and the JVM's (under Robolectric) sends as they are.
 */
public final class TrackerServer {

    public static final class User {
        public final String email;
        public final String password;
        public boolean enabled = true;
        public int counter = 1;

        User(String email, String password) {
            this.email = email;
            this.password = password;
        }
    }

    public static final class Asset {
        public final String id;
        public final String owner;
        /** The linked tracker's id, or null. */
        public String trackerId;

        Asset(String id, String owner) {
            this.id = id;
            this.owner = owner;
        }
    }

    /** One GPS entry of a location report, with the asset its tracker was linked to then. */
    public static final class Record {
        public final int id;
        public final String trackerId;
        public final double latitude;
        public final double longitude;
        public final String temperature;
        public final String time;
        public final String assetId;

        Record(int id, String trackerId, JsonObject gps, String assetId) {
            this.id = id;
            this.trackerId = trackerId;
            this.latitude = gps.has("Lat") ? gps.get("Lat").getAsDouble() : 0;
            this.longitude = gps.has("Long") ? gps.get("Long").getAsDouble() : 0;
            this.temperature = text(gps, "Temperature");
            this.time = text(gps, "Time");
            this.assetId = assetId;
        }
    }

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String API = "/api/app/v2/";
    private static final Pattern HISTORY = Pattern.compile(API + "assets/history/(.+)/start/(.+)/end/(.+)");

    private static ServerSocket server;
    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Asset> assets = new LinkedHashMap<>();
    /** Every tracker id the server has heard of, with the name last reported for it. */
    private static final Map<String, String> trackers = new LinkedHashMap<>();
    private static final List<Record> records = new ArrayList<>();
    private static final List<String> requests = new ArrayList<>();
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("trackster.server.keystore"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        final ServerSocket socket = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        server = socket;
        new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket connection = socket.accept();
                    new Thread(() -> serve(connection)).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "TrackerServer").start();
    }

    public static synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
            server = null;
        }
    }

    /** Forgets everything stored. */
    public static synchronized void reset() {
        users.clear();
        tokens.clear();
        assets.clear();
        trackers.clear();
        records.clear();
        requests.clear();
    }

    /** Signs a user up (unless known) and in, as the app would; returns the bearer token. */
    public static synchronized String addUser(String email, String password) {
        users.putIfAbsent(email, new User(email, password));
        return newToken(email);
    }

    public static synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    public static synchronized List<Asset> assets() {
        return new ArrayList<>(assets.values());
    }

    public static synchronized List<Record> records() {
        return new ArrayList<>(records);
    }

    /** "METHOD path" of every request received, in order. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** One request per connection: "METHOD target HTTP/1.1", headers, a Content-Length body. */
    private static void serve(Socket connection) {
        try (Socket socket = connection) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String line = readLine(in);
            if (line == null || line.indexOf(' ') == line.lastIndexOf(' ')) {
                return;
            }
            String method = line.substring(0, line.indexOf(' '));
            String target = line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' '));
            Map<String, String> headers = new HashMap<>();
            for (String header = readLine(in); header != null && !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            byte[] content = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            String path = URLDecoder.decode(target.split("\\?")[0].replace("+", "%2B"), StandardCharsets.UTF_8);
            int[] status = {200};
            JsonObject reply;
            synchronized (TrackerServer.class) {
                requests.add(method + " " + path);
                try {
                    reply = answer(path, headers.get("authorization"), new String(content, StandardCharsets.UTF_8), status);
                } catch (RuntimeException e) {
                    status[0] = 400;
                    reply = error("Malformed request.");
                }
            }
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 " + status[0] + " " + (status[0] == 200 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // a broken connection ends here
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static JsonObject answer(String path, String auth, String body, int[] status) {
        if (path.equals(API + "user/signup") || path.equals(API + "user/signin")) {
            return sign(path.endsWith("signup"), params(body), status);
        }
        String email = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
        if (email == null) {
            status[0] = 401;
            return error("Unauthenticated.");
        }
        Map<String, String> params = params(body);
        String assetId = params.get("asset_id_number");
        String trackerId = params.get("tracker_id_number");
        Asset asset = assetId == null ? null : assets.get(assetId);
        boolean own = asset != null && asset.owner.equals(email);
        Matcher history = HISTORY.matcher(path);
        switch (history.matches() ? API + "assets/history" : path) {
            case API + "tracker/locations":
                return locations(email, JsonParser.parseString(body).getAsJsonObject());
            case API + "tracker/exists":
                return trackerId == null ? missing("tracker_id_number", status) : exists(trackers.containsKey(trackerId));
            case API + "asset/exists":
                return assetId == null ? missing("asset_id_number", status) : exists(own);
            case API + "asset/add":
                if (assetId == null) {
                    return missing("asset_id_number", status);
                }
                if (asset != null) {
                    status[0] = 409;
                    return error("The asset id is already registered.");
                }
                assets.put(assetId, new Asset(assetId, email));
                return success("Asset added.");
            case API + "asset/link":
                if (!own) {
                    status[0] = 404;
                    return error("The asset is not registered to this account.");
                }
                if (trackerId == null || !trackers.containsKey(trackerId)) {
                    status[0] = 404;
                    return trackerError("The tracker does not exist.");
                }
                Asset holder = assetOf(trackerId);
                if (holder != null && holder != asset) {
                    status[0] = 409;
                    return trackerError("The tracker is already linked to an asset.");
                }
                asset.trackerId = trackerId;
                return success("Asset and tracker linked.");
            case API + "asset/unlink":
                if (!own || trackerId == null || !trackerId.equals(asset.trackerId)) {
                    status[0] = 404;
                    return trackerError("The tracker is not linked to this asset.");
                }
                asset.trackerId = null;
                return success("Asset and tracker unlinked.");
            case API + "assets/history":
                asset = assets.get(history.group(1));
                if (asset == null || !asset.owner.equals(email)) {
                    status[0] = 404;
                    return error("The asset is not registered to this account.");
                }
                return history(asset.id, history.group(2), history.group(3));
            default:
                status[0] = 404;
                return error("Not found.");
        }
    }

    private static JsonObject sign(boolean signUp, Map<String, String> params, int[] status) {
        String email = params.get("email");
        String password = params.get("password");
        User user = email == null ? null : users.get(email);
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            status[0] = 400;
            return error("Email and password are required.");
        }
        if (signUp && user != null) {
            status[0] = 409;
            return error("An account with this email already exists.");
        }
        if (!signUp && (user == null || !user.password.equals(password))) {
            status[0] = 401;
            return error("Wrong email or password.");
        }
        if (signUp) {
            user = new User(email, password);
            users.put(email, user);
        }
        JsonObject data = new JsonObject();
        data.addProperty("name", newToken(email));
        data.addProperty("email", email);
        data.addProperty("enabled", user.enabled);
        data.addProperty("counter", user.counter);
        JsonObject reply = success(signUp ? "Signed up." : "Signed in.");
        reply.add("data", data);
        return reply;
    }

    /**
     * Stores each reported GPS entry, then answers with the caller's linked assets (each with the
     * latest location of its tracker) and the reported trackers that no asset is linked to.
     */
    private static JsonObject locations(String email, JsonObject request) {
        Set<String> reported = new LinkedHashSet<>();
        for (JsonElement element : request.getAsJsonArray("tracker_ids")) {
            JsonObject tracker = element.getAsJsonObject();
            String id = text(tracker, "tracker_id_number");
            String name = text(tracker, "tracker_name");
            reported.add(id);
            trackers.put(id, name);
            Asset asset = assetOf(id);
            if (tracker.has("GPS")) {
                for (JsonElement gps : tracker.getAsJsonArray("GPS")) {
                    records.add(new Record(records.size() + 1, id, gps.getAsJsonObject(),
                            asset == null ? null : asset.id));
                }
            }
        }
        JsonArray linked = new JsonArray();
        for (Asset asset : assets.values()) {
            if (asset.owner.equals(email) && asset.trackerId != null) {
                JsonObject item = new JsonObject();
                item.addProperty("asset_id_number", asset.id);
                item.addProperty("tracker_id_number", asset.trackerId);
                item.addProperty("tracker_name", trackers.get(asset.trackerId));
                JsonArray gps = new JsonArray();
                Record last = null;
                for (Record record : records) {
                    if (record.trackerId.equals(asset.trackerId) && record.time != null && (last == null || record.time.compareTo(last.time) >= 0)) {
                        last = record;
                    }
                }
                if (last != null) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("Lat", last.latitude);
                    entry.addProperty("Long", last.longitude);
                    entry.addProperty("Time", last.time);
                    if (last.temperature != null) {
                        entry.addProperty("Temperature", last.temperature);
                    }
                    gps.add(entry);
                }
                item.add("GPS", gps);
                linked.add(item);
            }
        }
        JsonArray unlinked = new JsonArray();
        for (String id : reported) {
            if (assetOf(id) == null) {
                JsonObject item = new JsonObject();
                item.addProperty("tracker_id_number", id);
                item.addProperty("tracker_name", trackers.get(id));
                unlinked.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("linkedList", linked);
        data.add("unLinkedList", unlinked);
        JsonObject reply = success("Locations saved.");
        reply.add("data", data);
        return reply;
    }

    /**
     * The asset's records from start to end (same "yyyy-MM-dd HH:mm:ss" form), oldest first. Each
     * entry has the keys FragmentMap reads and, under label/payload, the same time and temperature
     * for the Gson reading into MapMarker in UploadedRecordsListActivity.
     */
    private static JsonObject history(String assetId, String start, String end) {
        List<Record> found = new ArrayList<>();
        for (Record record : records) {
            if (assetId.equals(record.assetId) && record.time != null
                    && record.time.compareTo(start) >= 0 && record.time.compareTo(end) <= 0) {
                found.add(record);
            }
        }
        found.sort((a, b) -> a.time.compareTo(b.time));
        JsonArray data = new JsonArray();
        for (Record record : found) {
            JsonObject item = new JsonObject();
            String temp = record.temperature == null ? "" : record.temperature;
            item.addProperty("asset_location_id", record.id);
            item.addProperty("latitude", String.valueOf(record.latitude));
            item.addProperty("longitude", String.valueOf(record.longitude));
            item.addProperty("temp", temp);
            item.addProperty("date_logged", record.time);
            item.addProperty("label", record.time);
            item.addProperty("payload", temp);
            data.add(item);
        }
        JsonObject reply = success("Asset history.");
        reply.add("data", data);
        return reply;
    }

    private static Asset assetOf(String trackerId) {
        for (Asset asset : assets.values()) {
            if (trackerId.equals(asset.trackerId)) {
                return asset;
            }
        }
        return null;
    }

    private static String newToken(String email) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        return token;
    }

    /** The body's fields, from JSON or from a form-encoded body. */
    private static Map<String, String> params(String body) {
        Map<String, String> params = new HashMap<>();
        if (body.trim().startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    params.put(e.getKey(), e.getValue().getAsString());
                }
            }
            return params;
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject exists(boolean exist) {
        JsonObject data = new JsonObject();
        data.addProperty("exist", exist);
        JsonObject reply = success(exist ? "Found." : "Not found.");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject success(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", true);
        reply.addProperty("message", message);
        return reply;
    }

    private static JsonObject error(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.addProperty("error_message", message);
        return reply;
    }

    private static JsonObject missing(String field, int[] status) {
        status[0] = 400;
        return error("The " + field + " field is required.");
    }

    /** The field-error form the link and unlink callers read: {"tracker_id_number":["text"]}. */
    private static JsonObject trackerError(String message) {
        JsonArray messages = new JsonArray();
        messages.add(message);
        JsonObject fields = new JsonObject();
        fields.add("tracker_id_number", messages);
        JsonObject reply = new JsonObject();
        reply.addProperty("success", false);
        reply.add("error_message", fields);
        return reply;
    }
}
