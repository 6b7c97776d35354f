/*
 * Sits as the single shared entry point between the app's screens and order logic and the taxi web
 * API. Most public methods build a request that carries the stored auth record from Settings, send
 * it through the API client, and turn any failure into a logged null or false. initialize(Context)
 * must run before the rest, because it creates the context, settings, analytics and API clients
 * that the other methods read. Several calls retry on their own, using a fixed number of attempts
 * or a time window with one-second sleeps, and the blocking ones also have Async forms that run on
 * the shared executor or a new thread. The instance also holds state that several threads share:
 * the best recent location fix, two LRU image caches, the order services map guarded by lock, and
 * a connection error counter that isNetworkUnavailable reads.
 */
package lime.taxi.key.lib.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.mapbox.mapboxsdk.Mapbox;

import org.springframework.web.client.ResourceAccessException;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.analytics.AnalyticsKeys;
import app.analytics.AnalyticsListener;
import app.ui.home.AnalyticsListenerFactory;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.comm.payment.PaymentTypeCash;
import lime.taxi.key.lib.comm.payment.PaymentTypeContract;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.dao.UserInfo;
import lime.taxi.key.lib.dao.WrongAPIProtocolVersionException;
import lime.taxi.key.lib.ngui.ClientApplication;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.LimeAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider;
import lime.taxi.key.lib.ngui.frmRedirect;
import lime.taxi.key.lib.service.appstates.ApplicationManager;
import lime.taxi.key.lib.service.appstates.PinResultCallback;
import lime.taxi.key.lib.service.order.OrderController;
import lime.taxi.key.lib.service.order.OrderFlow;
import lime.taxi.key.lib.service.orderservice.BaseOrderService;
import lime.taxi.key.lib.service.orderservice.OrderService1;
import lime.taxi.key.lib.service.orderservice.OrderService2;
import lime.taxi.key.lib.service.orderservice.OrderService3;
import lime.taxi.key.lib.service.orderservice.OrderService4;
import lime.taxi.key.lib.service.orderservice.OrderService5;
import lime.taxi.key.lib.service.orderservice.OrderService6;
import lime.taxi.key.lib.utils.AlarmPlayer;
import lime.taxi.key.lib.utils.AppLogger;
import lime.taxi.key.lib.utils.LruCache;
import lime.taxi.key.lib.utils.OrderUtils;
import lime.taxi.key.lib.utils.ReflectionUtils;
import lime.taxi.key.lib.web.RegisterCardSBRFResp;
import lime.taxi.key.lib.web.SbrfCardClient;
import lime.taxi.key.lib.web.TaxiApi;
import lime.taxi.key.lib.web.TaxiApiClient;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.CouponInfo;
import lime.taxi.taxiclient.webAPIv2.DistrictInfo;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;
import lime.taxi.taxiclient.webAPIv2.ITaxiClientAPI;
import lime.taxi.taxiclient.webAPIv2.ParamReqAddressInfoList;
import lime.taxi.taxiclient.webAPIv2.ParamReqAuthRec;
import lime.taxi.taxiclient.webAPIv2.ParamReqAutoImage;
import lime.taxi.taxiclient.webAPIv2.ParamReqCardBindDelete;
import lime.taxi.taxiclient.webAPIv2.ParamReqCardBindPay;
import lime.taxi.taxiclient.webAPIv2.ParamReqChangeOrderOptionToAlternate;
import lime.taxi.taxiclient.webAPIv2.ParamReqFeedbackData;
import lime.taxi.taxiclient.webAPIv2.ParamReqFeedbackMessage;
import lime.taxi.taxiclient.webAPIv2.ParamReqMapRouting;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqNearestMapAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrder;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderAction;
import lime.taxi.taxiclient.webAPIv2.ParamReqOrderChange;
import lime.taxi.taxiclient.webAPIv2.ParamReqRateAuto;
import lime.taxi.taxiclient.webAPIv2.ParamReqRegisterAsFriend;
import lime.taxi.taxiclient.webAPIv2.ParamReqRequestPin;
import lime.taxi.taxiclient.webAPIv2.ParamReqSendRegistrationFcmToken;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdr;
import lime.taxi.taxiclient.webAPIv2.ParamReqSuggestAdrDetail;
import lime.taxi.taxiclient.webAPIv2.ParamReqTrackData;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateClientInfo;
import lime.taxi.taxiclient.webAPIv2.ParamReqUpdateUserPrefs;
import lime.taxi.taxiclient.webAPIv2.ParamRespAddress;
import lime.taxi.taxiclient.webAPIv2.ParamRespCardBinds;
import lime.taxi.taxiclient.webAPIv2.ParamRespCheckOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.ParamRespCreateOrder;
import lime.taxi.taxiclient.webAPIv2.ParamRespDistricts;
import lime.taxi.taxiclient.webAPIv2.ParamRespFeedbackData;
import lime.taxi.taxiclient.webAPIv2.ParamRespMapRouting;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderHistory;
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespPayCardBind;
import lime.taxi.taxiclient.webAPIv2.ParamRespRegisterCard;
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces;
import lime.taxi.taxiclient.webAPIv2.ParamRespTrackData;
import lime.taxi.taxiclient.webAPIv2.ParamRespUserPrefs;
import lime.taxi.taxiclient.webAPIv2.Point;
import lime.taxi.taxiclient.webAPIv2.RespAddressInfo;
import lime.taxi.taxiclient.webAPIv2.ResponseErrorInfo;
import lime.taxi.taxiclient.webAPIv2.err.NeedReloginError;

public class ClientService {

	/**
	 * Holds the only instance. It is volatile so the double-checked locking in getInstance
	 * publishes a fully constructed object to other threads.
	 */
	private volatile static ClientService instance;

	/**
	 * Set only by initialize. Resource lookups, the service start, and connectivity checks read
	 * it, so calling them before initialize fails with a null context.
	 */
	private Context context;
	private Settings settings;
	private AnalyticsListener analytics;
	private SbrfCardClient sbrfCardClient;
	/**
	 * The logger is also installed as the default uncaught exception handler in initialize.
	 */
	private AppLogger logger = AppLogger.getInstance();

	private TaxiApi apiClient;
	/**
	 * The best fix accepted so far by isBetterLocation. It is cleared by release and aged out by
	 * getLastLocation.
	 */
	private Location lastLocation;
	/**
	 * The System.nanoTime() value taken when lastLocation was last replaced. Only elapsed
	 * differences are used, never the absolute value.
	 */
	private long lastLocationTime = 0;
	/**
	 * Maps an order ref id to its running foreground order service. Entries are added only through
	 * put, and every access in release, put and notify goes through lock.
	 */
	private Map<String, BaseOrderService> orderServices = new HashMap<>();
	private Object lock = new Object();
	/**
	 * Full-size car pictures, pictureType 1, keyed by car id. The LRU keeps at most 50 entries,
	 * and the synchronized wrapper lets worker threads and the UI share it.
	 */
	private Map<Integer, byte[]> autoImageCache = Collections.synchronizedMap(new LruCache<>(50));
	/**
	 * Thumbnail pictures, any pictureType other than 1. This cache holds only 10 entries.
	 */
	private Map<Integer, byte[]> autoImageThumbCache = Collections.synchronizedMap(new LruCache<>(10));
	private ApplicationManager orderController = new ApplicationManager(this);
	private Ringtone notificationRingtone;
	/**
	 * A cached pool that creates threads on demand, so queued Async calls run concurrently rather
	 * than one after another.
	 */
	private Executor executor = Executors.newCachedThreadPool();
	public boolean active = true;
	/**
	 * Registered with the ApplicationManager in initialize. When that manager reports a PIN
	 * result, the callback opens the redirect screen for the given order.
	 */
	private PinResultCallback orderRedirectListener = (orderRefId, forced) -> openOrderRedirect(orderRefId, forced);
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// Only location changes are handled. Provider status callbacks below are ignored.
			updateLastLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
	/**
	 * Bound to the main looper so that runOnUiThread can hand work from executor threads to the UI
	 * thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Counts consecutive ResourceAccessException failures in getCheckOrder2, and is reset to 0 on
	 * a successful check. isNetworkUnavailable treats 3 or more as offline.
	 */
	private int connErrorsCounter = 0;
	private int retryCounter;
	private ClientService() {
		// Builds the singleton, calling release on the logger as its only step. Use getInstance
		// rather than this constructor.
		logger.release();
	}

	/**
	 * Get the singleton instance of the container
	 *
	 * @return instance
	 */
	public static ClientService getInstance() {
		// Reads the volatile field once into a local, so the common already-created path does one
		// volatile read and never locks.
		ClientService localInstance = instance;
		if (localInstance == null) {
			synchronized (ClientService.class) {
				// Reads the field again inside the lock, because another thread may have created
				// the instance between the first check and acquiring the monitor.
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new ClientService();
				}
			}
		}
		return localInstance;
	}

	/**
	 * Returns the great-circle distance in kilometres by the spherical law of cosines. For
	 * example, (0,0) to (0,1) gives a central angle of 1 degree, which is 60 × 1852 = 111120 m, or
	 * 111.12 km.
	 */
	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		if (lat1 == lat2 && lng1 == lng2)
			return 0.0; // точки совпадают
		double rlat1 = Math.PI * lat1 / 180; // переводим градусы широты в радианы
		double rlat2 = Math.PI * lat2 / 180; // переводим градусы широты в радианы
		double rlng1 = Math.PI * lng1 / 180; // переводим градусы долготы в радианы
		double rlng2 = Math.PI * lng2 / 180; // переводим градусы долготы в радианы
		double dist = Math.sin(rlat1) * Math.sin(rlat2) + Math.cos(rlat1) * Math.cos(rlat2) * Math.cos(rlng2 - rlng1);
		dist = Math.acos(dist); // величина центрального угла между пунктами А и Б,
								// выраженная в радианах
		dist = dist / Math.PI * 180; // переводим из радиан в градусы
		// One degree of arc is 60 nautical miles of 1852 m each, so this line yields metres.
		dist = dist * 60 * 1852; // градусы сводим в морские мили, мили - в метры
		// If rounding pushes the cosine sum slightly above 1, acos returns NaN. Callers receive -1
		// in that case, and getClosestHistoryAddress skips any negative distance.
		if (Double.isNaN(dist))
			return -1;
		return dist / 1000;
	}

	/**
	 * Compares provider names null-safely, so two fixes without a provider count as coming from
	 * the same one.
	 */
	private boolean providersEqual(String provider1, String provider2) {
		// providers equals or both null
		return (provider1 == null ? provider2 == null : provider1.equals(provider2));
	}

	private ITaxiClientAPI getApiClient() {
		return apiClient;
	}

	/**
	 * Fills the cache for this car and picture type and returns nothing, so callers read the bytes
	 * afterwards through getAutoImageCache or getAutoImageThumbCache. The request runs
	 * synchronously, so this must not be called on the main thread.
	 */
	public void loadAutoImage(Integer autoId, Integer pictureType) {
		byte[] bmp = null;
		Map<Integer, byte[]> cache;

		// A pictureType of 1 selects the 50-entry full-size cache. Every other value goes to the
		// 10-entry thumbnail cache.
		if (pictureType.intValue() == 1) {
			cache = autoImageCache;
		} else {
			cache = autoImageThumbCache;
		}

		bmp = cache.get(autoId);

		if (bmp == null) {
			ParamReqAutoImage req = new ParamReqAutoImage();
			req.setAuthrec(getSettings().getAuthRec());
			req.setAutoid(autoId);
			req.setPictureType(pictureType);
			// Exceptions from the API are not caught here and reach the caller. On a cache hit, no
			// request is sent.
			bmp = getApiClient().getAutoImage(req);
			cache.put(autoId, bmp);
		}
	}

	/**
	 * Returns null for null input or when decoding throws. BitmapFactory also returns null for
	 * bytes it cannot decode.
	 */
	public static Bitmap decodeBitmap(byte[] imgBytes) {
		if (imgBytes != null) {
			try {
				return BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	/**
	 * Reloads the server config for the current user. It returns true only when a config was
	 * fetched and saved.
	 */
	public boolean checkConfig() {
		ParamReqAuthRec authRec = getSettings().getAuthRec();
		return requestConfig(authRec);
	}

	public boolean requestConfigForDistrict(DistrictInfo district) {
		// Asks for a district's config without a user: the phone, pin and device fields are empty
		// and only the district index is filled in.
		ParamReqAuthRec rec = new ParamReqAuthRec("", "", district.getIdx(), "", "", "", "");
		return requestConfig(rec);
	}

	/**
	 * Fetches the district list, with up to 3 attempts one second apart. A protocol-version error
	 * stops at once and returns null.
	 */
	public ParamRespDistricts getDistricts2() {
		ParamRespDistricts res = null;

		int tries = 0;
		while (tries < 3) {
			logger.logInfo("attempt " + tries);
			try {
				res = getApiClient().getDistricts();
				logger.logInfo("attempt res = " + res);
				// The config_filterby_idxs resource is a comma-separated list of district indexes
				// or inclusive a-b ranges. With "3,10-12", a district with idx 11 is kept and idx
				// 5 is removed. If the resource is empty, the list stays unfiltered.
				String s = context.getResources().getString(R.string.config_filterby_idxs);
				if (res != null && !TextUtils.isEmpty(s)) {
					String[] eq = s.split(",");
					List<DistrictInfo> districtList = res.getDistrictList();
					for (Iterator<DistrictInfo> iterator = districtList.iterator(); iterator.hasNext();) {
						DistrictInfo districtInfo = iterator.next();
						boolean matched = false;
						for (String value : eq) {
							if (!value.contains("-") && districtInfo.getIdx() == Integer.parseInt(value)) {
								matched = true;
								break;
							}

							if (value.contains("-")) {
								String[] range = value.split("-");

								// Both range bounds are inclusive. A malformed entry makes
								// parseInt throw, and the generic catch below then counts that as
								// a failed attempt.
								if (districtInfo.getIdx() >= Integer.parseInt(range[0]) && districtInfo.getIdx() <= Integer.parseInt(range[1])) {
									matched = true;
									break;
								}
							}
						}
						if (!matched) {
							// Removes through the iterator, so the server's list is filtered in
							// place without a ConcurrentModificationException.
							iterator.remove();
						}
					}

				}
				break;
			} catch (WrongAPIProtocolVersionException v) {
				logger.logError("Error checking version", v);
				// A version mismatch is handed to the ApplicationManager and not retried, because
				// repeating the request would give the same answer.
				orderController.recheckWrongApiVersion();
				res = null;
				break;
			} catch (Exception e) {
				logger.logError("Error requesting districts", e);
				res = null;
			}
			tries++;
			try {
				// The one-second pause runs only after a failed attempt. An interrupt is
				// swallowed, and the loop continues.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return res;
	}

	/**
	 * Up to 3 attempts, one second apart. A successful fetch saves the config first, and then
	 * re-evaluates the automatic coupon against it. That order matters because
	 * applyAutomaticDiscount reads the current config from settings.
	 */
	private boolean requestConfig(ParamReqAuthRec rec) {
		boolean res = false;

		int tries = 0;
		while (tries < 3) {
			logger.logInfo("attempt " + tries);
			try {
				ParamRespConfig tres = getApiClient().getConfig(rec);
				logger.logInfo("attempt res = " + tres);
				getSettings().setAndSaveCurrentConfig(tres);
				applyAutomaticDiscount();
				res = true;
				break;
			} catch (WrongAPIProtocolVersionException v) {
				logger.logError("Error checking version", v);
				orderController.recheckWrongApiVersion();
				res = false;
				break;
			} catch (Exception e) {
				logger.logError("Error requesting config", e);
			}
			tries++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return res;
	}

	/**
	 * Pays for the order with a saved card binding and adds the given tip. A failed request is
	 * reported and yields null.
	 */
	public ParamRespPayCardBind payBindCard(String refid, String binding, int tips) {
		logger.logInfo("start payBindCard");
		ParamRespPayCardBind res = null;
		ParamReqCardBindPay param = new ParamReqCardBindPay();
		param.setAuthrec(getSettings().getAuthRec());
		param.setBinding(binding);
		param.setRefid(refid);
		param.setTip(tips);

		try {
			res = getApiClient().payBindCard(param);
		} catch (Exception e) {
			logger.reportException("paybycard error ", e);
		}

		// A success value of 0 is the paid case. Only then does the order's controller, if one is
		// registered for the refid, get told about the card payment.
		if (res != null && res.success == 0) {
			OrderController watcher = getOrderWatcher(param.getRefid());

			if (watcher != null) {
				watcher.onCardPaymentSuccess();
			}
		}

		return res;
	}

	/**
	 * Tells the server that this order is paid in cash. Errors are only reported, and the caller
	 * gets no result.
	 */
	public void payBindCash(String refid) {
		logger.logInfo("start payBindCash");
		ParamReqCardBindPay param = new ParamReqCardBindPay();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(refid);

		try {
			getApiClient().payByCash(param);
		} catch (Exception e) {
			logger.reportException("paybycash error ", e);
		}
	}

	/**
	 * Records the rating in analytics before sending it. API exceptions are not caught here, so
	 * they end the executor task.
	 */
	private void rateAuto2(int rating, String refid, List topics) {
		logger.release();
		logger.log(true, "start rateauto");
		ParamRespSucces response = null;
		getAnalytics().onOrderRate(rating);

		ParamReqRateAuto param = new ParamReqRateAuto();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(refid);

		param.setRating(rating);
		param.setTopics(topics);

		response = getApiClient().rateAuto(param);
		logger.log(true, "end rateauto res=" + response);
	}

	public void rateAutoAsync(int rating, String refid, List<Integer> topics) {
		executor.execute(() -> rateAuto2(rating, refid, topics));
	}

	/**
	 * Hands the type to AlarmPlayer with no message and without locking the device.
	 * createOrderToAuto uses type 1 when a chosen car accepts.
	 */
	public void showSystemNotification(int notificationType) {
		AlarmPlayer.playAlarm(notificationType, context, false, null);
	}

	public void showSystemNotificationMessage(String message, int notificationType, boolean lockDevice) {
		AlarmPlayer.playAlarm(notificationType, context, lockDevice, message);
	}

	/**
	 * Sends the FCM push token to the server as part of the client info. The token is fetched for
	 * the sender id in the current config. A null token sends nothing. Firebase's getToken blocks,
	 * which is why this runs on its own thread through sendClientInfoAsync.
	 */
	private void sendClientInfo() {
		logger.logInfo("start sendClientInfoAsync");
		try {
			String token = FirebaseInstanceId.getInstance().getToken(getSettings().getCurrentConfig().getFCMSenderId(), "FCM");

			if (token == null) {
				return;
			}

			analytics.onFcmToken(token);

			ParamReqUpdateClientInfo request = new ParamReqUpdateClientInfo();
			request.setAuthrec(getSettings().getAuthRec());
			request.setTokenpush(token);

			getApiClient().updateClientInfo(request);
		} catch (Exception e) {
			logger.reportException("sendClientInfoAsync error ", e);
		}
	}

	public void sendClientInfoAsync() {
		new Thread(() -> sendClientInfo()).start();
	}

	public void sendRegistrationFcmTokenAsync(DistrictInfo district) {
		new Thread(() -> sendRegistrationFcmToken(district)).start();
	}

	/**
	 * Makes up to 10 rounds, one second apart. Each round reloads the district's config, stops
	 * quietly if that config no longer asks for token registration, and otherwise sends the token
	 * with the district index. The loop ends early on a successful response.
	 */
	private void sendRegistrationFcmToken(DistrictInfo district) {
		logger.logInfo("start sendRegistrationFcmToken");
		try {
			ParamReqSendRegistrationFcmToken request = new ParamReqSendRegistrationFcmToken();

			int iter = 0;
			ParamRespSucces res = null;

			while (iter < 10 && (res == null || !res.isSuccess())) {
				// The config is fetched again each round, because the token registration depends
				// on the settings it saves. That inner call has its own 3 retries, so a round can
				// take several seconds.
				if (requestConfigForDistrict(district)) {
					if (!settings.getCurrentConfig().isNeedRequestRegisterationFCMSecretKey()) {
						return;
					}

					String token = FirebaseInstanceId.getInstance().getToken(getSettings().getCurrentConfig().getFCMSenderId(), "FCM");

					if (token != null) {
						request.setToken(token);
						request.setConfigid(district.getIdx());

						res = getApiClient().sendRegistrationFcmToken(request);
						if (res != null && res.isSuccess()) {
							logger.logInfo("sendRegistrationFcmToken token sended");
							return;
						}
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				iter++;
			}
		} catch (Exception e) {
			logger.reportException("sendRegistrationFcmToken error ", e);
		}
	}

	/**
	 * Replaces the stored fix only when isBetterLocation prefers it. It stamps the acceptance time
	 * that getLastLocation ages against.
	 */
	private void updateLastLocation(Location newLoc) {
		logger.logInfo("try updateLastLocation newloc=" + newLoc);
		if (newLoc != null && isBetterLocation(newLoc, lastLocation)) {
			logger.logInfo("setLastLocation loc=" + newLoc);
			lastLocationTime = System.nanoTime();
			lastLocation = newLoc;
		}
	}

	/** Determines whether one Location reading is better than the current Location fix
	 * @param loc  The new Location that you want to evaluate
	 * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	 */
	private boolean isBetterLocation(Location loc, Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = loc.getTime() - currentBestLocation.getTime();
		// Two minutes expressed in milliseconds: 1000 × 60 × 2 = 120000. Location.getTime() is
		// wall-clock milliseconds.
		boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
		boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use the new location
		// because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (loc.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		// More than 200 m worse counts as significantly less accurate. A newer fix from the same
		// provider is still accepted up to this limit.
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = providersEqual(loc.getProvider(), currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	public LocationListener getLocationListener() {
		return locationListener;
	}

	/**
	 * Sends the phone and SMS code together with the device details and current district index to
	 * register a PIN. Any exception is swallowed, and the method returns null.
	 */
	public ParamRespSucces register(final String phone, String smsCode) {
		logger.logInfo("start register");
		ParamRespSucces res = null;
		ParamReqAuthRec rec = new ParamReqAuthRec(phone, smsCode, getSettings().getCurrentConfig().getDistrictInfo().getIdx(),
				getSettings().getDeviceid(), getSettings().getDeviceModel(), getSettings().getOsVersion(), getSettings().getAppVersion());

		try {
			res = getApiClient().registerPin(rec);
		} catch (Exception e) {
		}
		logger.logInfo("res=" + res);
		return res;
	}

	/**
	 * Asks the server to start registering a card for the current user. The response's ext map is
	 * then read by registerCardSbrf.
	 */
	public ParamRespRegisterCard registerCard2() {
		logger.logInfo("start registerCard");
		ParamRespRegisterCard res = null;

		try {
			res = getApiClient().registerCard(getSettings().getAuthRec());
		} catch (Exception e) {
			logger.reportException("registerCard error ", e);
		}

		return res;
	}

	/**
	 * Takes the "path" and "morder" values that registerCard2 returned and passes them with the
	 * card details to the SBRF card client. Errors are reported and yield null.
	 */
	public RegisterCardSBRFResp registerCardSbrf(ParamRespRegisterCard registerCard, String accountNumber, String expiredDate, String cvc2, String cvPin) {
		RegisterCardSBRFResp resp = null;

		try {
			String path = registerCard.ext.get("path");
			String morder = registerCard.ext.get("morder");
			resp = sbrfCardClient.register(path, morder, accountNumber, expiredDate, cvc2, cvPin);

		} catch (Exception e) {
			logger.reportException("registerCardSBRF error ", e);
		}

		return resp;
	}

	/**
	 * @return null - if error
	 */
	public Point getNearestMapAddress(Point point) {
		Point res = null;
		try {
			ParamReqNearestMapAdr param = new ParamReqNearestMapAdr();
			param.setAuthrec(getSettings().getAuthRec());
			param.setCoord(point);

			// A null response throws inside the try, so it also ends in the null result.
			res = getApiClient().getNearestMapAdr(param).getPoint();
		} catch (Exception e) {
			logger.reportException("getNearestMapAdr error ", e);
			res = null;
		}

		return res;
	}

	/**
	 * @return null - if error
	 */
	private ParamRespCreateOrder createOrderRequest(ComposingOrderData orderData) {
		logger.release();
		logger.logInfo("start createOrder");
		ParamRespCreateOrder res = null;
		ParamReqOrder param = orderData.getParamReqOrder(true);

		param.setAuthrec(getSettings().getAuthRec());
		logger.logInfo("param=" + param);
		int tries = 0;
		while (tries < 3) {
			logger.logInfo("attempt " + tries);
			try {
				ParamRespCreateOrder tres = getApiClient().createOrder(param);
				logger.logInfo("attempt res = " + tres);
				res = tres;
				break;
			} catch (WrongAPIProtocolVersionException v) {
				logger.logError("Error sending create order request!", v);
				orderController.recheckWrongApiVersion();
				break;
			} catch (Exception e) {
				logger.logError("Error sending create order request!", e);
			}
			tries++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
		return res;
	}

	/**
	 * Wraps getCurrentOrderInfo2 so that exceptions become null. The polling loops in
	 * createOrderToAuto therefore keep going through network errors.
	 */
	private ParamRespOrderInfo requestOrderInfo(String refid) {
		ParamRespOrderInfo res = null;
		try {
			res = getCurrentOrderInfo2(refid);
		} catch (Exception e) {
			logger.logException(false, "Error requesting order info!", e);
		}
		return res;
	}

	/**
	 * Keeps sending the reject request for a 10000 ms window, pausing one second after each
	 * failure. A null response throws inside the try and is handled like any other error. Returns
	 * true as soon as the server confirms.
	 */
	public boolean cancelOrder(String refid) {
		logger.logInfo("start cancelOrder");
		ParamReqOrderAction param = new ParamReqOrderAction();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(refid);
		logger.logInfo("param=" + param);
		boolean res = false;
		// The window is timed with System.nanoTime in milliseconds, so changes to the wall clock
		// cannot stretch or shorten it.
		long startTime = System.nanoTime() / 1000000;
		ParamRespSucces response = null;
		int tries = 0;
		while ((System.nanoTime() / 1000000 - startTime) < 10000) {
			try {
				response = getApiClient().doReject(param);
				logger.logInfo("iter " + tries + ", res=" + response);
				if (response.isSuccess()) {
					res = true;
					break;
				}
			} catch (Exception e) {
				logger.logError("Error while order cancelling!", e);
			}
			tries++;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

		}
		logger.logInfo("cancelOrder result=" + res);
		return res;
	}

	/**
	 * Sends a single confirm request and returns true only on a successful response. Every
	 * failure, including an exception, gives false.
	 */
	private boolean approveOrder(String refid) {
		logger.log(true, "start approveOrder");
		boolean approved = false;
		ParamRespSucces response = null;
		try {
			ParamReqOrderAction param = new ParamReqOrderAction();
			param.setAuthrec(settings.getAuthRec());
			param.setRefid(refid);

			response = apiClient.doConfirm(param);
			logger.log(true, "res=" + response);

			if (response != null && response.isSuccess()) {
				approved = response.isSuccess();
			}

		} catch (Exception e) {
			logger.logException(false, "exception approveOrder ", e);
		}

		logger.log(true, "end approveOrder");
		return approved;
	}

	/**
	 * On approval, also tells the order's controller, if one is registered, that the order to the
	 * chosen car was confirmed.
	 */
	public boolean approveOrderAndNotify(String refid) {
		boolean b = approveOrder(refid);

		if (b) {
			OrderController watcher = getOrderWatcher(refid);

			if (watcher != null) {
				watcher.confirmAutoOrder();
			}
		}

		return b;
	}

	public void confirmAutoArrivedAsync(String refid) {
		executor.execute(() -> confirmAutoArrivedNow(refid));
	}

	private void confirmAutoArrivedNow(String refid) {
		confirmAutoArrived(refid);
	}

	/**
	 * Exceptions from the request are not caught inside this loop, so they end it and leave the
	 * executor task.
	 */
	private void confirmAutoArrived(String refid) {
		logger.log(true, "start ActionAutoAarrivedConfirm");

		ParamReqOrderAction param = new ParamReqOrderAction();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(refid);
		logger.log(true, "param=" + param);

		int tries = 0;
		ParamRespSucces response = new ParamRespSucces();
		response.setSuccess(false);

		// The response starts unsuccessful so the loop body runs at least once. At most 3
		// requests are sent, 1 second apart.
		while (tries < 3 && (response == null || !response.isSuccess())) {
			response = getApiClient().doConfirmAutoArrived(param);
			logger.log(true, "iter " + tries + ", res=" + response);
			tries++;
			if (response != null && response.isSuccess()) {
				break;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		logger.log(true, "end ActionAutoAarrivedConfirm");
	}

	public void confirmTaxStartWaitAsync(String refid) {
		executor.execute(() -> confirmTaxStartWaitNow(refid));
	}

	private void confirmTaxStartWaitNow(String refid) {
		confirmTaxStartWait(refid);
	}

	private void confirmTaxStartWait(String refid) {
		logger.log(true, "start ActionTaxStartWaitConfirm");

		ParamReqOrderAction param = new ParamReqOrderAction();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(refid);
		logger.log(true, "param=" + param);

		// The same three-attempt pattern as confirmAutoArrived, this time sent through
		// doConfirmTaxStartWait.
		int tries = 0;
		ParamRespSucces response = new ParamRespSucces();
		response.setSuccess(false);

		while (tries < 3 && (response == null || !response.isSuccess())) {
			response = getApiClient().doConfirmTaxStartWait(param);
			logger.log(true, "iter " + tries + ", res=" + response);
			tries++;

			if (response != null && response.isSuccess())
				break;

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		logger.log(true, "end ActionTaxStartWaitConfirm");
	}

	@SuppressWarnings("deprecation")
	private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) ClientApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates an order that is not aimed at a particular car. The estimated cost is truncated to a
	 * long and is 0 when no estimate exists.
	 */
	public ParamRespCreateOrder createOrderAndCheck(ComposingOrderData orderData) {
		if (orderData.getToAutoId() != null) {
			throw new IllegalArgumentException("orderData.toAutoId must be null");
		}

		long orderCost = orderData.getEstimCostInfo() != null ? (long) orderData.getEstimCostInfo().getCost() : 0;
		getAnalytics().onOrderCreateSubmit(orderCost, true);

		ParamRespCreateOrder res = createOrderRequest(orderData);

		// A null response or a null check result reports nothing to analytics. Callers must treat
		// a null return as failure.
		if (res != null && res.getRespCheckOrder() != null) {
			if (!res.getRespCheckOrder().getResponseErrorInfoList().isEmpty()) {

				StringBuilder failReason = new StringBuilder();

				// Joins every server error message with "; ", so the analytics failure reason
				// keeps all of them.
				for (ResponseErrorInfo reason : res.getRespCheckOrder().getResponseErrorInfoList()) {
					failReason.append(reason.getMessage());
					failReason.append("; ");
				}
				getAnalytics().onOrderCreateFail(failReason.toString(), orderCost);
			} else {
				// An empty error list means the server took the order. The order provider is told
				// with null, because no order info has been fetched yet.
				orderController.orderProvider.onOrderCreatedOnServer(null);
			}
		}

		return res;
	}

	/**
	 * Checks the order parameters with the server, then strips address errors out of the result
	 * through removeInvalidAddresses. Any failure returns null.
	 */
	public ParamRespCheckOrder getCheckOrder2(ComposingOrderData data, ParamReqOrder order) {
		ParamRespCheckOrder res = null;
		logger.log(true, "start getCheckOrder");

		try {
			res = getApiClient().getCheckOrder(order);
			logger.logInfo("res=" + res);
			removeInvalidAddresses(res, data);
			connErrorsCounter = 0;
		} catch (NeedReloginError n) {
			// A relogin error re-applies the current district, so the ApplicationManager can
			// rebuild the session for it.
			getOrderController().applyDistrictInfo(getSettings().getCurrentConfig().getDistrictInfo());
			res = null;
		} catch (ResourceAccessException n) {
			// Only ResourceAccessException failures raise the counter. Other exceptions just return null.
			connErrorsCounter++;
			logger.logError("Error while checkorder! connErrorsCounter=" + connErrorsCounter, n);
			res = null;
		} catch (Exception n) {
			logger.logError("Error while checkorder!", n);
			res = null;
		}

		return res;
	}

	/**
	 * @return null if the order was taken by the chosen car, otherwise the create order response
	 */
	public ParamRespCreateOrder createOrderToAuto(ComposingOrderData orderData) {
		if (orderData.getToAutoId() == null) {
			throw new IllegalArgumentException("orderData.toAutoId must not be null");
		}

		long orderCost = orderData.getEstimCostInfo() != null ? (long) orderData.getEstimCostInfo().getCost() : 0;
		getAnalytics().onOrderCreateSubmit(orderCost, false);

		ParamRespOrderInfo orderInfo = null;
		ParamRespCreateOrder res = null;

		res = createOrderRequest(orderData);

		if (res != null && res.getRespCheckOrder() != null) {
			if (res.getRespCheckOrder().getResponseErrorInfoList().isEmpty()) {
				// Polls up to 150 times, 2 seconds apart, so it waits for up to about 5 minutes
				// while the state is 1 or the info cannot be read. Any other state ends the wait.
				for (int i = 0; i < 150; i++) {
					orderInfo = requestOrderInfo(orderData.getRefid());
					if (orderInfo != null && orderInfo.getState() != 1) {
						break;
					}
					orderInfo = null;
					try {
						Thread.sleep(2000);
					} catch (Exception e) {
					}
				}

				// State 2 leads to up to 5 approval attempts. A successful approval sets state 3
				// locally without fetching again. If approval fails, the order is fetched again,
				// and states 3, 4 or 5 are accepted as final.
				if (orderInfo != null && orderInfo.getState() == 2) {

					for (int i = 0; i < 5; i++) {
						if (approveOrder(orderData.getRefid())) {
							orderInfo.setState(3);
							break;
						}
						orderInfo = requestOrderInfo(orderData.getRefid());

						if (orderInfo != null && (orderInfo.getState() == 3
								|| orderInfo.getState() == 4 || orderInfo.getState() == 5)) {
							break;
						}
						orderInfo = null;
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
						}
					}

					// If no usable info remains after the approval rounds, code "99" with the
					// common error text is added, so the analytics fail branch below reports it.
					if (orderInfo == null) {
						res.getRespCheckOrder().getResponseErrorInfoList().add(new ResponseErrorInfo("99", null, context.getString(R.string.app_error_common)));
					} else {
						showSystemNotification(1);
					}
				}

				else if (orderInfo == null || orderInfo.getState() != 71) {
					res.getRespCheckOrder().getResponseErrorInfoList().add(new ResponseErrorInfo("99", null, context.getString(R.string.app_error_common)));
				}

			}
		}

		// Any info that ends in a state other than 71 counts as created: analytics and the order
		// provider receive it, and null is returned. This holds even if an error was appended
		// above.
		if (orderInfo != null && orderInfo.getState() != 71) {
			getAnalytics().onOrderCreateSuccess(orderCost, orderInfo.getEstimCostInfo().getOptionid(), orderInfo.getEstimCostInfo().getOptionname());
			orderController.orderProvider.onOrderCreatedOnServer(orderInfo);
			return null;
		} else if (res != null && res.getRespCheckOrder() != null) {
			// An empty error list here can only come from state 71. Analytics then gets a fixed
			// reason instead of server messages.
			if (res.getRespCheckOrder().getResponseErrorInfoList().isEmpty()) {
				getAnalytics().onOrderCreateFail("Водитель занят", orderCost);
			} else {

				StringBuilder failReason = new StringBuilder();

				for (ResponseErrorInfo reason : res.getRespCheckOrder().getResponseErrorInfoList()) {
					failReason.append(reason.getMessage());
					failReason.append("; ");
				}
				getAnalytics().onOrderCreateFail(failReason.toString(), orderCost);
			}
		}

		return res;
	}

	/**
	 * Server errors with code "03" carry the index of a rejected address in their message. That
	 * address is saved to history, removed from the order, and dropped from the error list. All
	 * other errors are kept.
	 */
	private void removeInvalidAddresses(ParamRespCheckOrder res, ComposingOrderData orderData) {
		List<ResponseErrorInfo> lst = new ArrayList<ResponseErrorInfo>();
		for (ResponseErrorInfo ri : res.getResponseErrorInfoList()) {
			if (ri.getCode().equals("03")) {
				try {
					for (Address a : orderData.getAddressList()) {
						if (a instanceof LimeAddress && Integer.parseInt(ri.getMessage()) == ((LimeAddress) a).getAddressInfo().getIdx()) {
							AddressHistoryProvider.getInstance().add(new HistoryAddressRec(a));
							// deleteAddress takes the address ident rather than its object.
							// getNthIdent is given the 1-based position, so the address at list
							// index 0 uses ident 1.
							orderData.deleteAddress(orderData.getNthIdent(orderData.getAddressList().indexOf(a) + 1));
						}
					}
				} catch (Exception e) {
					logger.reportException("error delete invalid address", e);
				}
			} else {
				lst.add(ri);
			}
		}

		// After the removals, the order is padded back to at least 2 address slots, for example
		// the pickup and destination.
		while (orderData.getAddressList().size() < 2) {
			orderData.addAddress();
		}

		res.setResponseErrorInfoList(lst);

	}

	/**
	 * Returns null once the accepted fix is more than 900 seconds (15 minutes) old. The age is
	 * whole seconds from System.nanoTime, so 899.9 seconds still counts as 899.
	 */
	public Location getLastLocation() {
		long elapsed = System.nanoTime() - lastLocationTime;
		long age = elapsed / 1000000000;
		logger.logInfo("getLastLocation age=" + age);
		if (age > 15 * 60) {
			logger.logInfo("getLastLocation null");
			return null;
		} else {
			return lastLocation;
		}
	}

	public void updateLastKnownLocation(Location loc) {
		logger.logInfo("try updateLastKnownLocation newloc=" + loc);
		boolean isGoodLocation = true;

		if (loc != null) {
			// Both methods are looked up by reflection, because the elapsed-realtime clocks may
			// not exist on the running platform.
			Method locationGetElapsedTime = ReflectionUtils.findMethod(loc, "getElapsedRealtimeNanos");
			Method sysMethod = ReflectionUtils.findStaticMethod(SystemClock.class, "elapsedRealtimeNanos");

			if (locationGetElapsedTime == null || sysMethod == null) {
				// no elapsed realtime available, compare wall clock times instead
				logger.logInfo("try updateLastKnownLoaction Math.abs(System.currentTimeMillis() - loc.getTime())=" + (Math.abs(System.currentTimeMillis() - loc.getTime())));
				// Fallback check: the fix's wall-clock time must be within 300000 ms (5 minutes)
				// of now in either direction.
				isGoodLocation = (Math.abs(System.currentTimeMillis() - loc.getTime()) < 5 * 60 * 1000);
			} else {
				long sysNanos = (Long) ReflectionUtils.invoke(null, sysMethod, 0);
				logger.logInfo("try updateLastKnownLoaction sysNanos=" + sysNanos);
				long locNanos = (Long) ReflectionUtils.invoke(loc, locationGetElapsedTime, 0);
				logger.logInfo("try updateLastKnownLoaction locNanos=" + locNanos);
				logger.logInfo("try updateLastKnownLoaction Math.abs(locNanos-sysNanos)=" + (Math.abs(locNanos - sysNanos)));
				// Uses the boot-relative clocks: 60000000000 ns is 60 s, so the limit is 5
				// minutes. This comparison is not affected by changes to the wall clock.
				isGoodLocation = (Math.abs(locNanos - sysNanos) < 60000000000L * 5);
			}

			logger.logInfo("try updateLastKnownLoaction isGoodLocation=" + isGoodLocation);

			if (isGoodLocation) {
				// Even a recent enough fix still has to beat the stored one in isBetterLocation.
				updateLastLocation(loc);
			}
		}
	}

	public int spToPx(float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Divides by densityDpi/160 and truncates the result. At 480 dpi the factor is 3, so 300 px
	 * becomes 100 dp.
	 */
	public int pxToDp(float px) {
		return (int) (px / (context.getResources().getDisplayMetrics().densityDpi / 160.0F));
	}

	public int dipToPx(float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the system's status_bar_height dimension. A missing resource gives id 0, and
		// the method returns 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * Stops the order's service and removes it from the map under lock, so a concurrent put or
	 * notify cannot see a stopped service.
	 */
	public void releaseOrderService(String refId) {
		synchronized (lock) {
			BaseOrderService service = orderServices.get(refId);
			if (service != null) {
				service.stopOrderService();
				orderServices.remove(refId);
			}
		}
	}

	public void put(BaseOrderService service, String orderId) {
		synchronized (lock) {
			orderServices.put(orderId, service);
		}
	}

	public void notifyOrderService(String refId) {
		notifyOrderServiceWithForce(refId, false);
	}

	/**
	 * When force is false this is the same as notifyOrderService. If no service is registered for
	 * the ref id, nothing happens.
	 */
	public void notifyOrderServiceWithForce(String refId, boolean force) {
		synchronized (lock) {
			BaseOrderService service = orderServices.get(refId);
			if (service != null) {
				service.updateNotification(refId, force);
			}
		}
	}

	/**
	 * Reloads the config and card list, then lets the composing order know its data changed. If
	 * the config cannot be fetched, nothing is refreshed.
	 */
	private void refreshOrderData() {
		if (checkConfig()) {
			readCardBindList();
			getOrderController().getComposingOrder().notifyComposingOrderDataChanged();
		}
	}

	public void refreshOrderDataAsync() {
		getExecutor().execute(() -> refreshOrderData());
	}

	public List<CardBindInfo> readCardBindList() {
		logger.logInfo("start readCardBindList");
		try {

			ParamRespCardBinds res = getApiClient().getCardBinds(getSettings().getAuthRec());

			// A null or empty list from the server is saved as null. The event is posted either
			// way, so listeners always re-read the stored list.
			if (res != null && res.getCardBindList() != null && res.getCardBindList().size() > 0) {
				getSettings().setAndSaveListCardBinds(res.getCardBindList());
			} else {
				getSettings().setAndSaveListCardBinds(null);
			}
			de.greenrobot.event.EventBus.getDefault().post(new Settings.CardBindListChangedEvent());

			// Returns what Settings holds after saving, rather than the raw response.
			return getSettings().getListCardBinds();
		} catch (Exception e) {
			logger.reportException("readCardBindList error ", e);
			return null;
		}

	}

	public ParamRespSucces deleteBindCard2(String bindingId) {
		logger.logInfo("start deleteBindCard");
		ParamRespSucces res = null;
		ParamReqCardBindDelete param = new ParamReqCardBindDelete();
		param.setAuthrec(getSettings().getAuthRec());
		param.setBinding(bindingId);

		try {
			res = getApiClient().deleteBindCard(param);
			// The local reset below runs whenever the delete request returns without throwing,
			// whatever the response says.
			UserInfo ui = getSettings().getUserInfo();

			if (ui.getLastCardUsed() != null && ui.getLastCardUsed().getBindingId().equals(bindingId)) {
				ui.setLastCardUsed(null);

				// Payment variant 1 goes with the switch to cash just below. The composing order
				// keeps its bonus flag and coupon id.
				ui.setLastPaymentVariant(1);
				ComposingOrderData composingOrderData = getOrderSession().getComposingOrder();
				composingOrderData.setPaymentType(new PaymentTypeCash(composingOrderData.getWithbonus(), composingOrderData.getCouponId()));
				getSettings().setAndSaveUserInfo(ui);
			}

			readCardBindList();
		} catch (Exception e) {
			logger.reportException("deleteBindCard error ", e);
			res = null;
		}

		return res;
	}

	public ParamRespUserPrefs getUserPrefs(ParamReqAuthRec rec) {
		try {
			return getApiClient().getUserPrefences(rec);
		} catch (Exception e) {
			logger.reportException("getUserPrefences error ", e);
			return null;
		}
	}

	public ParamRespSucces sendUserPreferences(ParamReqUpdateUserPrefs param) {
		try {
			return getApiClient().updateUserPreferences(param);
		} catch (Exception e) {
			logger.reportException("sendUserPreferences error ", e);
			return null;
		}
	}

	/**
	 * @return null if error
	 **/
	public List<RespAddressInfo> getSuggestAddresses(ParamReqSuggestAdr param) {
		// A null response throws inside the try, so it also ends in the null result. The same
		// holds for the other address lookups below.
		try {
			return getApiClient().getSuggestAdr(param).getAdrlist();
		} catch (Exception e) {
			logger.reportException("getSuggestAdr error ", e);
		}

		return null;
	}

	/**
	 * @return null if error
	 **/
	public List<RespAddressInfo> getSuggestAddressDetail(ParamReqSuggestAdrDetail param) {
		try {
			return getApiClient().getSuggestAdrDetail(param).getAdrlist();
		} catch (Exception e) {
			logger.reportException("getSuggestAdrDetail error ", e);
		}

		return null;
	}

	/**
	 * @return null if error
	 **/
	public List<RespAddressInfo> getNearestAddresses(ParamReqNearestAdr param) {
		try {
			return getApiClient().getNearestAdr(param).getAdrlist();
		} catch (Exception e) {
			logger.reportException("getNearestAdr error ", e);
		}

		return null;
	}

	/**
	 * @return null if error
	 **/
	public ParamRespAddress getAddressesInfo(ParamReqAddressInfoList param) {
		try {
			return getApiClient().getInfoAdr(param);
		} catch (Exception e) {
			logger.reportException("getAddressesInfo error ", e);
		}

		return null;
	}

	/**
	 * @return null if error
	 **/
	public ParamRespMapRouting getMapRouting(List<Point> points) {
		try {
			ParamReqMapRouting req = new ParamReqMapRouting(settings.getAuthRec(), points);
			return getApiClient().mapRouting(req);
		} catch (Exception e) {
			logger.reportException("getMapRouting error ", e);
		}

		return null;
	}

	/**
	 * Builds a fresh auth record from the stored phone and pincode, plus the current district and
	 * device details, to register a promo code.
	 */
	public ParamRespSucces registerPromoCode(String regCode) {
		analytics.onCouponSubmit();
		String phone = getSettings().getAuthRec().getPhone();
		String pincode = getSettings().getAuthRec().getPincode();

		logger.logInfo("start registerPromoCode");
		ParamRespSucces res = null;
		ParamReqRegisterAsFriend req = new ParamReqRegisterAsFriend();
		ParamReqAuthRec authRec = new ParamReqAuthRec(phone, pincode, getSettings().getCurrentConfig().getDistrictInfo().getIdx(), getSettings().getDeviceid(),
				getSettings().getDeviceModel(), getSettings().getOsVersion(), getSettings().getAppVersion());

		req.setAuthrec(authRec);
		req.setPromoCode(regCode);

		logger.logInfo("param=" + req);
		long startTime = System.nanoTime() / 1000000;
		int tries = 0;
		// Retries for a 3000 ms window, one second apart, but only while the request throws. Any
		// response ends the loop, including an unsuccessful one. The config and the composing
		// order's parameters are refreshed after that response.
		while ((System.nanoTime() / 1000000 - startTime) < 3000) {
			try {
				res = getApiClient().registerAsFriend(req);
				logger.logInfo("iter " + tries + ", res=" + res);
				checkConfig();
				if (orderController.orderProvider.isComposing()) {
					getOrderSession().getComposingOrder().checkOrderParamsAsync();
				}
				logger.logInfo("registered res=" + res);
				break;
			} catch (Exception e) {
				logger.logError("Error while registering promocode!", e);
			}
			tries++;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		if (res == null) {
			// If every attempt threw, a failed result with the common error message is made up, so
			// callers and analytics always get a non-null value.
			res = new ParamRespSucces(false, ClientApplication.getInstance().getString(R.string.app_error_common));
		}

		if (res.isSuccess()) {
			getAnalytics().onCouponSuccess();
		} else {
			getAnalytics().onCouponFail();
		}

		logger.logInfo("registerPromoCode tries ended, res=" + res);
		return res;
	}

	public ParamRespSucces sendFeedbackMessage(String orderRefId, String theme, String message) {
		try {
			ParamReqFeedbackMessage param = new ParamReqFeedbackMessage(getSettings().getAuthRec(), orderRefId, theme, message);
			return getApiClient().sendFeedbackMessage(param);
		} catch (Exception e) {
			logger.reportException("sendFeedbackMessage error", e);
			return null;

		}
	}

	/**
	 * The counter is also raised from outside this class. isNetworkUnavailable treats 3 or more as
	 * a lost connection, and setConnErrors resets it.
	 */
	public void incrementConnErrors() {
		connErrorsCounter++;
	}

	public int getConnErrors() {
		return connErrorsCounter;
	}

	/**
	 * Requests a PIN for the phone in the current district. Any exception is swallowed, and the
	 * method returns null.
	 */
	public ParamRespSucces requestPin2(String phone, String smsCode) {
		logger.logInfo("requestpin start");
		ParamRespSucces res = null;
		ParamReqRequestPin req = new ParamReqRequestPin(phone, getSettings().getCurrentConfig().getDistrictInfo().getIdx(), smsCode);

		try {
			res = getApiClient().requestPin(req);
		} catch (Exception e) {
		}

		logger.logInfo("requestpin res\t=" + res);
		return res;
	}

	/**
	 * Asks for the order's track points starting from lastTs. API exceptions are not caught here
	 * and reach the caller.
	 */
	public ParamRespTrackData getTrackData2(String refid, Long lastTs) {

		ParamReqTrackData inVal = new ParamReqTrackData();
		inVal.setAuthrec(getSettings().getAuthRec());
		inVal.setRefId(refid);
		inVal.setStarttimestamp(lastTs);

		return getApiClient().getTrackData(inVal);

	}

	public ParamRespSucces changeOrder(ParamReqOrderChange param) {
		try {
			return getApiClient().changeOrder(param);
		} catch (Exception e) {
			logger.reportException("changeOrder error", e);
			return null;
		}
	}

	/**
	 * The new value is sent as the order's offer cost. Any failure returns null without logging.
	 */
	public ParamRespSucces changeOrderOption(String orderId, BigDecimal newDuration) {

		try {
			ParamReqChangeOrderOptionToAlternate param = new ParamReqChangeOrderOptionToAlternate();
			param.setAuthrec(settings.getAuthRec());
			param.setRefid(orderId);
			param.setOfferCost(newDuration);

			return getApiClient().doChangeOrderOptionToAlternate(param);
		} catch (Exception e) {
			return null;
		}
	}

	public ParamRespFeedbackData getFeedbackData(String refid) {
		try {
			ParamReqFeedbackData param = new ParamReqFeedbackData(getSettings().getAuthRec(), refid);
			return getApiClient().getFeedbackData(param);
		} catch (Exception e) {
			logger.reportException("getFeedbackData error ", e);
			return null;
		}
	}

	public void deleteHistoryOrder(String refid) {
		try {
			ParamReqOrderAction param = new ParamReqOrderAction();
			param.setAuthrec(getSettings().getAuthRec());
			param.setRefid(refid);
			getApiClient().deleteHistoryOrder(param);
		} catch (Exception e) {
			logger.reportException("deleteHistoryTrip error ", e);
		}
	}

	/**
	 * Returns the history address nearest to the point, among those within rangeKM. Once an
	 * address has been chosen, only a valid one can replace it. With a range of 0.5, a valid entry
	 * at 0.3 km followed by an invalid one at 0.2 km gives the 0.3 km entry.
	 */
	public Address getClosestHistoryAddress(double lat, double lon, double rangeKM) {
		logger.log(true, "start getClosestLastObj for latitude=" + lat + " , longitude=" + lon + ", rangeKM=" + rangeKM);

		double foundedDist = -1;
		Address res = null;
		List<HistoryAddressRec> hist = AddressHistoryProvider.getInstance().getHistory();
		if (hist != null && hist.size() > 0) {
			logger.log(true, "hist.size=" + hist.size());

			for (HistoryAddressRec ho : hist) {
				double d = distanceKm(lat, lon, ho.getAddress().toPoint().getLat(), ho.getAddress().toPoint().getLon());
				boolean isValidAddress = ho.getAddress().isValid();

				// d >= 0 skips the -1 that distanceKm returns on NaN. Using <= means that among
				// equal distances, the later history entry wins.
				if (d >= 0 && (d <= foundedDist || foundedDist < 0) && d <= rangeKM && (res == null || isValidAddress)) {
					res = ho.getAddress();
					logger.log(true, "save point");
					foundedDist = d;
				}
			}
		}
		return res;
	}

	/**
	 * Pushes the chosen coupon into the order session's coupon holder, if the session has one.
	 * This is run on the UI thread through runOnUiThread.
	 */
	private void applyCoupon(CouponInfo coupon) {
		if (getOrderSession().getCoupons() != null) {
			getOrderSession().getCoupons().setValue(coupon);
		}
	}

	/**
	 * Picks the best coupon automatically, but only when every condition holds. The payment is not
	 * by contract, the order asks for automatic discounts, and it has no coupon yet. The config
	 * must enable coupons, allow automatic choice, and list at least one. The cost estimate must
	 * allow paying with bonus.
	 */
	public void applyAutomaticDiscount() {
		ComposingOrderData cod = getOrderSession().getComposingOrder();
		if (!(cod.getPaymentType() instanceof PaymentTypeContract) && cod.isNeedApplyDiscountAutomatically) {
			EstimCostInfo costInfo = cod.getEstimCostInfo();
			ParamRespConfig mbrc = settings.getCurrentConfig();
			if (costInfo != null && cod.getCouponId() == null && mbrc.isCouponEnabled() && mbrc.isChooseCouponAutomatically() && mbrc.getCouponList().size() > 0 && costInfo.getBonusInfo() != null
					&& costInfo.getBonusInfo().getBonusPayEnabled()) {
				CouponInfo coup = OrderUtils.pickBestCoupon(mbrc.getCouponList());

				if (coup != null) {
					// The coupon id is set right away on the calling thread. Only the session
					// update is posted to the main thread, because requestConfig calls this from
					// worker threads.
					cod.setCouponId(coup.getIdx());
					runOnUiThread(() -> applyCoupon(coup));
				}
			}
		}
	}

	/**
	 * The ringtone is created on the first call and reused afterwards. Any error is printed and
	 * does not stop the caller.
	 */
	public void playRingtone() {
		try {
			if (notificationRingtone == null) {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				notificationRingtone = RingtoneManager.getRingtone(Mapbox.getApplicationContext(), notification);
			}
			notificationRingtone.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void runOnUiThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	public void openOrderRedirect(String orderRefId, boolean forced) {
		Intent intent = new Intent(ClientApplication.getInstance(), frmRedirect.class);

		// NEW_TASK is needed to start an activity from the application context. CLEAR_TOP with
		// SINGLE_TOP reuses a redirect screen that is already open instead of stacking another
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.putExtra("param_forced", forced);
		intent.putExtra("param_orderRefId", orderRefId);
		ClientApplication.getInstance().startActivity(intent);
	}

	/**
	 * Must run once before other calls, because it creates analytics, settings, both API clients
	 * and the crash handler. The redirect listener is registered last, when the services it uses
	 * are ready.
	 */
	public void initialize(Context context) {
		logger.logInfo("initializeWithContext");
		this.context = context;
		AnalyticsListenerFactory analyticsListenerFactory = new AnalyticsListenerFactory(context, new AnalyticsKeys(context.getString(R.string.yandex_metrica_default_key),
				context.getString(R.string.yandex_metrica_client_key), context.getString(R.string.appsflyer_metrica_key)));
		analytics = analyticsListenerFactory.createAnalyticsListener();
		settings = new Settings(context);
		Thread.setDefaultUncaughtExceptionHandler(logger);
		logger.log(false, "Starting SESSION...");
		// The API client is given both configured server URLs from settings.
		apiClient = new TaxiApiClient(new String[] { settings.getServerURL1(), settings.getServerURL2() });
		sbrfCardClient = new SbrfCardClient();
		getOrderController().addListener(orderRedirectListener);
	}

	/**
	 * If a service is already registered for the order, only its notification is refreshed.
	 * Otherwise the first of the six service classes that is not running is started in the
	 * foreground with the ref id. If all six are running, nothing is started.
	 */
	public void startOrderService(final String refId) {
		logger.release();
		BaseOrderService service = orderServices.get(refId);
		if (service == null) {
			Class<?> clazz = null;
			if (!isServiceRunning(OrderService1.class)) {
				clazz = OrderService1.class;
			} else if (!isServiceRunning(OrderService2.class)) {
				clazz = OrderService2.class;
			} else if (!isServiceRunning(OrderService3.class)) {
				clazz = OrderService3.class;
			} else if (!isServiceRunning(OrderService4.class)) {
				clazz = OrderService4.class;
			} else if (!isServiceRunning(OrderService5.class)) {
				clazz = OrderService5.class;
			} else if (!isServiceRunning(OrderService6.class)) {
				clazz = OrderService6.class;
			}

			if (clazz != null) {
				Intent intentService = new Intent(ClientApplication.getInstance(), clazz);
				intentService.putExtra("param_order_ref_id", refId);
				androidx.core.content.ContextCompat.startForegroundService(context, intentService);
			}
		} else {
			service.updateNotification(refId, false);
		}
	}

	public Settings getSettings() {
		return settings;
	}

	public ApplicationManager getOrderController() {
		return orderController;
	}

	/**
	 * Goes through the ApplicationManager's order provider to reach the order session, which holds
	 * the composing order and coupon holder.
	 */
	public OrderFlow getOrderSession() {
		return orderController.orderProvider.getFragmentBridge();
	}

	/**
	 * Returns the order controller the provider holds for this ref id. Callers here check it for
	 * null before use.
	 */
	public OrderController getOrderWatcher(String refid) {
		return orderController.orderProvider.getOrder(refid);
	}

	/**
	 * Returns the ref id of the provider's current order.
	 */
	public String getPrivateKey() {
		return orderController.orderProvider.getCurrentRefId();
	}

	public void setRetryCounter(int retryCounter) {
		this.retryCounter = retryCounter;
	}

	public int getRetryCounter() {
		return retryCounter;
	}

	public AnalyticsListener getAnalytics() {
		return analytics;
	}

	/**
	 * Stops every registered service under lock.
	 */
	private void releaseOrderServices() {
		logger.release();
		synchronized (lock) {
			for (String key : orderServices.keySet()) {
				BaseOrderService os = orderServices.get(key);

				if (os != null) {
					os.stopOrderService();
				}
			}
		}
	}

	public Map<Integer, byte[]> getAutoImageThumbCache() {
		return autoImageThumbCache;
	}

	/**
	 * Sends the ref id with the auth record and treats state 0 the same as a missing answer by
	 * returning null. Exceptions are not caught here.
	 */
	public ParamRespOrderInfo getCurrentOrderInfo2(String refId) {
		ParamReqOrderAction param = new ParamReqOrderAction();
		param.setAuthrec(getSettings().getAuthRec());
		param.setRefid(refId);

		ParamRespOrderInfo info = getApiClient().getCurrentOrderInfo(param);

		if (info == null || info.getState() == 0) {
			info = null;
		}

		return info;
	}

	public String getRawResponse(String url) {
		return apiClient.sendRequest(url);
	}

	public Executor getExecutor() {
		return executor;
	}

	public ParamRespOrderHistory getOrderHistory2() {
		try {
			return getApiClient().getOrderHistory(getSettings().getAuthRec());
		} catch (Exception e) {
			logger.reportException("getOrderHistory error ", e);
			return null;
		}
	}

	public Map<Integer, byte[]> getAutoImageCache() {
		return autoImageCache;
	}

	/**
	 * Status 6 and 7 have their own texts. Every other code is shown as in progress.
	 */
	public String getTripStatusText(int statusCode) {

		if (statusCode == 6) {
			return context.getString(R.string.trip_status_end_success);
		} else if (statusCode == 7) {
			return context.getString(R.string.trip_status_end_cancel);
		} else {
			return context.getString(R.string.trip_status_in_progress);
		}
	}

	private void clearLastLocation() {
		lastLocation = null;
	}

	/**
	 * Drops the stored location fix and stops all order services.
	 */
	public void release() {
		clearLastLocation();
		releaseOrderServices();
	}

	/**
	 * Reports offline when there is no active network that is connected or connecting. It also
	 * reports offline when 3 or more connection errors were counted, even if a network is up.
	 */
	public boolean isNetworkUnavailable() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

		return !isConnected || getConnErrors() >= 3;
	}

	public void setConnErrors(int i) {
		connErrorsCounter = i;
	}
}
