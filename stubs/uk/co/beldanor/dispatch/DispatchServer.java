/*
 * Stand-in for the app's dispatch server (the taxi company's backend), for tests and local runs.
 * Plain JDK 17. State is kept in memory, seeded from a small text file of bookings and saved
 * addresses (stubs/dispatch-data.txt). Each code it makes is printed to System.out as the SMS.
 */
package uk.co.beldanor.dispatch;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.*;
import java.util.function.Function;

public class DispatchServer {

    private static final String PREFIX = "private/mobileapp/";
    private static final String NUMBER = "-?\\d+(\\.\\d+)?";
    // Needed fields that may be sent empty; any other needed field must have a value.
    private static final Set<String> MAY_BE_EMPTY = Set.of("email", "comment", "cardName");
    // Service charge by card type (8 is Amex); any other type pays DEFAULT_CHARGE.
    private static final Map<String, String[]> CHARGES = Map.of("8", new String[] {"PERCENTAGE", "3.5"});
    private static final String[] DEFAULT_CHARGE = {"ABSOLUTE", "0.5"};

    // What an endpoint answers for the fields sent.
    private interface Handler extends Function<Map<String, String>, Map<String, Object>> {}

    // An endpoint: its HTTP method, the fields it needs, and its handler.
    private record Route(String method, String[] fields, Handler answer) {}

    private record Address(String address, String postCode, double lat, double lng) {}

    private HttpServer server;
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    // State, guarded by this.
    private final Map<String, String> codes = new HashMap<>();              // telephone -> code
    private final Map<String, List<Address>> addresses = new HashMap<>();   // telephone -> saved addresses
    private final Map<String, String> bookings = new HashMap<>();           // reference -> registration or "-1"
    private final Set<String> canceled = new HashSet<>();                   // canceled references
    private final Map<String, String> devices = new HashMap<>();            // uuid -> notification device id
    private final Map<String, Map<String, String>> cards = new HashMap<>(); // cardId -> fields sent
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private int nextCardId = 1001;

    // Starts a server on 127.0.0.1:port, seeded from dataFile (null for none).
    public static DispatchServer start(int port, File dataFile) throws IOException {
        DispatchServer s = new DispatchServer();
        s.addRoutes();
        if (dataFile != null) {
            s.load(dataFile);
        }
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.server.createContext("/", s::exchange);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    // The code last made for a telephone by registerv1, or null.
    public synchronized String codeFor(String telephone) {
        return codes.get(telephone.trim());
    }

    // The notification device id last sent for a uuid, or null.
    public synchronized String deviceFor(String uuid) {
        return devices.get(uuid);
    }

    // Assigns a car to a known booking, as a dispatcher would.
    public synchronized void assignCar(String reference, String registration) {
        if (!bookings.containsKey(reference)) {
            throw new IllegalArgumentException("unknown booking " + reference);
        }
        bookings.put(reference, registration);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        File data = new File(args.length > 1 ? args[1] : "stubs/dispatch-data.txt");
        start(port, data);
        System.out.println("Dispatch stand-in listening on http://127.0.0.1:" + port + "/ (data: " + data + ")");
    }

    // Reads "booking <reference> <registration or -1>" and "address <telephone> <text>|<postCode>|<lat>|<lng>".
    private synchronized void load(File file) throws IOException {
        List<String> lines = Files.readAllLines(file.toPath(), UTF_8);
        for (int n = 1; n <= lines.size(); n++) {
            String line = lines.get(n - 1).trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+", 3);
            String[] a = w.length == 3 ? w[2].split("\\|", -1) : new String[0];
            if (w[0].equals("booking") && w.length == 3 && !w[2].contains(" ")) {
                bookings.put(w[1], w[2]);
            } else if (w[0].equals("address") && a.length == 4 && a[2].trim().matches(NUMBER)
                    && a[3].trim().matches(NUMBER)) {
                addresses.computeIfAbsent(w[1], k -> new ArrayList<>()).add(new Address(
                        a[0].trim(), a[1].trim(), Double.parseDouble(a[2]), Double.parseDouble(a[3])));
            } else {
                throw new IOException(file + ":" + n + ": cannot read: " + line);
            }
        }
    }

    private void addRoutes() {
        route("registerv1", "POST", "uuid taxiCompanyId telephone name email", in -> {
            String tel = in.get("telephone").trim();
            String code = String.format("%04d", random.nextInt(10000));
            codes.put(tel, code);
            System.out.println("SMS to " + tel + ": your code is " + code);
            return ok();
        });
        route("registercodev1", "POST", "telephone registrationCode uuid", in -> {
            String tel = in.get("telephone").trim();
            String code = codes.get(tel);
            if (code == null || !code.equals(in.get("registrationCode").trim())) {
                return fail(code == null ? "no code was made for this telephone" : "wrong registration code");
            }
            List<Object> list = new ArrayList<>();
            for (Address a : addresses.getOrDefault(tel, List.of())) {
                list.add(obj("address", a.address(), "postCode", a.postCode(), "lat", a.lat(), "lng", a.lng()));
            }
            return ok("success", "1", "registerAddresses", list);
        });
        route("updatenotificationdeviceid", "POST", "uuid notificationDeviceId os osVersion appVersion", in -> {
            devices.put(in.get("uuid"), in.get("notificationDeviceId"));
            return ok();
        });
        route("cardtypeinfov1", "GET", "uuid taxiCompanyId cardType", in -> {
            String[] charge = CHARGES.getOrDefault(in.get("cardType").trim(), DEFAULT_CHARGE);
            return ok("serviceChargeType", charge[0], "serviceCharge", charge[1]);
        });
        route("registercardv1", "GET",
                "uuid taxiCompanyId cardToken consumerToken lastFour endDate cardType cardName email", in -> {
            String id = String.valueOf(nextCardId++);
            cards.put(id, in);
            return ok("cardId", id);
        });
        route("deletecardv1", "POST", "uuid taxiCompanyId cardId", in ->
                cards.remove(in.get("cardId")) != null ? ok() : fail("unknown card"));
        route("retrievebookingreference", "GET", "uuid taxiCompanyId reference", in -> {
            String reg = bookings.get(in.get("reference"));
            return reg != null ? ok("vehicleRegistration", reg) : fail("unknown booking");
        });
        route("cancelbooking", "POST", "uuid taxiCompanyId reference", in -> {
            String ref = in.get("reference");
            String reg = bookings.get(ref);
            String why = reg == null ? "unknown booking" : canceled.contains(ref) ? "booking already canceled"
                    : reg.equals("-1") ? null : "a car has already been assigned";
            if (why != null) {
                return fail(why);
            }
            canceled.add(ref);
            return ok();
        });
        route("feedbackv1", "POST", "uuid taxiCompanyId rating comment", in -> {
            feedback.add(in);
            return ok();
        });
    }

    private void route(String name, String method, String fields, Handler answer) {
        routes.put(PREFIX + name, new Route(method, fields.split(" "), answer));
    }

    // A JSON object (kept in order) from key, value pairs.
    private static Map<String, Object> obj(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put((String) pairs[i], pairs[i + 1]);
        }
        return m;
    }

    // An answer with success 1 and the given pairs (which may replace success).
    private static Map<String, Object> ok(Object... pairs) {
        Map<String, Object> m = obj("success", 1);
        m.putAll(obj(pairs));
        return m;
    }

    private static Map<String, Object> fail(String why) {
        return ok("success", 0, "description", why);
    }

    private void exchange(HttpExchange ex) throws IOException {
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            Route route = routes.get(path);
            Map<String, Object> out;
            int status = 200;
            if (route == null) {
                status = 404;
                out = fail("unknown path /" + path);
            } else if (!route.method().equalsIgnoreCase(ex.getRequestMethod())) {
                status = 405;
                out = fail("use " + route.method());
            } else {
                Map<String, String> in = parseForm(ex.getRequestURI().getRawQuery());
                in.putAll(parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8)));
                String missing = missing(in, route.fields());
                synchronized (this) {
                    out = missing != null ? fail("missing field " + missing) : route.answer().apply(in);
                }
            }
            byte[] body = json(new StringBuilder(), out).toString().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
        } catch (RuntimeException e) {
            e.printStackTrace(); // HttpServer would drop it silently
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static String missing(Map<String, String> in, String[] fields) {
        for (String f : fields) {
            String v = in.get(f);
            if (v == null || (v.isBlank() && !MAY_BE_EMPTY.contains(f))) {
                return f;
            }
        }
        return null;
    }

    // Parses key=value&... (values URL-encoded UTF-8); a bad %-escape throws, answered with 500.
    static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : s == null ? new String[0] : s.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!key.isEmpty()) {
                map.put(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
            }
        }
        return map;
    }

    // Appends v as JSON: Maps, Lists and Numbers as such, anything else as a string.
    static StringBuilder json(StringBuilder sb, Object v) {
        if (v instanceof Number) {
            return sb.append(v);
        } else if (v instanceof Map<?, ?> m) {
            String sep = "";
            sb.append('{');
            for (Map.Entry<?, ?> e : m.entrySet()) {
                json(sb.append(sep), String.valueOf(e.getKey())).append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            return sb.append('}');
        } else if (v instanceof List<?> list) {
            String sep = "";
            sb.append('[');
            for (Object o : list) {
                json(sb.append(sep), o);
                sep = ",";
            }
            return sb.append(']');
        }
        sb.append('"');
        for (char c : String.valueOf(v).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"');
    }
}
