/*
 * Lets the user pick an order date and then a time in one dialog, and hands the chosen moment back
 * to the target fragment as epoch milliseconds. The working value lives in the lazily built
 * calendar, seeded from the argument that newInstance writes. While the time picker is hidden, the
 * OK button copies the date picker into that calendar and swaps to the time picker. On the next
 * press it copies hour and minute, checks the range with isValidDateTime, and only then reports
 * and dismisses. Pickers are configured in the show listener, because the dialog's views are
 * looked up through the created dialog.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.DatePicker
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment


import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.SnackbarUtils

import java.util.Calendar
import java.util.Date

class OrderTimePickerFragment : DialogFragment() {

    /**
     * Built on first use from ARG_SELECTED_DATE, so arguments must be set before any access, as
     * newInstance does. Later reads see the date and time fields that the OK handler writes into
     * it.
     */
    private val calendar: Calendar by lazy {
        arguments!!.let {
            val selectedTime = it.getLong(ARG_SELECTED_DATE)
            val result = Calendar.getInstance()
            result.time = Date(selectedTime)
            result
        }
    }

    /**
     * Rejects a moment earlier than now, or one not strictly earlier than now plus 15 days, and
     * shows a snackbar on the time picker in either case. With now at day D 10:00, D+14 09:00
     * passes, D 09:30 fails the first check and D+15 10:00 fails the second.
     */
    private fun isValidDateTime(date: Date): Boolean {
        if (Calendar.getInstance().time.after(date)) {
            SnackbarUtils.showSnackbarRes(dialog?.findViewById<TimePicker>(R.id.timePicker), R.string.frmtime_warning_dateinpast)
            return false
        }
        if (!Calendar.getInstance().apply { add(Calendar.DATE, 15) }.time.after(date)) {
            SnackbarUtils.showSnackbarRes(dialog?.findViewById<TimePicker>(R.id.timePicker), R.string.frmtime_warning_datetoofar)
            return false
        }
        return true
    }

    /**
     * Platform API 23 added hour and minute; older releases only offer currentHour and
     * currentMinute, so these four helpers choose by SDK_INT.
     */
    private fun TimePicker.getHourCompat(): Int {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return hour
        else
            return currentHour
    }

    private fun TimePicker.getMinuteCompat(): Int {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            return minute
        else
            return currentMinute
    }

    private fun TimePicker.setHourCompat(value: Int) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            hour = value
        else
            currentHour = value
    }

    private fun TimePicker.setMinuteCompat(value: Int) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            minute = value
        else
            currentMinute = value
    }

    /**
     * Limits the date picker to the span from now to now plus 14 days, a day inside the 15-day
     * limit that isValidDateTime checks, and warns live while the time is changed.
     */
    private fun setupDialogPickers(dialog: Dialog) {
        val rangeCal = Calendar.getInstance()
        val minDatePicker = rangeCal.timeInMillis
        rangeCal.add(Calendar.DATE, 14)
        val maxDatePicker = rangeCal.timeInMillis
        dialog.findViewById<DatePicker>(R.id.datePicker)
                .minDate = minDatePicker
        dialog.findViewById<DatePicker>(R.id.datePicker)
                .maxDate = maxDatePicker
        dialog.findViewById<TimePicker>(R.id.timePicker)
                .setOnTimeChangedListener(object : TimePicker.OnTimeChangedListener {
                    // Combines the changing hour and minute with the date already in calendar,
                    // which only holds the picked date after the first OK press; the result is
                    // used only for its snackbar and is not stored.
                    override fun onTimeChanged(picker: TimePicker, hour: Int, minute: Int) {
                        val newCalendar = Calendar.getInstance()
                        newCalendar.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH),
                                hour,
                                minute)
                        isValidDateTime(newCalendar.time)
                    }
                })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater

        // Inflated without a root, since the AlertDialog becomes its parent through setView.
        @SuppressLint("InflateParams") // Its ok here
        val view = inflater.inflate(R.layout.frm_order_time_picker, null)


        val alertDialog = AlertDialog.Builder(activity!!)
                .setView(view)
                .setNegativeButton(resources.getString(R.string.app_cancel), null)
                .setPositiveButton(resources.getString(R.string.app_ok), null)
                .create()


        // Buttons and views only exist once the dialog is shown, so setup waits until then.
        alertDialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {
                val d: Dialog = alertDialog
                setupDialogPickers(d)

                d.findViewById<DatePicker>(R.id.datePicker)
                        .updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))

                val timePicker = d.findViewById<TimePicker>(R.id.timePicker)
                timePicker.setIs24HourView(true)
                timePicker.setHourCompat(calendar.get(Calendar.HOUR_OF_DAY))
                timePicker.setMinuteCompat(calendar.get(Calendar.MINUTE))

                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val currentDate = view.findViewById<TimePicker>(R.id.timePicker)
                        // A hidden time picker means the date step is still on screen: this press
                        // moves to the time step and stores the date, without returning anything
                        // yet.
                        if (currentDate.visibility == View.GONE) {
                            view.findViewById<DatePicker>(R.id.datePicker)
                                    .visibility = View.GONE
                            view.findViewById<TimePicker>(R.id.timePicker)
                                    .visibility = View.VISIBLE
                            calendar.set(Calendar.YEAR, d.findViewById<DatePicker>(R.id.datePicker).year)
                            calendar.set(Calendar.MONTH, d.findViewById<DatePicker>(R.id.datePicker).month)
                            calendar.set(Calendar.DAY_OF_MONTH, d.findViewById<DatePicker>(R.id.datePicker).dayOfMonth)
                        } else {
                            calendar.set(Calendar.HOUR_OF_DAY, d.findViewById<TimePicker>(R.id.timePicker).getHourCompat())
                            calendar.set(Calendar.MINUTE, d.findViewById<TimePicker>(R.id.timePicker).getMinuteCompat())
                            val calendarWrapper = calendar.time
                            // An invalid time keeps the dialog open so the user can correct it.
                            if (isValidDateTime(calendarWrapper)) {
                                // Without a target fragment nothing is returned, yet the dialog is
                                // still dismissed.
                                targetFragment?.let {
                                    val dataIntent = Intent()
                                    dataIntent.putExtra(RESULT_SELECTED_DATE, calendar.time.time)

                                    it.onActivityResult(targetRequestCode, Activity.RESULT_OK, dataIntent)
                                }


                                d.dismiss()
                            }
                        }

                    }
                })
            }
        })

        return alertDialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val ARG_SELECTED_DATE = "arg_selected_date"
        const val RESULT_SELECTED_DATE = "result_selected_date"

        fun newInstance(selectedDate: Date?): OrderTimePickerFragment {

            val fragment = OrderTimePickerFragment()
            val args = Bundle()
            // A null date falls back to the current moment.
            args.putLong(ARG_SELECTED_DATE,
                    (selectedDate ?: Date()).time)
            fragment.arguments = args
            return fragment
        }
    }
}
