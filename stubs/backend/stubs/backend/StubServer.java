/*
 * Stand-in for the app's REST backend and for the Google Places web service, for local runs and
 * tests. One HTTP server on this machine answers both:
 *   - the backend at http://localhost:<port>/                  (Constant.BASE_URL)
 *   - the Places web service at http://localhost:<port>/maps/api/place/   (Constant.PLACES_URL)
 * Paths and verbs are the ones declared in com.sybelio.api.APIServices. All data lives in memory
 * while it runs; the bars the Places part knows come from stubs/backend/places.json. Verification
 * and password codes it would have mailed or texted are printed to its log instead.
 *
 * Start:      java -cp <gson-2.10.1.jar> stubs/backend/stubs/backend/StubServer.java [port]   (default 8080)
 * In-process: StubServer s = StubServer.start(0); s.url(); s.placesUrl(); ... s.stop();
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every request goes through one HttpServer context on an eight-thread daemon pool: handle parses
 * it into a Req, sends paths under the Places prefix to Places and all other paths to Backend, and
 * writes the returned Reply. Any throwable that escapes becomes a 500 reply with a status-0
 * envelope. Backend.handle is synchronized, so its maps and lists are changed by one request at a
 * time, and an ApiError thrown inside a route becomes that error's HTTP code and status body.
 */
public final class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool;
    private final Backend backend;
    private final Places places;
    private final int port;

    private StubServer(int port, Path placesFile) throws IOException {
        places = new Places(placesFile);
        backend = new Backend();
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        this.port = http.getAddress().getPort();
    }

    /** Starts the server on the given port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port, findPlacesFile());
        } catch (IOException e) {
            throw new IllegalStateException("stub backend could not start: " + e, e);
        }
    }

    /** Backend base URL, ends with '/'. */
    public String url() {
        return "http://localhost:" + port + "/";
    }

    /** Places web service base URL, ends with '/'. */
    public String placesUrl() {
        return url() + Places.PREFIX;
    }

    public int port() {
        return port;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last code "sent" to this email address or phone number (the same one printed to the log). */
    public String lastCode(String recipient) {
        return backend.sentCodes.get(Backend.recipientKey(recipient));
    }

    /** The versions the app-version call reports (integers as strings, as the app reads them). */
    public void setAppVersion(String forcefulVersion, String optionalVersion) {
        backend.setAppVersion(forcefulVersion, optionalVersion);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        log("backend at " + s.url() + " , Places web service at " + s.placesUrl());
    }

    static void log(String line) {
        System.out.println("[stub-backend] " + line);
    }

    private static Path findPlacesFile() {
        String prop = System.getProperty("stub.places");
        if (prop != null) return Paths.get(prop);
        Path p = Paths.get("stubs", "backend", "places.json");
        if (Files.exists(p)) return p;
        try {
            Path dir = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParent()) {
                Path q = dir.resolve("stubs").resolve("backend").resolve("places.json");
                if (Files.exists(q)) return q;
            }
        } catch (Exception ignored) {
            // no code source (e.g. started from the source file): only the paths above apply
        }
        throw new IllegalStateException("places.json not found; run from the project directory or set -Dstub.places=<file>");
    }

    /* ------------------------------ HTTP plumbing ------------------------------ */

    private void handle(HttpExchange ex) {
        Reply reply;
        try {
            Req req = new Req(ex);
            if (req.path.startsWith(Places.PREFIX)) {
                reply = places.handle(req, req.path.substring(Places.PREFIX.length()));
            } else {
                reply = backend.handle(req);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = Reply.json(500, Backend.envelope(0, "Server error: " + t, new JsonObject()));
        }
        try (ex) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } catch (IOException e) {
            log("could not reply: " + e);
        }
    }

    /** One request: method, path without leading/trailing '/', decoded query, body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;
        final String contentType;
        final String token;
        final String base;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            URI uri = ex.getRequestURI();
            String p = uri.getPath() == null ? "" : uri.getPath();
            while (p.startsWith("/")) p = p.substring(1);
            while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
            path = p;
            String raw = uri.getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    if (kv.isEmpty()) continue;
                    int eq = kv.indexOf('=');
                    String k = eq < 0 ? kv : kv.substring(0, eq);
                    String v = eq < 0 ? "" : kv.substring(eq + 1);
                    query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            contentType = ct == null ? "" : ct;
            token = ex.getRequestHeaders().getFirst("access_token");
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host == null ? "localhost:" + ex.getLocalAddress().getPort() : host) + "/";
        }

        String q(String name) {
            String v = query.get(name);
            return v == null ? "" : v.trim();
        }

        JsonElement json() {
            if (body.length == 0) return JsonNull.INSTANCE;
            try {
                return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new ApiError(400, 0, "Malformed JSON body");
            }
        }

        JsonObject obj() {
            JsonElement e = json();
            if (!e.isJsonObject()) throw new ApiError(400, 0, "A JSON object body is expected");
            return e.getAsJsonObject();
        }

        /** multipart/form-data parts, in order. */
        List<Part> parts() {
            int b = contentType.indexOf("boundary=");
            if (!contentType.startsWith("multipart/") || b < 0) throw new ApiError(400, 0, "A multipart body is expected");
            String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;
                int next = indexOf(body, delim, start);
                int he = indexOf(body, headEnd, start);
                if (next < 0 || he < 0 || he > next) break;
                String headers = new String(body, start, he - start, StandardCharsets.UTF_8);
                Part part = new Part();
                for (String h : headers.split("\r\n")) {
                    String lower = h.toLowerCase(Locale.ROOT);
                    if (lower.startsWith("content-disposition:")) {
                        part.name = param(h, "name");
                        part.filename = param(h, "filename");
                    } else if (lower.startsWith("content-type:")) {
                        part.contentType = h.substring(13).trim();
                    }
                }
                part.data = Arrays.copyOfRange(body, he + 4, Math.max(he + 4, next - 2));
                parts.add(part);
                pos = next;
            }
            return parts;
        }

        private static String param(String header, String name) {
            for (String piece : header.split(";")) {
                String t = piece.trim();
                if (t.startsWith(name + "=")) return t.substring(name.length() + 1).replace("\"", "");
            }
            return null;
        }

        private static int indexOf(byte[] hay, byte[] needle, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
                return i;
            }
            return -1;
        }
    }

    static final class Part {
        String name;
        String filename;
        String contentType = "application/octet-stream";
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;

        Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(int code, JsonElement e) {
            return new Reply(code, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A failure reply: HTTP code plus the {status, message} body the app's error handlers read. */
    static final class ApiError extends RuntimeException {
        final int http;
        final int status;

        ApiError(int http, int status, String message) {
            super(message);
            this.http = http;
            this.status = status;
        }
    }

    /* ------------------------------ small JSON helpers ------------------------------ */

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : (e.isJsonPrimitive() ? e.getAsString() : e.toString()).trim();
    }

    static int num(JsonObject o, String k) {
        return (int) dbl(o, k);
    }

    static double dbl(JsonObject o, String k) {
        String s = str(o, k);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw new ApiError(400, 0, k + " must be a number");
        }
    }

    static boolean bool(JsonObject o, String k) {
        return Boolean.parseBoolean(str(o, k));
    }

    static JsonObject child(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.add(k, new JsonPrimitive((Number) v));
            else if (v instanceof Boolean) o.add(k, new JsonPrimitive((Boolean) v));
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000, dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /* ================================================================================
     * The app's backend
     * ================================================================================ */

    static final class Backend {
        static final int SUCCESS = 1, FAIL = 0, INACTIVE = 3, SESSION = 4;
        /** user_id 1 is what the app treats as a system sender, so accounts start at 2. */
        private int nextUserId = 2;
        private int nextId = 1;
        private final SecureRandom random = new SecureRandom();
        private final Map<Integer, User> users = new LinkedHashMap<>();
        private final Map<String, Integer> tokens = new HashMap<>();
        private final Map<String, String> codes = new HashMap<>();
        final Map<String, String> sentCodes = new ConcurrentHashMap<>();
        private final Map<String, Rel> rels = new LinkedHashMap<>();
        private final Map<String, Bar> bars = new LinkedHashMap<>();
        private final List<Visit> visits = new ArrayList<>();
        private final Map<Integer, Event> events = new LinkedHashMap<>();
        private final List<Note> notes = new ArrayList<>();
        private final Map<String, Stored> files = new ConcurrentHashMap<>();
        private String forcefulVersion = "1";
        private String optionalVersion = "1";

        static final class User {
            int id;
            String email = "", phone = "", countryCode = "", password = "", dob = "", name = "", gender = "",
                    city = "", state = "", profileImg = "", socialId = "", loginType = "normal";
            boolean verified, profileUpdated, resetAllowed;
            boolean emailVisible = true, phoneVisible = true, dobVisible = true;
            String pendingPhone = "", pendingCountryCode = "";
            final LinkedHashSet<Integer> favourites = new LinkedHashSet<>();
            JsonArray contacts = new JsonArray();
        }

        static final class Rel {
            int id, from, to;
            String status;
            long updated;
        }

        static final class Bar {
            int id;
            String key, googleId, name;
            JsonObject result;
            double lat, lng;
            final Set<String> categories = new LinkedHashSet<>();
            final Map<Integer, Rating> ratings = new LinkedHashMap<>();
        }

        static final class Rating {
            int userId;
            float rating;
            String feedback;
            long time;
        }

        static final class Visit {
            int id, userId, barId;
            long in, out;
            String checkOutStatus = "";
            final List<String> images = new ArrayList<>();
        }

        static final class Event {
            int id, owner, barId;
            String message, location, status;
            long created;
            final LinkedHashMap<Integer, Integer> invitees = new LinkedHashMap<>();
            final Set<Integer> hiddenFor = new LinkedHashSet<>();
            final List<Comment> comments = new ArrayList<>();
        }

        static final class Comment {
            int userId;
            String message;
            long time;
        }

        static final class Note {
            int id, to, type, from;
            String subject, title, message, userStatus;
            boolean like;
            long time;
        }

        static final class Stored {
            final String contentType;
            final byte[] data;

            Stored(String contentType, byte[] data) {
                this.contentType = contentType;
                this.data = data;
            }
        }

        /* invitee states, as the app's EventStatus numbers them */
        static final int ACCEPTED = 1, DECLINED = 2, PENDING = 3, CANCELLED = 4, CHECKED_IN = 6, CHECKED_OUT = 7;
        /* notification types: 0 buddy request, 1 event invitation, 2 check-in (likeable), 3 information */
        static final int N_FRIEND = 0, N_EVENT = 1, N_CHECKIN = 2, N_INFO = 3;

        synchronized void setAppVersion(String force, String optional) {
            forcefulVersion = force;
            optionalVersion = optional;
        }

        static JsonObject statusBody(int status, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            return o;
        }

        static JsonObject envelope(int status, String message, JsonElement data) {
            JsonObject o = statusBody(status, message);
            o.add("data", data == null ? new JsonObject() : data);
            return o;
        }

        static Reply ok(String message, JsonElement data) {
            return Reply.json(200, envelope(SUCCESS, message, data));
        }

        static ApiError fail(int http, String message) {
            return new ApiError(http, FAIL, message);
        }

        synchronized Reply handle(Req r) {
            try {
                return route(r);
            } catch (ApiError e) {
                return Reply.json(e.http, statusBody(e.status, e.getMessage()));
            }
        }

        private Reply route(Req r) {
            String[] s = r.path.split("/");
            switch (r.method + " " + r.path) {
                case "POST users/login": return login(r.obj(), false);
                case "POST users/login/phone": return login(r.obj(), true);
                case "POST users/login/social": return social(r.obj());
                case "POST users/register": return register(r.obj());
                case "POST users/verify": return verify(r.obj(), false);
                case "POST users/verify/phone": return verify(r.obj(), true);
                case "POST users/otp/resend": return resend(r, r.obj(), false);
                case "POST users/otp/resend/phone": return resend(r, r.obj(), true);
                case "POST users/password/forgot": return forgot(r.obj(), false);
                case "POST users/password/forgot/phone": return forgot(r.obj(), true);
                case "POST users/password/forgot/verify": return forgotVerify(r.obj(), false);
                case "POST users/password/forgot/verify/phone": return forgotVerify(r.obj(), true);
                case "POST users/password/reset": return reset(r.obj(), false);
                case "POST users/password/reset/phone": return reset(r.obj(), true);
                case "POST users/social/phone": return socialPhone(r, r.obj());
                case "POST users/social/phone/verify": return socialPhoneVerify(r, r.obj(), false);
                case "POST users/social/phone/verify/phone": return socialPhoneVerify(r, r.obj(), true);
                case "POST users/logout": return logout(r);
                case "GET app/version": return version();
                case "GET users/profile": return ok("", profile(auth(r)));
                case "POST users/profile": return upload(r, auth(r));
                case "POST users/settings": return setting(auth(r), r.obj());
                case "GET users/search": return search(auth(r), r.q("text"));
                case "GET users/page/terms-conditions": return page("Terms and conditions", "The terms of use of this service.");
                case "GET users/page/privacy-policy": return page("Privacy policy", "How this service keeps your data.");
                case "POST bars/find": return findBars(auth(r), r.obj());
                case "POST bars/save": return saveBars(auth(r), r.obj());
                case "POST bars/dashboard": return dashboard(auth(r), r.json());
                case "GET bars/checked-in-buddies": return checkedInBuddies(auth(r));
                case "POST bars/checkin": return checkIn(auth(r), r.obj());
                case "POST bars/checkout": return checkOut(r, auth(r));
                case "POST bars/favourite": return favourite(auth(r), r.obj());
                case "GET bars/favourites": return favourites(auth(r));
                case "POST bars/ratings": return rate(auth(r), r.obj());
                case "GET buddies": return buddies(auth(r), r.q("status"));
                case "POST buddies/request": return sendRequest(auth(r), r.obj());
                case "PUT buddies/request": return answerRequest(auth(r), r.obj());
                case "POST contacts": return saveContacts(auth(r), r.json());
                case "GET contacts": return ok("", auth(r).contacts);
                case "GET contacts/users": return contactUsers(auth(r));
                case "POST events/invite": return invite(auth(r), r.obj());
                case "GET events": return eventList(auth(r), r.q("offset"));
                case "POST events/remove": return removeEvents(auth(r), r.json());
                case "POST events/respond": return respond(auth(r), r.obj());
                case "GET events/comments": return comments(auth(r), r.q("event_id"));
                case "POST events/comments": return postComment(auth(r), r.obj());
                case "GET notifications": return notifications(auth(r));
                case "POST notifications/clear": return clearNotifications(auth(r), r.obj());
                case "POST notifications/like": return like(auth(r), r.obj(), true);
                case "POST notifications/unlike": return like(auth(r), r.obj(), false);
                default: break;
            }
            if (r.method.equals("GET") && s.length == 3 && s[0].equals("users") && s[2].equals("profile")) {
                auth(r);
                return ok("", otherProfile(user(pathInt(s[1]))));
            }
            if (r.method.equals("GET") && s.length == 3 && s[0].equals("bars") && s[2].equals("ratings")) {
                auth(r);
                return ratings(bar(pathInt(s[1])));
            }
            if (r.method.equals("DELETE") && s.length == 2 && s[0].equals("events")) return deleteEvent(auth(r), pathInt(s[1]));
            if (r.method.equals("GET") && s.length == 3 && s[0].equals("events") && s[2].equals("invitees")) {
                return invitees(auth(r), pathInt(s[1]));
            }
            if (r.method.equals("GET") && s.length == 2 && s[0].equals("files")) return file(s[1]);
            throw fail(404, "No such endpoint: " + r.method + " /" + r.path);
        }

        private static int pathInt(String v) {
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw fail(400, "Not a number: " + v);
            }
        }

        /* ---------------- accounts ---------------- */

        private User auth(Req r) {
            User u = optionalAuth(r);
            if (u == null) throw new ApiError(401, SESSION, "Your session has expired, please log in again");
            return u;
        }

        private User optionalAuth(Req r) {
            Integer id = r.token == null ? null : tokens.get(r.token);
            return id == null ? null : users.get(id);
        }

        private User user(int id) {
            User u = users.get(id);
            if (u == null) throw fail(404, "User not found");
            return u;
        }

        static String digits(String s) {
            return s == null ? "" : s.replaceAll("[^0-9]", "");
        }

        static String recipientKey(String to) {
            if (to == null) return "";
            return to.contains("@") ? to.trim().toLowerCase(Locale.ROOT) : digits(to);
        }

        private User byEmail(String email) {
            if (email.isEmpty()) return null;
            for (User u : users.values()) if (u.email.equalsIgnoreCase(email)) return u;
            return null;
        }

        private User byPhone(String phone, String countryCode) {
            String d = digits(phone), cc = digits(countryCode);
            if (d.isEmpty()) return null;
            for (User u : users.values()) {
                if (!digits(u.phone).equals(d)) continue;
                if (!cc.isEmpty() && !u.countryCode.isEmpty() && !digits(u.countryCode).equals(cc)) continue;
                return u;
            }
            return null;
        }

        private User byEmailOrPhone(String v) {
            if (v.contains("@")) return byEmail(v);
            return byPhone(v, "");
        }

        private String newToken(User u) {
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, u.id);
            return t;
        }

        private static String username(User u) {
            if (!u.socialId.isEmpty()) return u.socialId;
            return !u.email.isEmpty() ? u.email : u.phone;
        }

        private static String displayName(User u) {
            if (!u.name.isEmpty()) return u.name;
            return !u.email.isEmpty() ? u.email : u.phone;
        }

        private JsonObject loginData(User u, String token) {
            return jo("user_id", u.id, "username", username(u), "access_token", token, "profile_image", u.profileImg,
                    "name", u.name, "email", u.email, "profile_update", u.profileUpdated, "phone", !u.phone.isEmpty());
        }

        /** Makes a new code for the purpose ("register", "forgot", "social") and logs where it would have gone. */
        private void sendCode(User u, String purpose) {
            String code = String.valueOf(1000 + random.nextInt(9000));
            codes.put(purpose + ":" + u.id, code);
            List<String> to = new ArrayList<>();
            if (purpose.equals("social")) {
                to.add(u.pendingCountryCode + " " + u.pendingPhone);
                sentCodes.put(recipientKey(u.pendingPhone), code);
            } else {
                if (!u.email.isEmpty()) {
                    to.add(u.email);
                    sentCodes.put(recipientKey(u.email), code);
                }
                if (!u.phone.isEmpty()) {
                    to.add(u.countryCode + " " + u.phone);
                    sentCodes.put(recipientKey(u.phone), code);
                }
            }
            log(purpose + " code for user " + u.id + " (would be sent to " + String.join(", ", to) + "): " + code);
        }

        private boolean takeCode(User u, String purpose, String passcode) {
            String key = purpose + ":" + u.id;
            String code = codes.get(key);
            if (code == null || !code.equals(digits(passcode))) return false;
            codes.remove(key);
            return true;
        }

        /** The account that the body names by phone number or by e-mail; null when there is none. */
        private User account(JsonObject b, boolean phone) {
            return phone ? byPhone(str(b, "phone_no"), str(b, "country_code")) : byEmailOrPhone(str(b, "email"));
        }

        private User requireAccount(JsonObject b, boolean phone) {
            User u = account(b, phone);
            if (u == null) throw fail(404, "No account found for these details");
            return u;
        }

        private Reply login(JsonObject b, boolean phone) {
            User u = account(b, phone);
            if (u == null || u.password.isEmpty() || !u.password.equals(str(b, "password"))) {
                throw new ApiError(401, FAIL, "Invalid login details or password");
            }
            if (!u.verified) {
                sendCode(u, "register");
                throw new ApiError(403, INACTIVE, "Inactive user");
            }
            return ok("Login successful", loginData(u, newToken(u)));
        }

        private User bySocialId(String socialId) {
            User u = null;
            for (User x : users.values()) if (x.socialId.equals(socialId)) u = x;
            return u;
        }

        private Reply social(JsonObject b) {
            String socialId = str(b, "username");
            if (socialId.isEmpty()) throw fail(400, "username is required");
            User u = bySocialId(socialId);
            if (u == null) {
                u = new User();
                u.id = nextUserId++;
                u.socialId = socialId;
                u.name = str(b, "name");
                u.loginType = "social";
                u.verified = true;
                users.put(u.id, u);
            }
            return ok("Login successful", loginData(u, newToken(u)));
        }

        private Reply register(JsonObject b) {
            String email = str(b, "email"), password = str(b, "password");
            if (!email.contains("@")) throw fail(400, "A valid email address is required");
            if (password.isEmpty()) throw fail(400, "A password is required");
            User u = byEmail(email);
            if (u != null && u.verified) throw fail(409, "This email address is already registered");
            String phone = str(b, "phone_no");
            if (!phone.isEmpty()) {
                User other = byPhone(phone, str(b, "country_code"));
                if (other != null && other != u && other.verified) throw fail(409, "This phone number is already registered");
            }
            if (u == null) {
                u = new User();
                u.id = nextUserId++;
                users.put(u.id, u);
            }
            u.email = email;
            u.password = password;
            u.dob = str(b, "dob");
            u.phone = phone;
            u.countryCode = str(b, "country_code");
            if (!str(b, "login_type").isEmpty()) u.loginType = str(b, "login_type");
            sendCode(u, "register");
            return ok("A verification code has been sent to " + email, jo("email", email));
        }

        private Reply verify(JsonObject b, boolean phone) {
            User u = requireAccount(b, phone);
            if (!takeCode(u, "register", str(b, "passcode"))) throw fail(400, "The verification code is not valid");
            u.verified = true;
            return ok("Your account is verified", loginData(u, newToken(u)));
        }

        private static String purpose(String requestedType) {
            switch (requestedType) {
                case "resend_create_otp": return "register";
                case "resend_forget_password": return "forgot";
                case "resend_social_phone_update": return "social";
                default: throw fail(400, "Unknown requested_type: " + requestedType);
            }
        }

        private Reply resend(Req r, JsonObject b, boolean phone) {
            String purpose = purpose(str(b, "requested_type"));
            User u = optionalAuth(r);
            if (u == null || !purpose.equals("social")) {
                u = account(b, phone);
            }
            if (u == null && purpose.equals("social")) {
                u = bySocialId(str(b, "username"));
            }
            if (u == null) throw fail(404, "No account found for these details");
            if (purpose.equals("register") && u.verified) throw fail(400, "This account is already verified");
            if (purpose.equals("social") && u.pendingPhone.isEmpty()) throw fail(400, "There is no phone number to verify");
            sendCode(u, purpose);
            return ok("A new code has been sent", null);
        }

        private Reply forgot(JsonObject b, boolean phone) {
            User u = requireAccount(b, phone);
            sendCode(u, "forgot");
            return ok("A code to reset your password has been sent", null);
        }

        private Reply forgotVerify(JsonObject b, boolean phone) {
            User u = requireAccount(b, phone);
            if (!takeCode(u, "forgot", str(b, "passcode"))) throw fail(400, "The verification code is not valid");
            u.resetAllowed = true;
            return ok("Code verified, choose a new password", jo("user_id", u.id, "email", u.email));
        }

        private Reply reset(JsonObject b, boolean phone) {
            User u = requireAccount(b, phone);
            if (!u.resetAllowed) throw fail(403, "Verify the code sent to you first");
            String pw = str(b, "new_password");
            if (pw.isEmpty()) throw fail(400, "A new password is required");
            u.password = pw;
            u.resetAllowed = false;
            u.verified = true;
            tokens.values().removeIf(id -> id == u.id);
            return ok("Your password has been changed", null);
        }

        private Reply socialPhone(Req r, JsonObject b) {
            User u = auth(r);
            String phone = str(b, "phone_no");
            if (digits(phone).isEmpty()) throw fail(400, "A phone number is required");
            User other = byPhone(phone, str(b, "country_code"));
            if (other != null && other != u) throw fail(409, "This phone number is already registered");
            u.pendingPhone = phone;
            u.pendingCountryCode = str(b, "country_code");
            sendCode(u, "social");
            return ok("A verification code has been sent to your phone", null);
        }

        private Reply socialPhoneVerify(Req r, JsonObject b, boolean phone) {
            User authed = optionalAuth(r), u = authed;
            if (u == null) {
                for (User x : users.values()) {
                    boolean match = phone ? !x.pendingPhone.isEmpty() && digits(x.pendingPhone).equals(digits(str(b, "phone_no")))
                            : x.email.equalsIgnoreCase(str(b, "email"));
                    if (match) u = x;
                }
            }
            if (u == null) throw fail(404, "No account found for these details");
            if (u.pendingPhone.isEmpty() || !takeCode(u, "social", str(b, "passcode"))) {
                throw fail(400, "The verification code is not valid");
            }
            u.phone = u.pendingPhone;
            u.countryCode = u.pendingCountryCode;
            u.pendingPhone = "";
            u.pendingCountryCode = "";
            String token = authed != null ? r.token : newToken(u);
            return ok("Your phone number is verified", loginData(u, token));
        }

        private Reply logout(Req r) {
            auth(r);
            tokens.remove(r.token);
            return ok("Logged out", null);
        }

        private Reply version() {
            JsonObject v = jo("forcefull_version", forcefulVersion, "optional_version", optionalVersion);
            return ok("", jo("android", v, "ios", v.deepCopy()));
        }

        private static Reply page(String title, String text) {
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + text + "</p></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }

        /* ---------------- profile ---------------- */

        private JsonObject profile(User u) {
            return jo("id", String.valueOf(u.id), "name", u.name, "email", u.email, "phone_no", u.phone, "gender", u.gender,
                    "dob", u.dob, "profile_img", u.profileImg, "city", u.city, "state", u.state,
                    "email_visible", u.emailVisible, "phone_no_visible", u.phoneVisible, "dob_visible", u.dobVisible);
        }

        private JsonObject otherProfile(User u) {
            JsonObject o = profile(u);
            o.addProperty("id", u.id);
            return o;
        }

        private String store(Req r, Part p) {
            String ext = p.contentType.contains("png") ? ".png" : p.contentType.contains("gif") ? ".gif" : ".jpg";
            String name = UUID.randomUUID().toString().replace("-", "") + ext;
            files.put(name, new Stored(p.contentType, p.data));
            return r.base + "files/" + name;
        }

        private Reply file(String name) {
            Stored f = files.get(name);
            if (f == null) throw fail(404, "No such file");
            return new Reply(200, f.contentType, f.data);
        }

        private Reply upload(Req r, User u) {
            Map<String, String> text = new HashMap<>();
            Part photo = null;
            for (Part p : r.parts()) {
                if (p.filename != null) {
                    if (p.data.length > 0) photo = p;
                } else if (p.name != null) {
                    text.put(p.name, p.text());
                }
            }
            String email = text.getOrDefault("email", "");
            if (!email.isEmpty() && !email.equalsIgnoreCase(u.email)) {
                if (byEmail(email) != null) throw fail(409, "This email address is already registered");
                u.email = email;
            }
            if (!text.getOrDefault("phone_no", "").isEmpty()) u.phone = text.get("phone_no");
            if (text.containsKey("name")) u.name = text.get("name");
            if (text.containsKey("dob")) u.dob = text.get("dob");
            if (text.containsKey("gender")) u.gender = text.get("gender");
            if (text.containsKey("city")) u.city = text.get("city");
            if (text.containsKey("state")) u.state = text.get("state");
            if (photo != null) u.profileImg = store(r, photo);
            u.profileUpdated = true;
            JsonObject data = profile(u);
            data.addProperty("image_url", u.profileImg);
            return ok("Your profile has been saved", data);
        }

        private Reply setting(User u, JsonObject b) {
            switch (str(b, "setting_key")) {
                case "email": u.emailVisible = !u.emailVisible; break;
                case "dob": u.dobVisible = !u.dobVisible; break;
                case "contact": u.phoneVisible = !u.phoneVisible; break;
                default: throw fail(400, "Unknown setting_key: " + str(b, "setting_key"));
            }
            return ok("Setting updated", jo("email_visible", u.emailVisible, "dob_visible", u.dobVisible,
                    "phone_no_visible", u.phoneVisible));
        }

        /* ---------------- buddies ---------------- */

        private static String relKey(User a, User b) {
            return Math.min(a.id, b.id) + ":" + Math.max(a.id, b.id);
        }

        private Rel rel(User a, User b) {
            return rels.get(relKey(a, b));
        }

        /** The buddy-request notes from one user to another still pending take the answer status. */
        private void settleFriendNotes(int from, int to, String status) {
            for (Note n : notes) {
                if (n.type == N_FRIEND && n.from == from && n.to == to && n.userStatus.equals("pending")) n.userStatus = status;
            }
        }

        private JsonObject contactEntry(User me, User o) {
            Rel rel = rel(me, o);
            int connected = 0;
            if (rel != null) {
                switch (rel.status) {
                    case "accepted": connected = 1; break;
                    case "rejected": connected = 2; break;
                    case "pending": connected = 3; break;
                    case "cancel": connected = 4; break;
                    default: break;
                }
            }
            String phone = o.phoneVisible ? o.phone : "";
            return jo("number", phone, "phone", phone, "phone_visible", o.phoneVisible, "name", o.name,
                    "beer_buddy_user", "1", "contact_profile_img", "", "profile_img", o.profileImg, "city", o.city,
                    "state", o.state, "is_connected", connected, "is_sender", rel != null && rel.from == me.id ? 1 : 0,
                    "id", o.id, "user_id", o.id, "email", o.email);
        }

        private Reply search(User me, String text) {
            String t = text.toLowerCase(Locale.ROOT);
            JsonArray out = new JsonArray();
            if (!t.isEmpty()) {
                for (User o : users.values()) {
                    if (o == me || !o.verified) continue;
                    boolean hit = o.name.toLowerCase(Locale.ROOT).contains(t) || o.email.toLowerCase(Locale.ROOT).contains(t)
                            || (!digits(t).isEmpty() && digits(t).equals(t.replaceAll("[\\s+()-]", "")) && digits(o.phone).contains(digits(t)));
                    if (hit) out.add(contactEntry(me, o));
                }
            }
            return ok(out.size() + " users found", out);
        }

        /** The other user named by a buddy request: an email address, or a user id (as notifications carry it). */
        private User friend(String v) {
            User u = byEmail(v);
            if (u == null && !v.isEmpty() && digits(v).equals(v)) u = users.get(Integer.parseInt(v));
            if (u == null) throw fail(404, "User not found");
            return u;
        }

        private Reply sendRequest(User me, JsonObject b) {
            User o = friend(str(b, "friend"));
            if (o == me) throw fail(400, "You cannot send a request to yourself");
            Rel rel = rel(me, o);
            String status = str(b, "status").toLowerCase(Locale.ROOT);
            if (status.equals("pending")) {
                if (rel != null && rel.status.equals("accepted")) throw fail(409, displayName(o) + " is already your buddy");
                if (rel != null && rel.status.equals("pending")) {
                    throw fail(409, rel.from == me.id ? "Your request is already pending" : displayName(o) + " has already sent you a request");
                }
                if (rel == null) {
                    rel = new Rel();
                    rel.id = nextId++;
                    rels.put(relKey(me, o), rel);
                }
                rel.from = me.id;
                rel.to = o.id;
                rel.status = "pending";
                rel.updated = System.currentTimeMillis();
                notify(o, N_FRIEND, String.valueOf(me.id), me, "Buddy request", displayName(me) + " sent you a buddy request", "pending");
                return ok("Buddy request sent to " + displayName(o), null);
            }
            if (status.equals("cancel")) {
                boolean mine = rel != null && rel.status.equals("pending") && rel.from == me.id;
                if (rel == null || !(mine || rel.status.equals("accepted"))) throw fail(404, "There is no request or buddy to remove");
                rel.status = "cancel";
                rel.updated = System.currentTimeMillis();
                settleFriendNotes(me.id, o.id, "cancel");
                return ok(mine ? "Buddy request cancelled" : displayName(o) + " is no longer your buddy", null);
            }
            throw fail(400, "Unknown status: " + str(b, "status"));
        }

        private Reply answerRequest(User me, JsonObject b) {
            User o = friend(str(b, "friend"));
            String status = str(b, "status").toLowerCase(Locale.ROOT);
            if (!status.equals("accepted") && !status.equals("rejected")) throw fail(400, "Unknown status: " + str(b, "status"));
            Rel rel = rel(me, o);
            if (rel == null || !rel.status.equals("pending") || rel.to != me.id) throw fail(404, "There is no pending request from " + displayName(o));
            rel.status = status;
            rel.updated = System.currentTimeMillis();
            settleFriendNotes(o.id, me.id, status);
            if (status.equals("accepted")) {
                notify(o, N_INFO, String.valueOf(me.id), me, "Buddy request", displayName(me) + " accepted your buddy request", status);
                return ok(displayName(o) + " is now your buddy", null);
            }
            return ok("Buddy request rejected", null);
        }

        private Reply buddies(User me, String status) {
            JsonArray out = new JsonArray();
            List<Rel> list = new ArrayList<>(rels.values());
            list.sort(Comparator.comparingLong((Rel x) -> x.updated).reversed());
            for (Rel rel : list) {
                if (rel.from != me.id && rel.to != me.id) continue;
                if (!status.isEmpty() && !rel.status.equalsIgnoreCase(status)) continue;
                User o = users.get(rel.from == me.id ? rel.to : rel.from);
                out.add(jo("id", String.valueOf(o.id), "friend_name", o.name, "friend_number", o.phoneVisible ? o.phone : "",
                        "friend_phone_visible", o.phoneVisible, "status", rel.status, "sender", rel.from == me.id,
                        "friend_profile_img", o.profileImg, "friend_city", o.city, "friend_state", o.state,
                        "updated_at", time(rel.updated), "friend_email", o.email));
            }
            return ok(out.size() + " buddies", out);
        }

        private List<User> buddiesOf(User me) {
            List<User> out = new ArrayList<>();
            for (Rel rel : rels.values()) {
                if (!rel.status.equals("accepted")) continue;
                if (rel.from == me.id) out.add(users.get(rel.to));
                else if (rel.to == me.id) out.add(users.get(rel.from));
            }
            return out;
        }

        /* ---------------- contacts ---------------- */

        private Reply saveContacts(User me, JsonElement body) {
            if (!body.isJsonArray()) throw fail(400, "A list of contacts is expected");
            me.contacts = body.getAsJsonArray();
            int matched = 0;
            for (JsonElement e : me.contacts) if (e.isJsonObject() && contactUser(e.getAsJsonObject()) != null) matched++;
            return ok(me.contacts.size() + " contacts saved", jo("count", me.contacts.size(), "matched", matched));
        }

        private User contactUser(JsonObject c) {
            User u = byEmail(str(c, "email"));
            String d = digits(str(c, "number"));
            if (u == null && d.length() >= 6) {
                for (User x : users.values()) {
                    String p = digits(x.phone);
                    if (p.length() >= 6 && (p.endsWith(d) || d.endsWith(p))) u = x;
                }
            }
            return u != null && u.verified ? u : null;
        }

        private Reply contactUsers(User me) {
            JsonArray out = new JsonArray();
            for (JsonElement e : me.contacts) {
                if (!e.isJsonObject()) continue;
                JsonObject c = e.getAsJsonObject();
                User u = contactUser(c);
                JsonObject entry;
                if (u != null && u != me) {
                    entry = contactEntry(me, u);
                } else {
                    entry = jo("phone", str(c, "number"), "phone_visible", true, "beer_buddy_user", "0", "profile_img", "",
                            "city", "", "state", "", "is_connected", 0, "is_sender", 0, "id", 0, "user_id", 0, "email", str(c, "email"));
                }
                entry.addProperty("number", str(c, "number"));
                entry.addProperty("name", str(c, "name").isEmpty() && u != null ? u.name : str(c, "name"));
                entry.addProperty("contact_profile_img", str(c, "profile"));
                out.add(entry);
            }
            return ok(out.size() + " contacts", out);
        }

        /* ---------------- bars ---------------- */

        private Bar bar(int id) {
            for (Bar b : bars.values()) if (b.id == id) return b;
            throw fail(404, "Unknown bar: " + id);
        }

        /** Stores (or refreshes) a bar from a Places result; results without any id are skipped. */
        private Bar upsert(JsonObject result) {
            String key = !str(result, "place_id").isEmpty() ? str(result, "place_id") : str(result, "id");
            if (key.isEmpty()) return null;
            Bar b = bars.get(key);
            if (b == null) {
                b = new Bar();
                b.id = nextId++;
                b.key = key;
                bars.put(key, b);
            }
            b.result = result.deepCopy();
            b.name = str(result, "name");
            b.googleId = str(result, "id");
            JsonObject loc = child(child(result, "geometry"), "location");
            if (loc != null) {
                b.lat = dbl(loc, "lat");
                b.lng = dbl(loc, "lng");
            }
            return b;
        }

        private Bar barByRef(String ref) {
            if (!ref.isEmpty() && digits(ref).equals(ref)) return bar(Integer.parseInt(ref));
            for (Bar b : bars.values()) if (b.key.equals(ref) || b.googleId.equals(ref)) return b;
            throw fail(404, "Unknown bar: " + ref);
        }

        private static String category(String c) {
            return c.replace("%20", " ").trim().toLowerCase(Locale.ROOT);
        }

        private Reply saveBars(User me, JsonObject b) {
            JsonObject data = child(b, "data");
            JsonArray results = data != null && data.has("results") && data.get("results").isJsonArray() ? data.getAsJsonArray("results") : new JsonArray();
            int saved = 0;
            for (JsonElement e : results) {
                if (!e.isJsonObject()) continue;
                Bar bar = upsert(e.getAsJsonObject());
                if (bar == null) continue;
                if (!str(b, "category").isEmpty()) bar.categories.add(category(str(b, "category")));
                saved++;
            }
            return ok(saved + " bars saved", jo("count", saved));
        }

        private Reply findBars(User me, JsonObject b) {
            double lat = dbl(b, "latitude"), lng = dbl(b, "longitude");
            String cat = category(str(b, "category"));
            List<Bar> found = new ArrayList<>();
            for (Bar bar : bars.values()) {
                if (!cat.isEmpty() && !bar.categories.contains(cat)) continue;
                if (distanceMeters(lat, lng, bar.lat, bar.lng) <= 24140) found.add(bar);
            }
            found.sort(Comparator.comparingDouble(x -> distanceMeters(lat, lng, x.lat, x.lng)));
            JsonArray results = new JsonArray();
            for (Bar bar : found) results.add(bar.result.deepCopy());
            JsonObject places = jo("results", results, "status", results.size() == 0 ? "ZERO_RESULTS" : "OK");
            return ok(results.size() + " bars found", places);
        }

        private Visit current(User u) {
            for (Visit v : visits) if (v.userId == u.id && v.out == 0) return v;
            return null;
        }

        private int checkedInCount(Bar bar) {
            int n = 0;
            for (Visit v : visits) if (v.barId == bar.id && v.out == 0) n++;
            return n;
        }

        private JsonArray checkoutImages(Bar bar) {
            JsonArray out = new JsonArray();
            for (int i = visits.size() - 1; i >= 0; i--) {
                Visit v = visits.get(i);
                if (v.barId == bar.id) for (String img : v.images) out.add(img);
            }
            return out;
        }

        private float rating(Bar bar) {
            if (bar.ratings.isEmpty()) return 0f;
            float sum = 0;
            for (Rating r : bar.ratings.values()) sum += r.rating;
            return sum / bar.ratings.size();
        }

        private Reply dashboard(User me, JsonElement body) {
            JsonArray in = body.isJsonArray() ? body.getAsJsonArray() : new JsonArray();
            List<User> buddies = buddiesOf(me);
            JsonArray details = new JsonArray();
            for (JsonElement e : in) {
                if (!e.isJsonObject()) continue;
                Bar bar = upsert(e.getAsJsonObject());
                if (bar == null) continue;
                JsonArray seen = new JsonArray();
                Set<Integer> added = new LinkedHashSet<>();
                for (int i = visits.size() - 1; i >= 0; i--) {
                    Visit v = visits.get(i);
                    if (v.barId != bar.id || added.contains(v.userId)) continue;
                    for (User f : buddies) {
                        if (f.id == v.userId) {
                            added.add(f.id);
                            seen.add(jo("id", f.id, "name", f.name, "phone_no", f.phoneVisible ? f.phone : "", "profile_img", f.profileImg));
                        }
                    }
                }
                Visit mine = current(me);
                details.add(jo("beer_shop_id", bar.id, "total_users_checkin", checkedInCount(bar), "beer_shop_name", bar.name,
                        "beer_shop_google_id", bar.googleId, "user_check_in", mine != null && mine.barId == bar.id,
                        "rating", rating(bar), "checkout_images", checkoutImages(bar), "favorite", me.favourites.contains(bar.id),
                        "user_contact_list", seen));
            }
            return ok(details.size() + " bars", jo("beershopdetails", details));
        }

        private Reply checkedInBuddies(User me) {
            Map<Integer, JsonArray> byBar = new LinkedHashMap<>();
            for (User f : buddiesOf(me)) {
                Visit v = current(f);
                if (v == null) continue;
                byBar.computeIfAbsent(v.barId, k -> new JsonArray())
                        .add(jo("user_name", displayName(f), "user_image", f.profileImg, "user_id", String.valueOf(f.id)));
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, JsonArray> e : byBar.entrySet()) {
                list.add(jo("restaurant_name", bar(e.getKey()).name, "checked_in_buddies", e.getValue()));
            }
            return ok(list.size() + " bars with buddies", jo("checkin_data", list));
        }

        private Reply checkIn(User me, JsonObject b) {
            if (!bool(b, "checkin")) throw fail(400, "checkin must be true");
            Bar bar = bar(num(b, "beer_id"));
            Visit now = current(me);
            if (now != null && now.barId == bar.id) {
                return ok("You are already checked in at " + bar.name, jo("beer_id", 0, "beer_name", ""));
            }
            if (now != null) {
                Bar other = bar(now.barId);
                return ok("You are checked in at " + other.name + ". Check out there to check in at " + bar.name + "?",
                        jo("beer_id", other.id, "beer_name", other.name));
            }
            Visit v = new Visit();
            v.id = nextId++;
            v.userId = me.id;
            v.barId = bar.id;
            v.in = System.currentTimeMillis();
            visits.add(v);
            setInviteeState(me, bar, CHECKED_IN);
            for (User f : buddiesOf(me)) {
                notify(f, N_CHECKIN, String.valueOf(v.id), me, "Check-in", displayName(me) + " checked in at " + bar.name, "");
            }
            return ok("You are checked in at " + bar.name, jo("beer_id", 0, "beer_name", ""));
        }

        private Reply checkOut(Req r, User me) {
            String barId = "", status = "";
            List<Part> images = new ArrayList<>();
            for (Part p : r.parts()) {
                if (p.filename != null) {
                    if (p.data.length > 0) images.add(p);
                } else if ("beer_id".equals(p.name)) {
                    barId = p.text();
                } else if ("check_out_status".equals(p.name)) {
                    status = p.text();
                }
            }
            if (barId.isEmpty() || !digits(barId).equals(barId)) throw fail(400, "beer_id is required");
            Bar bar = bar(Integer.parseInt(barId));
            Visit v = current(me);
            if (v == null || v.barId != bar.id) throw fail(400, "You are not checked in at " + bar.name);
            v.out = System.currentTimeMillis();
            v.checkOutStatus = status;
            JsonArray urls = new JsonArray();
            for (Part p : images) {
                String url = store(r, p);
                v.images.add(url);
                urls.add(url);
            }
            setInviteeState(me, bar, CHECKED_OUT);
            return ok("You are checked out of " + bar.name, jo("beer_id", bar.id, "images", urls));
        }

        private Reply favourite(User me, JsonObject b) {
            Bar bar = bar(num(b, "beer_id"));
            if (num(b, "status") == 0) {
                me.favourites.remove(bar.id);
                return ok(bar.name + " removed from favourites", null);
            }
            me.favourites.add(bar.id);
            return ok(bar.name + " added to favourites", null);
        }

        /** A bar as the backend's own models carry it (Places fields plus its own id and google_id). */
        private JsonObject beerShop(Bar bar, boolean intId) {
            JsonObject o = new JsonObject();
            for (String k : new String[]{"geometry", "icon", "name", "place_id", "plus_code", "photos", "reference", "scope", "types", "vicinity", "formatted_address"}) {
                if (bar.result.has(k) && !bar.result.get(k).isJsonNull()) o.add(k, bar.result.get(k).deepCopy());
            }
            if (str(o, "formatted_address").isEmpty()) o.addProperty("formatted_address", str(bar.result, "vicinity"));
            if (intId) o.addProperty("id", bar.id);
            else o.addProperty("id", String.valueOf(bar.id));
            o.addProperty("google_id", bar.googleId);
            return o;
        }

        private Reply favourites(User me) {
            JsonArray out = new JsonArray();
            Visit now = current(me);
            for (int id : me.favourites) {
                Bar bar = bar(id);
                out.add(jo("beer_shop", beerShop(bar, false), "user", String.valueOf(me.id), "total_users_checkin", checkedInCount(bar),
                        "users_checkin", now != null && now.barId == bar.id, "rating", rating(bar),
                        "checkout_images", checkoutImages(bar), "status", true));
            }
            return ok(out.size() + " favourites", out);
        }

        private Reply rate(User me, JsonObject b) {
            Bar bar = bar(num(b, "beer_id"));
            double value = dbl(b, "rating");
            if (value < 0 || value > 5) throw fail(400, "The rating must be between 0 and 5");
            Rating r = new Rating();
            r.userId = me.id;
            r.rating = (float) value;
            r.feedback = str(b, "feedback");
            r.time = System.currentTimeMillis();
            bar.ratings.put(me.id, r);
            return ok("Thank you for rating " + bar.name, jo("rating", rating(bar)));
        }

        private Reply ratings(Bar bar) {
            List<Rating> list = new ArrayList<>(bar.ratings.values());
            list.sort(Comparator.comparingLong((Rating x) -> x.time).reversed());
            JsonArray out = new JsonArray();
            for (Rating r : list) {
                User u = users.get(r.userId);
                out.add(jo("user_name", displayName(u), "user_id", String.valueOf(u.id), "user_phone_no", u.phoneVisible ? u.phone : "",
                        "user_profile_img", u.profileImg, "rating", r.rating, "feedback", r.feedback, "created_at", time(r.time)));
            }
            return ok(out.size() + " ratings", out);
        }

        /* ---------------- events ---------------- */

        private void setInviteeState(User u, Bar bar, int state) {
            for (Event e : events.values()) {
                Integer s = e.invitees.get(u.id);
                if (e.barId != bar.id || s == null) continue;
                if (state == CHECKED_IN && (s == ACCEPTED || s == PENDING)) e.invitees.put(u.id, state);
                if (state == CHECKED_OUT && s == CHECKED_IN) e.invitees.put(u.id, state);
            }
        }

        private Event event(int id) {
            Event e = events.get(id);
            if (e == null) throw fail(404, "Event not found");
            return e;
        }

        private Event memberEvent(User me, int id) {
            Event e = event(id);
            if (e.owner != me.id && !e.invitees.containsKey(me.id)) throw fail(403, "You are not part of this event");
            return e;
        }

        private Reply invite(User me, JsonObject b) {
            Bar bar = barByRef(str(b, "beer_shop"));
            List<User> invited = new ArrayList<>();
            JsonElement list = b.get("invitee");
            if (list != null && list.isJsonArray()) {
                List<User> buddies = buddiesOf(me);
                for (JsonElement e : list.getAsJsonArray()) {
                    User u = friend(e.isJsonNull() ? "" : e.getAsString().trim());
                    if (!buddies.contains(u)) throw fail(400, displayName(u) + " is not your buddy");
                    if (!invited.contains(u)) invited.add(u);
                }
            }
            Event ev = new Event();
            ev.id = nextId++;
            ev.owner = me.id;
            ev.barId = bar.id;
            ev.message = str(b, "message");
            ev.location = str(b, "location");
            ev.status = str(b, "status");
            ev.created = System.currentTimeMillis();
            for (User u : invited) {
                ev.invitees.put(u.id, PENDING);
                String text = displayName(me) + " invited you to " + bar.name + (ev.message.isEmpty() ? "" : ": " + ev.message);
                notify(u, N_EVENT, String.valueOf(ev.id), me, "Invitation", text, "pending");
            }
            events.put(ev.id, ev);
            return ok(invited.isEmpty() ? "Your visit to " + bar.name + " is planned" : "Invitation sent", jo("event_id", ev.id));
        }

        private Reply eventList(User me, String offset) {
            long minutes;
            try {
                minutes = offset.isEmpty() ? 0 : Long.parseLong(offset);
            } catch (NumberFormatException e) {
                throw fail(400, "offset must be a number of minutes");
            }
            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            day.setTimeZone(TimeZone.getTimeZone("UTC"));
            List<Event> mine = new ArrayList<>();
            for (Event e : events.values()) {
                if ((e.owner == me.id || e.invitees.containsKey(me.id)) && !e.hiddenFor.contains(me.id)) mine.add(e);
            }
            mine.sort(Comparator.comparingLong((Event x) -> x.created).reversed());
            Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
            Visit now = current(me);
            for (Event e : mine) {
                Bar bar = bar(e.barId);
                String date = day.format(new Date(e.created + minutes * 60000L));
                List<JsonObject> group = groups.computeIfAbsent(date, k -> new ArrayList<>());
                int state = 1;
                if (now != null && now.barId == bar.id) state = 0;
                else {
                    for (Visit v : visits) if (v.userId == me.id && v.barId == bar.id && v.out >= e.created) state = 2;
                }
                group.add(jo("date", date, "beer_shop", beerShop(bar, true),
                        "users_checkin", state, "rating", rating(bar), "checkout_images", checkoutImages(bar),
                        "event_owner", e.owner == me.id, "event_id", e.id, "is_favourite", me.favourites.contains(bar.id),
                        "message", e.message));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, List<JsonObject>> g : groups.entrySet()) {
                // Within a date the rows go by state (checked in, invitation, checked out); the first of each state heads it.
                List<JsonObject> rows = g.getValue();
                rows.sort(Comparator.comparingInt(r -> r.get("users_checkin").getAsInt()));
                JsonArray dayRows = new JsonArray();
                for (int i = 0; i < rows.size(); i++) {
                    int state = rows.get(i).get("users_checkin").getAsInt();
                    rows.get(i).addProperty("is_title_show", i == 0 || rows.get(i - 1).get("users_checkin").getAsInt() != state);
                    dayRows.add(rows.get(i));
                }
                out.add(jo("date", g.getKey(), "events", dayRows));
            }
            return ok(mine.size() + " events", out);
        }

        private void dropEvent(User me, Event e) {
            events.remove(e.id);
            Bar bar = bar(e.barId);
            for (int id : e.invitees.keySet()) {
                notify(users.get(id), N_INFO, String.valueOf(e.id), me, "Invitation", displayName(me) + " cancelled the visit to " + bar.name, "cancel");
            }
            for (Note n : notes) if (n.type == N_EVENT && n.subject.equals(String.valueOf(e.id)) && n.userStatus.equals("pending")) n.userStatus = "cancel";
        }

        private Reply deleteEvent(User me, int id) {
            Event e = event(id);
            if (e.owner != me.id) throw fail(403, "Only the person who made this event can delete it");
            dropEvent(me, e);
            return ok("Event deleted", null);
        }

        private Reply removeEvents(User me, JsonElement body) {
            JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : null;
            JsonElement list = b == null ? null : b.get("event_id_list");
            if (list == null || !list.isJsonArray()) throw fail(400, "event_id_list is required");
            int removed = 0;
            for (JsonElement id : list.getAsJsonArray()) {
                Event e = memberEvent(me, pathInt(id.getAsString().trim()));
                if (e.owner == me.id) {
                    dropEvent(me, e);
                } else {
                    if (e.invitees.get(me.id) == PENDING || e.invitees.get(me.id) == ACCEPTED) e.invitees.put(me.id, CANCELLED);
                    e.hiddenFor.add(me.id);
                }
                removed++;
            }
            return Reply.json(200, statusBody(SUCCESS, removed + " events removed"));
        }

        private Reply respond(User me, JsonObject b) {
            Event e = event(num(b, "event_id"));
            if (!e.invitees.containsKey(me.id)) throw fail(403, "You are not invited to this event");
            String status = str(b, "status").toLowerCase(Locale.ROOT);
            int state;
            if (status.equals("accepted")) state = ACCEPTED;
            else if (status.equals("rejected")) state = DECLINED;
            else throw fail(400, "Unknown status: " + str(b, "status"));
            Visit now = current(me);
            e.invitees.put(me.id, state == ACCEPTED && now != null && now.barId == e.barId ? CHECKED_IN : state);
            for (Note n : notes) {
                if (n.to == me.id && n.type == N_EVENT && n.subject.equals(String.valueOf(e.id))) n.userStatus = status;
            }
            Bar bar = bar(e.barId);
            notify(users.get(e.owner), N_INFO, String.valueOf(e.id), me, "Invitation",
                    displayName(me) + (state == ACCEPTED ? " accepted" : " declined") + " your invitation to " + bar.name, status);
            return ok(state == ACCEPTED ? "Invitation accepted" : "Invitation declined", null);
        }

        private Reply invitees(User me, int id) {
            Event e = memberEvent(me, id);
            JsonArray out = new JsonArray();
            for (Map.Entry<Integer, Integer> i : e.invitees.entrySet()) {
                User u = users.get(i.getKey());
                out.add(jo("id", u.id, "name", displayName(u), "profile_img", u.profileImg, "phone_no", u.phoneVisible ? u.phone : "",
                        "is_accepted", i.getValue(), "comment_count", String.valueOf(e.comments.size())));
            }
            return ok(out.size() + " invited", out);
        }

        private Reply comments(User me, String eventId) {
            if (eventId.isEmpty()) throw fail(400, "event_id is required");
            Event e = memberEvent(me, pathInt(eventId));
            JsonArray out = new JsonArray();
            for (Comment c : e.comments) {
                User u = users.get(c.userId);
                out.add(jo("status", SUCCESS, "user_name", displayName(u), "user_image", u.profileImg, "is_current_user", u == me,
                        "message", c.message, "created_at", time(c.time), "user_id", String.valueOf(u.id)));
            }
            return ok(out.size() + " comments", out);
        }

        private Reply postComment(User me, JsonObject b) {
            Event e = memberEvent(me, num(b, "event_id"));
            String text = str(b, "message");
            if (text.isEmpty()) throw fail(400, "The comment is empty");
            Comment c = new Comment();
            c.userId = me.id;
            c.message = text;
            c.time = System.currentTimeMillis();
            e.comments.add(c);
            return ok("Comment posted", jo("comment_count", e.comments.size()));
        }

        /* ---------------- notifications ---------------- */

        private void notify(User to, int type, String subject, User from, String title, String message, String userStatus) {
            Note n = new Note();
            n.id = nextId++;
            n.to = to.id;
            n.type = type;
            n.subject = subject;
            n.from = from.id;
            n.title = title;
            n.message = message;
            n.userStatus = userStatus;
            n.time = System.currentTimeMillis();
            notes.add(n);
        }

        private Reply notifications(User me) {
            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Map<String, JsonArray> groups = new LinkedHashMap<>();
            for (int i = notes.size() - 1; i >= 0; i--) {
                Note n = notes.get(i);
                if (n.to != me.id) continue;
                User from = users.get(n.from);
                groups.computeIfAbsent(day.format(new Date(n.time)), k -> new JsonArray())
                        .add(jo("id", n.subject, "title", n.title, "message", n.message, "user_status", n.userStatus,
                                "notification_id", n.id, "user_id", n.from, "user_profile", from == null ? "" : from.profileImg,
                                "notification_type", n.type, "like", n.like));
            }
            JsonArray out = new JsonArray();
            for (Map.Entry<String, JsonArray> g : groups.entrySet()) out.add(jo("date", g.getKey(), "notification", g.getValue()));
            return ok("", out);
        }

        private Reply clearNotifications(User me, JsonObject b) {
            if (!str(b, "delete_option").equalsIgnoreCase("clear all")) throw fail(400, "Unknown delete_option: " + str(b, "delete_option"));
            notes.removeIf(n -> n.to == me.id);
            return ok("Notifications cleared", null);
        }

        private Reply like(User me, JsonObject b, boolean like) {
            int id = num(b, "notification_id");
            Note n = null;
            for (Note x : notes) if (x.id == id && x.to == me.id) n = x;
            if (n == null) throw fail(404, "Notification not found");
            if (n.type != N_CHECKIN) throw fail(400, "Only check-ins can be liked");
            if (like && !n.like) {
                String bar = "";
                for (Visit v : visits) if (String.valueOf(v.id).equals(n.subject)) bar = " at " + bar(v.barId).name;
                User checker = users.get(n.from);
                if (checker != null) notify(checker, N_INFO, n.subject, me, "Check-in", displayName(me) + " liked your check-in" + bar, "");
            }
            n.like = like;
            return ok(like ? "Liked" : "Like removed", jo("notification_id", n.id, "like", like));
        }

        private static String time(long t) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
        }
    }

    /* ================================================================================
     * The Places web service (nearby search, text search, details, photos)
     * ================================================================================ */

    static final class Places {
        static final String PREFIX = "maps/api/place/";
        /**
         * The Places web service returns up to 20 search results per page, but this stub returns
         * at most 10 per page, so a caller gets more pages here for the same number of places.
         */
        private static final int PAGE_SIZE = 10;
        private final List<JsonObject> places = new ArrayList<>();
        private final Map<String, JsonObject> photos = new HashMap<>();
        private final Map<String, List<JsonObject>> pages = new ConcurrentHashMap<>();

        Places(Path file) throws IOException {
            JsonObject doc = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : doc.getAsJsonArray("places")) {
                JsonObject p = e.getAsJsonObject();
                places.add(p);
                for (JsonElement ph : p.getAsJsonArray("photos")) photos.put(str(ph.getAsJsonObject(), "photo_reference"), ph.getAsJsonObject());
            }
        }

        Reply handle(Req r, String path) {
            switch (path) {
                case "nearbysearch/json": return search(r, true);
                case "textsearch/json": return search(r, false);
                case "details/json": return details(r);
                case "photo": return photo(r);
                default: return Reply.json(404, jo("status", "NOT_FOUND", "error_message", "Unknown Places endpoint: " + path));
            }
        }

        private static Reply status(String status, String message) {
            JsonObject o = jo("html_attributions", new JsonArray(), "results", new JsonArray(), "status", status);
            if (message != null) o.addProperty("error_message", message);
            return Reply.json(200, o);
        }

        /**
         * Any non-empty key passes here. The Places web service checks the key against a project
         * and answers REQUEST_DENIED when the key is invalid or lacks access.
         */
        private static boolean denied(Req r) {
            return r.q("key").isEmpty();
        }

        /** The Places JSON of one bar; nearby results carry vicinity, text results formatted_address. */
        private static JsonObject result(JsonObject p, boolean nearby) {
            // The viewport is always the point plus or minus a fixed 0.0013 degrees. The Places
            // web service sizes the viewport from the place itself, so it differs from place to
            // place.
            double lat = dbl(p, "lat"), lng = dbl(p, "lng"), d = 0.0013;
            JsonObject geometry = jo("location", jo("lat", lat, "lng", lng),
                    "viewport", jo("northeast", jo("lat", lat + d, "lng", lng + d), "southwest", jo("lat", lat - d, "lng", lng - d)));
            JsonArray photos = new JsonArray();
            for (JsonElement e : p.getAsJsonArray("photos")) {
                JsonObject ph = e.getAsJsonObject();
                photos.add(jo("height", num(ph, "height"), "width", num(ph, "width"), "photo_reference", str(ph, "photo_reference"),
                        "html_attributions", new JsonArray()));
            }
            JsonObject o = jo("geometry", geometry, "id", str(p, "id"), "name", str(p, "name"), "photos", photos,
                    "place_id", str(p, "place_id"), "rating", dbl(p, "rating"), "reference", str(p, "place_id"), "scope", "GOOGLE",
                    "types", p.get("types").deepCopy(), "opening_hours", jo("open_now", bool(p, "open_now")),
                    "price_level", num(p, "price_level"));
            if (nearby) o.addProperty("vicinity", str(p, "vicinity"));
            else o.addProperty("formatted_address", str(p, "formatted_address"));
            return o;
        }

        private static final Set<String> STOP = Set.of("in", "near", "the", "a", "at", "of", "and", "&", "me", "around");

        /** Every word of the text must start a word of the bar's name, types, tags or address. */
        private static boolean matches(JsonObject p, String text) {
            // The Places text search ranks results by relevance and can return places that lack
            // some words of the query. Here a single non-stop word that starts no word of the
            // place drops that place from the results.
            StringBuilder hay = new StringBuilder(str(p, "name")).append(' ').append(str(p, "formatted_address"));
            for (JsonElement t : p.getAsJsonArray("types")) hay.append(' ').append(t.getAsString().replace('_', ' '));
            if (p.has("tags")) for (JsonElement t : p.getAsJsonArray("tags")) hay.append(' ').append(t.getAsString());
            List<String> words = Arrays.asList(hay.toString().toLowerCase(Locale.ROOT).split("[^a-z0-9&]+"));
            for (String w : text.replace("%20", " ").toLowerCase(Locale.ROOT).split("[^a-z0-9&]+")) {
                if (w.isEmpty() || STOP.contains(w)) continue;
                List<String> forms = new ArrayList<>(List.of(w));
                if (w.endsWith("ies")) forms.add(w.substring(0, w.length() - 3) + "y");
                if (w.endsWith("es")) forms.add(w.substring(0, w.length() - 2));
                if (w.endsWith("s")) forms.add(w.substring(0, w.length() - 1));
                boolean hit = false;
                for (String f : forms) for (String h : words) if (!f.isEmpty() && h.startsWith(f)) hit = true;
                if (!hit) return false;
            }
            return true;
        }

        private Reply search(Req r, boolean nearby) {
            // Each search answers with HTTP 200 and a status field, as the Places web service
            // does. A missing key is the only credential check this stub makes.
            if (denied(r)) return status("REQUEST_DENIED", "You must use an API key to authenticate each request.");
            if (!r.q("pagetoken").isEmpty()) {
                List<JsonObject> rest = pages.get(r.q("pagetoken"));
                if (rest == null) return status("INVALID_REQUEST", "Unknown page token");
                return page(rest);
            }
            String text = nearby ? r.q("keyword") : r.q("query");
            if (!nearby && text.isEmpty()) return status("INVALID_REQUEST", "query is required");
            double[] at = null;
            if (!r.q("location").isEmpty()) {
                String[] ll = r.q("location").split(",");
                try {
                    at = new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
                } catch (RuntimeException e) {
                    return status("INVALID_REQUEST", "Invalid location: " + r.q("location"));
                }
            }
            // A nearby search is refused here without a radius. The Places web service also
            // accepts rankby=distance in place of a radius, and then forbids radius. This stub
            // never reads rankby, so a rankby=distance request gets "radius is required".
            if (nearby && at == null) return status("INVALID_REQUEST", "location is required");
            double radius = 50000;
            if (!r.q("radius").isEmpty()) {
                try {
                    radius = Math.min(50000, Double.parseDouble(r.q("radius")));
                } catch (NumberFormatException e) {
                    return status("INVALID_REQUEST", "Invalid radius: " + r.q("radius"));
                }
            } else if (nearby) {
                return status("INVALID_REQUEST", "radius is required");
            }
            // Only key, location, radius, keyword or query, type and pagetoken are read. Other
            // filters of the Places web service, such as opennow, minprice, maxprice and language,
            // are ignored here and never narrow or change the results.
            String type = r.q("type");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject p : places) {
                // A place outside the radius is always dropped, for text search as well. The
                // Places text search treats location and radius as a bias only and can still
                // return places farther away.
                if (at != null && distanceMeters(at[0], at[1], dbl(p, "lat"), dbl(p, "lng")) > radius) continue;
                if (!type.isEmpty() && !p.getAsJsonArray("types").contains(new JsonPrimitive(type))) continue;
                if (!text.isEmpty() && !matches(p, text)) continue;
                hits.add(p);
            }
            final double[] from = at;
            // The Places web service ranks nearby results by prominence unless rankby=distance is
            // given. This stub always sorts by distance when a location is given, and otherwise by
            // the rating read from places.json, highest first.
            if (from != null) hits.sort(Comparator.comparingDouble(p -> distanceMeters(from[0], from[1], dbl(p, "lat"), dbl(p, "lng"))));
            else hits.sort(Comparator.comparingDouble((JsonObject p) -> dbl(p, "rating")).reversed());
            List<JsonObject> results = new ArrayList<>();
            for (JsonObject p : hits) results.add(result(p, nearby));
            return page(results);
        }

        private Reply page(List<JsonObject> results) {
            JsonArray list = new JsonArray();
            for (int i = 0; i < Math.min(PAGE_SIZE, results.size()); i++) list.add(results.get(i));
            JsonObject o = jo("html_attributions", new JsonArray());
            // The Places web service caps a search at 60 results over three pages. Its
            // next_page_token becomes usable only after a short delay, and a request sent too
            // early gets INVALID_REQUEST. Here every remaining result is kept under a token that
            // works at once and stays in the pages map while the server runs, so a large result
            // set can span more than three pages.
            if (results.size() > PAGE_SIZE) {
                String token = UUID.randomUUID().toString().replace("-", "");
                pages.put(token, new ArrayList<>(results.subList(PAGE_SIZE, results.size())));
                o.addProperty("next_page_token", token);
            }
            o.add("results", list);
            o.addProperty("status", list.size() == 0 ? "ZERO_RESULTS" : "OK");
            return Reply.json(200, o);
        }

        private Reply details(Req r) {
            if (denied(r)) return Reply.json(200, jo("html_attributions", new JsonArray(), "status", "REQUEST_DENIED",
                    "error_message", "You must use an API key to authenticate each request."));
            String id = r.q("place_id");
            if (id.isEmpty()) return Reply.json(200, jo("html_attributions", new JsonArray(), "status", "INVALID_REQUEST"));
            for (JsonObject p : places) {
                if (!str(p, "place_id").equals(id)) continue;
                // The details reply has the same fields as a nearby result plus formatted_address.
                // The Places details service can return many more fields for a place, such as
                // reviews, phone numbers, website and opening periods, and none of these appear
                // here.
                JsonObject full = result(p, true);
                full.addProperty("formatted_address", str(p, "formatted_address"));
                JsonObject result = full;
                if (!r.q("fields").isEmpty()) {
                    result = new JsonObject();
                    for (String f : r.q("fields").split(",")) {
                        String k = f.trim();
                        if (k.equals("photo")) k = "photos";
                        if (k.equals("type")) k = "types";
                        if (full.has(k)) result.add(k, full.get(k));
                    }
                }
                return Reply.json(200, jo("html_attributions", new JsonArray(), "result", result, "status", "OK"));
            }
            return Reply.json(200, jo("html_attributions", new JsonArray(), "status", "NOT_FOUND"));
        }

        /** A solid-colour PNG standing in for the photo, sized by maxwidth/maxheight. */
        private Reply photo(Req r) {
            // The Places photo service requires maxwidth or maxheight (1 to 1600 pixels) and
            // answers with a redirect to the image. This stub accepts a request with neither and
            // then returns the photo at its full stored size. It puts no upper limit on the size
            // and sends the PNG bytes itself with a 200 reply.
            if (denied(r)) return new Reply(403, "text/plain", "API key required".getBytes(StandardCharsets.UTF_8));
            String ref = !r.q("photoreference").isEmpty() ? r.q("photoreference") : r.q("photo_reference");
            JsonObject ph = photos.get(ref);
            if (ph == null) return new Reply(404, "text/plain", ("Unknown photo: " + ref).getBytes(StandardCharsets.UTF_8));
            int w = num(ph, "width"), h = num(ph, "height");
            double scale = 1;
            try {
                if (!r.q("maxwidth").isEmpty()) scale = Math.min(scale, Double.parseDouble(r.q("maxwidth")) / w);
                if (!r.q("maxheight").isEmpty()) scale = Math.min(scale, Double.parseDouble(r.q("maxheight")) / h);
            } catch (NumberFormatException e) {
                return new Reply(400, "text/plain", "maxwidth/maxheight must be numbers".getBytes(StandardCharsets.UTF_8));
            }
            int width = Math.max(1, (int) Math.round(w * scale)), height = Math.max(1, (int) Math.round(h * scale));
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            // The pixels come from the photo's color field in places.json, so every request for
            // one reference gives the same image, only scaled. The Places photo service returns
            // the real photograph.
            int rgb = Color.decode(str(ph, "color")).getRGB();
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return new Reply(200, "image/png", out.toByteArray());
        }
    }
}
