/*
 * Shows the fare options for the order being composed as a horizontal strip of cards, each with a
 * name, car icon, short attention text and cost, inside this LinearLayout. setParams must run
 * before setOptions or scrollToSelected, because it stores the fragment, creates the adapter and
 * layout manager, and ties arrow updates to the fragment's start and stop. setOptions shows the
 * given list and caches it, or falls back to the cached list or a progress bar. Each entry is
 * marked chosen by comparing its optionid with the composing order, then diffed into the adapter.
 * After every layout pass, CenterLayoutManager refreshes the edge arrows and scrolls the chosen
 * card to the middle.
 */
package lime.taxi.key.lib.ngui.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.IntEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import lime.taxi.key.id14.R
import lime.taxi.key.lib.dao.ComposingOrderData
import lime.taxi.key.lib.ngui.frmMainWithMap
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.service.ClientService
import lime.taxi.taxiclient.webAPIv2.EstimCostInfo
import lime.taxi.key.lib.ngui.widgets.OrderOptionsWidgetKt.carTypeDrawable

/**
 * Inflates its own layout in init, so the arrows and scroll buttons work at once, but the list
 * stays empty until setParams attaches the adapter.
 */
@SuppressLint("ClickableViewAccessibility")
class OrderOptionsWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Through this shared instance the widget reads the composing order, the cached option list,
     * dp conversion and the `active` flag that gates the arrow intro.
     */
    private val session = ClientService.getInstance()
    /**
     * Created only in setParams. setOptions, scrollToSelected and onLayoutCompleted read it, so
     * calling them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: OptionListAdapter

    /**
     * Read from an integer resource as a TypedValue and taken as a float. It is lazy, so resources
     * are only touched on the first arrow update.
     */
    private val alphaArrowEnabled by lazy {
        val alphaDisabled = TypedValue()
        resources.getValue(R.integer.alpha_order_option_arrow_enabled, alphaDisabled, true)
        alphaDisabled.float
    }

    private val alphaArrowDisabled by lazy {
        val alphaDisabled = TypedValue()
        resources.getValue(R.integer.alpha_order_option_arrow_disabled, alphaDisabled, true)
        alphaDisabled.float
    }

    /**
     * Set in setParams; applyOption and setOptions call into it, so they also depend on setParams
     * having run.
     */
    private lateinit var fragment: frmMainWithMap

    /**
     * Last cost bound per optionid, kept for the widget's lifetime across rebinds and list
     * updates. bindCost compares against it to decide whether to animate a price change.
     */
    private val lastCosts = HashMap<Int, Double>()

    private fun getOrderData(): ComposingOrderData {
        return session.getOrderController().composingOrder
    }

    /**
     * True when content overflows in either direction. When every card fits, the arrows are hidden
     * entirely.
     */
    private fun canScrollList(): Boolean {
        val rvOptions = findViewById<RecyclerView>(R.id.rvOptions)
        return rvOptions.canScrollHorizontally(-1) || rvOptions.canScrollHorizontally(1)
    }

    /**
     * canScrollHorizontally(-1) is false when nothing lies to the left, that is, the first card is
     * fully in view.
     */
    private fun isAtStart(): Boolean {
        val rvOptions = findViewById<RecyclerView>(R.id.rvOptions)
        return !rvOptions.canScrollHorizontally(-1)
    }

    private fun isAtEnd(): Boolean {
        val rvOptions = findViewById<RecyclerView>(R.id.rvOptions)
        return !rvOptions.canScrollHorizontally(1)
    }

    /**
     * Uses INVISIBLE rather than GONE so the hidden view keeps its space and the widget's height
     * does not jump between loading and loaded states.
     */
    private fun setWaitMode(isWaitMode: Boolean) {
        if (isWaitMode) {
            findViewById<ProgressBar>(R.id.progressBar).visibility = VISIBLE
            findViewById<RecyclerView>(R.id.rvOptions).visibility = INVISIBLE
        } else {
            findViewById<ProgressBar>(R.id.progressBar).visibility = INVISIBLE
            findViewById<RecyclerView>(R.id.rvOptions).visibility = VISIBLE
        }
    }

    /**
     * Recomputed by updateItems for each non-empty list. While true, onLayoutCompleted re-centers
     * the selected card on every layout pass, not only when the selection moves.
     */
    private var arrowAnimationEnabled = true
    /**
     * Hides the arrows if nothing can scroll. If session.active is set and no intro has been
     * created yet, plays a one-time slide-in: the left arrow from -19dp and the right from +19dp,
     * both to 0, over 1000 ms after a 1000 ms delay. Otherwise shows the arrows directly.
     */
    private fun updateArrows() {
        if (!canScrollList()) {
            updateArrowViews(ArrowState.ArrowStateInvisible)
            return
        }

        if (session.active && arrowAnimatorSet == null) {
            val animSet = AnimatorSet()
            val offset = session.dipToPx(19f).toFloat()

            val left =
                ObjectAnimator.ofFloat(findViewById<CardView>(R.id.viewArrowLeft), View.TRANSLATION_X, -offset, 0f).apply {
                    addUpdateListener {
                        // updateArrowViews returns early while active is true, so clearing it from
                        // the first animation frame on is what lets the arrows appear. It also
                        // makes later calls skip the intro branch.
                        session.active = false
                        updateArrowViews(ArrowState.ArrowStateVisible)
                    }
                }
            val right = ObjectAnimator.ofFloat(findViewById<CardView>(R.id.viewArrowRight), View.TRANSLATION_X, offset, 0f)
            animSet.play(left).with(right)
            animSet.duration = 1000
            animSet.startDelay = 1000

            arrowAnimatorSet = animSet
            animSet.start()
        } else {
            updateArrowViews(ArrowState.ArrowStateVisible)
        }
    }

    /**
     * An entry is chosen when its optionid equals the order's choosedOrderOptionId, and a null id
     * marks none. Example: ids [1, 2, 3] with chosen id 2 marks only the second; duplicate ids
     * would all be marked.
     */
    private fun toItems(estimCostInfoList: List<EstimCostInfo>): List<OrderOptionWidgetItem> {
        return estimCostInfoList.map {
            val optionId = it.optionid
            val chosenOptionId = getOrderData().choosedOrderOptionId
            val isChosen = chosenOptionId != null && optionId == chosenOptionId
            OrderOptionWidgetItem(isChosen, it)
        }
    }

    /**
     * Tapping the highlighted card opens the options sheet. Tapping any other card hands its info
     * to the order data. The highlight itself only moves when setOptions rebuilds items from the
     * order data.
     */
    private fun applyOption(optionItem: OrderOptionWidgetItem) {
        if (optionItem.isChoosed) {
            fragment.showOptionsSheet(optionItem.estimCostInfo)
        } else {
            getOrderData().setEstimCostInfoAndSync(optionItem.estimCostInfo)
        }
    }

    /**
     * Visible does nothing while session.active is true, leaving the arrows as init left them
     * (invisible) until the intro clears the flag. Each arrow is enabled and at full alpha only
     * when the list can still scroll toward it.
     */
    private fun updateArrowViews(state: ArrowState) {
        when (state) {
            is ArrowState.ArrowStateInvisible -> {
                findViewById<CardView>(R.id.viewArrowLeft).visibility = INVISIBLE
                findViewById<CardView>(R.id.viewArrowRight).visibility = INVISIBLE
            }
            is ArrowState.ArrowStateVisible -> {
                if (session.active) {
                    return
                } else {
                    findViewById<CardView>(R.id.viewArrowLeft).visibility = VISIBLE
                    findViewById<CardView>(R.id.viewArrowRight).visibility = VISIBLE
                }

                findViewById<CardView>(R.id.viewArrowLeft).isEnabled = !isAtStart()
                findViewById<CardView>(R.id.viewArrowLeft).alpha =
                    if (!isAtStart()) alphaArrowEnabled else alphaArrowDisabled

                findViewById<CardView>(R.id.viewArrowRight).isEnabled = !isAtEnd()
                findViewById<CardView>(R.id.viewArrowRight).alpha =
                    if (!isAtEnd()) alphaArrowEnabled else alphaArrowDisabled
            }
        }
    }

    /**
     * Dismisses the order wishes when the order's current option differs from the highlighted
     * card; no highlighted card gives null, which also counts as different. A null list shows the
     * cache, or the progress bar if the cache is empty. A non-null list replaces the cache even
     * when empty, which leaves a blank strip with the progress bar hidden.
     */
    fun setOptions(optionList: List<EstimCostInfo>?) {
        getOrderData().estimCostInfo?.let { estimCostInfo ->
            val isChosenOptionChanged = adapter.items.find { it.isChoosed }?.estimCostInfo?.optionid != estimCostInfo.optionid
            if (isChosenOptionChanged) {
                fragment.dismissOrderWishes()
            }
        }
        if (optionList == null) {
            // показать значения из кеша, либо webanim
            if (session.settings.cacheEstimCostInfoList.size > 0) {
                adapter.updateItems(toItems(session.settings.cacheEstimCostInfoList))
                setWaitMode(false)
            } else {
                setWaitMode(true)
            }
        } else {
            // закэшировать результаты
            session.settings.cacheEstimCostInfoList = optionList

            // также и показать
            adapter.updateItems(toItems(optionList))
            setWaitMode(false)
        }
    }

    /**
     * Centers the card at selectedIndex through CenterLayoutManager. The index stays 0 until a
     * layout pass finds a chosen item.
     */
    fun scrollToSelected() {
        findViewById<RecyclerView>(R.id.rvOptions).smoothScrollToPosition(adapter.selectedIndex)
    }

    /**
     * A missing icon arrives here as an empty string, and carTypeDrawable picks the resource.
     */
    fun setOptionIcon(imageView: ImageView, icon: String) {
        imageView.setImageResource(carTypeDrawable(icon))
    }

    /**
     * Calling this twice would add a second lifecycle observer and replace the adapter, dropping
     * its items. ON_STOP uses end() so the arrows jump to their resting position instead of
     * freezing mid-slide.
     */
    fun setParams(f: frmMainWithMap) {
        fragment = f

        f.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onStart() {
                updateArrows()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                arrowAnimatorSet?.end()
            }
        })

        adapter = OptionListAdapter()
        findViewById<RecyclerView>(R.id.rvOptions).adapter = adapter
        findViewById<RecyclerView>(R.id.rvOptions).layoutManager = CenterLayoutManager(findViewById<RecyclerView>(R.id.rvOptions).context, LinearLayoutManager.HORIZONTAL, false)
        // Every scroll updates arrow enablement and alpha directly through updateArrowViews, so
        // scrolling never starts the intro animation.
        findViewById<RecyclerView>(R.id.rvOptions).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val state = if (canScrollList()) ArrowState.ArrowStateVisible else ArrowState.ArrowStateInvisible
                updateArrowViews(state)
            }
        })
    }

    /**
     * Arrows start hidden until a layout pass shows the list can scroll.
     */
    init {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.order_options_widget, this)

        updateArrowViews(ArrowState.ArrowStateInvisible)

        // Returning false leaves touches unconsumed, so the debounced click listeners below still
        // receive them.
        findViewById<FrameLayout>(R.id.viewArrowRightClickable).setOnTouchListener { _, _ -> false }
        findViewById<FrameLayout>(R.id.viewArrowLeftClickable).setOnTouchListener { _, _ -> false }

        // Each arrow tap scrolls 150dp converted to pixels, left or right.
        val horizontalScrollInPixels = session.dipToPx(150f)

        findViewById<FrameLayout>(R.id.viewArrowRightClickable)
            .setOnClickListenerWithDebounce {
                findViewById<RecyclerView>(R.id.rvOptions)
                    .smoothScrollBy(horizontalScrollInPixels, 0)

            }

        findViewById<FrameLayout>(R.id.viewArrowLeftClickable)
            .setOnClickListenerWithDebounce { findViewById<RecyclerView>(R.id.rvOptions)
                .smoothScrollBy(-horizontalScrollInPixels, 0) }

        // Keeps up to 10 off-screen card views cached and turns off item animations, so diff
        // updates apply without the default change effects.
        with(findViewById<RecyclerView>(R.id.rvOptions)) {
            setItemViewCacheSize(10)
            itemAnimator = null
        }
    }

    /**
     * Owns the item list, which only updateItems replaces; holders read outer-widget state such as
     * lastCosts and the order data.
     */
    private inner class OptionListAdapter :
        RecyclerView.Adapter<OptionListAdapter.OptionHolder>() {

        /**
         * Outer margin for the first and last cards, wider than the 3dp gaps between cards.
         */
        private val selectionMargin =
            session.dipToPx(21f)

        private inner class OptionHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            private val nameView: TextView = itemView.findViewById(R.id.tvOptionName)
            private val costView: TextView = itemView.findViewById(R.id.tvCost)
            private val oldCostView: TextView = itemView.findViewById(R.id.tvCostWithOutDiscount)
            private val cardView: CardView = itemView.findViewById(R.id.cardView)
            private val container: LinearLayout = itemView.findViewById(R.id.llContainer)
            private val attentionView: TextView = itemView.findViewById(R.id.tvUserAttention)
            private val carIcon: ImageView = itemView.findViewById(R.id.ivCar)
            private val infoIcon: AppCompatImageView = itemView.findViewById(R.id.ivInfo)

            // The running width animation of costView, kept so a new cost or a rebind can end or
            // cancel it.
            private var widthAnimator: ValueAnimator? = null

            // Writes each interpolated width into the view's layout params as a side effect; that
            // write, not the returned value, is what animates the view.
            inner class WidthEvaluator(private val view: View) : IntEvaluator() {

                override fun evaluate(fraction: Float, startValue: Int, endValue: Int): Int {
                    val num = super.evaluate(fraction, startValue, endValue)
                    view.layoutParams = view.layoutParams.apply { this.width = num }
                    return num
                }
            }

            private val backgroundValue = TypedValue()

            // First ends any running animation so its pending text swap is applied. Then it
            // shrinks costView from its wrap width to 0 over 300 ms, sets the new text at the end,
            // measures again and grows back from 0 to the new width. widthAnimator points to the
            // shrink and then to the grow.
            private fun animateCostText(targetText: String) {
                widthAnimator?.end()
                costView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)

                var previousMeasuredWidth = costView.measuredWidth
                ValueAnimator.ofObject(WidthEvaluator(costView), previousMeasuredWidth, 0).apply {
                    duration = animationDuration
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            costView.text = targetText
                            costView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT)

                            previousMeasuredWidth = costView.measuredWidth
                            ValueAnimator.ofObject(WidthEvaluator(costView), 0, previousMeasuredWidth).apply {
                                duration = animationDuration
                                start()
                            }.also {
                                widthAnimator = it
                            }
                        }
                    })
                    start()
                }.also { widthAnimator = it }
            }

            // When chosen, records the cost in the order data as last shown. Animates only if this
            // option had an earlier cost, it differs, and the view already shows text. Example:
            // option 5 bound at 100.0 then 120.0 animates; bound again at 120.0 it sets directly.
            private fun bindCost(item: OrderOptionWidgetItem) {
                val info = item.estimCostInfo

                if (item.isChoosed) getOrderData().setLastShowedCost(info.cost)

                val lastCost = lastCosts[info.optionid]
                lastCosts[info.optionid] = info.cost

                val optionCost = getCostText(context, info, symbolOnly = true)
                if (lastCost != null && lastCost != info.cost && costView.text != "") {
                    animateCostText(optionCost)
                } else {
                    // Listeners are removed before cancel because cancel also fires
                    // onAnimationEnd, which would otherwise swap in stale text after this direct
                    // set.
                    with(widthAnimator) {
                        this?.removeAllListeners()
                        this?.cancel()
                    }

                    costView.text = optionCost
                    costView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)

                    // costView carries the tvCost id, so this lookup finds costView itself; its
                    // width is pinned to the measured text width.
                    with(costView.findViewById<TextView>(R.id.tvCost)) {
                        layoutParams = layoutParams.apply {
                            width = measuredWidth
                        }
                    }
                }

                // The undiscounted price is shown, struck through, only when a discount exists.
                getDiscountedCostText(context, info, symbolOnly = true)?.let { text ->
                    oldCostView.visibility = VISIBLE
                    oldCostView.text = text
                } ?: run {
                    oldCostView.visibility = GONE
                }
            }

            init {
                // Applied once per holder, so every rebind keeps the strikethrough on the old
                // price.
                oldCostView.paintFlags = oldCostView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            // The chosen card is raised 2dp, white, with a black name, bold cost and a visible
            // info icon. Other cards are flat and grey, and their icon is INVISIBLE, so card width
            // does not shift when selection changes. The click listener is replaced on each bind
            // to capture the current item.
            fun updateDisplay(item: OrderOptionWidgetItem, position: Int) {
                if (item.isChoosed) {
                    cardView.cardElevation = session.dipToPx(2F).toFloat()
                    container.setBackgroundResource(R.drawable.rectangle_white)
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.Black))
                    costView.setTypeface(null, Typeface.BOLD)
                    infoIcon.visibility = VISIBLE
                } else {
                    cardView.cardElevation = session.dipToPx(0F).toFloat()
                    container.setBackgroundResource(backgroundValue.resourceId)
                    nameView.setTextColor(ContextCompat.getColor(context, R.color.grey_600))
                    costView.setTypeface(null, Typeface.NORMAL)
                    infoIcon.visibility = INVISIBLE
                }

                with(item.estimCostInfo) {
                    setOptionIcon(carIcon, icon ?: "")

                    container.setOnClickListenerWithDebounce {
                        applyOption(item)
                    }

                    nameView.text = optionname
                    // Attention text is cut to at most two characters: "hello" becomes "he", "!"
                    // stays "!".
                    if (!TextUtils.isEmpty(this.descrUserAttention)) {
                        this.descrUserAttention
                            .substring(
                                0,
                                descrUserAttention.length.coerceAtMost(2)

                            ).let { attention ->
                                attentionView.text = attention
                            }
                        attentionView.visibility = VISIBLE
                    } else {
                        attentionView.visibility = GONE
                    }
                    bindCost(item)

                    val layoutParams = cardView.layoutParams as ViewGroup.MarginLayoutParams
                    // Left and right margins depend on position: the first card gets
                    // selectionMargin on the left, the last on the right, middle cards 3dp both
                    // sides. With one item, position 0 matches first, so only its left margin
                    // widens.
                    when (position) {
                        0 -> {
                            layoutParams.setMargins(
                                selectionMargin,
                                CongratulationSpacing,
                                endMargin,
                                CongratulationSpacing
                            )
                        }
                        items.size - 1 -> {
                            layoutParams.setMargins(
                                endMargin,
                                CongratulationSpacing,
                                selectionMargin,
                                CongratulationSpacing
                            )
                        }
                        else -> {
                            layoutParams.setMargins(
                                endMargin,
                                CongratulationSpacing,
                                endMargin,
                                CongratulationSpacing
                            )
                        }
                    }

                    // Margins were changed in place on the existing params, so a layout request is
                    // needed for them to take effect.
                    cardView.requestLayout()
                }
            }

            private var endMargin =
                CongratulationSpacing
            private val animationDuration = 300L
        }

        /**
         * Cards match by optionid; contents match when both isChoosed and estimCostInfo compare
         * equal with ==, so a selection change or new cost rebinds the card.
         */
        private inner class OptionDiffUtilCallback(
            private val oldItems: List<OrderOptionWidgetItem>,
            private val newItems: List<OrderOptionWidgetItem>
        ) : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = newItems.size
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldItems[oldItemPosition] == newItems[newItemPosition]

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldItems[oldItemPosition].estimCostInfo.optionid == newItems[newItemPosition].estimCostInfo.optionid
        }

        var items: List<OrderOptionWidgetItem> = listOf()
            private set

        override fun getItemCount(): Int {
            return items.size
        }

        /**
         * An empty list leaves arrowAnimationEnabled as it was. The diff is computed against the
         * old list, and items is swapped before dispatch so that rebinds read the new list.
         */
        fun updateItems(newItems: List<OrderOptionWidgetItem>) {
            if (newItems.isNotEmpty()) {
                arrowAnimationEnabled = areItemsDifferent(items, newItems)
            }
            val diffResult = DiffUtil.calculateDiff(
                OptionDiffUtilCallback(
                    items,
                    newItems
                )
            )
            items = newItems
            diffResult.dispatchUpdatesTo(adapter)
        }

        /**
         * Different when sizes differ or any index holds another optionid. [1, 2, 3] versus [1, 3,
         * 2] is true; a cost-only change is false.
         */
        private fun areItemsDifferent(
            oldItems: List<OrderOptionWidgetItem>,
            newItems: List<OrderOptionWidgetItem>
        ) =
            if (oldItems.size != newItems.size) true
            else (oldItems.indices).any { oldItems[it].estimCostInfo.optionid != newItems[it].estimCostInfo.optionid }

        /**
         * Position of the last card scrolled to, changed only in onLayoutCompleted.
         */
        var selectedIndex = 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.order_options_item, parent, false)
            return OptionHolder(
                view
            )
        }

        /**
         * The position is passed because a card's margins depend on where it sits in the list.
         */
        override fun onBindViewHolder(holder: OptionHolder, position: Int) {
            holder.updateDisplay(getItem(position), position)
        }

        fun getItem(position: Int): OrderOptionWidgetItem {
            return items[position]
        }
    }

    private data class OrderOptionWidgetItem(
        val isChoosed: Boolean,
        val estimCostInfo: EstimCostInfo
    )

    private inner class CenterLayoutManager(
        context: Context,
        orientation: Int,
        reverseLayout: Boolean
    ) : LinearLayoutManager(
        context,
        orientation,
        reverseLayout
    ) {

        /**
         * Every smoothScrollToPosition on this list, including scrollToSelected, goes through the
         * centering scroller.
         */
        override fun smoothScrollToPosition(
            recyclerView: RecyclerView,
            state: RecyclerView.State,
            position: Int
        ) {

            val centerSmoothScroller =
                CenterSmoothScroller(recyclerView.context)
            centerSmoothScroller.targetPosition = position
            startSmoothScroll(centerSmoothScroller)
        }

        private inner class CenterSmoothScroller(
            context: Context
        ) : LinearSmoothScroller(context) {

            /**
             * Ignores snapPreference and moves the child's center onto the parent's. Example: view
             * 100..300 (center 200) in box 0..1000 (center 500) gives 300.
             */
            override fun calculateDtToFit(
                viewStart: Int,
                viewEnd: Int,
                boxStart: Int,
                boxEnd: Int,
                snapPreference: Int
            ): Int {
                val viewCenter = viewStart + (viewEnd - viewStart) / 2
                val boxCenter = boxStart + (boxEnd - boxStart) / 2
                return boxCenter - viewCenter
            }

            /**
             * Milliseconds per pixel; at 420 dpi this is 300 / 420, about 0.71 ms, so the move is
             * deliberately slow.
             */
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return arrowOffset / displayMetrics.densityDpi
            }
        }

        /**
         * After each layout, refreshes the arrows. If the chosen card sits at a new index, stores
         * it and centers it. While arrowAnimationEnabled is true it centers again on every pass.
         * Without a chosen card, selectedIndex is left unchanged.
         */
        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            updateArrows()

            val selectedItemIndex = adapter.items.indexOfFirst { it.isChoosed }.takeIf { it >= 0 }
            if (selectedItemIndex != null && selectedItemIndex != adapter.selectedIndex) {
                adapter.selectedIndex = selectedItemIndex
                scrollToSelected()
            }

            if (arrowAnimationEnabled) {
                scrollToSelected()
            }
        }
    }

    private sealed class ArrowState {
        object ArrowStateInvisible : ArrowState()
        object ArrowStateVisible : ArrowState()
    }

    /**
     * Assigned once in updateArrows and never cleared, so the intro plays at most once per widget
     * instance.
     */
    private var arrowAnimatorSet: AnimatorSet? = null

    /**
     * formatters is fetched once at companion init; arrowOffset serves as the scroll speed
     * constant, not a distance.
     */
    companion object {
        private const val arrowOffset = 300f
        private val formatters =
            ClientService.getInstance().settings.formatters

        /**
         * Non-zero cost: formats the discounted cost if present, otherwise the cost, with the
         * exact or estimate template by isFixedCost. Zero cost gives costStub or an empty string.
         * Example: cost 500.0, discount 450.0, fixed gives cost_exact with 450.
         */
        fun getCostText(context: Context, info: EstimCostInfo, symbolOnly: Boolean = false): String {
            val cost = if (info.cost != 0.0) {
                val costFinalString = if (info.isFixedCost) R.string.cost_exact else R.string.cost_estimate_without_space

                val finalCost = info.costWithDiscount ?: info.cost
                context.getString(
                    costFinalString,
                    if (symbolOnly) formatters.currency.formatSymbol(finalCost) else formatters.currency.formatLong(finalCost)
                )
            } else {
                info.costStub ?: ""
            }
            return cost
        }

        /**
         * Returns the full pre-discount cost, always with the exact template, only when a discount
         * exists and the cost is non-zero; otherwise null.
         */
        fun getDiscountedCostText(context: Context, info: EstimCostInfo, symbolOnly: Boolean = false): String? {
            val cost = if (info.costWithDiscount != null && info.cost != 0.0) {
                context.getString(
                    R.string.cost_exact,
                    if (symbolOnly) formatters.currency.formatSymbol(info.cost) else formatters.currency.formatLong(info.cost)
                )
            } else null

            return cost
        }

        /**
         * This is computed once at companion init, so a ClientService instance must already exist by
         * then.
         */
        private val itemSpacing = ClientService.getInstance().dipToPx(3f)
        /**
         * 3dp in pixels, used for every card's top and bottom margin and for the gaps between
         * cards.
         */
        val CongratulationSpacing: Int
            get() = itemSpacing
    }
}
