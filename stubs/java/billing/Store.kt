/*
 * Stand-in for the app store's billing service, which is not rebuilt here: it offers the products
 * of its catalogue, products.tsv, but nothing can be bought. A query answers with the products of
 * the asked ids that it has; a purchase always answers that nothing was bought.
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
    /** The products of the catalogue. */
    @JvmField val products = ArrayList<StoreProduct>()

    init {
        Store::class.java.getResourceAsStream("products.tsv")!!.bufferedReader().useLines { lines ->
            for (line in lines.filter { it.isNotBlank() && !it.startsWith("#") }) {
                val (id, kind, price) = line.split("\t")
                products += if (kind == "inapp") StoreProduct(id, OneTimeOffer(price), null)
                else StoreProduct(id, null, listOf(SubscriptionOffer(PhaseList(listOf(PricePhase(price))))))
            }
        }
    }

    @JvmStatic
    fun queryProducts(ids: List<String>, listener: Consumer<ArrayList<StoreProduct>>) {
        listener.accept(ArrayList(products.filter { it.productId in ids }))
    }

    /** Asks to buy the product; the listener hears whether it was bought, and nothing ever is. */
    @JvmStatic
    fun purchase(product: StoreProduct, listener: Consumer<Boolean>) {
        listener.accept(false)
    }
}
