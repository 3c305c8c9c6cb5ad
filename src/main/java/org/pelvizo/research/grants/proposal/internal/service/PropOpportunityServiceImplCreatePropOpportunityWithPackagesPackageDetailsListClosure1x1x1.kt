package org.pelvizo.research.grants.proposal.internal.service

import kotlin.time.measureTimedValue
import kotlinx.coroutines.CoroutineScope
import org.pelvizo.research.grants.opportunity.OpportunityPackage
import org.pelvizo.research.grants.opportunity.internal.model.OpportunityPackageDetailsModel

// Fetches the details of a single package, logging how long the fetch took
internal class PropOpportunityServiceImplCreatePropOpportunityWithPackagesPackageDetailsListClosure1x1x1(
    private val service: PropOpportunityServiceImpl,
    private val pkg: OpportunityPackage
) : suspend (CoroutineScope) -> OpportunityPackageDetailsModel {
    override suspend fun invoke(scope: CoroutineScope): OpportunityPackageDetailsModel =
        measureTimedValue {
            service.opportunityPackageDetailsService.getPackageDetails(pkg.id)
        }.let { result ->
            service.logger.info("Fetched package details from grants.gov for ID: ${pkg.id} in ${result.duration}")
            result.value ?: run {
                service.logger.error("Package details not found for ID: ${pkg.id}")
                throw IllegalArgumentException("Package details not found for ID: ${pkg.id}")
            }
        }
}
