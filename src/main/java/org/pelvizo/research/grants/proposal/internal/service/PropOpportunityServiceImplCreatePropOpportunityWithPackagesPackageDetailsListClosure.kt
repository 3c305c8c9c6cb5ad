package org.pelvizo.research.grants.proposal.internal.service

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import org.pelvizo.research.grants.opportunity.OpportunityDetails
import org.pelvizo.research.grants.opportunity.internal.model.OpportunityPackageDetailsModel

// Fetches the details of every package of the opportunity at once, and waits for them all
internal class PropOpportunityServiceImplCreatePropOpportunityWithPackagesPackageDetailsListClosure(
    private val opportunityDetails: OpportunityDetails,
    private val service: PropOpportunityServiceImpl
) : suspend (CoroutineScope) -> List<OpportunityPackageDetailsModel> {
    override suspend fun invoke(scope: CoroutineScope): List<OpportunityPackageDetailsModel> =
        opportunityDetails.packages.map { pkg ->
            scope.async(block = PropOpportunityServiceImplCreatePropOpportunityWithPackagesPackageDetailsListClosure1x1x1(service, pkg))
        }.awaitAll()
}
