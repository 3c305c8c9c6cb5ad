/*
 * Downloads an opportunity attachment as raw bytes with a GET on the base URI plus the file id,
 * and maps a 404 client error to null. Every other HttpClientErrorException is rethrown. The
 * connectivity probe fetches a fixed id and treats any return, null included, as connected.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.ggintegration.OpportunityFilesRestClient
import org.pelvizo.research.grants.sys.service.ServiceCategory
import org.pelvizo.research.grants.sys.service.ServiceInfo
import org.springframework.http.HttpStatus
import org.springframework.web.client.HttpClientErrorException
import org.springframework.web.client.RestClient

class OpportunityFilesRestClientImpl(
    val oppAttDlUri: String,
    val restClientBuilder: RestClient.Builder
): OpportunityFilesRestClient, Logging {

    companion object {
        private const val DUMMY_REQUEST = 35636
    }

    override fun file(id: Int): ByteArray? {
        // For example, id 7 requests "<base>/7". Statuses matching
        // NotFoundErrorHandler.INTERNAL_SERVER_ERROR_STATUS are passed to NotFoundErrorHandler
        // together with the message shown.
        try {
            return restClientBuilder.build().get()
                .uri("$oppAttDlUri/$id")
                .retrieve()
                .onStatus(
                    NotFoundErrorHandler.INTERNAL_SERVER_ERROR_STATUS,
                    NotFoundErrorHandler("Unable to retrieve attachment: Invalid attachment id.")
                )
                .body(ByteArray::class.java)

        } catch (e: HttpClientErrorException) {
            // Only 404 becomes null. Other client errors are rethrown, and Spring's server-error
            // exceptions are not subclasses of HttpClientErrorException, so they pass through
            // uncaught.
            if (e.statusCode == HttpStatus.NOT_FOUND) {
                return null
            } else {
                throw e
            }
        }
    }

    override fun serviceUri(): String {
        return oppAttDlUri
    }

    override fun isConnectedThrowing(): Boolean {
        // A 404 for the probe id returns null rather than throwing, so it still lets the check
        // report true.
        this.file(DUMMY_REQUEST)

        return true;
    }

    override fun serviceInfo(): ServiceInfo {
        return ServiceInfo(
            serviceId(),
            "File Download",
            isConnected(),
            "This service provides access to a specific file for a specific opportunity.",
            serviceUri(),
            ServiceCategory.GRANTS_GOV)
    }

    override fun serviceId(): String {
        return "GGROFLED"
    }
}
