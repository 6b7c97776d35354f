/*
 * Builds the app's alert dialogs: every helper except showDialog ends in createDialog, which puts
 * the title, message and button labels into a DialogFragmentInfo's arguments and gives it the
 * button actions. Those helpers return a fragment that the caller still has to show. showDialog
 * instead reports the message to analytics and shows a plain AlertDialog at once.
 */
package lime.taxi.key.lib.ngui.utils

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import kotlin.jvm.JvmStatic
import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.ClientApplication
import lime.taxi.key.lib.service.ClientService

object AlertUtils {

    /**
     * Окно отображения об нетошибке
     *
     * @param titleRes Ссылка на строковый ресурс заголовка
     * @param messageRes Ссылка на строковый ресурс сообщения тела
     * */
    @JvmStatic
    fun confirmDialog(
        @StringRes titleRes: Int,
        @StringRes messageRes: Int,
        positiveBtn: DialogBtnData?,
        negativeBtn: DialogBtnData?
    ): DialogFragment {
        // Strings come from the application instance, so no activity is needed here.
        val app = ClientApplication.getInstance()
        return createDialog(
            app.getString(titleRes),
            app.getString(messageRes),
            positiveBtn,
            negativeBtn
        )
    }

    /**
     * Вывод диалогового окна с заданным текстом
     *
     * @param msg Текст сообщения
     * */
    @JvmStatic
    fun textDialog(msg: String): DialogFragment {
        // No title is passed, so titledDialog puts in the generic error title.
        return titledDialog(null, msg)
    }

    /**
     * Вывод диалогового окна с заданным текстом
     *
     * @param msgRes Ссылка на текстовый ресурс
     * */
    @JvmStatic
    fun messageDialog(@StringRes msgRes: Int): DialogFragment {
        val app = ClientApplication.getInstance()
        val msg = app.getString(msgRes)
        return textDialog(msg)
    }

    /**
     * Вывод окна об ошибке
     *
     * @param title - Заголовок
     * @param msg - Тело
     *   */
    @JvmStatic
    fun titledDialog(title: String?, msg: CharSequence?): DialogFragment {
        // A null or empty title falls back to R.string.app_error_title, so titledDialog("", msg)
        // gets the error title. No buttons are passed, so the dialog shows only the default
        // positive button.
        return createDialog(
            if (title.isNullOrEmpty()) ClientApplication.getInstance().getString(R.string.app_error_title) else title,
            msg,
            null,
            null
        )
    }

    @JvmStatic
    fun createDialog(
        title: String?,
        msg: CharSequence?,
        positiveBtn: DialogBtnData?,
        negativeBtn: DialogBtnData?
    ): DialogFragment {
        // Only the texts go into the arguments Bundle, and the button actions are set on the
        // fragment's fields. A null positive label makes DialogFragmentInfo use R.string.app_ok,
        // and a null negative label leaves that button out.
        val dlg = DialogFragmentInfo()
        val args = Bundle()
        args.putString(DialogFragmentInfo.DLGFRAGINFO_TITLEKEY, title)
        args.putCharSequence(DialogFragmentInfo.DLGFRAGINFO_MESSAGEKEY, msg)
        args.putString(DialogFragmentInfo.DLGFRAGINFO_POSITIVEBTNNAME, positiveBtn?.text)
        args.putString(DialogFragmentInfo.DLGFRAGINFO_NEGATIVEBTNNAME, negativeBtn?.text)
        dlg.arguments = args
        dlg.setPositiveButton(positiveBtn)
        dlg.setNegativeButton(negativeBtn)
        return dlg
    }

    /**
     *  Вызов окна об изменении стоимости заказа
     * @param data Данные заказа
     * @param costChangeDate Новые данные стоимости заказа
     * @param handler Обработчик успешного закрытия окна
     */
    fun costChangeDialog(data: ComposingOrderData, costChangeDate: String?, handler: (() -> Unit)?): DialogFragment {
        // Clears the order's last cost-increase time as soon as the dialog is built, before it is
        // shown or answered.
        data.cleanLastTimeIncrCost()

        val app = ClientApplication.getInstance()
        val title = app.getString(R.string.frmmain_alert_cost_changes_title)
        val msg =
            String.format(
                app.getString(R.string.frmmain_alert_cost_changes_message),
                costChangeDate
            )
        val btnOk = app.getString(R.string.frmmain_alert_cost_changes_btn_ok)
        val btnCancel = app.getString(R.string.frmmain_alert_cost_changes_btn_cancel)
        // OK runs handler if one is given. Cancel has no action and only closes the dialog.
        return createDialog(
            title,
            msg,
            DialogBtnData(btnOk, handler),
            DialogBtnData(btnCancel, null)
        )
    }

    @JvmStatic
    fun showDialog(context: Context?, title: String?, message: String?, onDismiss: DialogInterface.OnDismissListener?): AlertDialog {
        // Both message and context are force-unwrapped, so a null in either throws
        // NullPointerException. The message is logged as a user error before the dialog appears.
        ClientService.getInstance().analytics.onUserError(message!!)

        return AlertDialog.Builder(context!!)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(R.string.app_ok, null)
            .setOnDismissListener(onDismiss).show()
    }
}
