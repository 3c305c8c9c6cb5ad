/*
 * Fetches opportunity details by id, or null when none come back.
 */
package org.pelvizo.research.grants.opportunity

interface OpportunityDetailsService {
    fun getOpportunityDetails(id: Int): OpportunityDetails?
}
