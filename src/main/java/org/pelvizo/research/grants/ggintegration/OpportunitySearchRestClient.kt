/*
 * Declares an opportunity search that takes search parameters and returns nullable results.
 */
package org.pelvizo.research.grants.ggintegration

import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

interface OpportunitySearchRestClient: StandardWebServiceClient {
    fun opportunitySearch(searchParams: GgOppSearchParams): GgOppSearchResults?
}
