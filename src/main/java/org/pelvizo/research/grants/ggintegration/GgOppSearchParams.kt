/*
 * Opportunity search input; the keyword is optional and defaults to null.
 */
package org.pelvizo.research.grants.ggintegration

data class GgOppSearchParams(
    val keyword: String? = null
)
