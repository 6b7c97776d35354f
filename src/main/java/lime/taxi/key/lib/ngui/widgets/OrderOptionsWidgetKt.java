/*
 * Maps a car type name to the drawable shown for it. Names outside the fixed list all share one
 * default image.
 */
package lime.taxi.key.lib.ngui.widgets;

import androidx.annotation.DrawableRes;

import lime.taxi.key.id14.R;

public final class OrderOptionsWidgetKt {

    /**
     * Matching is exact and case-sensitive; any unknown name, e.g. "Comfort" or "custom21", falls
     * to default_car. A null carType throws NullPointerException, since a switch on a String calls
     * hashCode first.
     */
    @DrawableRes
    public static final int carTypeDrawable(String carType) {
        switch (carType) {
            case "manipulator":
                return R.drawable.manipulator;
            case "road_assistance":
                return R.drawable.road_assistance;
            case "normal":
                return R.drawable.normal;
            case "business":
                return R.drawable.business;
            case "comfort":
                return R.drawable.comfort;
            case "minivan":
                return R.drawable.minivan;
            case "loaders":
                return R.drawable.loaders;
            case "delivery":
                return R.drawable.delivery;
            case "special":
                return R.drawable.special;
            case "cargo":
                return R.drawable.cargo;
            case "gazelle":
                return R.drawable.gazelle;
            case "fourgon":
                return R.drawable.fourgon;
            case "group":
                return R.drawable.group;
            case "priority":
                return R.drawable.priority;
            // custom01 through custom20 each map to the drawable of the same name, so only these
            // twenty numbered slots are recognised.
            case "custom01":
                return R.drawable.custom01;
            case "custom02":
                return R.drawable.custom02;
            case "custom03":
                return R.drawable.custom03;
            case "custom04":
                return R.drawable.custom04;
            case "custom05":
                return R.drawable.custom05;
            case "custom06":
                return R.drawable.custom06;
            case "custom07":
                return R.drawable.custom07;
            case "custom08":
                return R.drawable.custom08;
            case "custom09":
                return R.drawable.custom09;
            case "custom10":
                return R.drawable.custom10;
            case "custom11":
                return R.drawable.custom11;
            case "custom12":
                return R.drawable.custom12;
            case "custom13":
                return R.drawable.custom13;
            case "custom14":
                return R.drawable.custom14;
            case "custom15":
                return R.drawable.custom15;
            case "custom16":
                return R.drawable.custom16;
            case "custom17":
                return R.drawable.custom17;
            case "custom18":
                return R.drawable.custom18;
            case "custom19":
                return R.drawable.custom19;
            case "custom20":
                return R.drawable.custom20;
            // Also covers the empty string and any name differing only in case or spacing.
            default:
                return R.drawable.default_car;
        }
    }

}
