package lime.taxi.key.lib.comm.payment

/**
 * Payment under the contract the server offered in the check-order reply (predlagdogovorid).
 */
class PaymentTypeContract : PaymentType()
