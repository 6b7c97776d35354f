// Stand-in for the taxi server, the Google and Yandex geocoders and the bank's card gateway: an HTTPS
// server on this machine (self-signed certificate for localhost from stubs/server.p12; its public part
// is the app's res/raw/servercert). /api/<method>: a JSON POST per ITaxiClientAPI call, answered by
// TaxiServerState (200 + JSON, 420 + PublicException, 401 for an unknown
// phone and PIN: log in again). /google/..., /yandex/...: geocoding and suggest
// from stubs/data/addresses.json in those services' JSON. /card/...: the card gateway's pages. /receipt/<refid>: a paid order's fiscal receipt.
// /api/autoPhoto/<refid>: the photo of the order's car (a plain placeholder). Start: main(port), or start(port) from tests.
package stubs.server;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import lime.taxi.taxiclient.webAPIv2.ITaxiClientAPI;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

public final class TaxiServerStub {
    private final HttpsServer server;
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    public final TaxiServerState state;

    private TaxiServerStub(int port, File dir) throws Exception {
        server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        state = new TaxiServerState("https://localhost:" + server.getAddress().getPort(),
                mapper.readTree(new File(dir, "data/taxi.json")), mapper.readTree(new File(dir, "data/addresses.json")), mapper);
        server.createContext("/api/", this::api);
        server.createContext("/google/", ex -> reply(ex, 200, "application/json", google(ex)));
        server.createContext("/yandex/", ex -> reply(ex, 200, "application/json", yandex(ex)));
        server.createContext("/card/", this::card);
        server.createContext("/receipt/", this::receipt);
        server.createContext("/pages/", ex -> reply(ex, 200, "text/html; charset=utf-8",
                page(ex.getRequestURI().getPath().substring("/pages/".length()), "").getBytes(StandardCharsets.UTF_8)));
        server.start();
    }

    /** Starts the server on the port (0: a free one) with the files of the stubs/ folder. */
    public static TaxiServerStub start(int port, File stubsDir) throws Exception {
        return new TaxiServerStub(port, stubsDir);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return state.baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /** Usage: main [port] (default 8443); run from the project's root. */
    public static void main(String[] args) throws Exception {
        TaxiServerStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, new File("stubs"));
        System.out.println("[taxi-server] listening on " + s.baseUrl() + " (API " + s.baseUrl() + "/api)");
    }

    private void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        byte[] body = ex.getRequestBody().readAllBytes();
        try {
            Object result;
            if (name.startsWith("autoPhoto/")) {
                reply(ex, 200, "image/png", placeholderPng(state.carOfOrder(name.substring("autoPhoto/".length())), true));
                return;
            } else {
                Method method = null;
                for (Method m : ITaxiClientAPI.class.getMethods()) if (m.getName().equals(name)) method = m;
                if (method == null) {
                    reply(ex, 404, "text/plain", ("No such call: " + name).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Object[] args = method.getParameterCount() == 0 ? new Object[0]
                        : new Object[] {mapper.readValue(body, method.getParameterTypes()[0])};
                result = method.invoke(state, args);
            }
            reply(ex, 200, "application/json", mapper.writeValueAsBytes(result));
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof TaxiServerState.NeedRelogin) {
                reply(ex, 401, "text/plain; charset=utf-8", e.getCause().getMessage().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!(e.getCause() instanceof TaxiServerState.PublicError)) throw new IOException(e.getCause());
            ObjectNode error = mapper.createObjectNode().put("message", e.getCause().getMessage());
            reply(ex, 420, "application/json", mapper.writeValueAsBytes(error));
        } catch (TaxiServerState.PublicError e) {
            reply(ex, 420, "application/json", mapper.writeValueAsBytes(mapper.createObjectNode().put("message", e.getMessage())));
        } catch (IllegalAccessException e) {
            throw new IOException(e);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        return fields(ex.getRequestURI().getRawQuery());
    }

    /** The fields of a query or of a posted form. */
    private static Map<String, String> fields(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Point point(String latLon, boolean lonFirst) {
        String[] p = latLon.split(",");
        double a = Double.parseDouble(p[0].trim()), b = Double.parseDouble(p[1].trim());
        return lonFirst ? new Point(b, a) : new Point(a, b);
    }

    private List<RespAddressInfo> search(String text) {
        return state.addresses.suggest(text.replace(",", " ").replaceAll("\\s+", " "), 0, 10);
    }

    // ---- Google: geocode (reverse), place autocomplete, place details ----

    private byte[] google(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        // The status stays "OK" even when nothing matches, whereas Google's geocoding and places
        // APIs answer "ZERO_RESULTS" for an empty result list. No API key is checked here either,
        // while Google refuses a request without a valid key with "REQUEST_DENIED".
        ObjectNode root = mapper.createObjectNode().put("status", "OK");
        if (path.endsWith("/geocode/json")) {
            ArrayNode results = root.putArray("results");
            for (RespAddressInfo a : state.addresses.nearest(point(q.get("latlng"), false), 0.5, 5)) {
                ObjectNode r = googlePlace(results.addObject(), a);
                r.putArray("types").add("building".equals(a.getType()) ? "street_address" : "establishment");
                // Every result gets "ROOFTOP" here, whereas Google sets location_type per result,
                // down to "APPROXIMATE" for rough matches.
                r.with("geometry").put("location_type", "ROOFTOP");
            }
        } else if (path.endsWith("/autocomplete/json")) {
            ArrayNode predictions = root.putArray("predictions");
            for (RespAddressInfo a : search(q.getOrDefault("input", ""))) {
                ObjectNode p = predictions.addObject().put("place_id", a.getType() + ":" + a.getIdx());
                p.putArray("types").add(googleType(a));
                p.putObject("structured_formatting").put("main_text", a.getFirstLine()).put("secondary_text", a.getSecondLine());
            }
        } else if (path.endsWith("/details/json")) {
            String[] id = q.getOrDefault("placeid", ":0").split(":");
            RespAddressInfo a = state.addresses.find(id[0], Integer.parseInt(id[1]));
            if (a == null) root.put("status", "NOT_FOUND");
            else googlePlace(root.putObject("result"), a).put("name", a.getFirstLine()).putArray("types").add(googleType(a));
        }
        return mapper.writeValueAsBytes(root);
    }

    private static String googleType(RespAddressInfo a) {
        switch (a.getType()) {
            case "building": return "street_address";
            case "street": return "route";
            case "city": return "locality";
            default: return "establishment";
        }
    }

    private ObjectNode googlePlace(ObjectNode r, RespAddressInfo a) {
        r.put("formatted_address", a.getFirstLine() + ", " + a.getSecondLine());
        ArrayNode parts = r.putArray("address_components");
        if (a.getHouseNumber() != null) parts.addObject().put("long_name", a.getHouseNumber()).putArray("types").add("street_number");
        if (a.getUlicaName() != null) parts.addObject().put("long_name", a.getUlicaName()).putArray("types").add("route");
        parts.addObject().put("long_name", a.getCityName()).putArray("types").add("locality").add("political");
        // The country is always this fixed name, whatever the coordinates, whereas Google reports
        // the country the address actually lies in.
        parts.addObject().put("long_name", "Россия").putArray("types").add("country").add("political");
        r.putObject("geometry").putObject("location").put("lat", a.getCoords().getLat()).put("lng", a.getCoords().getLon());
        return r;
    }

    // ---- Yandex: geocode (text or "lon,lat"), suggest (JSONP) ----

    private byte[] yandex(HttpExchange ex) throws IOException {
        // No apikey parameter is required or checked here, whereas the Yandex geocoder refuses
        // requests that lack a valid key.
        Map<String, String> q = query(ex);
        if (ex.getRequestURI().getPath().endsWith("/suggest-geo")) {
            ObjectNode root = mapper.createObjectNode();
            ArrayNode results = root.putArray("results");
            Point centre = q.containsKey("ll") ? point(q.get("ll"), true) : null;
            for (RespAddressInfo a : search(q.getOrDefault("part", ""))) {
                ObjectNode r = results.addObject().put("uri", String.format(Locale.US, "ymapsbm1://geo?ll=%.6f%%2C%.6f&z=17",
                        a.getCoords().getLon(), a.getCoords().getLat()));
                r.putObject("title").put("text", a.getFirstLine());
                r.putObject("subtitle").put("text", a.getSecondLine());
                r.putArray("tags").add(yandexKind(a));
                r.putObject("distance").put("text", centre == null ? "" : String.format(Locale.US, "%.1f км", AddressBase.km(centre, a.getCoords())));
            }
            return ("suggest.apply(" + mapper.writeValueAsString(root) + ")").getBytes(StandardCharsets.UTF_8);
        }
        String geocode = q.getOrDefault("geocode", "");
        List<RespAddressInfo> found = geocode.matches("\\s*-?[\\d.]+\\s*,\\s*-?[\\d.]+\\s*")
                ? state.addresses.nearest(point(geocode, true), 0.5, 5) : search(geocode);
        ObjectNode root = mapper.createObjectNode();
        ArrayNode members = root.putObject("response").putObject("GeoObjectCollection").putArray("featureMember");
        for (RespAddressInfo a : found) {
            ObjectNode geo = members.addObject().putObject("GeoObject");
            // Precision is always "exact" here, whereas Yandex grades it (for example "number",
            // "near", "street") by how closely the found object fits the query.
            geo.putObject("metaDataProperty").putObject("GeocoderMetaData").put("precision", "exact").put("kind", yandexKind(a))
                    .put("text", "Россия, " + a.getCityName() + ", " + a.getFirstLine());
            geo.put("name", a.getFirstLine()).put("description", a.getSecondLine() + ", Россия");
            geo.putObject("Point").put("pos", a.getCoords().getLon() + " " + a.getCoords().getLat());
        }
        return mapper.writeValueAsBytes(root);
    }

    private static String yandexKind(RespAddressInfo a) {
        switch (a.getType()) {
            case "building": return "house";
            case "city": return "locality";
            default: return a.getType();
        }
    }

    // ---- card gateway pages: registration declines unless a test set TaxiServerState.cardGatewayApproves ----

    private void card(HttpExchange ex) throws IOException {
        // the registration page takes morder in its address; the app's card form posts it as MD (3-D Secure)
        Map<String, String> posted = fields(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String morder = query(ex).getOrDefault("morder", posted.getOrDefault("MD", ""));
        String page;
        if (ex.getRequestURI().getPath().equals("/card/register")) {
            boolean bound = state.gatewayRegister(morder, posted.get("PAN"), posted.get("EXPIRY"));
            page = page(bound ? "Карта привязана" : "Банк отклонил карту",
                    "<a href=\"" + state.baseUrl + "/card/" + (bound ? "finish_blank" : "finish_blank_error") + "?morder=" + morder + "\">OK</a>");
        } else {
            page = page("Готово", "");
        }
        reply(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    /** /receipt/<refid>: the fiscal receipt of a paid order. */
    private void receipt(HttpExchange ex) throws IOException {
        try {
            String body = state.receiptPage(ex.getRequestURI().getPath().substring("/receipt/".length()));
            reply(ex, 200, "text/html; charset=utf-8", page("Кассовый чек", body).getBytes(StandardCharsets.UTF_8));
        } catch (TaxiServerState.PublicError e) {
            reply(ex, 404, "text/plain; charset=utf-8", e.getMessage().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    /** A plain one-colour picture of the car (its colour from its number), PNG. */
    static byte[] placeholderPng(int carIdx, boolean full) {
        BufferedImage image = new BufferedImage(full ? 320 : 64, full ? 240 : 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((carIdx * 0.17f) % 1f, 0.5f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
