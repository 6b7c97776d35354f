// Stand-in for the taxi server (its data and logic): answers every ITaxiClientAPI call from the data
// files in stubs/data and from what the clients sent before. Users log in with a PIN it makes and
// prints; orders move through their states as time passes (stepMillis per step) and on the client's
// actions; card charges go through a card gateway that declines unless a test sets cardGatewayApproves.
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mapbox.geojson.utils.PolylineUtils;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.*;
import lime.taxi.taxiclient.webAPIv2.*;

public class TaxiServerState implements ITaxiClientAPI {
    /** The card gateway stand-in approves registrations and charges only when a test sets this. */
    public static volatile boolean cardGatewayApproves = false;
    /** How long one step of an order's progress takes. */
    public volatile long stepMillis = 5000;

    final String baseUrl;
    final JsonNode data;
    final AddressBase addresses;
    private final ObjectMapper mapper;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> pendingPins = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> cardRegistrations = new HashMap<>();
    private long lastTimestamp;
    private int lastOrderIdx = 1000;

    static final class User {
        String pin, userName = "", email = "", refCode, token;
        boolean needEmailConfirm;
        int agreementVer;
        double bonus;
        final Set<String> usedCodes = new HashSet<>();
        final List<CardBindInfo> cards = new ArrayList<>();
    }

    static final class Order {
        String phone;
        int district;
        ParamRespOrderInfo info;
        List<Point> route;
        double km;
        long stateSince;
        Point carStart;
        boolean clientComingOut;
        Integer rating;
        List<Integer> ratingTopics;
        final List<long[]> trackTimes = new ArrayList<>();
        final List<Point> track = new ArrayList<>();
        final List<FeedbackMessage> feedback = new ArrayList<>();
        boolean hidden;
    }

    /** An error the user sees: the server answers 420 with a PublicException. */
    static final class PublicError extends RuntimeException {
        PublicError(String message) {
            super(message);
        }
    }

    /** The client's phone and PIN are not (or no longer) registered here: the server answers 401, log in again. */
    static final class NeedRelogin extends RuntimeException {
        NeedRelogin(String message) {
            super(message);
        }
    }

    TaxiServerState(String baseUrl, JsonNode data, JsonNode addressData, ObjectMapper mapper) {
        this.baseUrl = baseUrl;
        this.data = data;
        this.addresses = new AddressBase(addressData);
        this.mapper = mapper;
    }

    // ---- districts, config, registration ----

    private JsonNode district(int idx) {
        for (JsonNode d : data.get("districts")) if (d.get("district").get("idx").asInt() == idx) return d;
        throw new PublicError("Неизвестный район");
    }

    private User user(ParamReqAuthRec auth) {
        User u = auth == null ? null : users.get(auth.getPhone());
        if (u == null || !u.pin.equals(auth.getPincode())) throw new NeedRelogin("Требуется повторная регистрация");
        return u;
    }

    @Override
    public synchronized ParamRespDistricts getDistricts() {
        ParamRespDistricts r = new ParamRespDistricts();
        List<DistrictInfo> list = new ArrayList<>();
        for (JsonNode d : data.get("districts")) list.add(mapper.convertValue(d.get("district"), DistrictInfo.class));
        r.setDistrictList(list);
        return r;
    }

    @Override
    public synchronized ParamRespConfig getConfig(ParamReqAuthRec authrec) {
        JsonNode d = district(authrec.getConfigid());
        String json = d.get("config").toString().replace("{base}", baseUrl);
        ParamRespConfig config;
        try {
            config = mapper.readValue(json, ParamRespConfig.class);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        config.setDistrictInfo(mapper.convertValue(d.get("district"), DistrictInfo.class));
        User u = users.get(authrec.getPhone());
        ClientInfo ci = new ClientInfo();
        if (u != null && u.pin.equals(authrec.getPincode())) {
            ci.setBonusSum(u.bonus);
            ci.setRefInviterCode(u.refCode);
        }
        config.setClientInfo(ci);
        return config;
    }

    @Override
    public synchronized ParamRespSucces requestPin(ParamReqRequestPin param) {
        String phone = param.getPhone() == null ? "" : param.getPhone();
        if (!phone.matches("\\+?\\d{10,15}")) return new ParamRespSucces(false, "Неверный номер телефона");
        int length = district(param.getConfigid()).get("config").get("pinCodeLength").asInt();
        StringBuilder pin = new StringBuilder();
        for (int i = 0; i < length; i++) pin.append(random.nextInt(10));
        pendingPins.put(phone, pin.toString());
        System.out.println("[taxi-server] PIN for " + phone + ": " + pin);
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespSucces registerPin(ParamReqAuthRec authrec) {
        String pin = pendingPins.get(authrec.getPhone());
        if (pin == null || !pin.equals(authrec.getPincode())) return new ParamRespSucces(false, "Неверный код");
        pendingPins.remove(authrec.getPhone());
        User u = users.computeIfAbsent(authrec.getPhone(), p -> new User());
        u.pin = pin;
        if (u.refCode == null) u.refCode = "R" + authrec.getPhone().replaceAll("\\D", "").substring(Math.max(0, authrec.getPhone().replaceAll("\\D", "").length() - 6));
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespSucces sendRegistrationFcmToken(ParamReqSendRegistrationFcmToken param) {
        district(param.getConfigid());
        return new ParamRespSucces(param.getToken() != null, null);
    }

    @Override
    public synchronized ParamRespSucces updateClientInfo(ParamReqUpdateClientInfo param) {
        user(param.getAuthrec()).token = param.getTokenpush();
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespUserPrefs getUserPrefences(ParamReqAuthRec authrec) {
        User u = user(authrec);
        ReadUserProfile p = new ReadUserProfile();
        p.setUserName(u.userName);
        p.setEmail(u.email);
        p.setNeedEmailConfirm(u.needEmailConfirm);
        ParamRespUserPrefs r = new ParamRespUserPrefs();
        r.setUserProfile(p);
        return r;
    }

    @Override
    public synchronized ParamRespSucces updateUserPreferences(ParamReqUpdateUserPrefs param) {
        User u = user(param.getAuthrec());
        Map<String, Object> prefs = param.getUserPreferencesMap();
        if (prefs.containsKey("user_name")) u.userName = String.valueOf(prefs.get("user_name"));
        if (prefs.containsKey("email")) {
            String email = String.valueOf(prefs.get("email"));
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return new ParamRespSucces(false, "Неверный адрес почты");
            u.needEmailConfirm = !email.isEmpty() && !email.equals(u.email) || u.needEmailConfirm && email.equals(u.email);
            u.email = email;
        }
        if (prefs.containsKey("user_agreement_ver")) u.agreementVer = ((Number) prefs.get("user_agreement_ver")).intValue();
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespSucces registerAsFriend(ParamReqRegisterAsFriend param) {
        User u = user(param.getAuthrec());
        String code = param.getPromoCode() == null ? "" : param.getPromoCode();
        JsonNode promo = data.get("promoCodes").get(code);
        boolean friendCode = false;
        for (User other : users.values()) friendCode |= other != u && code.equals(other.refCode);
        if (promo == null && !friendCode) return new ParamRespSucces(false, "Промокод не найден");
        if (!u.usedCodes.add(code)) return new ParamRespSucces(false, "Промокод уже использован");
        double amount = promo != null ? promo.asDouble() : 100;
        u.bonus += amount;
        return new ParamRespSucces(true, "Начислено бонусов: " + Math.round(amount));
    }

    // ---- orders ----

    private Point coordOf(SerializedAddress a) {
        if (a instanceof SerializedLimeAddress) {
            RespAddressInfo info = addresses.find(a.getType(), ((SerializedLimeAddress) a).getIdx());
            return info == null ? null : info.getCoords();
        }
        if (a instanceof SerializedCustomAddress) return new Point(((SerializedCustomAddress) a).getLatitude(), ((SerializedCustomAddress) a).getLongitude());
        if (a instanceof SerializedMapAddress) return new Point(((SerializedMapAddress) a).getLatitude(), ((SerializedMapAddress) a).getLongitude());
        if (a instanceof SerializedGoogleAddress) return new Point(((SerializedGoogleAddress) a).getLatitude(), ((SerializedGoogleAddress) a).getLongitude());
        if (a instanceof SerializedYandexAddress) return new Point(((SerializedYandexAddress) a).getLatitude(), ((SerializedYandexAddress) a).getLongitude());
        return null;
    }

    private String lineOf(SerializedAddress a, Point p) {
        if (a instanceof SerializedLimeAddress) return addresses.find(a.getType(), ((SerializedLimeAddress) a).getIdx()).getFirstLine();
        if (a instanceof SerializedCustomAddress) return ((SerializedCustomAddress) a).getName();
        if (a instanceof SerializedGoogleAddress) return join(((SerializedGoogleAddress) a).getStreet(), ((SerializedGoogleAddress) a).getBuilding());
        if (a instanceof SerializedYandexAddress) return join(((SerializedYandexAddress) a).getStreet(), ((SerializedYandexAddress) a).getBuilding());
        return String.format(Locale.US, "%.5f, %.5f", p.getLat(), p.getLon());
    }

    private static String join(String street, String house) {
        return street == null ? String.valueOf(house) : house == null ? street : street + ", " + house;
    }

    private EstimCostInfo cost(JsonNode tariff, double km, List<Integer> chosen) {
        EstimCostInfo e = new EstimCostInfo();
        e.setOptionid(tariff.get("optionid").asInt());
        e.setOptionname(tariff.get("optionname").asText());
        e.setTariffname(tariff.get("tariffname").asText());
        e.setOptiondescruser(tariff.get("optiondescruser").asText());
        e.setIcon(tariff.get("icon").asText());
        if (tariff.has("formId")) e.setFormId(tariff.get("formId").asText());
        double sum = tariff.get("base").asDouble() + tariff.get("perKm").asDouble() * km;
        List<FeatureInfo> features = new ArrayList<>();
        for (JsonNode fi : tariff.get("features")) {
            for (JsonNode f : data.get("features")) {
                if (f.get("idx").asInt() != fi.asInt()) continue;
                FeatureInfo info = new FeatureInfo();
                info.setIdx(fi.asInt());
                info.setName(f.get("name").asText());
                info.setComment(f.get("comment").asText());
                info.setCost(new BigDecimal(f.get("cost").asText()));
                info.setValue(chosen != null && chosen.contains(fi.asInt()));
                if (info.getValue()) sum += f.get("cost").asDouble();
                features.add(info);
            }
        }
        e.setFeatureInfoList(features);
        e.setCost(Math.round(sum));
        e.setFixedCost(true);
        e.setRequiredAddressTo(tariff.path("requiredAddressTo").asBoolean());
        return e;
    }

    private ParamRespCheckOrder check(ParamReqOrder req, List<Point> route) {
        User u = user(req.getAuthrec());
        ParamRespCheckOrder r = new ParamRespCheckOrder();
        List<ResponseErrorInfo> errors = new ArrayList<>();
        List<SerializedAddress> list = req.getAddressList() == null ? List.of() : req.getAddressList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof SerializedEmptyAddress) continue;
            Point p = coordOf(list.get(i));
            // the client looks an unknown address up by its idx in the base
            if (p == null) errors.add(new ResponseErrorInfo("03", "Адрес не найден", String.valueOf(list.get(i) instanceof SerializedLimeAddress ? ((SerializedLimeAddress) list.get(i)).getIdx() : i)));
            else route.add(p);
        }
        double km = 0;
        for (int i = 1; i < route.size(); i++) km += AddressBase.km(route.get(i - 1), route.get(i));
        double coupon = 0;
        if (req.getCouponid() != null) {
            JsonNode found = null;
            for (JsonNode c : district(req.getAuthrec().getConfigid()).get("config").get("couponList")) if (c.get("idx").asInt() == req.getCouponid()) found = c;
            if (found == null) errors.add(new ResponseErrorInfo("01", "Купон", "Купон нельзя применить"));
            else if (found.has("optionids") && !fits(found.get("optionids"), req.getOptionid())) errors.add(new ResponseErrorInfo("01", "Купон", "Купон не действует на этот тариф"));
            else if (req.isWithbonus()) errors.add(new ResponseErrorInfo("02", "Купон", "Купон нельзя применить вместе с бонусами"));
            else coupon = found.get("nominal").asDouble();
        }
        List<EstimCostInfo> costs = new ArrayList<>();
        for (JsonNode t : district(req.getAuthrec().getConfigid()).get("tariffs")) {
            EstimCostInfo e = cost(t, km, req.getOptionid() == t.get("optionid").asInt() ? req.getChoosedFeatures() : null);
            if (coupon > 0) e.setCostWithDiscount(Math.max(0, e.getCost() - coupon));
            BonusInfo b = new BonusInfo();
            b.setBonusPayEnabled(u.bonus > 0);
            b.setBonusShowOffer(u.bonus > 0 && !req.isWithbonus());
            b.setBonusPayInfo(u.bonus > 0 ? "Можно списать бонусов: " + Math.round(Math.min(u.bonus, e.getCost())) : null);
            b.setBonusAccInfo("Будет начислено бонусов: " + Math.round(e.getCost() * 0.05));
            e.setBonusInfo(b);
            costs.add(e);
        }
        JsonNode contract = contractOf(req.getAuthrec().getPhone());
        if (contract != null) {
            r.setPredlagdogovorid(contract.get("idx").asInt());
            r.setPredlagdogovorname(contract.get("name").asText());
            for (EstimCostInfo e : costs) {
                if (e.getOptionid() == req.getOptionid() && contract.get("balance").asDouble() < e.getCost()) {
                    r.setPredlagdogovorblock(true);
                    r.setPredlagdogovorcomment("на счёте договора " + contract.get("balance").asInt() + " руб");
                }
            }
        }
        r.setResponseErrorInfoList(errors);
        r.setEstimCostList(costs);
        r.setCoords(new ArrayList<>(route));
        r.setIspredvar(req.getPredvar());
        List<AutoInfo> near = new ArrayList<>();
        if (!route.isEmpty()) {
            for (JsonNode c : data.get("cars")) {
                if (busy(c.get("idx").asInt()) != null) continue;
                AutoInfo a = car(c.get("idx").asInt());
                a.setDistance(Math.round(AddressBase.km(a.getCoord(), route.get(0)) * 10) / 10.0);
                a.setWaiting((int) Math.ceil(a.getDistance() * 2));
                near.add(a);
            }
            near.sort(Comparator.comparingDouble(AutoInfo::getDistance));
        }
        r.setNearestAutos(near);
        return r;
    }

    /** Whether a coupon limited to the tariffs optionids may go with the chosen tariff. */
    private static boolean fits(JsonNode optionids, Integer optionid) {
        for (JsonNode id : optionids) if (optionid != null && id.asInt() == optionid) return true;
        return false;
    }

    private JsonNode contractOf(String phone) {
        for (JsonNode c : data.get("contracts")) {
            for (JsonNode p : c.get("phones")) if (p.asText().equals(phone)) return c;
        }
        return null;
    }

    private AutoInfo car(int idx) {
        for (JsonNode c : data.get("cars")) if (c.get("idx").asInt() == idx) return mapper.convertValue(c, AutoInfo.class);
        return null;
    }

    private Order busy(int carIdx) {
        for (Order o : orders.values()) {
            int s = o.info.getState();
            if (o.info.getAutoinfo() != null && o.info.getAutoinfo().getIdx() == carIdx && (s == 2 || s == 3 || s == 8 || s == 4 || s == 5)) return o;
        }
        return null;
    }

    @Override
    public synchronized ParamRespCheckOrder getCheckOrder(ParamReqOrder param) {
        return check(param, new ArrayList<>());
    }

    @Override
    public synchronized ParamRespCreateOrder createOrder(ParamReqOrder param) {
        ParamRespCreateOrder r = new ParamRespCreateOrder();
        List<Point> route = new ArrayList<>();
        ParamRespCheckOrder checked = check(param, route);
        r.setRespCheckOrder(checked);
        if (orders.containsKey(param.getRefid()) && orders.get(param.getRefid()).info.getState() != 71) return r;
        EstimCostInfo chosen = null;
        for (EstimCostInfo e : checked.getEstimCostList()) if (e.getOptionid() == param.getOptionid()) chosen = e;
        if (chosen == null) checked.getResponseErrorInfoList().add(new ResponseErrorInfo("99", null, "Тариф не найден"));
        if (route.isEmpty()) checked.getResponseErrorInfoList().add(new ResponseErrorInfo("03", "Адрес не найден", "0"));
        if (chosen != null && param.getLastShowedCost() != null
                && Math.abs(param.getLastShowedCost() - chosen.getCost()) > 0.5) {
            checked.getResponseErrorInfoList().add(new ResponseErrorInfo("04", "Стоимость изменилась", "Стоимость поездки изменилась"));
        }
        if (!checked.getResponseErrorInfoList().isEmpty()) return r;
        Order o = new Order();
        o.phone = param.getAuthrec().getPhone();
        o.district = param.getAuthrec().getConfigid();
        o.route = route;
        for (int i = 1; i < route.size(); i++) o.km += AddressBase.km(route.get(i - 1), route.get(i));
        ParamRespOrderInfo info = new ParamRespOrderInfo();
        info.setRefId(param.getRefid());
        info.setIdx(++lastOrderIdx);
        info.setCreatetime(new Date());
        info.setEndtime(param.getEndtime());
        info.setPredvar(param.getPredvar());
        List<ShortAddressInfo> shortList = new ArrayList<>();
        int i = 0;
        for (SerializedAddress a : param.getAddressList()) {
            if (a instanceof SerializedEmptyAddress) continue;
            ShortAddressInfo s = new ShortAddressInfo();
            s.setCoord(route.get(i++));
            s.setAddress(lineOf(a, s.getCoord()));
            s.setSerAddress(a);
            shortList.add(s);
        }
        info.setAddressList(shortList);
        info.setEstimCostInfo(chosen);
        info.setChoosedFeatures(param.getChoosedFeatures());
        info.setComment(param.getComment());
        info.setFormData(param.getFormData());
        info.setWithcardpayment(param.isWithcardpayment());
        info.setBindingid(param.getBindingid());
        info.setCouponid(param.getCouponid());
        info.setIsbonustrip(param.isWithbonus());
        if (param.isWithdogovor() && checked.getPredlagdogovorid() != null) info.setDogovorname(checked.getPredlagdogovorname());
        o.info = info;
        orders.put(param.getRefid(), o);
        setState(o, 1);
        if (param.getToAutoId() != null) {
            AutoInfo car = car(param.getToAutoId());
            if (car == null || busy(car.getIdx()) != null) setState(o, 71);
            else assign(o, car);
        }
        return r;
    }

    private void setState(Order o, int state) {
        o.info.setState(state);
        o.stateSince = System.currentTimeMillis();
        touch(o);
    }

    private void touch(Order o) {
        lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
        o.info.setTimestamp(lastTimestamp);
    }

    private void assign(Order o, AutoInfo car) {
        o.carStart = car.getCoord();
        car.setWaiting((int) Math.ceil(AddressBase.km(car.getCoord(), o.route.get(0)) * 2));
        o.info.setAutoinfo(car);
        setState(o, 2);
    }

    private static Point between(Point a, Point b, double f) {
        f = Math.max(0, Math.min(1, f));
        return new Point(a.getLat() + (b.getLat() - a.getLat()) * f, a.getLon() + (b.getLon() - a.getLon()) * f);
    }

    /** Point at fraction f of the route's length. */
    private static Point along(List<Point> route, double f) {
        double total = 0;
        for (int i = 1; i < route.size(); i++) total += AddressBase.km(route.get(i - 1), route.get(i));
        double want = total * Math.max(0, Math.min(1, f));
        for (int i = 1; i < route.size(); i++) {
            double leg = AddressBase.km(route.get(i - 1), route.get(i));
            if (want <= leg && leg > 0) return between(route.get(i - 1), route.get(i), want / leg);
            want -= leg;
        }
        return route.get(route.size() - 1);
    }

    /** Moves the order on as time passes: a step per stepMillis. */
    private void advance(Order o) {
        long now = System.currentTimeMillis();
        double steps = (now - o.stateSince) / (double) stepMillis;
        ParamRespOrderInfo info = o.info;
        switch (info.getState()) {
            case 1:
                if (info.getPredvar() && info.getAutoinfo() == null && steps >= 1) {
                    AutoInfo car = nearestFree(o.route.get(0));
                    if (car != null) {
                        assign(o, car);
                        setState(o, 8);
                    }
                    return;
                }
                JsonNode tariff = tariff(o);
                if (!info.getPredvar() && tariff.has("alternate") && steps >= 1 && info.getAlterEstimCostInfo() == null) {
                    for (JsonNode t : district(o.district).get("tariffs")) {
                        if (t.get("optionid").asInt() == tariff.get("alternate").asInt()) {
                            EstimCostInfo alter = cost(t, o.km, info.getChoosedFeatures());
                            info.getEstimCostInfo().setAlterOptionUserInfo("Свободен автомобиль тарифа " + alter.getOptionname());
                            info.setAlterEstimCostInfo(alter);
                            info.setNeedShowAlterOption(true);
                            touch(o);
                        }
                    }
                }
                if (!info.getPredvar() && steps >= 2) {
                    AutoInfo car = nearestFree(o.route.get(0));
                    if (car != null) {
                        info.setNeedShowAlterOption(false);
                        assign(o, car);
                    }
                }
                return;
            case 8:
                if (info.getEndtime() != null && info.getEndtime().getTime() - now < 15 * 60_000L) setState(o, 3);
                return;
            case 3:
                Point pickup = o.route.get(0);
                double f = steps / 2;
                info.getAutoinfo().setCoord(between(o.carStart, pickup, f));
                info.getAutoinfo().setWaiting((int) Math.ceil(AddressBase.km(info.getAutoinfo().getCoord(), pickup) * 2));
                touch(o);
                if (f >= 1) setState(o, 4);
                return;
            case 4:
                if (o.clientComingOut || steps >= 2) {
                    info.setStateAutodialAutoOnTheGoWait(!o.clientComingOut);
                    setState(o, 5);
                    addTrack(o, now);
                }
                return;
            case 5:
                if (info.isStatePaymentAutomatic()) {
                    // the trip is over: the order's card is charged, or the client is asked to pay (61)
                    if (steps >= 1) chargeCard(o);
                    return;
                }
                addTrack(o, now);
                if (steps >= 3) finishTrip(o);
                return;
            default:
        }
    }

    private JsonNode tariff(Order o) {
        for (JsonNode t : district(o.district).get("tariffs")) if (t.get("optionid").asInt() == o.info.getEstimCostInfo().getOptionid()) return t;
        return district(o.district).get("tariffs").get(0);
    }

    private AutoInfo nearestFree(Point p) {
        AutoInfo best = null;
        for (JsonNode c : data.get("cars")) {
            AutoInfo a = car(c.get("idx").asInt());
            if (busy(a.getIdx()) == null && (best == null || AddressBase.km(a.getCoord(), p) < AddressBase.km(best.getCoord(), p))) best = a;
        }
        return best;
    }

    private void addTrack(Order o, long now) {
        Point p = along(o.route, (now - o.stateSince) / (3.0 * stepMillis));
        if (!o.track.isEmpty() && o.track.get(o.track.size() - 1).equals(p)) return;
        o.track.add(p);
        o.trackTimes.add(new long[] {now});
        o.info.getAutoinfo().setCoord(p);
        touch(o);
    }

    private void finishTrip(Order o) {
        ParamRespOrderInfo info = o.info;
        TripInfo t = new TripInfo();
        double cost = info.getEstimCostInfo().getCostWithDiscount() != null ? info.getEstimCostInfo().getCostWithDiscount() : info.getEstimCostInfo().getCost();
        if (info.getStateAutodialAutoOnTheGoWait()) cost += 10 * Math.round(2 * stepMillis / 60_000.0 + 1);
        User u = users.get(o.phone);
        double bonusPay = info.getIsbonustrip() ? Math.min(u.bonus, cost) : 0;
        u.bonus -= bonusPay;
        double bonusAcc = Math.round((cost - bonusPay) * 0.05);
        u.bonus += bonusAcc;
        t.setCostWithoutBonus(cost);
        t.setCost(cost - bonusPay);
        t.setBonusPaySum(bonusPay);
        t.setBonusAccSum(bonusAcc);
        t.setBalanceBonus(u.bonus);
        t.setCouponValue(info.getEstimCostInfo().getCostWithDiscount() != null ? info.getEstimCostInfo().getCost() - info.getEstimCostInfo().getCostWithDiscount() : 0);
        t.setDistance(Math.round(o.km * 10) / 10.0);
        t.setTime((int) Math.max(1, Math.round(o.km * 2)));
        info.setTripInfo(t);
        info.setEndtime(new Date());
        info.setStateAutodialAutoOnTheGoWait(false);
        if (info.isWithcardpayment() && info.getBindingid() != null) {
            info.setStatePaymentAutomatic(true);
            o.stateSince = System.currentTimeMillis();
            touch(o);
            return;
        }
        setState(o, info.isWithcardpayment() ? 61 : 6);
        if (info.getState() == 6) {
            info.setCompleted(true);
            receipt(o);
        }
    }

    private void chargeCard(Order o) {
        o.info.setStatePaymentAutomatic(false);
        if (card(users.get(o.phone), o.info.getBindingid()) != null && cardGatewayApproves) {
            o.info.setCompleted(true);
            receipt(o);
            setState(o, 63);
        } else {
            setState(o, 61);
        }
    }

    private Order order(ParamReqAuthRec auth, String refid) {
        user(auth);
        Order o = orders.get(refid);
        if (o == null || !o.phone.equals(auth.getPhone())) throw new PublicError("Заказ не найден");
        advance(o);
        return o;
    }

    @Override
    public synchronized ParamRespOrderInfo getCurrentOrderInfo(ParamReqOrderAction param) {
        user(param.getAuthrec());
        Order o = orders.get(param.getRefid());
        if (o == null || !o.phone.equals(param.getAuthrec().getPhone())) {
            ParamRespOrderInfo none = new ParamRespOrderInfo();
            none.setRefId(param.getRefid());
            return none;
        }
        advance(o);
        return o.info;
    }

    @Override
    public synchronized ParamRespSucces doConfirm(ParamReqOrderAction param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        if (o.info.getState() != 2) return new ParamRespSucces(false, "Автомобиль уже не ждёт подтверждения");
        setState(o, o.info.getPredvar() ? 8 : 3);
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespSucces doReject(ParamReqOrderAction param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        int s = o.info.getState();
        if (s == 7) return new ParamRespSucces(true, null);
        if (s == 5 || s == 6 || s == 61 || s == 63) return new ParamRespSucces(false, "Поездку уже нельзя отменить");
        o.info.setCancel_reason("Заказ отменён по вашей просьбе");
        o.info.setNeedShowAlterOption(false);
        setState(o, 7);
        return new ParamRespSucces(true, null);
    }

    /** The dispatcher cancels a running order (not yet on the trip), giving the reason the client shows. */
    public synchronized void cancelByDispatcher(String refid, String reason) {
        Order o = orders.get(refid);
        int s = o.info.getState();
        if (s != 1 && s != 2 && s != 3 && s != 8 && s != 4) throw new IllegalStateException("order in state " + s);
        o.info.setCancel_reason(reason);
        o.info.setNeedShowAlterOption(false);
        setState(o, 7);
    }

    @Override
    public synchronized ParamRespSucces doConfirmAutoArrived(ParamReqOrderAction param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        if (o.info.getState() != 4) return new ParamRespSucces(false, "Автомобиль ещё не подъехал");
        o.clientComingOut = true;
        advance(o);
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespSucces doConfirmTaxStartWait(ParamReqOrderAction param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        o.info.setStateAutodialAutoOnTheGoWait(false);
        touch(o);
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespSucces doChangeOrderOptionToAlternate(ParamReqChangeOrderOptionToAlternate param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        EstimCostInfo alter = o.info.getAlterEstimCostInfo();
        if (o.info.getState() != 1 || alter == null || param.getOfferCost() == null
                || param.getOfferCost().compareTo(BigDecimal.valueOf(alter.getCost())) != 0) {
            return new ParamRespSucces(false, "Предложение уже не действует");
        }
        o.info.setEstimCostInfo(alter);
        o.info.setAlterEstimCostInfo(null);
        o.info.setNeedShowAlterOption(false);
        touch(o);
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespSucces changeOrder(ParamReqOrderChange param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        Map<String, String> p = param.getMapParams();
        if (p.containsKey("paramCardBindingId")) {
            if (card(users.get(o.phone), p.get("paramCardBindingId")) == null) return new ParamRespSucces(false, "Карта не найдена");
            o.info.setBindingid(p.get("paramCardBindingId"));
            o.info.setWithcardpayment(true);
        }
        if (p.containsKey("paramTip")) o.info.setTip(p.get("paramTip"));
        touch(o);
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespTrackData getTrackData(ParamReqTrackData param) {
        Order o = order(param.getAuthrec(), param.getRefId());
        long since = param.getStarttimestamp() == null ? -1 : param.getStarttimestamp();
        List<Point> coords = new ArrayList<>();
        long last = since;
        for (int i = 0; i < o.track.size(); i++) {
            if (o.trackTimes.get(i)[0] > since) {
                coords.add(o.track.get(i));
                last = o.trackTimes.get(i)[0];
            }
        }
        ParamRespTrackData r = new ParamRespTrackData();
        r.setCoords(coords);
        r.setLastTimestamp(last < 0 ? null : last);
        return r;
    }

    @Override
    public synchronized ParamRespMapRouting mapRouting(ParamReqMapRouting param) {
        user(param.getAuthrec());
        List<com.mapbox.geojson.Point> line = new ArrayList<>();
        Point a = param.getPoints().get(0), b = param.getPoints().get(param.getPoints().size() - 1);
        for (int i = 0; i <= 10; i++) {
            Point p = between(a, b, i / 10.0);
            line.add(com.mapbox.geojson.Point.fromLngLat(p.getLon(), p.getLat()));
        }
        RouteSegment s = new RouteSegment();
        s.setGeometry(PolylineUtils.encode(line, 5));
        ParamRespMapRouting r = new ParamRespMapRouting();
        r.setSegments(List.of(s));
        return r;
    }

    // ---- history, rating, feedback ----

    @Override
    public synchronized ParamRespOrderHistory getOrderHistory(ParamReqAuthRec authrec) {
        user(authrec);
        List<ParamRespOrderInfo> list = new ArrayList<>();
        for (Order o : orders.values()) {
            if (!o.phone.equals(authrec.getPhone()) || o.hidden) continue;
            advance(o);
            int s = o.info.getState();
            if (s == 6 || s == 63 || s == 7) {
                o.info.setHasFeedback(!o.feedback.isEmpty());
                list.add(0, o.info);
            }
        }
        ParamRespOrderHistory r = new ParamRespOrderHistory();
        r.setOrderInfoList(list);
        return r;
    }

    @Override
    public synchronized ParamRespSucces deleteHistoryOrder(ParamReqOrderAction param) {
        order(param.getAuthrec(), param.getRefid()).hidden = true;
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespSucces rateAuto(ParamReqRateAuto param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        if (param.getRating() < 1 || param.getRating() > 5 || o.info.getAutoinfo() == null) return new ParamRespSucces(false, "Оценку нельзя поставить");
        if (o.rating == null) {
            for (JsonNode c : data.get("cars")) {
                if (c.get("idx").asInt() != o.info.getAutoinfo().getIdx()) continue;
                int cnt = c.get("ratingcnt").asInt();
                ((com.fasterxml.jackson.databind.node.ObjectNode) c).put("rating", (c.get("rating").asDouble() * cnt + param.getRating()) / (cnt + 1));
                ((com.fasterxml.jackson.databind.node.ObjectNode) c).put("ratingcnt", cnt + 1);
            }
        }
        o.rating = param.getRating();
        o.ratingTopics = param.getTopics();
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized ParamRespFeedbackData getFeedbackData(ParamReqFeedbackData param) {
        ParamRespFeedbackData r = new ParamRespFeedbackData();
        r.setMessages(new ArrayList<>(order(param.getAuthrec(), param.getRefid()).feedback));
        return r;
    }

    @Override
    public synchronized ParamRespSucces sendFeedbackMessage(ParamReqFeedbackMessage param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        if (param.getMessage() == null || param.getMessage().trim().isEmpty()) return new ParamRespSucces(false, "Пустое сообщение");
        FeedbackMessage m = new FeedbackMessage();
        m.setMessage((param.getTheme() == null ? "" : param.getTheme() + ": ") + param.getMessage());
        m.setTs(System.currentTimeMillis());
        o.feedback.add(m);
        FeedbackMessage reply = new FeedbackMessage();
        reply.setMessage("Обращение по заказу №" + o.info.getIdx() + " принято");
        reply.setTs(m.getTs() + 1);
        reply.setDispatcher(true);
        o.feedback.add(reply);
        return new ParamRespSucces(true, null);
    }

    @Override
    public synchronized byte[] getAutoImage(ParamReqAutoImage param) {
        user(param.getAuthrec());
        AutoInfo car = param.getAutoid() == null ? null : car(param.getAutoid());
        if (car == null) throw new PublicError("Автомобиль не найден");
        return TaxiServerStub.placeholderPng(car.getIdx(), param.getPictureType() != null && param.getPictureType() == 1);
    }

    /** The car serving the order (its photo is GET <api>/autoPhoto/<refid>, the address TaxiApi.sendRequest gives). */
    synchronized int carOfOrder(String refid) {
        Order o = orders.get(refid);
        if (o == null || o.info.getAutoinfo() == null) throw new PublicError("Фото не найдено");
        return o.info.getAutoinfo().getIdx();
    }

    // ---- cards ----

    private static CardBindInfo card(User u, String bindingId) {
        for (CardBindInfo c : u.cards) if (c.getBindingId().equals(bindingId)) return c;
        return null;
    }

    @Override
    public synchronized ParamRespCardBinds getCardBinds(ParamReqAuthRec authrec) {
        ParamRespCardBinds r = new ParamRespCardBinds();
        r.setCardBindList(new ArrayList<>(user(authrec).cards));
        return r;
    }

    @Override
    public synchronized ParamRespRegisterCard registerCard(ParamReqAuthRec authrec) {
        user(authrec);
        String morder = UUID.randomUUID().toString();
        cardRegistrations.put(morder, authrec.getPhone());
        ParamRespRegisterCard r = new ParamRespRegisterCard();
        r.result = new ParamRespSucces(true, null);
        r.url = baseUrl + "/card/register?morder=" + morder;
        if ("form".equals(district(authrec.getConfigid()).path("cardGateway").asText())) {
            r.ext = new HashMap<>();
            r.ext.put("path", baseUrl + "/card/register");
            r.ext.put("morder", morder);
        }
        return r;
    }

    /** The card gateway's registration page was opened (with the app's card form's masked number and expiry, else null): true when the card was bound. */
    synchronized boolean gatewayRegister(String morder, String maskedPan, String expiry) {
        String phone = cardRegistrations.remove(morder);
        if (phone == null || !cardGatewayApproves) return false;
        CardBindInfo c = new CardBindInfo();
        c.setBindingId(UUID.randomUUID().toString());
        c.setMaskedPan(maskedPan != null ? maskedPan : "411111******" + (1000 + random.nextInt(9000)));
        c.setExpiryDate(expiry != null ? expiry : "12/30");
        users.get(phone).cards.add(c);
        return true;
    }

    @Override
    public synchronized ParamRespSucces deleteBindCard(ParamReqCardBindDelete param) {
        User u = user(param.getAuthrec());
        return new ParamRespSucces(u.cards.remove(card(u, param.getBinding())), null);
    }

    @Override
    public synchronized ParamRespPayCardBind payBindCard(ParamReqCardBindPay param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        ParamRespPayCardBind r = new ParamRespPayCardBind();
        if (o.info.getState() != 61) {
            r.success = 2;
            r.errorMessage = "Заказ не ожидает оплаты";
        } else if (card(users.get(o.phone), param.getBinding()) == null) {
            r.success = 3;
            r.errorMessage = "Карта не найдена";
        } else if (!cardGatewayApproves) {
            r.success = 1;
            r.errorMessage = "Банк отклонил платёж";
        } else {
            o.info.setBindingid(param.getBinding());
            // the app sends the 1-based position of the chosen variant of the district's tips
            String[] tips = district(o.district).path("config").path("payByCardInfo").path("tipVariants").asText("0").split(",");
            o.info.setTip(tips[Math.max(0, Math.min(tips.length, param.getTip()) - 1)].trim());
            o.info.setCompleted(true);
            receipt(o);
            setState(o, 63);
        }
        return r;
    }

    @Override
    public synchronized ParamRespSucces payByCash(ParamReqCardBindPay param) {
        Order o = order(param.getAuthrec(), param.getRefid());
        if (o.info.getState() != 61) return new ParamRespSucces(false, "Заказ не ожидает оплаты");
        o.info.setWithcardpayment(false);
        o.info.setCompleted(true);
        receipt(o);
        setState(o, 6);
        return new ParamRespSucces(true, null);
    }

    // ---- fiscal receipts ----

    /** A paid order gets its receipt, a page of this server. */
    private void receipt(Order o) {
        o.info.setFiscalUrl(baseUrl + "/receipt/" + o.info.getRefId());
    }

    /** The receipt page's text: the order's number, date, trip cost, tip (per the district's tip mode) and total. */
    synchronized String receiptPage(String refid) {
        Order o = orders.get(refid);
        if (o == null || o.info.getFiscalUrl() == null) throw new PublicError("Чек не найден");
        double cost = o.info.getTripInfo().getCost();
        double tip = o.info.getTip() == null || o.info.getTip().isEmpty() ? 0 : Double.parseDouble(o.info.getTip());
        if (district(o.district).path("config").path("payByCardInfo").path("tipMode").asInt() == 1) tip = Math.round(cost * tip) / 100.0;
        return String.format(Locale.US, "<p>Заказ №%d, %tF</p><p>Поездка: %.2f</p><p>Чаевые: %.2f</p><p>Итого: %.2f (%s)</p>",
                o.info.getIdx(), o.info.getEndtime(), cost, tip, cost + tip, o.info.isWithcardpayment() ? "картой" : "наличными");
    }

    // ---- addresses ----

    private static ParamRespAddress list(List<RespAddressInfo> list) {
        ParamRespAddress r = new ParamRespAddress();
        r.setAdrlist(list);
        return r;
    }

    @Override
    public synchronized ParamRespAddress getSuggestAdr(ParamReqSuggestAdr param) {
        user(param.getAuthrec());
        return list(addresses.suggest(param.getTemplate(), param.getFilterulicaid(), param.getLimit()));
    }

    @Override
    public synchronized ParamRespAddress getSuggestAdrDetail(ParamReqSuggestAdrDetail param) {
        user(param.getAuthrec());
        return list(addresses.detail(param.getType(), param.getIdx()));
    }

    @Override
    public synchronized ParamRespAddress getNearestAdr(ParamReqNearestAdr param) {
        user(param.getAuthrec());
        return list(addresses.nearest(param.getCoord(), param.getRadius(), param.getLimit()));
    }

    @Override
    public synchronized ParamRespAddress getInfoAdr(ParamReqAddressInfoList param) {
        user(param.getAuthRec());
        List<RespAddressInfo> out = new ArrayList<>();
        for (ParamShortAddressInfo a : param.getAddressInfoList()) {
            RespAddressInfo info = addresses.find(a.getType(), a.getIdx());
            if (info != null) out.add(info);
        }
        return list(out);
    }

    private boolean served(Point p) {
        for (JsonNode d : data.get("districts")) {
            JsonNode b = d.get("district");
            if (p.getLat() >= b.get("bound_latsw").asDouble() && p.getLat() <= b.get("bound_latne").asDouble()
                    && p.getLon() >= b.get("bound_lonsw").asDouble() && p.getLon() <= b.get("bound_lonne").asDouble()) return true;
        }
        return false;
    }

    @Override
    public synchronized ParamRespNearestMapAdr getNearestMapAdr(ParamReqNearestMapAdr param) {
        user(param.getAuthrec());
        ParamRespNearestMapAdr r = new ParamRespNearestMapAdr();
        if (!served(param.getCoord())) return r; // no point: no district serves it
        List<RespAddressInfo> near = addresses.nearest(param.getCoord(), 0.1, 1);
        r.setPoint(near.isEmpty() ? param.getCoord() : near.get(0).getCoords());
        return r;
    }
}
