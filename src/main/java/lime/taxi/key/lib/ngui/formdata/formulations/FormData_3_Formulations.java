/*
 * Singleton that supplies string resource ids for the order-state texts defined by
 * FormDataFormulations. Each getter returns one fixed id from R.string.
 */
package lime.taxi.key.lib.ngui.formdata.formulations;

import lime.taxi.key.id14.R;

public final class FormData_3_Formulations
  extends FormDataFormulations
{
  /**
   * Single shared instance; the private constructor keeps it the only one.
   */
  public static final FormData_3_Formulations INSTANCE = new FormData_3_Formulations();
  
  private FormData_3_Formulations() {}
  
  /**
   * Id for the active-orders hint in the predvarbooked bottom sheet.
   */
  @Override
  public Integer getActiveOrdersHint()
  {
    return R.string.frm_form_data_3_state_predvarbooked_bottom_active_orders_hint;
  }
  
  /**
   * The two autoarriving getters return separate ids for the now and timed variants.
   */
  @Override
  public Integer getAutoArrivingNow()
  {
    return R.string.frm_form_data_3_state_autoarriving_timenow;
  }
  
  @Override
  public Integer getAutoArrivingTime()
  {
    return R.string.frm_form_data_3_state_autoarriving_time;
  }
  
  @Override
  public Integer getAutoArrivedDescription()
  {
    return R.string.frm_form_data_3_state_autoarrived_descr;
  }
  
  @Override
  public Integer getCheckTripCostCaption()
  {
    return R.string.frm_form_data_3_checktrip_costcaption;
  }
  
  @Override
  public Integer getCheckTripTitle()
  {
    return R.string.frm_form_data_3_checktrip_title;
  }
  
  @Override
  public Integer getFoundAutoDescription()
  {
    return R.string.frm_form_data_3_state_foundauto_descr;
  }
  
  /**
   * Id for the waiting time info shown in the foundauto state.
   */
  @Override
  public Integer getFoundAutoWaitingInfo()
  {
    return R.string.frm_form_data_3_state_foundauto_waiting_timeinfo;
  }
  
  @Override
  public Integer getPredvarBookedDescription()
  {
    return R.string.frm_form_data_3_state_predvarbooked_bottom_descr;
  }
  
  @Override
  public Integer getPredvarBookedSheetTitle()
  {
    return R.string.frm_form_data_3_state_predvarbooked_bottom_sheet_head;
  }
  
  /**
   * Plain and speed_search variants of the searching-auto description.
   */
  @Override
  public Integer getSearchingAutoDescription()
  {
    return R.string.frm_form_data_3_state_searching_auto_descr;
  }
  
  @Override
  public Integer getSearchingAutoSpeedDescription()
  {
    return R.string.frm_form_data_3_state_searching_auto_descr_speed_search;
  }
  
  @Override
  public Integer getSearchingSheetTitle()
  {
    return R.string.frm_form_data_3_state_searching_bottom_sheet_head;
  }
}
