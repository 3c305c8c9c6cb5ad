/*
 * Declares two ways to create an opportunity for a proposal from an upsert DTO; the second is a
 * suspend function, so it must be called from a coroutine.
 */
package org.pelvizo.research.grants.proposal.internal.service

import org.pelvizo.research.grants.proposal.internal.dto.PropOpportunityUpsertDto
import org.pelvizo.research.grants.proposal.internal.entity.PropOpportunity

interface PropOpportunityService {
    fun createPropOpportunity(proposalId: Long, propOpportunity: PropOpportunityUpsertDto): PropOpportunity
    suspend fun createPropOpportunityWithPackages(
        proposalId: Long,
        propOpportunityUpsertDto: PropOpportunityUpsertDto
    ): PropOpportunity
}
