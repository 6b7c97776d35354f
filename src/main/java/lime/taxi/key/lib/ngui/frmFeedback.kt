/*
 * Shows the feedback screen for one trip and works out what to display from the feedback loaded
 * for it. newInstance serializes the order to JSON in the arguments, onCreateView reads it back
 * and starts a FeedbackLoader for its refId, and onProgressFinished receives the result. On
 * success refreshTripRecord fills the trip summary, then shows either the message history or the
 * list of configured feedback themes, depending on whether any messages exist. Theme rows and the
 * new-message button both open frmFeedbackMessage for the same refId; a row passes its theme and
 * the button passes null.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.button.MaterialButton
import java.util.Date
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.utils.AlertUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.background.FeedbackLoader
import lime.taxi.taxiclient.webAPIv2.FeedbackMessage
import lime.taxi.taxiclient.webAPIv2.FeedbackTheme
import lime.taxi.taxiclient.webAPIv2.ParamRespFeedbackData
import lime.taxi.taxiclient.webAPIv2.ParamRespOrderInfo

class frmFeedback : AbstractBaseFragment() {

    /**
     * Deserialized in onCreateView before anything reads it; the click handlers and
     * refreshTripRecord read its refId and trip fields.
     */
    private lateinit var orderInfo: ParamRespOrderInfo

    /**
     * Assigned only when the loader succeeds, so setupMessageList, populateFeedbackThemes and
     * refreshTripRecord must not run before that, or reading this lateinit throws.
     */
    private lateinit var feedbackData: ParamRespFeedbackData

    val menuTitle: String get() =
        getString(R.string.menu_feedback)

    /**
     * Shows messages in list order from top to bottom, with the list anchored at the bottom. For
     * messages [A, B, C], the adapter stores [C, B, A], and the reverse layout puts position 0 (C)
     * at the bottom, so the screen reads A, B, C downward.
     */
    private fun setupMessageList() {
        val adapter = DialogListAdapter()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter.setMessages(feedbackData.messages)

        val layoutManager = LinearLayoutManager(context)
        // The same RecyclerView is looked up again and given the manager; reverse layout is set
        // after assignment through a cast of that manager.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).setReverseLayout(true)
    }

    private fun populateFeedbackThemes() {
        // Cleared first so that a repeated refresh rebuilds the rows instead of appending
        // duplicates.
        requireView().findViewById<LinearLayout>(R.id.lvFeedbackThemes).removeAllViews()
        for (theme in session.settings.currentConfig.feedbackThemeList) {
            val widget = ListItemWidget(context, null)
            // The theme rides on the view tag and is read back with a cast when the row is
            // clicked.
            widget.tag = theme
            widget.setFirstLine(theme.title)
            val img = ContextCompat.getDrawable(requireContext(), R.drawable.ic_chevron_right_black_18dp)
            widget.setChevronIcon(img)

            widget.setOnClickListenerWithDebounce {
                (activity!! as frmRedirect).showFragment(
                    frmFeedbackMessage.newInstance(
                        orderInfo.refId,
                        widget.tag as FeedbackTheme
                    )
                )
            }
            requireView().findViewById<LinearLayout>(R.id.lvFeedbackThemes).addView(widget)

            val layoutInflater = activity!!.layoutInflater
            // Inflated with attachToRoot false so the container's layout params apply, then added
            // explicitly; every theme, including the last, gets a divider after it.
            val divider = layoutInflater.inflate(
                R.layout.divider,
                requireView().findViewById<LinearLayout>(R.id.lvFeedbackThemes),
                false
            )
            requireView().findViewById<LinearLayout>(R.id.lvFeedbackThemes).addView(divider)
        }
    }

    @SuppressLint("ResourceType")
    private fun refreshTripRecord() {
        requireView().findViewById<LinearLayout>(R.id.llTripRec).visibility = View.VISIBLE

        // The button reads "answer" only when the newest message is from the dispatcher; with no
        // messages, or when the client wrote last, it reads "add".
        if (feedbackData.messages.size > 0) {
            val m = feedbackData.messages.last()
            if (m.isDispatcher) {
                requireView().findViewById<MaterialButton>(R.id.btnNewMessage)
                    .text = getString(R.string.frmfeedbackdialog_btn_answer)
            } else {
                requireView().findViewById<MaterialButton>(R.id.btnNewMessage)
                    .text = getString(R.string.frmfeedbackdialog_btn_add)
            }
        } else {
            requireView().findViewById<MaterialButton>(R.id.btnNewMessage)
                .text = getString(R.string.frmfeedbackdialog_btn_add)
        }

        // Exactly one of the two panels is visible: the message history when there are messages,
        // the theme picker when there are none.
        if (feedbackData.messages.size > 0) {
            requireView().findViewById<LinearLayout>(R.id.lvFeedbackThemes).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llFeedbackDialog).visibility = View.VISIBLE
            setupMessageList()
        } else {
            requireView().findViewById<LinearLayout>(R.id.lvFeedbackThemes).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llFeedbackDialog).visibility = View.GONE
            populateFeedbackThemes()
        }

        requireView().findViewById<TextView>(R.id.tvTripDate).text =
            ClientService.getInstance().settings.formatters.dateTime.format(orderInfo.endtime)
        // When getTripInfo returns null, no cost is written and tvTripCost keeps whatever text it
        // already has.
        orderInfo.getTripInfo()?.let { tripInfo ->
            requireView().findViewById<TextView>(R.id.tvTripCost).text =
                getString(
                    R.string.cost_exact,
                    ClientService.getInstance().settings.formatters.money.formatCost(tripInfo.cost)
                )

        }
        requireView().findViewById<TextView>(R.id.tvTripState).text =
            session.getTripStatusText(orderInfo.state)

        // The container ends up holding one item that shows the whole route.
        requireView().findViewById<LinearLayout>(R.id.llAddresses).removeAllViews()

        val addresses = StringBuilder()
        // Joins the stops with arrows, e.g. [X, Y, Z] gives "X → Y → Z". An empty list makes the
        // range 0..-1, so the loop is skipped and the text is empty.
        for (i in 0..orderInfo.addressList.size - 1) {
            addresses.append(orderInfo.addressList[i].address)

            if (i != orderInfo.addressList.size - 1) {
                addresses.append(" → ")
            }
        }

        // Inflated without a parent, so the root's layout attributes aren't turned into layout
        // params; the later addView supplies the container's defaults.
        val addressItem =
            LayoutInflater.from(context)
                .inflate(R.layout.feedback_address_item, null, false)

        val ctx = context!!
        // Resolves theme attributes in this exact order; index 1 is textColorSecondary, which
        // tints the address icon.
        val array = ctx.obtainStyledAttributes(
            null, intArrayOf(
                android.R.attr.textColorPrimary,
                android.R.attr.textColorSecondary,
                android.R.attr.selectableItemBackground
            ),
            0, 0
        )
        // Falls back to the app's Black color when the attribute doesn't resolve to a color.
        val secondaryTextColor =
            array.getColor(1, ContextCompat.getColor(requireContext(), R.color.Black))
        // The typed array is recycled once the color is read; it must not be touched afterward.
        array.recycle()

        // SRC_IN keeps the icon's shape and replaces its pixels with the resolved color.
        addressItem.findViewById<ImageView>(R.id.ivAddressIcon).setColorFilter(
            secondaryTextColor,
            PorterDuff.Mode.SRC_IN
        )

        addressItem.findViewById<TextView>(R.id.tvAddresses).text = addresses
        requireView().findViewById<LinearLayout>(R.id.llAddresses).addView(addressItem)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.frmfeedback, container, false)
        // The argument key must match the one written in newInstance. orderInfo has to be set here
        // because its refId feeds the loader started just below.
        orderInfo =
            ObjectMapper().readValue(
                arguments?.getString("param_orderInfo"),
                ParamRespOrderInfo::class.java
            )

        // Runs the loader in the background; its completion comes back through onProgressFinished.
        startProgress(
            FeedbackLoader(orderInfo.refId)
        )
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tvTitle).text = menuTitle

        requireView().findViewById<LinearLayout>(R.id.llBack).setOnClickListenerWithDebounce {
            popBackStack()
        }

        // Tapping the trip card replaces this screen with the full trip record for the same order.
        requireView().findViewById<CardView>(R.id.cardView).setOnClickListenerWithDebounce {
            replaceFragment(frmTripHistoryRec.newInstance(orderInfo))
        }

        // A null theme opens the message screen without a preselected topic, unlike the theme
        // rows.
        requireView().findViewById<MaterialButton>(R.id.btnNewMessage).setOnClickListenerWithDebounce {
            (activity!! as frmRedirect).showFragment(
                frmFeedbackMessage.newInstance(
                    orderInfo.refId,
                    null
                )
            )
        }
    }

    override fun onProgressFinished(
        threadTaskID: Int,
        task: Runnable?
    ) {
        super.onProgressFinished(threadTaskID, task)

        // Reacts only to FeedbackLoader tasks. If no feedback came back, the trip block is hidden
        // and a generic error dialog is shown instead of the content.
        if (task is FeedbackLoader) {
            if (task.feedback != null) {
                feedbackData = task.feedback!!
                refreshTripRecord()
            } else {
                requireView().findViewById<LinearLayout>(R.id.llTripRec).visibility = View.GONE
                AlertUtils.messageDialog(R.string.app_error_common).show(childFragmentManager, null)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class DialogListAdapter :
        RecyclerView.Adapter<MessageHolder>() {
        /**
         * Starts empty, so the list shows nothing until setMessages is called.
         */
        private var messages: List<FeedbackMessage> = ArrayList()

        fun getItem(position: Int) =
            messages[position]

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ) = MessageHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.feedback_dialog_item_message, parent, false)
        )

        override fun onBindViewHolder(
            holder: MessageHolder,
            position: Int
        ) = holder.bind(getItem(position))

        override fun getItemCount() =
            messages.size

        fun setMessages(messages: List<FeedbackMessage>) {
            // Stores a reversed copy to pair with the reverse layout, then rebinds every row.
            this.messages = messages.reversed()
            notifyDataSetChanged()
        }
    }

    /**
     * Inner so it can use the fragment's resources and getString.
     */
    inner class MessageHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        /**
         * The formatter is read once per holder and reused by every bind.
         */
        private val dateFormat = ClientService.getInstance().settings.formatters.dateTime
        private var messageLayout = itemView.findViewById<LinearLayout>(R.id.llMessage)
        private var whoWriteView = itemView.findViewById<TextView>(R.id.tvWhoWrite)
        private var messageView = itemView.findViewById<TextView>(R.id.tvMessage)
        private var dateView = itemView.findViewById<TextView>(R.id.tvDate)

        init {
            // Caps a bubble at four fifths of the screen width, e.g. 1080 px gives 864 px.
            messageView.maxWidth = resources.displayMetrics.widthPixels * 4 / 5
        }

        fun bind(message: FeedbackMessage) {
            messageView.text = message.message
            // ts is wrapped as epoch milliseconds in a Date for the formatter.
            dateView.text = dateFormat.format(Date(message.ts))
            var layoutParams = messageLayout.layoutParams as LinearLayout.LayoutParams
            // Dispatcher messages get a fixed opaque background and the employee label; client
            // messages get a transparent background and the client label.
            if (message.isDispatcher) {
                messageLayout.setBackgroundColor(Color.parseColor("#E1E1E1"))
                whoWriteView.text = getString(R.string.frmfeedbackdialog_write_employee)
            } else {
                messageLayout.setBackgroundColor(Color.TRANSPARENT)
                whoWriteView.text = getString(R.string.frmfeedbackdialog_write_client)
            }
        }
    }

    companion object {
        /**
         * Passes the order as a JSON string under "param_orderInfo", which onCreateView parses
         * back into a ParamRespOrderInfo.
         */
        fun newInstance(orderInfo: ParamRespOrderInfo): frmFeedback {
            val bundle = Bundle()
            bundle.putString(
                "param_orderInfo",
                ObjectMapper().writeValueAsString(orderInfo)
            )
            val fragment = frmFeedback()
            fragment.arguments = bundle
            return fragment
        }
    }
}
