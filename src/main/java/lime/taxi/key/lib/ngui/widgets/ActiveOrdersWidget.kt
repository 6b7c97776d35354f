/*
 * Shows the client's active orders as cards in a horizontal RecyclerView. The card whose
 * orderRefId equals session.privateKey is drawn as the current one. setOrders replaces the list,
 * rebinds every card and smooth-scrolls to the first order in priorityState. Binding the current
 * card records its position and scrolls it to the center through CenterLayoutManager. Tapping a
 * different card switches the order through the session's order provider and then notifies
 * mapHolder. Orders in priorityState that are not current keep pulsing their alpha until they are
 * selected.
 */
package lime.taxi.key.lib.ngui.widgets

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.IMapHolder
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.key.lib.service.appstates.ActiveOrderInfo

class ActiveOrdersWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {


    /**
     * ClientService singleton, also read by the adapter and its holders.
     */
    private val session = ClientService.getInstance()

    private val adapter: OrdersListAdapter = OrdersListAdapter()

    /**
     * Read again on every access, so each bind compares against the session's current key at that
     * moment.
     */
    val currentOrderRefId: String
        get() = session.privateKey

    /**
     * Must be assigned before the user taps a non-current card, or onOrderSelected throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mapHolder: IMapHolder

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.active_orders_widget, this)

        findViewById<RecyclerView>(R.id.rvOrders).adapter = adapter
        // The custom manager makes smooth scrolls center the target card instead of just bringing
        // it into view.
        findViewById<RecyclerView>(R.id.rvOrders).layoutManager =
                CenterLayoutManager(findViewById<RecyclerView>(R.id.rvOrders).context, RecyclerView.HORIZONTAL, false)

    }

    /**
     * A tap on the card that is already current does nothing. orderRefId!! throws
     * NullPointerException if the tapped order has no id. The map is notified only after the
     * switch.
     */
    private fun onOrderSelected(orderInfo: ActiveOrderInfo) {
        if (currentOrderRefId != orderInfo.orderRefId) {
            session.orderController.orderProvider.switchOrder(orderInfo.orderRefId!!)

            mapHolder.onCurrentOrderChanged()
        }
    }

    private fun scrollToPosition(position: Int) {
        findViewById<RecyclerView>(R.id.rvOrders).smoothScrollToPosition(position)
    }

    fun scrollToSelected() {
        findViewById<RecyclerView>(R.id.rvOrders).smoothScrollToPosition(adapter.selectedPosition)
    }

    fun setOrders(ordersList: List<ActiveOrderInfo>) {
        adapter.orders = ordersList
        // firstOrNull picks the earliest priority order, and indexOf returns its index. Example:
        // with priority orders at 2 and 4, the list scrolls to 2. With none, it does not scroll.
        val oldOrder = ordersList.firstOrNull { it.priorityState }?.let { ordersList.indexOf(it) }
        if (oldOrder != null) {
            scrollToPosition(oldOrder)
        }
    }


    private inner class OrdersListAdapter : RecyclerView.Adapter<OrdersListAdapter.OrdersHolder>() {
        /**
         * Starts at 0 and changes only in bind, when the current card is bound at a different
         * position.
         */
        var selectedPosition = 0

        var orders: List<ActiveOrderInfo> = ArrayList()
            set(orders) {
                field = orders
                // Rebinding every card recomputes the highlight, the blinking and the margins for
                // the new list.
                notifyDataSetChanged()
            }

        /**
         * 21dp converted to pixels, used as the outer margin of the first and last cards.
         */
        private val edgePadding = ClientService.getInstance().dipToPx(21f)

        override fun getItemCount(): Int {
            return orders.size
        }

        override fun onBindViewHolder(ordersHolder: OrdersHolder, i: Int) {
            ordersHolder.bind(getOrder(i), i)
        }

        fun getOrder(i: Int): ActiveOrderInfo {
            return orders[i]
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): OrdersHolder {
            val inflater = LayoutInflater.from(this@ActiveOrdersWidget.context)
            val rootView = inflater.inflate(R.layout.active_order_item, viewGroup, false)
            return OrdersHolder(rootView)
        }

        inner class OrdersHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
            private val orderInfoText = itemView.findViewById<TextView>(R.id.tvOrderInfo)
            private val orderNumberText = itemView.findViewById<TextView>(R.id.tvOrderNumbers)
            private val cardView = itemView.findViewById<CardView>(R.id.cardView)
            private val container = itemView.findViewById<LinearLayout>(R.id.llContainer)
            private val iconView = itemView.findViewById<ImageView>(R.id.ivIcon)
            /**
             * Filled in init with the theme's selectableItemBackground; its resourceId restores
             * that background on plain cards.
             */
            private val typedValue = TypedValue()
            private val spacing = ActiveOrdersWidget.spacing

            private lateinit var animator: ValueAnimator

            init {
                itemView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
                setupAnimator()
            }

            private fun setupAnimator() {
                // The animator has no target and only produces values; the listener applies them
                // to the container's alpha. One cycle runs 1 → 0.2 → 1 over 1500 ms and repeats
                // without end.
                animator = ObjectAnimator.ofFloat(1f, 0.2f, 1f)
                animator.addUpdateListener { animation -> container.alpha = animation.animatedValue as Float }
                animator.duration = 1500
                animator.repeatMode = ValueAnimator.REVERSE
                animator.repeatCount = ValueAnimator.INFINITE
            }

            fun bind(order: ActiveOrderInfo, position: Int) {
                // Current card: stops any pulsing, shows the icon, uses a white number, 2dp
                // elevation and a white background.
                if (this@ActiveOrdersWidget.currentOrderRefId == order.orderRefId) {

                    if (animator.isStarted) {
                        animator.end()
                    }

                    iconView.visibility = View.VISIBLE
                    orderNumberText.setTextColor(ContextCompat.getColor(this@ActiveOrdersWidget.context, R.color.White))
                    cardView.cardElevation = session.dipToPx(2f).toFloat()
                    container.setBackgroundResource(R.drawable.rectangle_white)


                    // Scrolls only when the current card's position changes. Example: the current
                    // order moves from 0 to 2, so selectedPosition becomes 2 and the list scrolls
                    // once; later rebinds at 2 do not scroll again.
                    if (position != adapter.selectedPosition) {
                        adapter.selectedPosition = position
                        scrollToSelected()
                    }

                } else {
                    // With a single order, a non-current card still uses the current look (visible
                    // icon and white number). With more than one order it is greyed.
                    if (adapter.orders.size > 1) {
                        iconView.visibility = View.INVISIBLE
                        orderNumberText.setTextColor(ContextCompat.getColor(this@ActiveOrdersWidget.context, R.color.app_grey))
                    } else {
                        iconView.visibility = View.VISIBLE
                        orderNumberText.setTextColor(ContextCompat.getColor(this@ActiveOrdersWidget.context, R.color.White))
                    }
                    cardView.cardElevation = session.dipToPx(0f).toFloat()

                    // Priority orders blink until they get selected
                    if (order.priorityState) {
                        // The isStarted check keeps a rebound holder from restarting its pulse
                        // from the beginning on each bind.
                        if (!animator.isStarted) {
                            animator.start()
                        }
                        container.setBackgroundColor(ContextCompat.getColor(context, R.color.red_50))
                    } else {
                        if (animator.isStarted) {
                            animator.end()
                        }
                        container.setBackgroundResource(typedValue.resourceId)
                    }
                }

                orderInfoText.text = order.info
                // The number is the 1-based index from indexOf. indexOf returns the first equal
                // entry, so equal entries all show the first one's number.
                orderNumberText.text = (orders.indexOf(order) + 1).toString()
                // The listener is replaced on every bind, so a recycled holder always acts on the
                // order it currently shows.
                container.setOnClickListenerWithDebounce { onOrderSelected(order) }

                val params = cardView.layoutParams as ViewGroup.MarginLayoutParams
                // The last-position check comes first, so a lone card at position 0 gets spacing
                // on the left and edgePadding on the right.
                if (position == adapter.orders.size - 1) {
                    params.setMargins(spacing, ActiveOrdersWidget.spacing, edgePadding, ActiveOrdersWidget.spacing)
                } else if (position == 0) {
                    params.setMargins(edgePadding, ActiveOrdersWidget.spacing, spacing, ActiveOrdersWidget.spacing)
                } else {
                    params.setMargins(spacing, ActiveOrdersWidget.spacing, spacing, ActiveOrdersWidget.spacing)
                }

                // Requests a new layout so the changed margins take effect.
                cardView.requestLayout()
            }
        }
    }

    private class CenterLayoutManager internal constructor(context: Context, orientation: Int, reverseLayout: Boolean) :
            LinearLayoutManager(context, orientation, reverseLayout) {

        private class CenterSmoothScroller internal constructor(context: Context) : LinearSmoothScroller(context) {

            // Offset that puts the view's center onto the center of the box
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                // Example: a box spanning 0..1000 and a view spanning 100..300 give 500 - 200 =
                // 300, which moves the view's center onto 500. snapPreference is ignored.
                return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // Milliseconds per pixel scale inversely with screen density. At 420 dpi this
                // gives about 0.71 ms for each pixel scrolled.
                return 300f / displayMetrics.densityDpi
            }
        }

        override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
            val smoothScroller = CenterSmoothScroller(recyclerView.context)
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }
    }

    companion object {

        /**
         * 3dp in pixels, computed once when the companion object loads and shared by all holders.
         */
        val spacing: Int = ClientService.getInstance().dipToPx(3f)
    }
}
