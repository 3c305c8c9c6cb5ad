/*
 * Single operation that creates or updates a package of a proposal's opportunity from the upsert
 * DTO. It takes the proposal and opportunity ids apart from the DTO and returns a PropOppPackage
 * entity.
 */
package org.pelvizo.research.grants.proposal.internal.service

import org.pelvizo.research.grants.proposal.internal.dto.PropOppPackageUpsertDto
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.pelvizo.research.grants.proposal.internal.util.PropOpportunityId
import org.pelvizo.research.grants.proposal.internal.util.ProposalId

interface PropOppPackageService {
    fun createOrUpdatePropOppPackage(
        proposalId: ProposalId,
        propOpportunityId: PropOpportunityId,
        propOppPackageUpsertDto: PropOppPackageUpsertDto
    ): PropOppPackage
}
