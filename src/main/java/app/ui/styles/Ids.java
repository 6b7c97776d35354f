package app.ui.styles;

import lime.taxi.key.id14.R;

/**
 * View ids used by the widgets and screens that import this class; each is the R.id value of the
 * same name.
 */
public final class Ids {
    private Ids() {
    }

    public static final int btnAdd = R.id.btnAdd;
    public static final int btnOK = R.id.btnOK;
    public static final int btnSendMessage = R.id.btnSendMessage;
    public static final int datePicker = R.id.datePicker;
    public static final int edDescription = R.id.edDescription;
    public static final int edtMessage = R.id.edtMessage;
    public static final int fabButton = R.id.fabButton;
    public static final int flProgress = R.id.flProgress;
    public static final int ivAddressIcon = R.id.ivAddressIcon;
    public static final int ivIcon = R.id.ivIcon;
    public static final int llAdd = R.id.llAdd;
    public static final int llAddress = R.id.llAddress;
    public static final int llAddressList = R.id.llAddressList;
    public static final int llBack = R.id.llBack;
    public static final int llContainer = R.id.llContainer;
    public static final int llFrom = R.id.llFrom;
    public static final int llTo = R.id.llTo;
    public static final int progressBar = R.id.progressBar;
    public static final int rvOrders = R.id.rvOrders;
    public static final int timePicker = R.id.timePicker;
    public static final int tvFirstLine = R.id.tvFirstLine;
    public static final int tvFromFirstLine = R.id.tvFromFirstLine;
    public static final int tvFromSecondLine = R.id.tvFromSecondLine;
    public static final int tvHead = R.id.tvHead;
    public static final int tvRating = R.id.tvRating;
    public static final int tvSecondLine = R.id.tvSecondLine;
    public static final int tvTime = R.id.tvTime;
    public static final int tvTitle = R.id.tvTitle;
    public static final int tvToFirstLine = R.id.tvToFirstLine;
    public static final int tvWishesInfo = R.id.tvWishesInfo;
}
