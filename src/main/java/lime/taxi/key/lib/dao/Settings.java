/*
 * Keeps the app's persisted settings in one private SharedPreferences file. The config, user,
 * bound cards, cached cost estimates and license agreement are read as JSON with a Jackson mapper
 * and held in fields. readAllSettingsFromPersistent fills those fields at construction and can
 * reload them later; each setter updates its field and writes it back within one synchronized
 * call. Absent or unreadable JSON falls back to defaults, with NullConfig and NullUserInfo as
 * identity sentinels that are removed from storage rather than written. Smaller values such as the
 * promo code, flags, timestamps, device id and server URLs are read from the file on each call.
 */
package lime.taxi.key.lib.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.client.ui.main.format.Formatters;
import de.greenrobot.event.EventBus;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.comm.ClientAgreeLicense;
import lime.taxi.key.lib.ngui.address.provider.AddressProvider;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

/**
 * The app's persisted settings, kept in the SharedPreferences file "settings"; objects are stored
 * there as JSON.
 */
public class Settings {

    /** Sentinel for "no config saved yet"; compared by identity. */
    public static final ParamRespConfig NullConfig = new ParamRespConfig();
    /** Sentinel for "not registered"; compared by identity. */
    public static final UserInfo NullUserInfo = new UserInfo("", "", null, 0, new ReadUserProfile());

    static {
        // The sentinel gets a DistrictInfo so that code reading the district of the current config
        // finds an object even before any config has been saved.
        NullConfig.setDistrictInfo(new DistrictInfo());
    }

    /**
     * 60 * 60 * 1000 ms is one hour; the long suffix keeps the product in long arithmetic.
     */
    public static final long TIMEOUT_USERINACTIVITY_EXITAPP = 60 * 60 * 1000L;
    /** After this long without user activity, orders saved as running are not restored. */
    public static final long TIMEOUT_RUNAPP_LOSTSTATEEXECUTINGONSERVER = 6 * 60 * 60 * 1000L;
    /**
     * 0.1 km is 100 metres.
     */
    public static final double CLOSEST_RANGE_SEARCH_KM = 0.1;

    /** Posted when the bound card list has been read again. */
    public static class CardBindListChangedEvent {
    }

    /** Posted when a new config has been saved. */
    public static class CurrentConfigChangedEvent {
    }

    /**
     * These key strings name the stored entries; renaming one makes the old entry unreachable, and
     * the next read returns its default.
     */
    private static final String PREFS_NAME = "settings";
    private static final String KEY_CONFIG = "currentConfig";
    private static final String KEY_USER_INFO = "userInfo";
    private static final String KEY_CARD_BINDS = "listCardBinds";
    private static final String KEY_COST_LIST = "cacheEstimCostInfoList";
    private static final String KEY_LICENSE = "clientAgreedLicense";
    private static final String KEY_PROMO_CODE = "promoCode";
    private static final String KEY_CONFIRM_EMAIL = "needShowDialogConfirmEmail";
    private static final String KEY_GEO_WARNING = "lastShowGeoWarningTime";
    private static final String KEY_USER_ACTIVITY = "lastUserActivityTS";
    private static final String KEY_ORDERS = "lastOrdersData";
    private static final String KEY_DEVICE_ID = "deviceid";

    private final Context context;
    private final SharedPreferences prefs;
    /**
     * Unknown JSON properties are ignored, so stored JSON that has fields these classes lack still
     * reads instead of falling back to the default. The Kotlin module lets Jackson build Kotlin
     * classes through their constructors.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new KotlinModule.Builder().build());

    /**
     * Cached copies of stored entries, guarded by this object's monitor through the synchronized
     * accessors.
     */
    private ParamRespConfig currentConfig;
    private UserInfo userInfo;
    private List<CardBindInfo> listCardBinds;
    private List<EstimCostInfo> cacheEstimCostInfoList;
    private ClientAgreeLicense clientAgreedLicense;
    private Formatters formatters;
    private AddressProvider addressProvider;

    public Settings(Context context) {
        // Holding the application context keeps an Activity passed in from being retained; the
        // given context is kept only when no application context is available.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        readAllSettingsFromPersistent();
    }

    public synchronized void readAllSettingsFromPersistent() {
        currentConfig = read(KEY_CONFIG, new TypeReference<ParamRespConfig>() {}, NullConfig);
        userInfo = read(KEY_USER_INFO, new TypeReference<UserInfo>() {}, NullUserInfo);
        listCardBinds = read(KEY_CARD_BINDS, new TypeReference<List<CardBindInfo>>() {}, new ArrayList<>());
        cacheEstimCostInfoList = read(KEY_COST_LIST, new TypeReference<List<EstimCostInfo>>() {}, new ArrayList<>());
        clientAgreedLicense = read(KEY_LICENSE, new TypeReference<ClientAgreeLicense>() {}, null);
        // Dropping the provider makes the next getAddressProvider build one for the reloaded
        // config.
        addressProvider = null;
    }

    /**
     * Returns def in three cases: the key is absent, the JSON fails to parse, or it parses to
     * null. For example, a stored value of "{" throws inside readValue and yields def.
     */
    private <T> T read(String key, TypeReference<T> type, T def) {
        String json = prefs.getString(key, null);
        if (json == null) {
            return def;
        }
        try {
            T value = mapper.readValue(json, type);
            return value != null ? value : def;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Writes value as JSON under key; null (or a sentinel passed as null) removes the entry.
     */
    private void write(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // A null value removes the key, so a later read returns that key's default.
        if (value == null) {
            editor.remove(key);
        } else {
            try {
                editor.putString(key, mapper.writeValueAsString(value));
            } catch (Exception e) {
                // A serialization failure is thrown to the caller, whereas read turns a parse
                // failure into the default.
                throw new IllegalStateException("can't save " + key, e);
            }
        }
        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    public synchronized ParamRespConfig getCurrentConfig() {
        return currentConfig;
    }

    public void setAndSaveCurrentConfig(ParamRespConfig config) {
        synchronized (this) {
            // null is turned into the NullConfig sentinel. The sentinel is stored as a removal, so
            // a later reload yields NullConfig again through read's default.
            currentConfig = config == null ? NullConfig : config;
            addressProvider = null;
            write(KEY_CONFIG, currentConfig == NullConfig ? null : currentConfig);
        }
        // The event is posted only after the synchronized block has committed the new config.
        EventBus.getDefault().post(new CurrentConfigChangedEvent());
    }

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized void setAndSaveUserInfo(UserInfo info) {
        // The same sentinel handling as the config: null becomes NullUserInfo, which is removed
        // from storage rather than written.
        userInfo = info == null ? NullUserInfo : info;
        write(KEY_USER_INFO, userInfo == NullUserInfo ? null : userInfo);
    }

    /**
     * The credentials sent with every request: the user's phone and PIN, the district of the
     * current config and this device.
     */
    public synchronized ParamReqAuthRec getAuthRec() {
        // A config without a district sends district 0.
        DistrictInfo district = currentConfig.getDistrictInfo();
        return new ParamReqAuthRec(userInfo.getPhone(), userInfo.getPin(), district == null ? 0 : district.getIdx(),
                getDeviceid(), getDeviceModel(), getOsVersion(), getAppVersion());
    }

    public synchronized List<CardBindInfo> getListCardBinds() {
        return listCardBinds;
    }

    public synchronized void setAndSaveListCardBinds(List<CardBindInfo> cards) {
        // The list is copied, so later changes to the caller's list do not alter the stored field.
        listCardBinds = cards == null ? new ArrayList<>() : new ArrayList<>(cards);
        write(KEY_CARD_BINDS, listCardBinds);
    }

    /**
     * The lookup itself is not synchronized, but the list is fetched through the synchronized
     * getter.
     */
    public CardBindInfo getCardByBindingId(String bindingId) {
        return getCardByBindingId(getListCardBinds(), bindingId);
    }

    /**
     * The card of cards with this binding id, or null.
     */
    public CardBindInfo getCardByBindingId(List<CardBindInfo> cards, String bindingId) {
        // A null list or binding id yields null; when binding ids repeat, the first matching card
        // wins.
        if (cards != null && bindingId != null) {
            for (CardBindInfo card : cards) {
                if (bindingId.equals(card.getBindingId())) {
                    return card;
                }
            }
        }
        return null;
    }

    public synchronized List<EstimCostInfo> getCacheEstimCostInfoList() {
        return cacheEstimCostInfoList;
    }

    public synchronized void setCacheEstimCostInfoList(List<EstimCostInfo> list) {
        // The caller's list is kept as it is, not copied.
        cacheEstimCostInfoList = list == null ? new ArrayList<>() : list;
        write(KEY_COST_LIST, cacheEstimCostInfoList);
    }

    public synchronized ClientAgreeLicense getClientAgreedLicense() {
        return clientAgreedLicense;
    }

    public synchronized void setClientAgreedLicense(ClientAgreeLicense license) {
        clientAgreedLicense = license;
        // Passing null removes the stored agreement.
        write(KEY_LICENSE, license);
    }

    public String getPromoCode() {
        return prefs.getString(KEY_PROMO_CODE, null);
    }

    public void setPromoCode(String promoCode) {
        prefs.edit().putString(KEY_PROMO_CODE, promoCode).commit();
    }

    public boolean isNeedShowDialogConfirmEmail() {
        return prefs.getBoolean(KEY_CONFIRM_EMAIL, false);
    }

    public void setNeedShowDialogConfirmEmail(boolean need) {
        prefs.edit().putBoolean(KEY_CONFIRM_EMAIL, need).commit();
    }

    public long getLastShowGeoWarningTime() {
        return prefs.getLong(KEY_GEO_WARNING, 0);
    }

    public void setLastShowGeoWarningTime(long time) {
        prefs.edit().putLong(KEY_GEO_WARNING, time).commit();
    }

    public void updateLastUserActivityTS() {
        // apply updates the in-memory preferences at once and writes to disk later, so this
        // frequent call does not block on storage.
        prefs.edit().putLong(KEY_USER_ACTIVITY, System.currentTimeMillis()).apply();
    }

    /**
     * null until the first recorded activity.
     */
    public Long getLastUserActivityTS() {
        // The contains check tells "never recorded" (null) apart from a stored 0.
        return prefs.contains(KEY_USER_ACTIVITY) ? prefs.getLong(KEY_USER_ACTIVITY, 0) : null;
    }

    /**
     * The orders saved by saveLastOrdersData, keyed by refId; empty when none are saved.
     */
    public synchronized MapOrderInfo readLastSavedOrdersData() {
        // The map is parsed from storage on each call rather than cached in a field.
        return read(KEY_ORDERS, new TypeReference<MapOrderInfo>() {},
                new MapOrderInfo(Collections.<String, ParamRespOrderInfo>emptyMap()));
    }

    public synchronized void saveLastOrdersData(List<ParamRespOrderInfo> orders) {
        // LinkedHashMap keeps the input order; a later order with the same refId replaces the
        // earlier value but keeps its first position.
        Map<String, ParamRespOrderInfo> map = new LinkedHashMap<>();
        for (ParamRespOrderInfo order : orders) {
            map.put(order.getRefId(), order);
        }
        write(KEY_ORDERS, new MapOrderInfo(map));
    }

    public synchronized void removeSavedOrderData(String refId) {
        // The copy gives a mutable map, since the read default is an immutable empty map; storage
        // is rewritten only when refId was actually present.
        Map<String, ParamRespOrderInfo> map = new LinkedHashMap<>(readLastSavedOrdersData().getValue());
        if (map.remove(refId) != null) {
            write(KEY_ORDERS, new MapOrderInfo(map));
        }
    }

    public synchronized Formatters getFormatters() {
        // Created on first use and then reused for the life of this object.
        if (formatters == null) {
            formatters = new Formatters();
        }
        return formatters;
    }

    /**
     * The address provider of the current config; a new config gets a new one.
     */
    public synchronized AddressProvider getAddressProvider() {
        if (addressProvider == null) {
            addressProvider = new AddressProvider();
        }
        return addressProvider;
    }

    /**
     * A random id made on first use and kept with the settings.
     */
    public synchronized String getDeviceid() {
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            // A random UUID is committed at once, so every later call returns the same id.
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, id).commit();
        }
        return id;
    }

    public String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getAppVersion() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing versionName, or any failure looking up the package, yields an empty
            // string.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getServerURL1() {
        // Each URL getter prefers a value stored under its key and otherwise returns the string
        // resource of the same name.
        return prefs.getString("server_url1", context.getString(R.string.server_url1));
    }

    public String getServerURL2() {
        return prefs.getString("server_url2", context.getString(R.string.server_url2));
    }

    public String getGoogleGeoURL() {
        return prefs.getString("google_geo_url", context.getString(R.string.google_geo_url));
    }

    public String getYandexGeoURL() {
        return prefs.getString("yandex_geo_url", context.getString(R.string.yandex_geo_url));
    }
}
