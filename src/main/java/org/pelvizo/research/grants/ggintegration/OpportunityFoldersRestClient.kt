package org.pelvizo.research.grants.ggintegration

import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

/**
 * Callers must handle a null result as well as byte content.
 */
interface OpportunityFoldersRestClient: StandardWebServiceClient {
    // Download an attachment for a specific folder id.
    fun folder(id: Int): ByteArray?
}
