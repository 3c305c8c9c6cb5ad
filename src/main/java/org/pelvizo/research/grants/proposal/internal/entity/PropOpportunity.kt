/*
 * Opportunity chosen for a proposal, tied to a numeric opportunity id; the linked flag marks the
 * one that PropOpportunityRepository fetches per proposal.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.Id

@Entity
data class PropOpportunity(
    @Id @GeneratedValue
    val id: Long? = null,
    val opportunityNumber: String?,
    val opportunityTitle: String?,
    val linked: Boolean,
    val proposalId: Long,
    val ggOpportunityId: Long
)
