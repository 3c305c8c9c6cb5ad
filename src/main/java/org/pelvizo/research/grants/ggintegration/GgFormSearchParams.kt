/*
 * Input of a form search: the term to match and how many rows to return.
 */
package org.pelvizo.research.grants.ggintegration

data class GgFormSearchParams(
    val searchTerm: String,
    val rowsToReturn: Int
)
