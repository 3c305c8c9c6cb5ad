/*
 * Implements form search by POSTing JSON search parameters to a configured endpoint, and builds
 * form download URLs from string templates under a base URI. isConnectedThrowing runs a small
 * fixed search and returns true unless that call throws. serviceInfo bundles the service id, the
 * connection status, the description and the endpoint into a ServiceInfo.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import java.net.URI
import java.net.URL
import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.ggintegration.FormSearchRestClient
import org.pelvizo.research.grants.ggintegration.GgFormSearchParams
import org.pelvizo.research.grants.ggintegration.GgFormSearchResults
import org.pelvizo.research.grants.sys.service.ServiceCategory
import org.pelvizo.research.grants.sys.service.ServiceInfo
import org.springframework.http.MediaType
import org.springframework.web.client.RestClient

class FormSearchRestClientImpl(
    private val formsSearchUri: String,
    private val formsUriBase: String,
    private val restClientBuilder: RestClient.Builder
): FormSearchRestClient, Logging {

    companion object {
        /**
         * Probe request for the connectivity check; asking for only five rows keeps the response
         * small.
         */
        private val DUMMY_REQUEST = GgFormSearchParams(searchTerm = "all", rowsToReturn = 5)
    }

    override fun search(searchParams: GgFormSearchParams): GgFormSearchResults? {
        // Each call builds a new RestClient from the shared builder. By Spring's default handling,
        // an error status makes retrieve throw, and an empty body yields null.
        return restClientBuilder.build().post()
            .uri(formsSearchUri)
            .contentType(MediaType.APPLICATION_JSON)
            .body(searchParams)
            .accept(MediaType.APPLICATION_JSON)
            .header("Accept-Encoding","gzip, deflate, br")
            .retrieve()
            .body(GgFormSearchResults::class.java)
    }

    override fun pdfUrl(id: Int, name: String, version: String): URL {
        // For example, name "SF424" and version "4.0" give "<base>/sample/SF424-V4.0.pdf".
        // URI.create throws IllegalArgumentException if the name or version holds characters
        // invalid in a URI, such as spaces.
        return URI.create("$formsUriBase/sample/$name-V$version.pdf").toURL()
    }

    override fun readOnlyPdfUrl(id: Int, name: String, version: String): URL {
        return URI.create("$formsUriBase/readonly/$name-V$version.pdf").toURL()
    }

    override fun schemaUrl(id: Int, name: String, version: String): URL {
        return URI.create("$formsUriBase/schemas/$name-V$version.xsd").toURL()
    }

    override fun datUrl(id: Int, name: String, version: String): URL {
        // The braces end the template variable at "version"; without them, "$version_F" would be
        // read as a variable named version_F. With id 12, name "SF424" and version "4.0", the
        // result is "<base>/sample/SF424-V4.0_F12.xls".
        return URI.create("$formsUriBase/sample/$name-V${version}_F$id.xls").toURL()
    }

    override fun instructionsUrl(id: Int, name: String, version: String): URL {
        return URI.create("$formsUriBase/instructions/$name-V$version-Instructions.pdf").toURL()
    }

    override fun serviceUri(): String {
        return formsSearchUri
    }

    override fun isConnectedThrowing(): Boolean {
        // The search result is discarded; any exception propagates to the caller, and only a
        // completed call reaches the true below.
        this.search(DUMMY_REQUEST)

        return true;
    }

    override fun serviceInfo(): ServiceInfo {
        return ServiceInfo(
            serviceId(),
            "Form Search",
            isConnected(),
            "This service provides form search.",
            serviceUri(),
            ServiceCategory.GRANTS_GOV
        )
    }

    override fun serviceId(): String {
        return "GGRFS"
    }
}
