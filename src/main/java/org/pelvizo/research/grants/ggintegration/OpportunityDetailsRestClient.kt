/*
 * Declares a lookup of opportunity details by numeric id, allowing a null result.
 */
package org.pelvizo.research.grants.ggintegration

import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

interface OpportunityDetailsRestClient: StandardWebServiceClient {
    fun opportunityDetails(id: Int): GgOpportunityDetails?
}
