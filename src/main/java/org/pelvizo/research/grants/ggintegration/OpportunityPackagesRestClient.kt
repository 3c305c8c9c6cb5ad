/*
 * Declares fetching forms-package details for a numeric id, allowing a null result.
 */
package org.pelvizo.research.grants.ggintegration

import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

interface OpportunityPackagesRestClient: StandardWebServiceClient {
    fun formsPackage(id: Int): GgOpportunityPackageDetails?
}
