/*
 * Opportunity lookups scoped by proposal.
 */
package org.pelvizo.research.grants.proposal.internal.repository

import java.util.Optional
import org.pelvizo.research.grants.proposal.internal.entity.PropOpportunity
import org.springframework.data.jpa.repository.JpaRepository

interface PropOpportunityRepository : JpaRepository<PropOpportunity, Long> {

    /**
     * Spring Data ignores the word between find and By, so this fetches the proposal's linked
     * opportunity and throws if several are linked.
     */
    fun findSingleByProposalIdAndLinkedTrue(proposalId: Long): Optional<PropOpportunity>

    fun findByProposalIdAndId(proposalId: Long, id: Long): Optional<PropOpportunity>
}
