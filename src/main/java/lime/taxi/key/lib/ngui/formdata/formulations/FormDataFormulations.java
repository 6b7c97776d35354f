package lime.taxi.key.lib.ngui.formdata.formulations;

/**
 * The wording (string resource ids) of one order form for the screens and order states. The
 * getters below are what a form provides; the shorter names after them are what the screens and
 * states read. A null id means the caller's default text.
 */
public abstract class FormDataFormulations {
  public abstract Integer getActiveOrdersHint();

  public abstract Integer getAutoArrivingNow();

  public abstract Integer getAutoArrivingTime();

  public abstract Integer getAutoArrivedDescription();

  public abstract Integer getCheckTripCostCaption();

  public abstract Integer getCheckTripTitle();

  public abstract Integer getFoundAutoDescription();

  public abstract Integer getFoundAutoWaitingInfo();

  public abstract Integer getPredvarBookedDescription();

  public abstract Integer getPredvarBookedSheetTitle();

  public abstract Integer getSearchingAutoDescription();

  public abstract Integer getSearchingAutoSpeedDescription();

  public abstract Integer getSearchingSheetTitle();

  public Integer getAppNameRes() { return getCheckTripTitle(); }

  public Integer getCostCaptionRes() { return getCheckTripCostCaption(); }

  public Integer getCostCaptionResId() { return getCheckTripCostCaption(); }

  public Integer getDescrResId() { return getSearchingAutoDescription(); }

  public Integer getSpeedSearchDescrResId() { return getSearchingAutoSpeedDescription(); }

  public Integer getSubheadResId() { return getSearchingSheetTitle(); }

  public Integer getWaitingResId() { return getFoundAutoWaitingInfo(); }

  public Integer getBookedTitle() { return getPredvarBookedSheetTitle(); }

  public Integer autoArrivedDescrId() { return getAutoArrivedDescription(); }

  public Integer autoArrivingTimeId() { return getAutoArrivingTime(); }

  public Integer autoArrivingTimeNowId() { return getAutoArrivingNow(); }

  public Integer autoConfirmDescrId() { return getFoundAutoDescription(); }

  public Integer predvarBookedTextId() { return getPredvarBookedDescription(); }

  /** A form has no wording of its own for a pre-booked order's car on its way. */
  public Integer autoArrivingPredvarId() { return null; }
}
