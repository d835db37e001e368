/* Part of the billing stand-in (see billing/Store.kt): the price phases of a subscription offer. */
package pricing

import billing.PricePhase

class PhaseList(@JvmField val phases: List<PricePhase>?)
