// Stand-in for the card payment gateway, a billing service not rebuilt here: it answers unpaid unless a test sets paid.
package gateway

import java.util.UUID

object CardGateway {
    const val SUCCESS = "Transaction Successful!"
    const val DECLINED = "Transaction Declined!"

    /** Only test code sets this; no app code path pays. */
    @JvmStatic
    var paid = false

    class Answer(val status: String, val trackingId: String?)

    /** Answers a checkout of one order, with a new tracking id when it is paid. */
    fun checkout(orderId: String?): Answer =
            if (paid) Answer(SUCCESS, "$orderId-${UUID.randomUUID()}") else Answer(DECLINED, null)
}
