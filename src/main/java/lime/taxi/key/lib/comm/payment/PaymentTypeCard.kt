/*
 * Card payment type whose equality looks at the bonus flag, the coupon id and only the bindingId
 * of the card binding; hashCode uses the same three values, so equal objects hash alike.
 */
package lime.taxi.key.lib.comm.payment

import kotlin.text.equals
import lime.taxi.taxiclient.webAPIv2.CardBindInfo

class PaymentTypeCard(
	val withBouns: Boolean = false,
	val couponId: Int? = null,
	val cardBindInfo: CardBindInfo? = null
) : PaymentType() {
	override fun equals(other: Any?): Boolean {
		if (other !is PaymentTypeCard)
			return false

		// Two cards with different CardBindInfo objects but the same bindingId count as equal.
		return ((withBouns == other.withBouns
				&& ((couponId != null && couponId == other.couponId) || (couponId == null && other.couponId == null))
				&& ((cardBindInfo?.bindingId.equals(other.cardBindInfo?.bindingId)) || (cardBindInfo == null && other.cardBindInfo == null))
				))
	}

	/**
	 * Mixes the three compared values with multiplier 31; a null couponId or bindingId adds 0.
	 */
	override fun hashCode(): Int {
		var result = withBouns.hashCode()
		result = 31 * result + (couponId?.hashCode() ?: 0)
		result = 31 * result + (cardBindInfo?.bindingId?.hashCode() ?: 0)
		return result
	}
}
