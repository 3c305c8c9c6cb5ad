package org.pelvizo.research.grants.opportunity

// A package of an opportunity, by its grants.gov id
data class OpportunityPackage(
    val id: Int
)
