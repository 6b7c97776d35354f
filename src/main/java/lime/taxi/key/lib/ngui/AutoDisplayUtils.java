/*
 * Static helpers that render a car's AutoInfo. bindAutoInfo fills a card view with a short
 * description, the plate, the driver name and transfer company, hiding those two rows when empty,
 * and then the rating. The describe methods build text variants, and loadCarImage loads the car
 * photo.
 */
package lime.taxi.key.lib.ngui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.BlendModeCompat;

import lime.taxi.key.id14.R;
import lime.taxi.key.lib.service.ClientService;
import lime.taxi.key.lib.ngui.widgets.AutoNumberWidget;
import lime.taxi.key.lib.utils.CircleBitmaps;
import lime.taxi.taxiclient.webAPIv2.AutoInfo;

public class AutoDisplayUtils {

    /**
     * The view must contain every id looked up here, including those read by bindRating.
     */
    public static void bindAutoInfo(AutoInfo autoInfo, View view) {
        TextView tvAutoInfo = view.findViewById(R.id.tvAutoInfo);
        TextView tvDriverName = view.findViewById(R.id.tvDriverName);
        AutoNumberWidget numberWidget = view.findViewById(R.id.autoNumberWidget);
        LinearLayout llTransferCompany = view.findViewById(R.id.llTransferCompany);
        TextView tvTransferCompanyDescrUser = view.findViewById(R.id.tvTransferCompanyDescrUser);

        tvAutoInfo.setText(AutoDisplayUtils.describeAutoShort(autoInfo));
        String number = autoInfo.getAuto_number();
        numberWidget.setNumber(number);
        if(!TextUtils.isEmpty(autoInfo.getVoditelname())) {
            tvDriverName.setVisibility(View.VISIBLE);
            tvDriverName.setText(autoInfo.getVoditelname());
        } else {
            tvDriverName.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(autoInfo.getTransferCompanyDescrUser())) {
            llTransferCompany.setVisibility(View.VISIBLE);
            tvTransferCompanyDescrUser.setText(autoInfo.getTransferCompanyDescrUser());
        } else {
            llTransferCompany.setVisibility(View.GONE);

        }

        bindRating(view, autoInfo);
    }

    /**
     * Appends nothing for year 0; otherwise the year is formatted with the autoinfo_year string.
     */
    private static void appendYear(StringBuffer builder, int year) {
        Context context = ClientApplication.getInstance();
        if(year != 0) {
            builder.append( String.format( context.getString(R.string.autoinfo_year), year) );
        }
    }

    /**
     * Tints the filled stars with the theme accent colour and shows the rating, e.g. 4.3 gives 4.3
     * stars, while 0 or below shows 5 stars.
     */
    public static void bindRating(View root, AutoInfo autoInfo) {
        RatingBar ratingBar = root.findViewById(R.id.ratingBar);
        TextView ratingCntTextView = root.findViewById(R.id.tvRatingCnt);

        // The progress drawable must be a LayerDrawable with at least three layers for the cast
        // and getDrawable(2) to work.
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();

        Drawable star=stars.getDrawable(2); // for the filled stars
        int starColor = androidx.core.content.ContextCompat.getColor(root.getContext(), R.color.theme_accent);
        star.setColorFilter(androidx.core.graphics.BlendModeColorFilterCompat.createBlendModeColorFilterCompat(starColor, BlendModeCompat.SRC_ATOP));

        {
            boolean useHardcodedValues = autoInfo.getRating() > 0;
            if(useHardcodedValues) {
                ratingBar.setRating((float) autoInfo.getRating());
            } else {
                ratingBar.setRating(5f);
            }
            // The count is passed twice: once to choose the plural form and once as the format
            // argument.
            ratingCntTextView.setText( root.getResources().getQuantityString(R.plurals.autoinfo_rating_cnt, autoInfo.getRatingcnt(), autoInfo.getRatingcnt()));
        }
    }

    /**
     * Model and colour are joined by ", " even when the colour is empty, e.g. "Lada, " with no
     * colour and year 0; the year is added only when non-zero.
     */
    public static String describeAuto(AutoInfo autoInfo) {
        StringBuffer descr = new StringBuffer();
        descr.append(autoInfo.getAuto_model());
        descr.append(", ");
        descr.append(autoInfo.getAuto_color());
        if(autoInfo.getYear() != 0) {
            descr.append(", ");
            appendYear(descr, autoInfo.getYear());
        }
        return descr.toString();
    }

    public static void setWaitingText(String waitingText, View autoViewRoot) {
        TextView textWaitingShort = autoViewRoot.findViewById(R.id.tvWaiting);
        textWaitingShort.setText(waitingText);
    }

    /**
     * Each part after the model is added only when present, e.g. empty colour, year 0, plate
     * "A123" and empty driver give "Lada, A123".
     */
    public static String describeAutoWithDriver(AutoInfo autoInfo) {
        StringBuffer descr = new StringBuffer();
        descr.append(autoInfo.getAuto_model());
        if(!TextUtils.isEmpty(autoInfo.getAuto_color())) {
            descr.append(", ");
            descr.append(autoInfo.getAuto_color());
        }
        int year = autoInfo.getYear();
        if(year != 0) {
            descr.append(", ");
            appendYear(descr, year);
        }
        if(!TextUtils.isEmpty(autoInfo.getAuto_number())) {
            descr.append(", ");
            descr.append(autoInfo.getAuto_number());
        }
        if(!TextUtils.isEmpty(autoInfo.getVoditelname())) {
            descr.append(", ");
            descr.append(autoInfo.getVoditelname());
        }
        return descr.toString();
    }

    /**
     * Gives "Lada (white)", or just "Lada" when the colour is empty.
     */
    public static String describeAutoShort(AutoInfo autoInfo) {
        StringBuffer descr = new StringBuffer();
        descr.append(autoInfo.getAuto_model());
        String color = autoInfo.getAuto_color();
        if(!TextUtils.isEmpty(color)) {
            descr.append(" (");
            descr.append(color);
            descr.append(")");
        }


        return descr.toString();
    }

    public static void loadCarImage(ImageView carImage, String carPhotoUrl) {
        // The URL goes through getRawResponse before loading, and carstub is passed as the
        // error image.
        String api = ClientService.getInstance().getRawResponse(carPhotoUrl);
        CircleBitmaps.getApiClient().
                load(api).
                error(R.drawable.carstub).
                into(carImage);
    }
}
