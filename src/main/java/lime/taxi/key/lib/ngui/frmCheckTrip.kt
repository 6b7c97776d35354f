/*
 * A post-trip fragment that lets the rider rate the driver, tick feedback topics and open an
 * invite-friends screen. onCreateView reads the order reference from the arguments, and
 * onViewCreated wires the rating bar, the OK button and the invite block. Each change of the star
 * rating rebuilds the topic chips from the current config's rate level and empties
 * selectedTopicIds; checking a chip then adds or removes its id. submitRating sends the rating
 * with the collected ids, and refreshTrip asks the order provider to start again for this order,
 * both after submitting and on back navigation.
 */
package lime.taxi.key.lib.ngui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import lime.taxi.key.id14.R
import lime.taxi.key.lib.ngui.formdata.FormDataManager
import lime.taxi.key.lib.ngui.formdata.formulations.FormDataFormulations
import lime.taxi.key.lib.ngui.utils.SnackbarUtils
import lime.taxi.key.lib.ngui.utils.debounce.setOnClickListenerWithDebounce
import lime.taxi.key.lib.ngui.widgets.ChipWidget

open class frmCheckTrip : frmCheckTripBase() {

    /**
     * Holds the topic ids of the chips that are currently checked. It is cleared whenever the
     * rating changes, so ids picked at an earlier rate level are not sent.
     */
    private val selectedTopicIds = ArrayList<Int>()

    @SuppressLint("ResourceType")
    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)
        fillTripInfo()
        requireView().findViewById<Button>(R.id.btnOK).setOnClickListenerWithDebounce { submitRating() }
        requireView().findViewById<RatingBar>(R.id.rbVoditel)
            .setOnRatingBarChangeListener(ratingChangeListener)
        requireView().findViewById<LinearLayout>(R.id.llRatingAndDone).visibility = View.VISIBLE
        // The invite text and gift icon appear only when bonus or coupon is enabled, bonusInfoRef
        // is present and it has a short inviter text. Each of the three fallback branches hides
        // both views.
        if (session.settings.currentConfig.isBonusEnabled || session.settings.currentConfig.isCouponEnabled) {
            if (session.settings.currentConfig.bonusInfoRef != null) {
                if (session.settings.currentConfig.bonusInfoRef.refBonusInviterInfoShort != null) {
                    // The short text gets a link appended with an empty href. Flag 0 is legacy
                    // HTML mode.
                    requireView().findViewById<TextView>(R.id.tvInfoInvite).text = HtmlCompat.fromHtml(
                        session.settings.currentConfig.bonusInfoRef.refBonusInviterInfoShort + " <a href=\"\">" + getString(
                            R.string.frmchecktrip_detail_link
                        ) + "</a>", 0
                    )

                    // Only index 0 (textColorPrimary) is read; if the theme does not resolve it,
                    // black is used instead.
                    val typedValue = context!!.obtainStyledAttributes(
                        null, intArrayOf(android.R.attr.textColorPrimary, android.R.attr.textColorSecondary, android.R.attr.selectableItemBackground),
                        0, 0
                    )
                    val textColorPrimary = typedValue.getColor(0, ContextCompat.getColor(requireContext(), R.color.Black))
                    typedValue.recycle()

                    requireView().findViewById<AppCompatImageView>(R.id.ivGift).setColorFilter(textColorPrimary, PorterDuff.Mode.SRC_IN)

                    val anim: Animation = AnimationUtils.loadAnimation(context, R.anim.ringing)
                    requireView().findViewById<AppCompatImageView>(R.id.ivGift).startAnimation(anim)
                } else {
                    requireView().findViewById<TextView>(R.id.tvInfoInvite).visibility = View.GONE
                    requireView().findViewById<AppCompatImageView>(R.id.ivGift).visibility = View.GONE
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvInfoInvite).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.ivGift).visibility = View.GONE
            }
        } else {
            requireView().findViewById<TextView>(R.id.tvInfoInvite).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.ivGift).visibility = View.GONE
        }
        requireView().findViewById<LinearLayout>(R.id.llInviteFriends).setOnClickListenerWithDebounce {
            val intent = Intent(activity, frmInviteFriends::class.java)
            startActivity(intent)
        }
        // The caption comes from the formulations for this order's form, or the default string
        // when none are found.
        requireView().findViewById<TextView>(R.id.tvCostCaption).setText(getString(getFormulations()?.getCostCaptionRes() ?: R.string.frmchecktrip_costcaption))
    }

    private fun getFormulations(): FormDataFormulations? {
        // When the order has no estimCostInfo, a null form id is passed on.
        return FormDataManager.getFormulations(session.orderController.getOrderInfo(orderRefId).estimCostInfo?.formId)
    }

    override fun getAppName(): String {
        return getString(getFormulations()?.appNameRes ?: R.string.frmchecktrip_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The id is read here, before any view exists, so onViewCreated and every listener can use
        // it. A missing argument bundle or a missing id throws on the !!.
        orderRefId = arguments!!.getString("param_order_ref_id")!!

        return inflater.inflate(R.layout.frmchecktrip, container, false)

    }

    override fun allowsBackNavigation(): Boolean {
        // The refresh happens first, then the base class decides whether going back is allowed.
        refreshTrip()
        return super.allowsBackNavigation()
    }

    private fun submitRating() {
        // Converting to Int truncates, so 3.5 stars becomes 3.
        val rate = requireView().findViewById<RatingBar>(R.id.rbVoditel).getRating().toInt()
        // With zero stars nothing is sent and the rating block stays visible, but the trip is
        // still refreshed below.
        if (rate > 0) {
            // The call is asynchronous. The success snackbar and hiding of the rating block happen
            // right away, without waiting for its outcome.
            session.rateAutoAsync(rate, orderRefId, selectedTopicIds)
            SnackbarUtils.showSnackbarRes(view, R.string.rate_success)
            requireView().findViewById<LinearLayout>(R.id.llRating).visibility = View.GONE

        }
        refreshTrip()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private val ratingChangeListener = RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
        // one or two stars show the blacklist warning
        if (rating > 0.99 && rating < 2.01) {
            requireView().findViewById<TextView>(R.id.tvBlackListWarn).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tvBlackListWarn).visibility = View.GONE
        }
        // The rating is truncated here as well, so 2.5 looks up the level for 2.
        setupRateTopics(rating.toInt())
    }

    private fun setupRateTopics(rating: Int) {
        val config = session.settings.currentConfig
        // Everything is reset before the config is checked. If there is no rateConfig, or the
        // level does not allow feedback, the chip area stays hidden with nothing selected.
        requireView().findViewById<ChipGroup>(R.id.chipGroup).removeAllViews()
        selectedTopicIds.clear()
        requireView().findViewById<TextView>(R.id.tvChipHint).visibility = View.GONE
        requireView().findViewById<ChipGroup>(R.id.chipGroup).visibility = View.GONE

        val rateConfig = config.rateConfig ?: return
        val rateLevel = rateConfig.getRateLevel(rating)
        if (rateLevel == null || !rateLevel.isFeedbackAllowed) return

        requireView().findViewById<ChipGroup>(R.id.chipGroup).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvRateCaption).text = rateLevel.caption
        if (!TextUtils.isEmpty(rateLevel.hint)) {
            requireView().findViewById<TextView>(R.id.tvChipHint).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvChipHint).text = rateLevel.hint
        }
        // topicCheckListener expects each chip's tag to hold its topic id as an Int.
        for (rateTopic in rateLevel.topics) {
            val chip = ChipWidget(context!!)
            chip.setCheckedChangeListener(topicCheckListener)
            chip.rateTopic = rateTopic

            requireView().findViewById<ChipGroup>(R.id.chipGroup).addView(chip)
        }
        // The action chip is always added last, after the topic chips. It opens feedback rather
        // than toggling a topic.
        addContinueChip()
    }

    private fun addContinueChip() {
        val chip = ChipWidget(context!!)
        chip.setStyle(R.style.ChipAction)

        // The click handler is attached to the inner Chip view with id chip, not to the ChipWidget
        // itself.
        val mChipCaption = chip.findViewById<Chip>(R.id.chip)
        mChipCaption.setOnClickListenerWithDebounce {
            openFeedback()
        }

        requireView().findViewById<ChipGroup>(R.id.chipGroup).addView(chip)
    }

    private fun openFeedback() {
        val orderInfo = session.orderController.getOrderInfo(orderRefId)
        // The current fragment is replaced by the feedback form, built from the latest order info.
        replaceFragment(frmFeedback.newInstance(orderInfo))
    }

    private val topicCheckListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        val topicId = buttonView.tag as Int
        if (isChecked) {
            selectedTopicIds.add(topicId)
        } else {
            // Removes the first element equal to this id value; the id is not used as an index.
            selectedTopicIds.remove(topicId)
        }
    }

    private fun refreshTrip() {
        session.orderController.orderProvider.startOrderFor(orderRefId)
    }

    companion object {

        /**
         * The id is stored under the same key that onCreateView reads. Passing null here makes
         * that read throw later.
         */
        fun newInstance(orderRefId: String?): frmCheckTrip {
            val fragment = frmCheckTrip()
            val args = Bundle()
            args.putString("param_order_ref_id", orderRefId);
            fragment.arguments = args
            return fragment
        }
    }
}
