// Stand-in for the taxi server's address base (and the Google/Yandex geocoders' data): the small
// address file stubs/data/addresses.json, searched by name and by distance.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;

final class AddressBase {
    /** Every address of the file as the taxi API shows it: cities, streets, buildings, places and their parts. */
    final List<RespAddressInfo> all = new ArrayList<>();
    /** The place each part belongs to. */
    private final Map<RespAddressInfo, Integer> partOf = new IdentityHashMap<>();

    AddressBase(JsonNode data) {
        for (JsonNode c : data.get("cities")) {
            RespAddressInfo a = info(c.get("idx").asInt(), "city", c.get("name").asText(), "", c);
            a.setCityId(a.getIdx());
            a.setCityName(a.getFirstLine());
            all.add(a);
        }
        for (JsonNode s : data.get("streets")) {
            RespAddressInfo city = find("city", s.get("cityId").asInt());
            double lat = 0, lon = 0;
            int n = 0;
            for (JsonNode b : data.get("buildings")) {
                if (b.get("ulicaId").asInt() == s.get("idx").asInt()) {
                    lat += b.get("lat").asDouble();
                    lon += b.get("lon").asDouble();
                    n++;
                }
            }
            RespAddressInfo a = info(s.get("idx").asInt(), "street", s.get("name").asText(), city.getCityName(), null);
            a.setCoords(new Point(lat / Math.max(1, n), lon / Math.max(1, n)));
            a.setCityId(city.getIdx());
            a.setCityName(city.getCityName());
            a.setUlicaId(a.getIdx());
            a.setUlicaName(a.getFirstLine());
            all.add(a);
        }
        for (JsonNode b : data.get("buildings")) {
            RespAddressInfo street = find("street", b.get("ulicaId").asInt());
            RespAddressInfo a = info(b.get("idx").asInt(), "building",
                    street.getUlicaName() + ", " + b.get("house").asText(), street.getCityName(), b);
            a.setCityId(street.getCityId());
            a.setCityName(street.getCityName());
            a.setUlicaId(street.getIdx());
            a.setUlicaName(street.getUlicaName());
            a.setHouseNumber(b.get("house").asText());
            all.add(a);
        }
        for (JsonNode p : data.get("places")) {
            RespAddressInfo building = find("building", p.get("buildingIdx").asInt());
            RespAddressInfo city = find("city", 1);
            RespAddressInfo a = info(p.get("idx").asInt(), "place", p.get("name").asText(),
                    building != null ? building.getFirstLine() : city.getCityName(), p);
            a.setPlaceName(a.getFirstLine());
            a.setCityId(city.getIdx());
            a.setCityName(city.getCityName());
            a.setIconFileName(p.get("icon").asText());
            a.setHasDetail(p.get("parts").size() > 0);
            all.add(a);
            for (JsonNode part : p.get("parts")) {
                RespAddressInfo sub = info(part.get("idx").asInt(), "place", part.get("name").asText(), a.getFirstLine(), part);
                sub.setPlaceName(sub.getFirstLine());
                sub.setCityId(city.getIdx());
                sub.setCityName(city.getCityName());
                sub.setIconFileName(a.getIconFileName());
                partOf.put(sub, a.getIdx());
                all.add(sub);
            }
        }
    }

    private static RespAddressInfo info(int idx, String type, String firstLine, String secondLine, JsonNode coords) {
        RespAddressInfo a = new RespAddressInfo();
        a.setIdx(idx);
        a.setType(type);
        a.setFirstLine(firstLine);
        a.setSecondLine(secondLine);
        if (coords != null) a.setCoords(new Point(coords.get("lat").asDouble(), coords.get("lon").asDouble()));
        return a;
    }

    RespAddressInfo find(String type, int idx) {
        for (RespAddressInfo a : all) if (a.getType().equals(type) && a.getIdx() == idx) return a;
        return null;
    }

    /** "Street" or "street house": streets, places and cities by name; with a house number, the street's buildings. */
    List<RespAddressInfo> suggest(String template, int ulicaId, int limit) {
        String t = template == null ? "" : template.trim().toLowerCase(Locale.ROOT);
        List<RespAddressInfo> out = new ArrayList<>();
        String house = t.replaceAll("^.*?\\s*(\\d+\\S*)$", "$1");
        String name = t.matches(".*\\d.*") ? t.replaceAll("[\\s,]*\\d+\\S*$", "").trim() : t;
        for (RespAddressInfo a : all) {
            if (out.size() >= Math.max(1, limit)) break;
            boolean houseMatches = a.getHouseNumber() != null && t.matches(".*\\d.*")
                    && a.getHouseNumber().toLowerCase(Locale.ROOT).startsWith(house);
            if (ulicaId > 0) {
                if ("building".equals(a.getType()) && a.getUlicaId() == ulicaId && (t.isEmpty() || houseMatches)) out.add(a);
            } else if ("building".equals(a.getType())) {
                if (!name.isEmpty() && houseMatches && a.getUlicaName().toLowerCase(Locale.ROOT).contains(name)) out.add(a);
            } else if (!t.isEmpty() && !partOf.containsKey(a) && a.getFirstLine().toLowerCase(Locale.ROOT).contains(name)) {
                out.add(a);
            }
        }
        return out;
    }

    /** A place's parts (entrances, terminals). */
    List<RespAddressInfo> detail(String type, int idx) {
        List<RespAddressInfo> out = new ArrayList<>();
        for (RespAddressInfo a : all) if ("place".equals(type) && Integer.valueOf(idx).equals(partOf.get(a))) out.add(a);
        return out;
    }

    /** Buildings and places by distance from the point, within radiusKm (none: any distance). */
    List<RespAddressInfo> nearest(Point p, double radiusKm, int limit) {
        List<RespAddressInfo> out = new ArrayList<>();
        for (RespAddressInfo a : all) {
            if (("building".equals(a.getType()) || "place".equals(a.getType())) && a.getCoords() != null
                    && (radiusKm <= 0 || km(p, a.getCoords()) <= radiusKm)) out.add(a);
        }
        out.sort(Comparator.comparingDouble(a -> km(p, a.getCoords())));
        return new ArrayList<>(out.subList(0, Math.min(out.size(), Math.max(1, limit))));
    }

    /** Great-circle distance in kilometres. */
    static double km(Point a, Point b) {
        double dLat = Math.toRadians(b.getLat() - a.getLat());
        double dLon = Math.toRadians(b.getLon() - a.getLon());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.getLat())) * Math.cos(Math.toRadians(b.getLat())) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
