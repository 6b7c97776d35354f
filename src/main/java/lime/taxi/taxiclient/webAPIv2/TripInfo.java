/*
 * Figures for a trip as read from JSON: costs, distance, time and bonus sums. Each is stored as
 * sent, with no arithmetic between them.
 */
package lime.taxi.taxiclient.webAPIv2;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TripInfo {
    /**
     * All fields are primitives, so any figure missing from the JSON reads as zero, not null.
     */
    private double cost;
    /**
     * Kept apart from cost; nothing in this class derives one from the other or checks them
     * against each other.
     */
    private double costWithoutBonus;
    private double distance;
    /**
     * The only integer figure. The rest are doubles, so sums can carry fractions such as 12.5.
     */
    private int time;
    private double couponValue;
    /**
     * bonusPaySum, bonusAccSum and balanceBonus are plain values as received. This class keeps no
     * balance of its own and updates none.
     */
    private double bonusPaySum;
    private double bonusAccSum;
    private double balanceBonus;

    public TripInfo() {
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public double getCostWithoutBonus() {
        return costWithoutBonus;
    }

    public void setCostWithoutBonus(double costWithoutBonus) {
        this.costWithoutBonus = costWithoutBonus;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public double getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(double couponValue) {
        this.couponValue = couponValue;
    }

    public double getBonusPaySum() {
        return bonusPaySum;
    }

    public void setBonusPaySum(double bonusPaySum) {
        this.bonusPaySum = bonusPaySum;
    }

    public double getBonusAccSum() {
        return bonusAccSum;
    }

    public void setBonusAccSum(double bonusAccSum) {
        this.bonusAccSum = bonusAccSum;
    }

    public double getBalanceBonus() {
        return balanceBonus;
    }

    public void setBalanceBonus(double balanceBonus) {
        this.balanceBonus = balanceBonus;
    }
}
