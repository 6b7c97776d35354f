/*
 * A cash PaymentType with withBouns false and couponId null unless given.
 */
package lime.taxi.key.lib.comm.payment

class PaymentTypeCash(
	val withBouns: Boolean = false,
	val couponId: Int? = null
) : PaymentType()
