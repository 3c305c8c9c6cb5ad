/*
 * Opportunity search result carrying only the hit count, zero by default.
 */
package org.pelvizo.research.grants.ggintegration

data class GgOppSearchResults(
    val hitCount: Int = 0
)
