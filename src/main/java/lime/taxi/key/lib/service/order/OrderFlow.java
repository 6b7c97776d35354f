/*
 * Operations an order screen flow exposes: showing updates and fragments, navigating to a fragment
 * as a FragmentState, coupon live data, the cost estimate, creating an order Transition, the
 * composing order, refresh, reset and step index.
 */
package lime.taxi.key.lib.service.order;

import androidx.fragment.app.Fragment;

import lime.taxi.key.lib.dao.ComposingOrderData;
import lime.taxi.key.lib.service.util.UtilityBase;
import lime.taxi.taxiclient.webAPIv2.CouponInfo;
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo;

public interface OrderFlow {
    void showOrderUpdate(UtilityBase state);

    void showFragment(Fragment fragment);

    FragmentState navigateTo(Fragment fragment);

    androidx.lifecycle.MutableLiveData<CouponInfo> getCoupons();

    EstimCostInfo getEstimCostInfo3();

    Transition createOrderState(boolean isLoading);

    ComposingOrderData getComposingOrder();

    FragmentState currentState();

    void refreshOrder();

    void resetOrder();
    void setStepIndex(int i);
}
