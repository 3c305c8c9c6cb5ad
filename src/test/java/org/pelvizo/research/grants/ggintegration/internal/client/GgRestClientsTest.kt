/*
 * Tests the REST clients against a local HTTP server that picks each answer by request path plus
 * body. Each test builds one client on that server. It checks that answers are mapped and that the
 * server's empty {} answer comes back as null. It also checks how server errors are treated. The
 * server is stopped after each test.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.pelvizo.research.grants.ggintegration.GgFormSearchParams
import org.pelvizo.research.grants.startLocalHttpServer
import org.springframework.web.client.HttpServerErrorException
import org.springframework.web.client.RestClient

class GgRestClientsTest {

    /**
     * The key is the path, a space, then the body, so a request with no body matches text like
     * "/att/1 " with its trailing space; anything else gets 200 with {}.
     */
    private val server = startLocalHttpServer { path, body ->
        when ("$path $body") {
            "/search {\"searchTerm\":\"sf424\",\"rowsToReturn\":5}" ->
                200 to """{"hitCount":1,"forms":[{"id":7,"formName":"SF424_4_0","formVersion":"4.0","formTitle":"SF-424"}]}"""
            "/details oppId=1" -> 200 to """{"id":1,"opportunityNumber":"PA-25-001","opportunityPkgs":[{"id":5}]}"""
            "/package pkgId=5" -> 200 to """{"packageId":"PKG5","openingDate":"2025-01-05T00:00:00","dataAvailability":{"SADS":true}}"""
            "/att/1 " -> 200 to "attachment"
            "/att/2 " -> 500 to "Unable to retrieve attachment: Invalid attachment id."
            "/att/3 " -> 500 to "Database down"
            else -> 200 to "{}"
        }
    }
    /**
     * The port is the free one the server took when bound to port 0.
     */
    private val uri = "http://localhost:${server.address.port}"
    private val builder = RestClient.builder()

    @AfterEach
    fun stop() = server.stop(0)

    @Test
    fun `forms are searched and their file URLs built`() {
        val client = FormSearchRestClientImpl("$uri/search", "$uri/forms", builder)
        val form = client.search(GgFormSearchParams(searchTerm = "sf424", rowsToReturn = 5))!!.forms.single()
        // The expected link is the forms base, /schemas/, the form name, -V, the version and .xsd.
        assertEquals("$uri/forms/schemas/SF424_4_0-V4.0.xsd", client.schemaUrl(form.id!!, form.formName!!, form.formVersion!!).toString())
    }

    @Test
    fun `opportunity details are fetched, an unknown opportunity is null`() {
        val client = OpportunityDetailsRestClientImpl("$uri/details", builder)
        assertEquals(5, client.opportunityDetails(1)!!.opportunityPkgs.single().id)
        // Opportunity 2 gets the default {} answer, which the client is expected to return as
        // null.
        assertNull(client.opportunityDetails(2))
    }

    @Test
    fun `package details are fetched, an unknown package is null`() {
        val client = OpportunityPackagesRestClientImpl("$uri/package", builder)
        val details = client.formsPackage(5)!!
        // The opening date text must parse into a date-time whose year can be read.
        assertEquals(2025, details.openingDate!!.year)
        assertEquals(true, details.dataAvailability["SADS"])
        assertNull(client.formsPackage(6))
    }

    @Test
    fun `an attachment is downloaded, an unknown one is null, another server error is thrown`() {
        val client = OpportunityFilesRestClientImpl("$uri/att", builder)
        assertEquals("attachment", String(client.file(1)!!))
        // Both ids get a 500, but only the invalid-attachment message becomes null; id 3's other
        // text must escape as HttpServerErrorException.
        assertNull(client.file(2))
        assertThrows<HttpServerErrorException> { client.file(3) }
    }

    @Test
    fun `service info tells whether the service is connected`() {
        assertTrue(OpportunityDetailsRestClientImpl("$uri/details", builder).serviceInfo().connected)
        // With the server stopped, the second client's connection check fails and connected is
        // false rather than an exception.
        server.stop(0)
        assertFalse(OpportunityFilesRestClientImpl("$uri/att", builder).serviceInfo().connected)
    }
}
