/*
 * A mutable holder of the user's data with one derived value: getPaymentType turns the stored
 * variant code into a payment object, taking the bonus flag and coupon from the order being
 * composed and, for a card, the stored card.
 */
package lime.taxi.key.lib.dao;

import lime.taxi.key.lib.comm.payment.PaymentType;
import lime.taxi.key.lib.comm.payment.PaymentTypeCard;
import lime.taxi.key.lib.comm.payment.PaymentTypeCash;
import lime.taxi.key.lib.comm.payment.PaymentTypeContract;
import lime.taxi.taxiclient.webAPIv2.CardBindInfo;
import lime.taxi.taxiclient.webAPIv2.ReadUserProfile;

/**
 * The registered user: phone and PIN (the credentials of every request), the profile and the last
 * payment choice. lastPaymentVariant: 1 cash, 2 contract, 3 card (0 = not chosen yet).
 */
public class UserInfo {
    private String phone;
    private String pin;
    private CardBindInfo lastCardUsed;
    private int lastPaymentVariant;
    private ReadUserProfile userProfile;

    public UserInfo() {
    }

    public UserInfo(String phone, String pin, CardBindInfo lastCardUsed, int lastPaymentVariant, ReadUserProfile userProfile) {
        this.phone = phone;
        this.pin = pin;
        this.lastCardUsed = lastCardUsed;
        this.lastPaymentVariant = lastPaymentVariant;
        this.userProfile = userProfile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public CardBindInfo getLastCardUsed() {
        return lastCardUsed;
    }

    public void setLastCardUsed(CardBindInfo lastCardUsed) {
        this.lastCardUsed = lastCardUsed;
    }

    public int getLastPaymentVariant() {
        return lastPaymentVariant;
    }

    public void setLastPaymentVariant(int lastPaymentVariant) {
        this.lastPaymentVariant = lastPaymentVariant;
    }

    public ReadUserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(ReadUserProfile userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * The payment type of the last payment variant, keeping the order's bonus and coupon choice.
     */
    public PaymentType getPaymentType(ComposingOrderData orderData) {
        // Any code other than 2 or 3 falls to cash, including 0 (not chosen) and unknown values;
        // for example, variant 0 with the bonus switched on gives a cash payment that still uses
        // the bonus.
        switch (lastPaymentVariant) {
            case 2:
                // A contract payment takes neither the bonus flag nor the coupon from orderData.
                return new PaymentTypeContract();
            case 3:
                // lastCardUsed is passed as stored, so a card variant with no saved card gives a
                // card payment holding null.
                return new PaymentTypeCard(orderData.getWithbonus(), orderData.getCouponId(), lastCardUsed);
            default:
                return new PaymentTypeCash(orderData.getWithbonus(), orderData.getCouponId());
        }
    }
}
