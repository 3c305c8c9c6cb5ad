/*
 * Fetches opportunity details by POSTing a form-encoded opportunity id and turns replies that
 * carry no identifier into null. The connectivity check calls that same lookup with a fixed id and
 * ignores the result, so a null answer still counts as connected and only an exception signals a
 * failure.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.ggintegration.GgOpportunityDetails
import org.pelvizo.research.grants.ggintegration.OpportunityDetailsRestClient
import org.pelvizo.research.grants.sys.service.ServiceCategory
import org.pelvizo.research.grants.sys.service.ServiceInfo
import org.springframework.http.MediaType
import org.springframework.web.client.RestClient

class OpportunityDetailsRestClientImpl(
    private val oppDetailsUri: String,
    val restClientBuilder: RestClient.Builder
): OpportunityDetailsRestClient, Logging {

    companion object {
        /**
         * Fixed id used only by the connectivity probe below.
         */
        private const val DUMMY_REQUEST = 123733
    }

    override fun opportunityDetails(id: Int): GgOpportunityDetails? {
        // The body is sent as plain form text; id 42 becomes "oppId=42".
        val ret = restClientBuilder.build().post()
            .uri(oppDetailsUri)
            .contentType(MediaType.APPLICATION_FORM_URLENCODED)
            .body("oppId=$id")
            .accept(MediaType.ALL)
            .header("Accept-Encoding","gzip, deflate, br")
            .retrieve()
            .body(GgOpportunityDetails::class.java)

        // A reply that deserializes but has neither opportunityId nor id, such as an empty JSON
        // object, is treated as no match. Callers therefore get null both for a missing body and
        // for an empty one.
        return if (ret != null && (ret.opportunityId != null || ret.id != null)) {
            ret
        } else {
            null
        }
    }

    override fun serviceUri(): String {
        return oppDetailsUri
    }

    override fun isConnectedThrowing(): Boolean {
        this.opportunityDetails(DUMMY_REQUEST)

        return true;
    }

    override fun serviceInfo(): ServiceInfo {
        return ServiceInfo(
            serviceId(),
            "Opportunity Details",
            isConnected(),
            "This service provides details for a specific opportunity.",
            serviceUri(),
            ServiceCategory.GRANTS_GOV
        )
    }

    override fun serviceId(): String {
        return "GGROD"
    }
}
