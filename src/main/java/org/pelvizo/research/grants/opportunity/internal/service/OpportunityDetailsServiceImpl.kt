/*
 * Adapts the opportunity details client to OpportunityDetailsService, reducing the reply to its
 * package ids.
 */
package org.pelvizo.research.grants.opportunity.internal.service

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.ggintegration.OpportunityDetailsRestClient
import org.pelvizo.research.grants.opportunity.OpportunityDetails
import org.pelvizo.research.grants.opportunity.OpportunityDetailsService
import org.pelvizo.research.grants.opportunity.OpportunityPackage
import org.springframework.stereotype.Service

@Service
class OpportunityDetailsServiceImpl(
    private val opportunityDetailsRestClient: OpportunityDetailsRestClient
) : OpportunityDetailsService, Logging {

    override fun getOpportunityDetails(id: Int): OpportunityDetails? {
        // A null reply from the client ends here as null; otherwise each package becomes an
        // OpportunityPackage with the same id, e.g. packages 7 and 9 give [OpportunityPackage(7),
        // OpportunityPackage(9)], and an empty list stays empty.
        val details = opportunityDetailsRestClient.opportunityDetails(id) ?: return null
        return OpportunityDetails(
            packages = details.opportunityPkgs.map { OpportunityPackage(id = it.id) }
        )
    }
}
