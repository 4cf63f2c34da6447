package checkout

/** The checkout's steps, in the order the shopper goes through them. */
enum class CheckoutStep {
    DELIVERY,
    PAYMENT,
    CONFIRM
}
