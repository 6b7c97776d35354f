/*
 * A screen where the user writes a feedback message about one trip, with an optional theme whose
 * hint is shown above the input. newInstance packs the trip id and the theme, as a JSON string,
 * into the fragment arguments, and onCreateView reads them back. onViewCreated wires the title,
 * back button, header and send button. Sending checks the text and hands a SendRequestTask to
 * startProgress. onProgressFinished then reads the task's response and decides whether to close
 * the trip, leave the screen or show an error.
 */
package lime.taxi.key.lib.ngui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import lime.taxi.key.id14.R

import com.fasterxml.jackson.databind.ObjectMapper

import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.background.SendRequestTask
import lime.taxi.key.lib.service.order.update.TripBonusUpdate
import lime.taxi.key.lib.service.order.update.TripCostUpdate
import lime.taxi.taxiclient.webAPIv2.FeedbackTheme
import lime.taxi.taxiclient.webAPIv2.ParamRespSucces

class frmFeedbackMessage : AbstractBaseFragment() {
	/**
	 * Set in onCreateView from the arguments. newInstance accepts a null id, but the `!!` there
	 * throws if it was null.
	 */
	lateinit var tripRefid: String
	/**
	 * Stays null when no theme was passed. It decides whether the header hint is shown and whether
	 * a theme title is sent.
	 */
	private var theme: FeedbackTheme? = null

	companion object {
		fun newInstance(tripRefid: String?, theme: FeedbackTheme?): frmFeedbackMessage {
			val args = Bundle()
			args.putString("paramTripRefid", tripRefid)
			// The key is written only for a non-null theme, so the containsKey check in
			// onCreateView tells the two cases apart.
			if (theme != null) {
				val mapper = ObjectMapper()
				args.putString("paramFeedbackTheme", mapper.writeValueAsString(theme))
			}

			val fragment = frmFeedbackMessage()
			fragment.arguments = args
			return fragment
		}
	}


	fun getScreenTitle(): String {
		return resources.getString(R.string.frmfeedbackmessage_title)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.frmfeedbackmessage, container, false)
		tripRefid = arguments!!.getString("paramTripRefid")!!

		if (arguments!!.containsKey("paramFeedbackTheme")) {
			val mapper = ObjectMapper()
			theme = mapper.readValue(arguments!!.getString("paramFeedbackTheme"), FeedbackTheme::class.java)
		}

		return view
	}

	override fun onPause() {
		super.onPause()
		// Hides the keyboard for the message field whenever the screen stops being in the
		// foreground.
		hideKeyboard(requireView().findViewById(R.id.edtMessage))
	}

	override fun onStart() {
		// The keyboard is opened 100 ms after start. The delayed block looks the view up again
		// through `view?`, so it passes null if the view is gone by then.
		requireView().findViewById<View>(R.id.edtMessage).postDelayed({
			showKeyboard(view?.findViewById(R.id.edtMessage))
		}, 100)
		super.onStart()
	}

	public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		(requireView().findViewById<View>(R.id.tvTitle) as TextView).text = getScreenTitle()
		requireView().findViewById<LinearLayout>(R.id.llBack).setOnClickListenerWithDebounce { this.popBackStack() }

		// Without a theme the header is removed from layout (GONE), not just blanked.
		if (theme != null) {
			(requireView().findViewById<View>(R.id.tvHead) as TextView).text = theme?.hint
		} else {
			(requireView().findViewById<View>(R.id.tvHead) as TextView).visibility = View.GONE
		}

		requireView().findViewById<Button>(R.id.btnSendMessage)
				.setOnClickListenerWithDebounce { submitMessage() }
	}

	private fun submitMessage() {
		val edtMessage = requireView().findViewById<EditText>(R.id.edtMessage)
		val message = edtMessage.text.toString().trim()

		// The text is trimmed first, so input made only of spaces counts as empty and nothing is
		// sent.
		if (TextUtils.isEmpty(message)) {
			SnackbarUtils.showAndLogSnackbar(requireView().findViewById(R.id.edtMessage),
					resources.getString(R.string.frmfeedbackmessase_error_empty_message))
			return
		}

		// A null theme sends a null title together with the trip id and text.
		startProgress(SendRequestTask(tripRefid, theme?.getTitle(), message))
	}

	override fun onProgressFinished(code: Int, finishedTask: Runnable?) {
		super.onProgressFinished(code, finishedTask)
		if (finishedTask is SendRequestTask) {
			val resp: ParamRespSucces? = finishedTask.response
			// A null response gets a generic error snackbar. A response with isSuccess false shows
			// the server's msg in a dialog.
			if (resp != null) {
				if (resp.isSuccess) {
					// A null watcher fails both checks below, so the screen simply goes back.
					val controller = session.getOrderWatcher(tripRefid)
					// If the trip watcher is in a cost or bonus update state, the trip is closed and
					// a new order started, as frmCheckTrip does. Otherwise the screen closes.
					if (controller != null && controller.isStateInstance(TripCostUpdate::class.java) ||
							controller != null && controller.isStateInstance(TripBonusUpdate::class.java)) {
						session.orderController.orderProvider.startOrderFor(tripRefid)
					} else {
						activity!!.onBackPressed()
					}
				} else {
					AlertUtils.textDialog(resp.msg).show(parentFragmentManager, null)
				}
			} else {
				SnackbarUtils.showAndLogSnackbarRes(view, R.string.app_error_common)
			}
		}
	}
}
