/*
 * Upsert body for an opportunity; unlike the entity, it carries no proposal id.
 */
package org.pelvizo.research.grants.proposal.internal.dto

data class PropOpportunityUpsertDto(
    val id: Long?,
    val opportunityNumber: String?,
    val opportunityTitle: String?,
    val linked: Boolean,
    val ggOpportunityId: Long
)
