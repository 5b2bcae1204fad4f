// Stand-in for the app's backend: an in-process HTTP server that answers the app's API by path, whatever the host.
// Its port is a proxy for the app: a CONNECT is tunnelled to the API over TLS (certificate in stubs/server/backend.p12,
// made with keytool for the host names the app's URLs use); any other request goes to the plain server, which serves
// images and the terms page, but refuses the API to a request that names a host (the app's own requests).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer {
    private static final String DATA_FILE = "stubs/server/data.json";
    private static final String KEY_FILE = "stubs/server/backend.p12";

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket proxy;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> recoverTokens = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Random random = new Random();

    /** A response: status, content type and body. */
    private record Reply(int status, String type, byte[] body) {
    }

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Paths.get(DATA_FILE))).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", this::handle);
        https.setExecutor(pool);
        https.start();
        proxy = new ServerSocket(port, 50, http.getAddress().getAddress());
        pool.execute(this::accept);
    }

    /** The trust (and key) of the stand-in's certificate, for a client that talks to it over TLS. */
    public static TrustManager[] trustManagers() {
        try {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(keyStore());
            return trust.getTrustManagers();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static SSLContext sslContext() {
        try {
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore(), "backend".toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trustManagers(), null);
            return context;
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyStore keyStore() throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(KEY_FILE))) {
            store.load(in, "backend".toCharArray());
        }
        return store;
    }

    private void accept() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                pool.execute(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads a request head: a CONNECT gets the TLS server, anything else the plain one with the head passed on. */
    private void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
            }
            boolean connect = head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ");
            Socket server = new Socket(http.getAddress().getAddress(), (connect ? https : http).getAddress().getPort());
            if (connect) {
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else {
                server.getOutputStream().write(head.toByteArray());
            }
            pool.execute(() -> pipe(server, client));
            pipe(client, server);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // closed already
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException ignored) {
            // the other side closed
        }
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
            // closed already
        }
        http.stop(0);
        https.stop(0);
        pool.shutdownNow();
    }

    /** The last recovery token issued for this e-mail (what the user would read in the mail), or null. */
    public synchronized String recoverToken(String email) {
        return recoverTokens.get(email);
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, Object> form = parseBody(ex);
            if (path.startsWith("/api/") && ex.getRequestURI().getHost() != null && !(ex instanceof HttpsExchange)) {
                throw new IllegalStateException("The API is served over https only");
            }
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, query, form, ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (Exception e) {
            reply = json(message("error", e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String method, String path, Map<String, String> query, Map<String, Object> form, String auth) throws IOException {
        switch (path) {
            case "/terms.html":
                return new Reply(200, "text/html; charset=utf-8", data.get("terms_html").getAsString().getBytes(StandardCharsets.UTF_8));
            case "/api/metadatasync":
                return json(metadata());
            case "/api/get_token":
                return json(login(text(form, "username"), text(form, "password")));
            case "/api/member/register":
                return json(register(form));
            case "/api/member/recover":
                return json(recover(form));
            default:
                break;
        }
        if (path.startsWith("/media/")) {
            byte[] image = images.get(path.substring(1));
            return image == null ? new Reply(404, "text/plain", new byte[0]) : new Reply(200, "image/jpeg", image);
        }
        JsonObject account = auth == null || !auth.startsWith("token:") ? null : tokens.get(auth.substring(6));
        if (account == null) {
            return json(message("error", "Invalid or missing token"));
        }
        switch (path) {
            case "/api/sensor":
                return json(sensors(account));
            case "/api/timeseries/S":
                return json(timeSeries(account, query));
            case "/api/billing":
                return json(billing(account, query));
            case "/api/report":
                return json(report(account, query));
            case "/api/notifications":
                return json(method.equals("GET") ? notifications(account) : markRead(account, form));
            case "/api/member_settings":
                return json(method.equals("GET") ? settings(account) : saveSettings(account, form));
            case "/api/member":
                return json(updateMember(account, form));
            case "/api/solar_calculation":
                return json(solar(account, query));
            default:
                return new Reply(404, "application/json; charset=utf-8",
                        message("error", "Not found: " + path).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- requests and replies

    private static Reply json(JsonElement body) {
        return new Reply(200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject message(String status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** Form fields of a urlencoded or multipart body: String values, byte[] for file parts. */
    private static Map<String, Object> parseBody(HttpExchange ex) throws IOException {
        Map<String, Object> map = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null) {
            return map;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            map.putAll(parseQuery(new String(body, StandardCharsets.UTF_8)));
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                int nameAt = part.indexOf("name=\"");
                if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                    continue;
                }
                String name = part.substring(nameAt + 6, part.indexOf('"', nameAt + 6));
                String content = part.substring(headerEnd + 4, part.length() - 2);
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                boolean file = part.substring(0, headerEnd).contains("filename=\"");
                map.put(name, file ? bytes : new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String text(Map<String, ?> form, String name) {
        Object v = form.get(name);
        return v instanceof String ? (String) v : "";
    }

    private static LocalDate date(Map<String, String> query, String name) {
        return LocalDate.parse(query.get(name));
    }

    // ---- data

    private JsonArray accounts() {
        return data.getAsJsonArray("accounts");
    }

    private JsonObject sensor(int id) {
        for (JsonElement s : data.getAsJsonArray("sensors")) {
            if (s.getAsJsonObject().get("sensorid").getAsInt() == id) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject sensorByServiceNo(String serviceNo) {
        for (JsonElement s : data.getAsJsonArray("sensors")) {
            if (s.getAsJsonObject().get("serviceno").getAsString().equals(serviceNo)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** The member as the app gets it: the stored profile, its location and the percent complete. */
    private JsonObject member(JsonObject account) {
        JsonObject m = account.getAsJsonObject("member").deepCopy();
        JsonObject sensor = sensor(account.get("sensorid").getAsInt());
        JsonObject location;
        if (sensor != null) {
            location = sensor.getAsJsonObject("location").deepCopy();
        } else {
            location = new JsonObject();
            location.addProperty("contractload", 0);
            location.addProperty("utilityid", "");
            location.addProperty("customercategoryid", "");
            location.addProperty("infoMsg", "");
        }
        location.addProperty("pvsystemcapacity", account.get("pvsystemcapacity").getAsDouble());
        JsonArray locations = new JsonArray();
        locations.add(location);
        m.add("locations", locations);
        JsonObject client = m.getAsJsonObject("clientid");
        String[] filled = {m.get("firstname").getAsString(), m.get("lastname").getAsString(), m.get("email").getAsString(),
                m.get("phone").getAsString(), m.get("designation").getAsString(), m.get("image").getAsString(),
                client.get("clientname").getAsString(), client.get("industrytypeid").getAsInt() > 0 ? "x" : "",
                client.getAsJsonArray("equipments").size() > 0 ? "x" : "",
                client.getAsJsonObject("addressid").has("city") ? client.getAsJsonObject("addressid").get("city").getAsString() : ""};
        int count = 0;
        for (String f : filled) {
            if (!f.isEmpty()) count++;
        }
        m.addProperty("profile_complete", count * 100 / filled.length);
        return m;
    }

    private Meter meter(JsonObject account, Map<String, String> query) {
        int id = Integer.parseInt(query.get("sensorid"));
        if (id != account.get("sensorid").getAsInt() || sensor(id) == null) {
            return null;
        }
        return new Meter(sensor(id), data.getAsJsonObject("tariff"));
    }

    private int unread(JsonObject account) {
        int count = 0;
        for (JsonElement n : data.getAsJsonArray("notifications")) {
            JsonObject o = n.getAsJsonObject();
            if (o.get("sensorid").getAsInt() == account.get("sensorid").getAsInt() && !o.get("read").getAsBoolean()) count++;
        }
        return count;
    }

    // ---- endpoints

    private JsonObject metadata() {
        JsonObject m = data.getAsJsonObject("metadata").deepCopy();
        m.addProperty("serverdatetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return m;
    }

    private JsonObject login(String username, String password) {
        for (JsonElement a : accounts()) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("username").getAsString().equals(username) && account.get("password").getAsString().equals(password)) {
                String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
                tokens.put(token, account);
                JsonObject r = message("success", "Login successful");
                r.addProperty("token", token);
                r.add("member", member(account));
                r.addProperty("unread_notifications", unread(account));
                r.addProperty("enable_alerts", account.get("enable_alerts").getAsBoolean());
                return r;
            }
        }
        return message("error", "Invalid username or password");
    }

    private JsonElement sensors(JsonObject account) {
        JsonArray list = new JsonArray();
        JsonObject sensor = sensor(account.get("sensorid").getAsInt());
        if (sensor != null) {
            JsonObject s = new JsonObject();
            s.addProperty("sensorid", sensor.get("sensorid").getAsInt());
            s.addProperty("name", sensor.get("name").getAsString());
            list.add(s);
        }
        return list;
    }

    private JsonElement timeSeries(JsonObject account, Map<String, String> query) {
        Meter meter = meter(account, query);
        if (meter == null) {
            return message("error", "Unknown sensor");
        }
        int type = Integer.parseInt(query.get("readingtypeid"));
        String interval = query.get("interval");
        if (!Meter.knownType(type) || !(interval.equals("60") || interval.equals("1440") || interval.equals("1M") || interval.equals("1Y"))) {
            return message("error", "Unknown reading type or interval");
        }
        return meter.timeSeries(type, date(query, "fromdate"), date(query, "todate"), interval);
    }

    private JsonElement billing(JsonObject account, Map<String, String> query) {
        Meter meter = meter(account, query);
        if (meter == null) {
            return message("error", "Unknown sensor");
        }
        return meter.bills(date(query, "fromdate"), date(query, "todate"), query);
    }

    private JsonElement solar(JsonObject account, Map<String, String> query) {
        Meter meter = meter(account, query);
        if (meter == null) {
            return message("error", "Unknown sensor");
        }
        return meter.solar(date(query, "fromdate"), date(query, "todate"), account.get("pvsystemcapacity").getAsDouble(),
                data.getAsJsonObject("solar").get("kwh_per_kwp_day").getAsDouble());
    }

    private static Date reportDate(String s) {
        if (s == null) {
            return null;
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"}) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = format.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) {
                return d;
            }
        }
        return null;
    }

    private JsonObject report(JsonObject account, Map<String, String> query) {
        Date from = reportDate(query.get("fromtime"));
        Date to = reportDate(query.get("totime"));
        if (from == null || to == null) {
            return message("error", "Please give a valid period for the report.");
        }
        if (from.after(to)) {
            return message("error", "The start of the period must not be after its end.");
        }
        if (from.after(new Date())) {
            return message("error", "There is no data for a period in the future.");
        }
        String kind = "bill".equals(query.get("type")) || "2".equals(query.get("reporttypeid")) ? "Bill" : "kWh";
        SimpleDateFormat day = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        return message("success", kind + " report for " + day.format(from) + " to " + day.format(to) + " has been sent to "
                + account.getAsJsonObject("member").get("email").getAsString() + ".");
    }

    private JsonArray notifications(JsonObject account) {
        JsonArray list = new JsonArray();
        for (JsonElement n : data.getAsJsonArray("notifications")) {
            if (n.getAsJsonObject().get("sensorid").getAsInt() == account.get("sensorid").getAsInt()) {
                list.add(n.deepCopy());
            }
        }
        return list;
    }

    private JsonObject markRead(JsonObject account, Map<String, Object> form) {
        boolean read = Boolean.parseBoolean(text(form, "read"));
        for (String id : text(form, "list").split(",")) {
            for (JsonElement n : data.getAsJsonArray("notifications")) {
                JsonObject o = n.getAsJsonObject();
                if (o.get("id").getAsString().equals(id.trim()) && o.get("sensorid").getAsInt() == account.get("sensorid").getAsInt()) {
                    o.addProperty("read", read);
                }
            }
        }
        JsonObject r = message("success", "Notifications updated");
        r.addProperty("unread_notifications", unread(account));
        return r;
    }

    private static final String[] SETTINGS = {"enable_alerts", "contract_load", "pf_penalty", "bill_notification"};

    private JsonObject settings(JsonObject account) {
        JsonObject r = message("success", "");
        for (String s : SETTINGS) {
            r.addProperty(s, account.get(s).getAsBoolean());
        }
        return r;
    }

    private JsonObject saveSettings(JsonObject account, Map<String, Object> form) {
        for (String s : SETTINGS) {
            if (form.containsKey(s)) {
                account.addProperty(s, Boolean.parseBoolean(text(form, s)));
            }
        }
        return message("success", "Settings saved");
    }

    private void storeImage(JsonObject member, Object image) {
        if (image instanceof byte[]) {
            String path = "media/members/" + member.get("id").getAsInt() + ".jpg";
            images.put(path, (byte[]) image);
            member.addProperty("image", path);
        }
    }

    private static void setName(JsonObject member, String name) {
        String[] parts = name.trim().split("\\s+", 2);
        member.addProperty("firstname", parts[0]);
        member.addProperty("lastname", parts.length > 1 ? parts[1] : "");
    }

    private JsonObject updateMember(JsonObject account, Map<String, Object> form) {
        JsonObject m = account.getAsJsonObject("member");
        JsonObject client = m.getAsJsonObject("clientid");
        if (form.containsKey("firstname")) m.addProperty("firstname", text(form, "firstname"));
        if (form.containsKey("lastname")) m.addProperty("lastname", text(form, "lastname"));
        if (form.containsKey("email")) m.addProperty("email", text(form, "email"));
        if (form.containsKey("phone")) m.addProperty("phone", text(form, "phone"));
        if (form.containsKey("designation")) m.addProperty("designation", text(form, "designation"));
        if (form.containsKey("pvsystemcapacity")) {
            String pv = text(form, "pvsystemcapacity").trim();
            account.addProperty("pvsystemcapacity", pv.isEmpty() ? 0 : Meter.number(pv));
        }
        if (form.containsKey("industrytype")) {
            String industry = text(form, "industrytype").trim();
            client.addProperty("industrytypeid", industry.isEmpty() ? 0 : Math.max(0, Integer.parseInt(industry)));
        }
        if (form.containsKey("equipmenttype")) {
            JsonArray equipments = new JsonArray();
            for (String id : text(form, "equipmenttype").split(",")) {
                if (!id.trim().isEmpty()) equipments.add(Integer.parseInt(id.trim()));
            }
            client.add("equipments", equipments);
        }
        storeImage(m, form.get("image"));
        JsonObject r = message("success", "Profile updated successfully");
        r.add("member", member(account));
        return r;
    }

    private JsonObject register(Map<String, Object> form) {
        for (String field : new String[]{"serviceno", "name", "username", "designation", "email", "mobile", "password"}) {
            if (text(form, field).trim().isEmpty()) {
                return message("error", "Please enter " + field + ".");
            }
        }
        int maxId = 0;
        for (JsonElement a : accounts()) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("username").getAsString().equalsIgnoreCase(text(form, "username"))) {
                return message("error", "This username is already taken.");
            }
            maxId = Math.max(maxId, account.getAsJsonObject("member").get("id").getAsInt());
        }
        JsonObject sensor = sensorByServiceNo(text(form, "serviceno"));
        JsonObject m = new JsonObject();
        m.addProperty("id", maxId + 1);
        setName(m, text(form, "name"));
        m.addProperty("email", text(form, "email"));
        m.addProperty("phone", text(form, "mobile"));
        m.addProperty("designation", text(form, "designation"));
        m.addProperty("image", "");
        JsonObject client = new JsonObject();
        client.addProperty("clientname", "");
        client.addProperty("serviceno", text(form, "serviceno"));
        client.addProperty("mobile", text(form, "mobile"));
        client.addProperty("email", text(form, "email"));
        client.addProperty("industrytypeid", 0);
        client.add("equipments", new JsonArray());
        JsonObject address = new JsonObject();
        address.addProperty("city", text(form, "city"));
        client.add("addressid", address);
        m.add("clientid", client);
        storeImage(m, form.get("image"));
        JsonObject account = new JsonObject();
        account.addProperty("username", text(form, "username"));
        account.addProperty("password", text(form, "password"));
        account.addProperty("sensorid", sensor == null ? 0 : sensor.get("sensorid").getAsInt());
        account.addProperty("pvsystemcapacity", 0);
        for (String s : SETTINGS) {
            account.addProperty(s, true);
        }
        account.add("member", m);
        accounts().add(account);
        return message("success", "Registered successfully");
    }

    private JsonObject recover(Map<String, Object> form) {
        String email = text(form, "email").trim();
        JsonObject account = null;
        for (JsonElement a : accounts()) {
            if (a.getAsJsonObject().getAsJsonObject("member").get("email").getAsString().equalsIgnoreCase(email)) {
                account = a.getAsJsonObject();
            }
        }
        if (account == null) {
            return message("error", "No account is registered with this e-mail.");
        }
        email = account.getAsJsonObject("member").get("email").getAsString();
        if ("2".equals(text(form, "step"))) {
            String token = recoverTokens.get(email);
            if (token == null || !token.equals(text(form, "token").trim())) {
                return message("error", "Invalid token.");
            }
            account.addProperty("password", text(form, "password"));
            recoverTokens.remove(email);
            return message("success", "Your password has been changed.");
        }
        recoverTokens.put(email, String.format("%06d", random.nextInt(1000000)));
        return message("success", "A token has been sent to " + email + ".");
    }
}
