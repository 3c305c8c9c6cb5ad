/*
 * Fetches one package's details by id as the internal model, or null when the client finds no
 * package.
 */
package org.pelvizo.research.grants.opportunity

import org.pelvizo.research.grants.opportunity.internal.model.OpportunityPackageDetailsModel

interface OpportunityPackageDetailsService {
    fun getPackageDetails(id: Int): OpportunityPackageDetailsModel?
}
