/*
 * Opportunity details as received; OpportunityDetailsServiceImpl keeps only the package ids from
 * opportunityPkgs, which defaults to empty.
 */
package org.pelvizo.research.grants.ggintegration

data class GgOpportunityDetails(
    val id: Int? = null,
    val opportunityId: Int? = null,
    val opportunityNumber: String? = null,
    val opportunityTitle: String? = null,
    val opportunityPkgs: List<OpportunityPkg> = emptyList()
) {
    data class OpportunityPkg(
        val id: Int
    )
}
