package lime.taxi.key.lib.comm.payment

/**
 * How the order being composed is paid: PaymentTypeCash, PaymentTypeContract or PaymentTypeCard.
 */
abstract class PaymentType
