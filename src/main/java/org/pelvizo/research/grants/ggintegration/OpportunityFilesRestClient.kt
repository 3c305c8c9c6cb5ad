package org.pelvizo.research.grants.ggintegration

import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

/**
 * A null result means the file id was not found.
 */
interface OpportunityFilesRestClient: StandardWebServiceClient {
    // Download an attachment for a specific file id.
    fun file(id: Int): ByteArray?
}
