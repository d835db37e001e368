/*
 * Stand-in for the app store's billing service, which is not rebuilt here: nothing can be bought
 * and the store offers no product. Only a test's own call adds products to it; a query answers
 * with the products of the asked ids that it has.
 */
package billing

import pricing.PhaseList

import java.util.function.Consumer

/** A product of the store: a one-time purchase has a one-time offer, a subscription its offers. */
class StoreProduct(
    @JvmField val productId: String,
    val oneTimeOffer: OneTimeOffer?,
    @JvmField val subscriptionOffers: List<SubscriptionOffer>?
)

class OneTimeOffer(@JvmField val formattedPrice: String)

class SubscriptionOffer(@JvmField val pricingPhases: PhaseList?)

class PricePhase(@JvmField val formattedPrice: String)

object Store {
    /** Empty unless a test fills it. */
    @JvmField val products = ArrayList<StoreProduct>()

    @JvmStatic
    fun queryProducts(ids: List<String>, listener: Consumer<ArrayList<StoreProduct>>) {
        listener.accept(ArrayList(products.filter { it.productId in ids }))
    }
}
