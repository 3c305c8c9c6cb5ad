/*
 * Service-level view of an opportunity holding just its package ids.
 */
package org.pelvizo.research.grants.opportunity

data class OpportunityDetails(
    val packages: List<OpportunityPackage>
)
