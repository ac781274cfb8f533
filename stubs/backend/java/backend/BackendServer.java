/*
 * Loads backend-data.json once, then answers every request on one handler that picks a route by
 * path. The config record hands out two random UUIDs: one guards /update and the other guards
 * every route tested after it, so a client must fetch that record first. Channel lists are rebuilt
 * on each request from the data and the current flags. Chosen fields are Base64-encoded with one
 * random character added at the end or the front. Link answers get four random characters at
 * offsets from a fixed table or from today's GMT date.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zaldetia.playtv.ApiKeys;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Replacement for the app's backend, its maker's server, which can't be had here. Used by the
 * tests and the start, never by the app itself. On 127.0.0.1 it serves the AppConfigBeta record
 * that the sign-in stand-in fetches, device registration, the channel list, channel requests and
 * reports, news read receipts, the update check and download, channel logos, link addresses and
 * the web player page. Every answer is computed from the request and backend-data.json; tests and
 * the start change that data by calling the setters here.
 */
public class BackendServer {

    /** Channel fields the app undoes with SuffixBase64Decoder. */
    private static final Set<String> SUFFIX_ENCODED = new HashSet<>(Arrays.asList(ApiKeys.secondEncodedKey,
            ApiKeys.thirdEncodedKey, ApiKeys.fourthEncodedKey, ApiKeys.seventhEncodedKey, ApiKeys.ninthEncodedKey));
    /** Offsets from the end at which TokenUtils strips token kinds 1, 2 and 3. */
    private static final int[][] KIND_OFFSETS = {{32, 30, 38, 54}, {34, 44, 54, 62}, {36, 48, 60, 70}};
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /** Stream fields that the maker's list always holds, as null where a stream has none. */
    private static final String[] OPTIONAL_STREAM_FIELDS = {"quality", "referer", "user_agent", "player_user_agent", "player_referer"};
    private static final int DOWNLOAD_SIZE = 64 * 1024;

    private final SecureRandom random = new SecureRandom();
    private final JSONObject data;
    private final HttpServer server;
    private final String base;
    private final String secret = UUID.randomUUID().toString();
    private final String updateCredentials = UUID.randomUUID().toString();
    private final AtomicInteger nextUserId = new AtomicInteger(1000);
    private final List<Map<String, String>> channelRequests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Set<String> newsRead = Collections.synchronizedSet(new HashSet<String>());
    private volatile int version;
    private volatile boolean newsOn = true;
    private volatile boolean broken;
    private volatile boolean channelsDown;
    private volatile boolean registrationDown;

    private BackendServer(int port) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            version = data.getJSONObject("app_version").getInt("new_version_code");
        } catch (JSONException e) {
            throw new IOException("unreadable backend-data.json", e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on the given port, or on a free one for 0. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The version code that the channel list and the update check offer. */
    public void setVersion(int versionCode) {
        version = versionCode;
    }

    public void setNews(boolean on) {
        newsOn = on;
    }

    /** A broken channel list is cut in half, so it is no longer JSON. */
    public void setBroken(boolean on) {
        broken = on;
    }

    /** While down, the channel list answers 503. */
    public void setChannelsDown(boolean down) {
        channelsDown = down;
    }

    /** While down, registration answers 503. */
    public void setRegistrationDown(boolean down) {
        registrationDown = down;
    }

    public List<Map<String, String>> channelRequests() {
        return channelRequests;
    }

    public List<Map<String, String>> reports() {
        return reports;
    }

    public Set<String> newsRead() {
        return newsRead;
    }

    /** The fields of each registration that was answered with a user id. */
    public List<Map<String, String>> registrations() {
        return registrations;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/appdata/AppConfigBeta")) {
                send(exchange, 200, "application/json", new JSONArray().put(configRecord()).toString());
            } else if (path.startsWith("/link/")) {
                link(exchange, path.substring("/link/".length()));
            } else if (path.startsWith("/logo/")) {
                send(exchange, 200, "image/png", logo(path));
            } else if (path.startsWith("/download/")) {
                byte[] apk = new byte[DOWNLOAD_SIZE];
                random.nextBytes(apk);
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else if (path.equals("/player.nettv/")) {
                String link = form(exchange).get("link");
                send(exchange, 200, "text/html", "<html><body><h3>Now playing</h3><p id=\"link\">"
                        + (link == null ? "" : link.replace("&", "&amp;").replace("<", "&lt;")) + "</p></body></html>");
            } else if (path.equals("/update")) {
                if (!updateCredentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    send(exchange, 401, "text/plain", "unauthorized");
                } else {
                    send(exchange, 200, "application/json", new JSONObject().put("new_version_code", version)
                            .put("link", downloadLink()).toString());
                }
            } else if (!secret.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "text/plain", "unauthorized");
            } else if (path.equals("/register")) {
                if (registrationDown) {
                    send(exchange, 503, "text/plain", "unavailable");
                    return;
                }
                registrations.add(form(exchange));
                send(exchange, 200, "application/json", new JSONObject().put("user_id", nextUserId.getAndIncrement()).toString());
            } else if (path.equals("/channels")) {
                if (channelsDown) {
                    send(exchange, 503, "text/plain", "unavailable");
                } else {
                    String answer = channelList().toString();
                    send(exchange, 200, "application/json", broken ? answer.substring(0, answer.length() / 2) : answer);
                }
            } else if (path.equals("/request")) {
                send(exchange, 200, "application/json", keep(form(exchange), channelRequests, "c_name", "user_id"));
            } else if (path.equals("/report")) {
                send(exchange, 200, "application/json", keep(form(exchange), reports, "c_id", "s_id", "comment", "user_id"));
            } else if (path.equals("/news/read")) {
                String newsId = form(exchange).get("n_id");
                if (newsId != null) {
                    newsRead.add(newsId);
                }
                send(exchange, 200, "application/json", new JSONObject().put("code", newsId != null ? 1 : 0).toString());
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString());
        }
    }

    /** The one AppConfigBeta record: the data's settings plus this server's addresses and secrets. */
    private JSONObject configRecord() throws JSONException {
        JSONObject record = new JSONObject(data.getJSONObject("settings").toString());
        return record.put("_id", "app-config")
                .put("text17", secret)
                .put("text78", base + "/channels")
                .put("text79", base + "/request")
                .put("text80", base + "/report")
                .put("text83", base + "/news/read")
                .put("text84", base + "/register")
                .put("base_url", base + "/")
                .put("check_update_path", base + "/update")
                .put("check_update_creds", updateCredentials);
    }

    private String downloadLink() {
        return base + "/download/tapplaytv-" + version + ".apk";
    }

    private JSONObject channelList() throws JSONException {
        Map<Integer, String> categoryNames = new HashMap<>();
        JSONArray categories = data.getJSONArray("categories_list");
        for (int i = 0; i < categories.length(); i++) {
            categoryNames.put(categories.getJSONObject(i).getInt("cat_id"), categories.getJSONObject(i).getString("cat_name"));
        }
        JSONArray channels = new JSONArray();
        JSONArray source = data.getJSONArray(ApiKeys.firstEncodedKey);
        for (int i = 0; i < source.length(); i++) {
            JSONObject channel = source.getJSONObject(i);
            JSONObject out = encodeFields(channel, ApiKeys.sixthEncodedKey);
            JSONArray streams = new JSONArray();
            JSONArray sourceStreams = channel.getJSONArray(ApiKeys.sixthEncodedKey);
            for (int j = 0; j < sourceStreams.length(); j++) {
                JSONObject stream = sourceStreams.getJSONObject(j);
                JSONObject outStream = encodeFields(stream, "play");
                for (String field : OPTIONAL_STREAM_FIELDS) {
                    if (!outStream.has(field)) {
                        outStream.put(field, JSONObject.NULL);
                    }
                }
                String address = stream.getString(ApiKeys.ninthEncodedKey).equals("0") ? play(stream)
                        : base + "/link/" + stream.getString(ApiKeys.seventhEncodedKey);
                streams.put(outStream.put(ApiKeys.eighthEncodedKey, prefixEncode(address)));
            }
            out.put(ApiKeys.sixthEncodedKey, streams)
                    .put(ApiKeys.fifthEncodedKey, prefixEncode(base + "/logo/" + channel.getString(ApiKeys.secondEncodedKey) + ".png"))
                    .put("cat_name", categoryNames.get(channel.getInt("cat_id")));
            channels.put(out);
        }
        JSONObject appVersion = new JSONObject(data.getJSONObject("app_version").toString())
                .put("new_version_code", version).put("link", downloadLink());
        JSONObject answer = new JSONObject()
                .put("categories_list", categories)
                .put(ApiKeys.firstEncodedKey, channels)
                .put("app_version", appVersion)
                .put("ad_priority", data.getJSONObject("ad_priority"));
        return newsOn ? answer.put("news", data.getJSONObject("news")) : answer;
    }

    /** Copies every field but the skipped one, encoding those the app reads through SuffixBase64Decoder. */
    private JSONObject encodeFields(JSONObject source, String skipped) throws JSONException {
        JSONObject out = new JSONObject();
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(skipped)) {
                continue;
            }
            Object value = source.get(key);
            out.put(key, SUFFIX_ENCODED.contains(key) ? suffixEncode(value.toString()) : value);
        }
        return out;
    }

    private String suffixEncode(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)) + randomChar();
    }

    private String prefixEncode(String value) {
        return randomChar() + Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private char randomChar() {
        return ALPHABET.charAt(random.nextInt(ALPHABET.length()));
    }

    private String play(JSONObject stream) throws JSONException {
        return stream.getString("play").replace("{base}", base);
    }

    /** A link address: the stream's play URL, hidden the way its token kind is undone by the app. */
    private void link(HttpExchange exchange, String streamId) throws IOException, JSONException {
        JSONObject stream = findStream(streamId);
        if (stream == null || stream.getString("play").isEmpty()) {
            send(exchange, 404, "text/plain", "no such stream");
            return;
        }
        if (!headerMatches(exchange, "User-Agent", stream.optString("user_agent"))
                || !headerMatches(exchange, "Referer", stream.optString("referer"))) {
            send(exchange, 403, "text/plain", "forbidden");
            return;
        }
        int kind = Integer.parseInt(stream.getString(ApiKeys.ninthEncodedKey));
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.US);
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Date", format.format(now.getTime()));
        send(exchange, 200, "text/plain", hide(play(stream), kind, now));
    }

    private static boolean headerMatches(HttpExchange exchange, String header, String expected) {
        return expected.isEmpty() || expected.equals(exchange.getRequestHeaders().getFirst(header));
    }

    private JSONObject findStream(String streamId) throws JSONException {
        JSONArray channels = data.getJSONArray(ApiKeys.firstEncodedKey);
        for (int i = 0; i < channels.length(); i++) {
            JSONArray streams = channels.getJSONObject(i).getJSONArray(ApiKeys.sixthEncodedKey);
            for (int j = 0; j < streams.length(); j++) {
                if (streams.getJSONObject(j).getString(ApiKeys.seventhEncodedKey).equals(streamId)) {
                    return streams.getJSONObject(j);
                }
            }
        }
        return null;
    }

    /**
     * Adds four characters where the app takes them out again: kinds 1 to 3 at fixed offsets from
     * the end, any other kind at offsets from the date (year, month and day, in GMT).
     */
    private String hide(String link, int kind, Calendar date) {
        int length = link.length() + 4;
        boolean fixed = kind >= 1 && kind <= 3;
        int year = date.get(Calendar.YEAR);
        int[] offsets = fixed ? KIND_OFFSETS[kind - 1]
                : new int[]{year / 100, year % 100, 10 + date.get(Calendar.MONTH) + 1, date.get(Calendar.DAY_OF_MONTH)};
        StringBuilder hidden = new StringBuilder(link);
        // The k-th removal (from 0) takes the index below from the string as the earlier ones left it
        for (int k = 3; k >= 0; k--) {
            int removed = fixed ? length - 1 - offsets[k] + k + 1 : length - (k + 1) - offsets[k];
            hidden.insert(removed, randomChar());
        }
        return hidden.toString();
    }

    private static byte[] logo(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.getHSBColor(Math.floorMod(path.hashCode(), 97) / 97f, 0.6f, 0.8f));
        graphics.fillRect(0, 0, 64, 64);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /** Keeps a submission with {"code":1} when every field the app sends is there, else {"code":0}. */
    private static String keep(Map<String, String> fields, List<Map<String, String>> kept, String... required) throws JSONException {
        for (String name : required) {
            if (fields.get(name) == null) {
                return new JSONObject().put("code", 0).toString();
            }
        }
        kept.add(fields);
        return new JSONObject().put("code", 1).toString();
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
