/*
 * Declares creating a form override under a proposal's opportunity package from an insert DTO. The
 * result pairs a possibly null override with a list of Error values.
 */
package org.pelvizo.research.grants.proposal.internal.service

import org.pelvizo.research.grants.proposal.internal.dto.PropOppPkgFormOverrideInsertDto
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOverride
import org.pelvizo.research.grants.proposal.internal.util.Error

interface PropOppPkgFormOverrideService {
    fun createPropOppPkgFormOverride(
        proposalId: Long,
        propOpportunityId: Long,
        packageId: Long,
        propOppPkgFormOverrideInsertDto: PropOppPkgFormOverrideInsertDto
    ): Pair<PropOppPkgFormOverride?, List<Error>>
}
