/*
 * Fetches one opportunity package by posting its id as a form-encoded pkgId field and mapping the
 * JSON reply onto GgOpportunityPackageDetails. The same call serves as the connectivity probe, and
 * serviceInfo describes the endpoint under a fixed service id.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.ggintegration.GgOpportunityPackageDetails
import org.pelvizo.research.grants.ggintegration.OpportunityPackagesRestClient
import org.pelvizo.research.grants.sys.service.ServiceCategory
import org.pelvizo.research.grants.sys.service.ServiceInfo
import org.springframework.http.MediaType
import org.springframework.web.client.RestClient

class OpportunityPackagesRestClientImpl(
    private val oppPackageUri: String,
    val restClientBuilder: RestClient.Builder
): OpportunityPackagesRestClient, Logging {

    companion object {
        private const val DUMMY_REQUEST = 123733
    }

    override fun formsPackage(id: Int): GgOpportunityPackageDetails? {
        // A new RestClient is built from the shared builder on every call; the body is the encoded
        // form itself, e.g. id 42 sends pkgId=42.
        val ret = restClientBuilder.build().post()
            .uri(oppPackageUri)
            .contentType(MediaType.APPLICATION_FORM_URLENCODED)
            .body("pkgId=$id")
            .accept(MediaType.ALL)
            .header("Accept-Encoding","gzip, deflate, br")
            .retrieve()
            .body(GgOpportunityPackageDetails::class.java)

        // A reply without packageId, or an empty body, counts as no package and yields null.
        return if (ret?.packageId != null) ret else null
    }

    override fun serviceUri(): String {
        return oppPackageUri
    }

    override fun isConnectedThrowing(): Boolean {
        // Sends a real request with a fixed id; only a thrown exception signals failure, so a null
        // result still returns true.
        this.formsPackage(DUMMY_REQUEST)

        return true
    }

    override fun serviceInfo(): ServiceInfo {
        return ServiceInfo(
            serviceId(),
            "Opportunity Package",
            isConnected(),
            "This service provides the forms details of a specific opportunity package.",
            serviceUri(),
            ServiceCategory.GRANTS_GOV
        )
    }

    override fun serviceId(): String {
        return "GGROP"
    }
}
