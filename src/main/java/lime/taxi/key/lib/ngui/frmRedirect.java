/*
 * Hosts the client's main screen: a drawer menu, a map view and one fragment container whose
 * content is chosen from the application state. redirectToForm asks the ApplicationManager for a
 * navigation target, then finishes, starts another activity or swaps the fragment kept under the
 * back stack name "top". It runs from onStart and onNewIntent, and from onCreate unless the app
 * was restored in the settings-check state. Drawer entries and the bottom bonus or coupon bar
 * follow the current server config through requestUiUpdate and updateCouponOrBonusBar. A nested
 * helper observes LiveData to slide a coupon hint in and out, and lifecycle callbacks are passed
 * on to the MapView.
 */
package lime.taxi.key.lib.ngui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.mapboxsdk.maps.MapView;

import java.util.List;

import kotlin.Unit;

import app.ui.binding.RedirectBinding;
import app.client.ui.main.format.Formatters;
import lime.taxi.key.id14.R;
import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.dao.Settings;
import lime.taxi.key.lib.ngui.address.Address;
import lime.taxi.key.lib.ngui.address.HistoryAddressRec;
import lime.taxi.key.lib.ngui.address.IAddressListItem;
import lime.taxi.key.lib.ngui.address.LimeAddress;
import lime.taxi.key.lib.ngui.address.NullAddress;
import lime.taxi.key.lib.ngui.address.provider.AddressHistoryProvider;
import lime.taxi.key.lib.ngui.choosepayment.frmChoosePayment;
import lime.taxi.key.lib.ngui.utils.AlertUtils;
import lime.taxi.key.lib.ngui.utils.DialogBtnData;
import lime.taxi.key.lib.ngui.utils.debounce.OnClickListenerDebounceKt;
import lime.taxi.key.lib.ngui.widgets.ActiveOrdersWidget;
import lime.taxi.key.lib.ngui.widgets.AddressInfoFrmFromMapWidget;
import lime.taxi.key.lib.service.appstates.ActiveOrderInfo;
import lime.taxi.key.lib.service.appstates.ApplicationManager;
import lime.taxi.key.lib.service.appstates.ApplicationState;
import lime.taxi.key.lib.service.appstates.OrderManager;
import lime.taxi.key.lib.service.appstates.SettingsCheckState;
import lime.taxi.key.lib.service.appstates.StateUIResult;
import lime.taxi.key.lib.service.order.OrderController;
import lime.taxi.key.lib.utils.MapCameraUtils;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;
import lime.taxi.taxiclient.webAPIv2.CouponInfo;
import lime.taxi.taxiclient.webAPIv2.ParamRespConfig;
import lime.taxi.taxiclient.webAPIv2.SerializedLimeAddress;
import lime.taxi.taxiclient.webAPIv2.ShortAddressInfo;
import lime.taxi.taxiclient.webAPIv2.UrlAddInfo;

/**
 * Implements the map and action bar holder interfaces by handing out views from the inflated
 * binding, so fragments in the container can drive the shared map, overlay, search icons and
 * active-orders strip.
 */
public class frmRedirect extends AbstractBaseActivity implements IMapHolder, IActionBarHolder {
    /**
     * Main-thread handler used only by the network-status loop below; onPause clears every
     * callback on it, which stops that loop until onResume calls run again.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FeatureChooseCoponAutomatically featureChooseCoupon = new FeatureChooseCoponAutomatically();
    /**
     * After updateCouponOrBonusBar has shown a bar, only one of these two controllers is non-null;
     * switching mode nulls the other, so switching back builds a fresh one.
     */
    private BonusBarController bonusBarController;
    private CouponBarController couponBarController;
    /**
     * Shows the connection-error banner while the service reports the network unavailable and
     * re-posts itself every 1000 ms, so the banner tracks the network state about once a second
     * while the activity is resumed.
     */
    Runnable balanceRefresher = new Runnable() {
        @Override
        public void run() {
            // Ends the loop once the activity is destroyed, so a run already posted does not touch
            // views after that.
            if (wasDestroyed()) {
                return;
            }
            if (getService().isNetworkUnavailable()) {
                binding.connErrorMsg.setVisibility(View.VISIBLE);
            } else {
                binding.connErrorMsg.setVisibility(View.GONE);
            }
            handler.postDelayed(balanceRefresher, 1000);
        }
    };
    /**
     * Holds the most recent dialog opened by frmUseBonusDialog; onDestroy dismisses this one.
     */
    private androidx.appcompat.app.AlertDialog bonusDialog;
    /**
     * This and the following ...Action and ...Wrapper methods adapt void methods to the Kotlin
     * Unit-returning function type taken by setOnClickListenerWithDebounce and DialogBtnData; they
     * return null as the Unit result.
     */
    private Unit onApplyHistoryAddressAction() {
        onApplyHistoryAddress();
        return null;
    }

    /**
     * Refreshes the new-order entry's visibility before opening the drawer from the start edge, so
     * each tap on the menu button shows that entry in line with the current active-order list.
     */
    private Unit onDrawerSetupAction() {
        updateOrdersVisibility();
        binding.drawerLayout.openDrawer(Gravity.START);
        new RecyclerView(this).scrollToPosition(1);
        getResources().getColor(R.color.amber_50);
        return null;
    }

    private Unit onBonusClicked() {
        showBonusOrCoupon();
        return null;
    }

    private Unit onTariffsClicked() {
        openTariffs();
        return null;
    }

    /**
     * The drawer's feedback entry is bound here and opens the trip history fragment with
     * newInstance(true); the history entry goes through onArchiveWrapper, which passes false.
     */
    private Unit onHistoryWrapper() {
        onHistoryClicked();
        return null;
    }

    private Unit onSettingsWrapper() {
        onSettingsClicked();
        return null;
    }

    private Unit onBonusDialogWrapper() {
        showBonusDialog();
        return null;
    }

    private Unit onInviteWrapper() {
        openInviteFriendsAction();
        return null;
    }

    /**
     * Bound to the drawer's exit entry; it closes the drawer and calls restartLoading on the order
     * controller.
     */
    private Unit onNewOrderWrapper() {
        onNewOrderClicked();
        return null;
    }

    private Unit onNewOrderDialogWrapper() {
        showNewOrderDialog();
        return null;
    }

    private Unit onFavoritesWrapper() {
        onFavoritesClicked();
        return null;
    }

    private Unit onArchiveWrapper() {
        onArchiveClicked();
        return null;
    }

    private Unit onPaymentWrapper() {
        onPaymentClicked();
        return null;
    }

    private Unit onPromoCodeWrapper() {
        onPromoCodeClicked();
        return null;
    }

    private Unit onPaymentSelectWrapper() {
        onPaymentSelectClicked();
        return null;
    }

    private ActionBarDrawerToggle drawerToggle;
    /**
     * Values read from an intent by parseExtras; orderRefId can be null or empty when the extra is
     * absent.
     */
    private class ExtrasParams {
        boolean forced;
        boolean needShowCurrentOrder;
        String orderRefId;

        public ExtrasParams(boolean forced, boolean needShowCurrentOrder, String orderRefId) {
            this.forced = forced;
            this.needShowCurrentOrder = needShowCurrentOrder;
            this.orderRefId = orderRefId;
        }
    }
    /**
     * Replaced on every redirectToForm call and read only by its log line.
     */
    private ApplicationState currentState = null;
    /**
     * Last target acted on; redirectToForm skips a target equal to it, so repeated calls from
     * onCreate, onStart or onNewIntent with an unchanged result do not replace the fragment again.
     */
    private StateUIResult lastTarget;
    /**
     * Order ref taken from the launch or a new intent; while it stays empty, redirectToForm and
     * the fragments opened here fall back to whatever the callee does with "" or, in
     * redirectToForm, to the provider's current ref.
     */
    private String orderRefId = "";
    /**
     * Refreshes the drawer's bonus entries whenever the fragment back stack changes; added in
     * onCreate and removed in onDestroy.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            requestUiUpdate();
        }
    };
    /**
     * Outcomes are checked in this order: a target equal to lastTarget does nothing,
     * clearBackStack finishes the activity without updating lastTarget, an intent starts that
     * activity, and a fragment replaces the container content. A target with none of these leaves
     * everything unchanged. Passing forced as true gives resolveNavigation null instead of the
     * fragment now shown.
     */
    private void redirectToForm(boolean forced) {
        ApplicationManager app = getService().getOrderController();
        ApplicationState newState = app.getCurrentState();
        logger.log(true, "call redirectToForm, oldState = " + currentState + ", state = " + newState);
        currentState = newState;
        Fragment currentFragmentInBackStack = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // Example: launched without an orderRefId extra, the field is "" so the provider's current
        // ref is passed; with forced true the resolver also sees no current fragment.
        StateUIResult target = app.resolveNavigation(this, TextUtils.isEmpty(orderRefId) ? getService().getOrderController().orderProvider.getCurrentRefId() : orderRefId, forced ? null : currentFragmentInBackStack);
        if (target.equals(lastTarget)) {
            return;
        }
        if (target.getClearBackStack()) {
            finish();
            return;
        }
        if (target.getIntent() != null) {
            lastTarget = target;
            startActivity(target.getIntent());
            return;
        }
        Fragment newFragmentToActivity = target.getFragment();
        if (newFragmentToActivity != null) {
            lastTarget = target;
            logger.logInfo("oldFragment=" + currentFragmentInBackStack + ", newFragment=" + newFragmentToActivity);
            // Popping "top" inclusively removes the previous redirect's entry and any fragments
            // opened above it, so each redirect leaves a single "top" entry in the stack.
            getSupportFragmentManager().popBackStack("top", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction t = getSupportFragmentManager().beginTransaction();
            t.replace(R.id.fragment_content, newFragmentToActivity).addToBackStack("top");
            // Slide animations are set only when the target is ready and a fragment was already in
            // the container, so the first fragment appears without animation.
            if (target.getReady()) {
                if (currentFragmentInBackStack != null) {
                    t.setCustomAnimations(
                        R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit
                    );
                }
            }
            // Unlike commit(), this variant does not throw when the activity state has already
            // been saved, which can be the case in onNewIntent and onStart.
            t.commitAllowingStateLoss();
        }
    }
    /**
     * Bonus takes precedence: with both bonus and coupons enabled the bonus dialog opens; with
     * neither, the tap does nothing.
     */
    private void showBonusOrCoupon() {
        if (getService().getSettings().getCurrentConfig().isBonusEnabled()) {
            bonusDialog = frmUseBonusDialog.showBonusDialogOrInvite(this);
        } else if (getService().getSettings().getCurrentConfig().isCouponEnabled()) {
            showFragment(frmChoosePayment.newInstance(orderRefId));
        }
    }
    /**
     * Yes runs onApplyHistoryAddress through its Unit adapter; Cancel carries no action, so the
     * dialog just closes.
     */
    private void showNewOrderDialog() {
        binding.drawerLayout.closeDrawers();
        AlertUtils.confirmDialog(
                R.string.app_askneworder_title,
                R.string.app_askneworder_message,
                new DialogBtnData(getString(R.string.app_askneworder_yes_btn), this::onApplyHistoryAddressAction),
                new DialogBtnData(getString(R.string.app_cancel), null)
        ).show(getSupportFragmentManager(), null);
    }

    @Override
    public FrameLayout getMapOverlay() {
        return binding.ivCurrentFromMapClickable;
    }

    @Override
    public FrameLayout getMapFrame() {
        return binding.flMap;
    }

    /**
     * Shows the strip only when hasComposingOrders is true and then hands it the provider's full
     * active order list.
     */
    @Override
    public void updateActiveOrdersView() {
        if (hasComposingOrders()) {
            binding.activeOrdersWidget.setVisibility(View.VISIBLE);
            List<ActiveOrderInfo> activeORders = getService().getOrderController().orderProvider.getActiveOrders();
            binding.activeOrdersWidget.setOrders(activeORders);
        } else {
            binding.activeOrdersWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public ImageView getCurrentImage() {
        return binding.ivCurrent;
    }

    @Override
    public ImageView getRingImage() {
        return binding.ivRing;
    }

    @Override
    public AddressInfoFrmFromMapWidget getAddressInfoWidget() {
        return binding.llAddressInfoWidget;
    }

    private RedirectBinding binding;
    @Override
    public void setBottomPanelVisibility(int visibility) {
        // The bottom panel is the llBonus container that holds the bonus or coupon bar built in
        // updateCouponOrBonusBar.
        binding.llBonus.setVisibility(visibility);
    }

    /**
     * Hiding the menu button also locks the drawer so it cannot be swiped open; 0 and 1 are
     * DrawerLayout's LOCK_MODE_UNLOCKED and LOCK_MODE_LOCKED_CLOSED.
     */
    @Override
    public void setDrawerMenuButtonVisibility(int visibility) {
        binding.llDrawerMenuIconContainer.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            binding.drawerLayout.setDrawerLockMode(0);
        } else {
            binding.drawerLayout.setDrawerLockMode(1);
        }
    }

    /**
     * Every drawer entry plus the menu and bonus buttons go through the debounce helper, so rapid
     * repeated taps are filtered; the coupon hint gets a plain touch listener instead.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.llDrawerMenuIconContainer, this::onDrawerSetupAction);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.frameBonus, this::onBonusClicked);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.newOrder, this::onNewOrderDialogWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.favorites, this::onFavoritesWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.history, this::onArchiveWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.bonusAccount, this::onBonusDialogWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.bonusInviteFriends, this::onInviteWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.cardsInfo, this::onPaymentWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.bonusRegisterPromocode, this::onPromoCodeWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.coupons, this::onPaymentSelectWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.aboutTariffs, this::onTariffsClicked);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.feedback, this::onHistoryWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.preferences, this::onSettingsWrapper);
        OnClickListenerDebounceKt.setOnClickListenerWithDebounce(binding.drawerRoot.exit, this::onNewOrderWrapper);


        binding.choosedCouponAutomaticallyWidget.setOnTouchListener((v, event) -> onDismissTouch(v, event));
    }
    /**
     * Any touch on the coupon hint hides it and simulates a click on the bonus frame, which runs
     * onBonusClicked through its listener. Returning true consumes the event, so the widget's own
     * click handling does not run.
     */
    private boolean onDismissTouch(View v, MotionEvent e) {
        binding.choosedCouponAutomaticallyWidget.setVisibility(View.INVISIBLE);
        binding.frameBonus.callOnClick();
        return true;

    }
    /**
     * Marks an order as pending, then creates one: if the provider is already composing,
     * createOrder gets null; otherwise it gets the session's composing order, whose from-address
     * is filled from the latest active order when it is still a NullAddress.
     */
    private void onApplyHistoryAddress() {
        ApplicationManager app = getService().getOrderController();
        OrderManager orderManager = app.orderProvider;
        orderManager.setPendingOrder(true);
        final ComposingOrderData composingOrderData;
        Address pendingToAddress = null;
        if (orderManager.isComposing()) {
            composingOrderData = null;
        } else {
            composingOrderData = getService().getOrderSession().getComposingOrder();
            if (!orderManager.getActiveOrders().isEmpty() && composingOrderData.getAddressFrom() instanceof NullAddress) { // apply previous order
                // The last element of getActiveOrders() is taken as the most recent order. If the
                // controller is null, the from-address stays unchanged.
                OrderController controller = orderManager.getOrder(orderManager.getActiveOrders().get(orderManager.getActiveOrders().size() - 1).getOrderRefId());
                if (controller != null) {
                    // The first entry of that order's address list is used as the new pickup
                    // point.
                    ShortAddressInfo addr = controller.getOrderInfo().getAddressList().get(0);
                    if (addr.getSerAddress() instanceof SerializedLimeAddress) {
                        // A serialized Lime address is matched by idx against history records; the
                        // loop has no break, so the last matching record wins, and no match leaves
                        // the from-address as it was.
                        for (HistoryAddressRec rec : AddressHistoryProvider.getInstance().getHistory()) {
                            if (rec.getAddress() instanceof LimeAddress) {
                                if (((SerializedLimeAddress) addr.getSerAddress()).getIdx() == ((LimeAddress) rec.getAddress()).getAddressInfo().getIdx()) {
                                    pendingToAddress = rec.getAddress();
                                }
                            }
                        }
                    } else {
                        // Any other serialized address is turned back into an Address by the
                        // configured address provider.
                        pendingToAddress = getService().getSettings().getAddressProvider().toAddress(addr.getSerAddress());
                    }
                }
                if (pendingToAddress != null) {
                    composingOrderData.setAddressFrom(pendingToAddress);
                }
            }
        }
        getService().getOrderController().orderProvider.createOrder(composingOrderData);
    }

    @Override
    public FloatingActionButton getAlignMapButton() {
        return binding.fbAlignMap;
    }

    @Override
    public MapView getMap() {
        return binding.mapView;
    }

    @Override
    public ImageView getCurrentFromMapIcon() {
        return binding.ivCurrentFromMap;
    }

    @Override
    public ImageView getSearchIcon() {
        return binding.ivCurrentFromMapCenterCircle;
    }

    @Override
    public ProgressBar getSearchProgress() {
        return binding.progressSearchAddress;
    }

    /**
     * An open drawer is only closed. Otherwise this method acts only when the shown fragment is
     * not an AbstractBaseFragment or reports allowsBackNavigation as false; a fragment returning
     * true gets no action from here.
     */
    @Override
    public void onBackPressed() {
        boolean closeSuper = false;
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawers();
        } else {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_content);

            if (f instanceof AbstractBaseFragment) {
                if (!((AbstractBaseFragment) f).allowsBackNavigation()) {
                    closeSuper = true;
                }
            } else {
                closeSuper = true;
            }

            if (closeSuper) {
                // Exits the app only when the back stack count is one or less; otherwise popBackStack()
                // runs.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    getService().getOrderController().restartLoading();
                }
            }
        }
    }

    /**
     * The drawer's new-order entry is shown only while at least one active order exists.
     */
    private void updateOrdersVisibility() {
        if (getService().getOrderController().orderProvider.getActiveOrders().isEmpty()) {
            binding.drawerRoot.newOrder.setVisibility(View.GONE);
        } else {
            binding.drawerRoot.newOrder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        binding = RedirectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Content is laid out behind the status bar; applyTopInsets then pushes the drawer, menu
        // button and bonus card down by the status bar height.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.status_bar));

        bindClickListeners();

        // Both description resources are passed as 0; the callbacks below rebuild the options menu
        // and refresh the drawer's bonus entries each time the drawer opens or closes.
        drawerToggle = new ActionBarDrawerToggle(this, binding.drawerLayout, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                frmRedirect.this.supportInvalidateOptionsMenu();
                requestUiUpdate();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                frmRedirect.this.supportInvalidateOptionsMenu();
                requestUiUpdate();
            }
        };
        drawerToggle.syncState();
        binding.drawerLayout.setDrawerListener(drawerToggle);

        ExtrasParams extrasParams = parseExtras(getIntent());
        // An absent or empty extra keeps the field's "" default.
        if (!TextUtils.isEmpty(extrasParams.orderRefId)) {
            orderRefId = extrasParams.orderRefId;
        }
        ApplicationManager app = getService().getOrderController();
        logger.logInfo("frmRedirect savedInstanceState=" + bundle + ", state=" + app.getCurrentState());
        // When restored in the settings-check state, every back stack entry is popped (null name
        // with INCLUSIVE), the state is reset, and the from-map screen is shown directly if the
        // reset lands in an OrderManager that is composing. redirectToForm is skipped here but
        // still runs from onStart.
        if (app.getCurrentState() instanceof SettingsCheckState) {
            logger.logInfo("frmRedirect restored within EXIT state. Emulating standard app run...");
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            getService().getOrderController().resetCurrentState();
            if (getService().getOrderController().getCurrentState() instanceof OrderManager && getService().getOrderController().orderProvider.isComposing()) {
                showFromMap(getService().getOrderSession().getComposingOrder().getRefid());
            }
        } else {
            redirectToForm(false);
        }

        getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
        // Mapbox's MapView needs each host lifecycle callback passed on; this call and those in
        // onStart, onResume, onPause, onStop, onLowMemory, onSaveInstanceState and onDestroy keep
        // it in step.
        binding.mapView.onCreate(bundle);
        binding.activeOrdersWidget.setMapHolder(this);
        applyTopInsets();

        // Registered with observeForever, which ties it to no lifecycle, so onDestroy must remove
        // it to stop callbacks after the activity is gone.
        featureChooseCoupon.recreateObserver.startObserving();
    }

    /**
     * Adds the status bar height as top margin to three views because the fullscreen layout flags
     * set in onCreate draw content under the status bar.
     */
    private void applyTopInsets() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.drawerRoot.scroll.getLayoutParams();
        lp.setMargins(lp.leftMargin, getService().getStatusBarHeight(), lp.rightMargin, lp.bottomMargin);
        binding.drawerRoot.scroll.requestLayout();

        lp = (ViewGroup.MarginLayoutParams) binding.llDrawerMenuIconContainer.getLayoutParams();
        lp.setMargins(lp.leftMargin, getService().getStatusBarHeight(), lp.rightMargin, lp.bottomMargin);
        binding.llDrawerMenuIconContainer.requestLayout();

        lp = (ViewGroup.MarginLayoutParams) binding.bonusCard.getLayoutParams();
        lp.setMargins(lp.leftMargin, getService().getStatusBarHeight(), lp.rightMargin, lp.bottomMargin);
        binding.bonusCard.requestLayout();
    }

    /**
     * Returns false, false and "" when the intent carries no extras; with extras, a missing string
     * extra comes back null, which callers handle with TextUtils.isEmpty.
     */
    private ExtrasParams parseExtras(Intent intent) {
        Bundle bundle = intent.getExtras();

        boolean forced = false;
        boolean needShowCurrentOrder = false;
        String orderRefId = "";
        if (bundle != null) {
            forced = intent.getBooleanExtra("param_forced", false);
            needShowCurrentOrder = intent.getBooleanExtra("param_need_show_current_order", false);
            orderRefId = intent.getStringExtra("param_orderRefId");
        }
        return new ExtrasParams(forced, needShowCurrentOrder, orderRefId);
    }


    /**
     * Nulls the static suggestion state held by three fragment classes so it does not carry over
     * between runs.
     */
    public static void clearStaticRefs() {
        frmFromMap.Companion.setSuggestShowed(null);
        frmMainWithMap.Companion.setSuggestShowed(null);
        frmFavoriteAddress.suggestState = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
        // The map view is destroyed through MapCameraUtils, which decides whether destruction is
        // allowed.
        MapCameraUtils.destroyMapViewIfAllowed(binding.mapView);
        if (bonusDialog != null) {
            bonusDialog.dismiss();
        }
        featureChooseCoupon.recreateObserver.stopObserving();
    }

    /**
     * Any change to the composing order resets the order session and refreshes the drawer's bonus
     * entries.
     */
    public void onEventMainThread(ComposingOrderData.ComposingOrderChangedEvent event) {
        getService().getOrderSession().resetOrder();
        requestUiUpdate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        binding.mapView.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // With needShowCurrentOrder the provider switches to orderRefId, which is the new extra
        // or, if that is empty, the ref kept from earlier; redirectToForm is not called in that
        // case.
        ExtrasParams extrasParams = parseExtras(intent);
        if (!TextUtils.isEmpty(extrasParams.orderRefId)) {
            this.orderRefId = extrasParams.orderRefId;
        }
        if (extrasParams.needShowCurrentOrder) {
            getService().getOrderController().orderProvider.switchOrder(orderRefId);
        } else {
            redirectToForm(extrasParams.forced);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the item first only while its drawer indicator is enabled.
        if (drawerToggle.isDrawerIndicatorEnabled() && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Home is handled only while the back stack count exceeds one; otherwise it falls
        // through to super.
        if (item.getItemId() == android.R.id.home) {
            if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                onBackPressed();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes every pending callback, including balanceRefresher's next run; the coupon hint's
        // own handler is separate and is not cleared here.
        handler.removeCallbacksAndMessages(null);
        binding.mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestUiUpdate();
        // Called directly to restart the once-a-second network check stopped in onPause.
        balanceRefresher.run();
        checkPromoCode();
        binding.mapView.onResume();
        // Registered with this activity as lifecycle owner, so LiveData detaches it on destroy.
        featureChooseCoupon.couponObserver.startObserving();
    }

    /**
     * Opens the promo code screen on each resume when the state is an OrderManager, the order can
     * still be modified, bonus or coupons are enabled, and a promo code is stored in settings.
     */
    private void checkPromoCode() {
        if (getService().getOrderController().getCurrentState() instanceof OrderManager) {
            if (getService().getOrderController().orderProvider.canModifyOrder(orderRefId)) {
                Settings set = getService().getSettings();
                if ((set.getCurrentConfig().isBonusEnabled() || set.getCurrentConfig().isCouponEnabled()) && set.getPromoCode() != null) {
                    this.startActivity(new Intent(this, frmInputPromoCode.class));
                }
            }
        }
    }

    /**
     * Refreshes only the drawer entries built by updateBonusViews.
     */
    private void requestUiUpdate() {
        updateBonusViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        binding.mapView.onSaveInstanceState(bundle);
    }

    /**
     * Replaces the container fragment without a back stack entry, so Back does not return to the
     * previous one; plain commit() throws if called after the state is saved.
     */
    private void replaceWithSlideLeft(Fragment f) {
        getSupportFragmentManager().beginTransaction()
            .setCustomAnimations(
                R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit)
            .replace(R.id.fragment_content, f).commit();
    }

    public void showFromMap(String orderRefId) {
        replaceWithSlideLeft(frmFromMap.newInstance(orderRefId));
    }

    /**
     * With flags 0, entries above the named one are popped and the named entry stays shown.
     */
    public void popBackStackTo(String name) {
        getSupportFragmentManager().popBackStack(name, 0);
    }

    public void showMainWithMap(String orderRef) {
        replaceWithSlideLeft(frmMainWithMap.Companion.newInstance(orderRef));
    }

    public void showSearchingForAuto(String orderRefId) {
        replaceWithSlideLeft(frmSearchingForAutoChoose.Companion.newInstance(orderRefId));
    }

    public void showSearchingConfirm(String orderRefId, AutoInfo auto) {
        replaceWithSlideLeft(frmSearchingForAutoChooseConfirm.Companion.newInstance(auto, orderRefId));
    }

    public void showFragment(Fragment f) {
        showFragmentWithBackStack(f, null);
    }

    /**
     * Each call adds a back stack entry so Back returns to the previous fragment; showFragment
     * passes a null name, while favorites uses "favorite_address" so popBackStackTo can return to
     * it.
     */
    public void showFragmentWithBackStack(Fragment f, String backStackTitle) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(
                        R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit,
                        R.anim.fragment_slide_right_enter,
                        R.anim.fragment_slide_right_exit)
                .replace(R.id.fragment_content, f)
                .addToBackStack(backStackTitle).commit();
    }

    /**
     * Example: two active orders gives true; one active order while composing gives true; one
     * active order not composing, or none at all, gives false.
     */
    private boolean hasComposingOrders() {
        List<ActiveOrderInfo> orders = getService().getOrderController().orderProvider.getActiveOrders();
        boolean hasComposing = getService().getOrderController().orderProvider.isComposing();
        return orders.size() > 1 || (hasComposing && orders.size() > 0);
    }

    /**
     * Sets drawer entry visibility from the current config. Bonus mode shows the balance,
     * formatted into menu_bonus_balance, and shows invite and promo entries only when a bonus info
     * ref exists.
     */
    public void updateBonusViews() {
        Formatters formatters = getService().getSettings().getFormatters();
        ListItemWidget bonusAccountItem = binding.drawerRoot.bonusAccount;
        LinearLayout inviteFriends = binding.drawerRoot.bonusInviteFriends;
        LinearLayout registerPromocodeItem = binding.drawerRoot.bonusRegisterPromocode;
        View dividerBonus = binding.drawerRoot.dividerBonus;
        if (getService().getSettings().getCurrentConfig().isBonusEnabled()) {
            bonusAccountItem.setFirstLine(String.format(
                    getString(R.string.menu_bonus_balance),
                    formatters.money.formatMoney(
                        getService().getSettings().getCurrentConfig().getClientInfo().getBonusSum()
                    )));
            bonusAccountItem.setVisibility(View.VISIBLE);
            if (getService().getSettings().getCurrentConfig().getBonusInfoRef() != null) {
                inviteFriends.setVisibility(View.VISIBLE);
                registerPromocodeItem.setVisibility(View.VISIBLE);
            } else {
                inviteFriends.setVisibility(View.GONE);
                registerPromocodeItem.setVisibility(View.GONE);
            }
            dividerBonus.setVisibility(View.VISIBLE);
        } else {
            if (!getService().getSettings().getCurrentConfig().isCouponEnabled()) {
                bonusAccountItem.setVisibility(View.GONE);
                inviteFriends.setVisibility(View.GONE);
                dividerBonus.setVisibility(View.GONE);
            } else {
                inviteFriends.setVisibility(View.VISIBLE);
            }
            registerPromocodeItem.setVisibility(View.GONE);
            if (getService().getSettings().getCurrentConfig().getBonusInfoRef() != null) {
                inviteFriends.setVisibility(View.VISIBLE);
            } else {
                inviteFriends.setVisibility(View.GONE);
            }
        }
        // Coupons enabled always hides the bonus account entry, even when the bonus branch above
        // showed it.
        if (getService().getSettings().getCurrentConfig().isCouponEnabled()) {
            bonusAccountItem.setVisibility(View.GONE);
        }

        LinearLayout cardInfo = binding.drawerRoot.cardsInfo;
        if (getService().getSettings().getCurrentConfig().getPayByCardInfo() != null) {
            cardInfo.setVisibility(View.VISIBLE);
        }
        else{
            cardInfo.setVisibility(View.GONE);
        }

        LinearLayout coupons = binding.drawerRoot.coupons;
        if (getService().getSettings().getCurrentConfig().isCouponEnabled())
            coupons.setVisibility(View.VISIBLE);
        else coupons.setVisibility(View.GONE);

        // Items are rebuilt only for a non-empty list; a null or empty list leaves any items added
        // by an earlier call in place.
        if (getService().getSettings().getCurrentConfig().getUrlAddInfoList() != null) {
            if (getService().getSettings().getCurrentConfig().getUrlAddInfoList().size() > 0) {
                binding.drawerRoot.addItemsLayout.removeAllViews();

                for (final UrlAddInfo urlAddInfo : getService().getSettings().getCurrentConfig().getUrlAddInfoList()) {
                    // Each item shows the link name as title with no icon and an empty subtitle;
                    // tapping it opens that URL in frmBrowser.
                    ListItemWidget item = ListItemWidget.create(this, new IAddressListItem() {
                        @Override
                        public String getTitle() {
                            return urlAddInfo.getName();
                        }

                        @Override
                        public Integer getIcon() {
                            return null;
                        }

                        @Override
                        public String getSubtitle() {
                            return "";
                        }

                        @Override
                        public String getExtra() {
                            return null;
                        }
                    });
                    OnClickListenerDebounceKt.setOnClickListenerWithDebounce(item, () -> openUrlAddInfo(urlAddInfo));
                    item.setFirstLineTextColor(androidx.core.content.ContextCompat.getColor(getApplicationContext(), R.color.theme_text_secondary));

                    binding.drawerRoot.addItemsLayout.addView(item);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning to the activity re-resolves navigation; an unchanged
        // target is skipped by the lastTarget check.
        redirectToForm(false);
        binding.mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        binding.mapView.onStop();
    }

    private void openPromoCode() {
        this.startActivity(new Intent(this, frmInputPromoCode.class));
        binding.drawerLayout.closeDrawers();
    }

    /**
     * Returns Unit as null because it is passed as a lambda to the debounce helper.
     */
    private Unit openUrlAddInfo(UrlAddInfo urlAddInfo) {
        showFragment(frmBrowser.newInstance(urlAddInfo.getName(), urlAddInfo.getUrl()));
        binding.drawerLayout.closeDrawers();
        return null;
    }

    private void openInviteFriendsAction() {
        openInviteFriends();
        binding.drawerLayout.closeDrawers();
    }

    private void openInviteFriends() {
        this.startActivity(new Intent(this, frmInviteFriends.class));
        binding.drawerLayout.closeDrawers();
    }

    private void showBonusDialog() {
        bonusDialog = frmUseBonusDialog.showBonusDialogOrInvite(this);
        binding.drawerLayout.closeDrawers();
    }

    /**
     * The drawer closes even when no tariffs URL is configured; then nothing else opens.
     */
    private void openTariffs() {
        binding.drawerLayout.closeDrawers();
        if (getService().getSettings().getCurrentConfig().getUrl_abouttarrifs() != null) {
            showFragment(frmBrowser.newInstance(getString(R.string.frmredirect_abouttarifs), getService().getSettings().getCurrentConfig().getUrl_abouttarrifs()));
        }
    }

    private void onPromoCodeClicked() {
        openPromoCode();
        binding.drawerLayout.closeDrawers();
    }
    /**
     * The payment and coupon entries both open the payment chooser for orderRefId.
     */
    private void onPaymentClicked() {
        showFragment(frmChoosePayment.newInstance(orderRefId));
        binding.drawerLayout.closeDrawers();
    }
    private void onPaymentSelectClicked() {
        showFragment(frmChoosePayment.newInstance(orderRefId));
        binding.drawerLayout.closeDrawers();
    }
    private void onNewOrderClicked() {
        binding.drawerLayout.closeDrawers();
        getService().getOrderController().restartLoading();
    }
    private void onFavoritesClicked() {
        showFragmentWithBackStack(new frmFavoriteAddress(), "favorite_address");
        binding.drawerLayout.closeDrawers();
    }
    private void onHistoryClicked() {
        showFragment(frmTripHistory.Companion.newInstance(true));
        binding.drawerLayout.closeDrawers();
    }
    private void onArchiveClicked() {
        showFragment(frmTripHistory.Companion.newInstance(false));
        binding.drawerLayout.closeDrawers();
    }
    private void onSettingsClicked() {
        showFragment(new frmPrefs());
        binding.drawerLayout.closeDrawers();
    }

    /**
     * Uses its own handler so clearing pending hides in onComposingRecreated leaves the network
     * loop alone, and onPause's clearing of the outer handler does not cancel these hides.
     */
    private class FeatureChooseCoponAutomatically {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final ObserveChoosedCouponAutomatically couponObserver = new ObserveChoosedCouponAutomatically();
        private final ObserveRecreateComposingState recreateObserver = new ObserveRecreateComposingState();

        private class ObserveChoosedCouponAutomatically {
            private final Observer<CouponInfo> observer = (it) -> onCouponChosen(it);

            /**
             * Subscribes only when an order is being composed and the session exposes a coupons
             * LiveData at that moment.
             */
            private void startObserving() {
                if (getService().getOrderController().orderProvider.isComposing()) {
                    if (getService().getOrderSession().getCoupons() != null) {
                        getService().getOrderSession().getCoupons().observe(frmRedirect.this, observer);
                    }
                }
            }

            /**
             * Each chosen coupon shows the hint and posts a hide 10000 ms later; earlier posted
             * hides are not cancelled here.
             */
            private void onCouponChosen(CouponInfo couponInfo) {
                if (getService().getOrderController().orderProvider.isComposing()) {
                    showCouponMessage(couponInfo);
                    handler.postDelayed(() -> animateHint(), 10000);
                }
            }

            private void showCouponMessage(CouponInfo coupon) {
                // Spaces in the formatted nominal are swapped for the HTML non-breaking space
                // entity.
                String nominal = getService().getSettings().getFormatters().money.formatNominal(coupon.getNominal()).replace(" ", "&#160;");
                // Caps the message at two fifths of the screen width, for example 432 px on a 1080
                // px wide display.
                binding.choosedCouponAutomaticallyWidget.setMaxMessageWidth(getResources().getDisplayMetrics().widthPixels * 2 / 5);
                binding.choosedCouponAutomaticallyWidget.setMessage(getString(R.string.discount_applyed_message_coupon, nominal));
                binding.choosedCouponAutomaticallyWidget.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int width = binding.choosedCouponAutomaticallyWidget.getMeasuredWidth();
                // Slides the hint in from one width to the right to its place after a 1000 ms
                // delay over 500 ms; it becomes visible only when the animation starts.
                ValueAnimator anim = ObjectAnimator.ofFloat(binding.choosedCouponAutomaticallyWidget, View.TRANSLATION_X, width, 0);
                anim.setStartDelay(1000);
                anim.setDuration(500);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation, boolean isReverse) {
                        binding.choosedCouponAutomaticallyWidget.setVisibility(View.VISIBLE);
                    }
                });
                anim.start();
            }
        }

        private class ObserveRecreateComposingState {
            private final Observer<Boolean> observer = composingRecreated -> onComposingRecreated(composingRecreated);

            private void startObserving() {
                getService().getOrderController().orderProvider.getTransientLiveData().observeForever(observer);
            }

            /**
             * Cancels every pending delayed hide and hides the hint at once.
             */
            private void onComposingRecreated(Boolean composingRecreated) {
                handler.removeCallbacksAndMessages(null);
                animateHint();
            }

            private void stopObserving() {
                getService().getOrderController().orderProvider.getTransientLiveData().removeObserver(observer);
            }
        }

        /**
         * Does nothing unless the hint is visible; otherwise slides it right by its width over 500
         * ms and makes it INVISIBLE at the end so it no longer takes touches.
         */
        private void animateHint() {
            if (binding.choosedCouponAutomaticallyWidget.getVisibility() == View.VISIBLE) {
                binding.choosedCouponAutomaticallyWidget.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int width = binding.choosedCouponAutomaticallyWidget.getMeasuredWidth();
                ValueAnimator anim = ObjectAnimator.ofFloat(binding.choosedCouponAutomaticallyWidget, View.TRANSLATION_X, 0, width);
                anim.setDuration(500);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation, boolean isReverse) {
                        binding.choosedCouponAutomaticallyWidget.setVisibility(View.INVISIBLE);
                    }
                });
                anim.start();
            }
        }
    }
    /**
     * Coupons take precedence over bonus; with either enabled and no composing orders per
     * hasComposingOrders, the matching bar is shown and refreshed, otherwise the bottom panel is
     * hidden.
     */
    @Override
    public void updateCouponOrBonusBar(boolean couponChanged) {
        ParamRespConfig config = getService().getSettings().getCurrentConfig();
        if (config.isCouponEnabled() && !hasComposingOrders()) {
            setBottomPanelVisibility(View.VISIBLE);
            // A controller is built only when missing, after clearing the frame of the other
            // controller's views.
            if (couponBarController == null) {
                binding.frameBonus.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) frmRedirect.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                couponBarController = new CouponBarController(this, inflater, binding.frameBonus);
                bonusBarController = null;
            }
            couponBarController.refresh(couponChanged);
        } else if (config.isBonusEnabled() && !hasComposingOrders()) {
            setBottomPanelVisibility(View.VISIBLE);
            if (bonusBarController == null) {
                binding.frameBonus.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) frmRedirect.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                bonusBarController = new BonusBarController(this, inflater, binding.frameBonus);
                couponBarController = null;
            }
            bonusBarController.updateBonusBar(couponChanged);
        } else {
            setBottomPanelVisibility(View.GONE);
        }
    }

    @Override
    public ActiveOrdersWidget getActiveOrdersWidget() {
        return binding.activeOrdersWidget;
    }

    @Override
    public void hideActiveOrders() {
        binding.activeOrdersWidget.setVisibility(View.GONE);
    }

    /**
     * A config change refreshes the drawer entries, since their visibility depends on bonus,
     * coupon, card and link settings.
     */
    public void onEventMainThread(Settings.CurrentConfigChangedEvent event) {
        requestUiUpdate();
    }
}
