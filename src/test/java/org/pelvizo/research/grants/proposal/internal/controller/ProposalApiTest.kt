/*
 * Drives the proposal REST API through MockMvc in a full Spring Boot context. The
 * opportunity-details and package URIs point at a local HTTP server that serves JSON files from
 * stubs/grantsgov-data. Package tests post JSON whose gypackageUrl is a schema file URI, so
 * schemas are fetched from disk. Form-override tests post override JSON to such packages and
 * expect 422 with a problem detail when validation refuses it. Each test works under a different
 * proposal id, which keeps one test's list counts apart from rows left by another.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import com.jayway.jsonpath.JsonPath
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.hamcrest.Matchers.containsString
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import org.pelvizo.research.grants.proposal.internal.dto.PropOpportunityUpsertDto
import org.pelvizo.research.grants.proposal.internal.repository.PropOpportunityRepository
import org.pelvizo.research.grants.proposal.internal.service.PropOpportunityService
import org.pelvizo.research.grants.startLocalHttpServer
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc
import org.springframework.boot.test.context.SpringBootTest
import org.springframework.core.io.ClassPathResource
import org.springframework.http.MediaType
import org.springframework.test.context.DynamicPropertyRegistry
import org.springframework.test.context.DynamicPropertySource
import org.springframework.test.web.servlet.MockMvc
import org.springframework.test.web.servlet.ResultActionsDsl
import org.springframework.test.web.servlet.delete
import org.springframework.test.web.servlet.get
import org.springframework.test.web.servlet.post

// grants.gov is answered from the stand-in's data
@SpringBootTest
@AutoConfigureMockMvc
class ProposalApiTest(
    @Autowired private val mockMvc: MockMvc,
    @Autowired private val propOpportunityService: PropOpportunityService,
    @Autowired private val propOpportunityRepository: PropOpportunityRepository
) {

    companion object {
        /**
         * Path.of resolves this against the process's working directory.
         */
        private val data = Path.of("stubs/grantsgov-data")
        private val schemas = data.resolve("forms/schemas")
        private val grantsGov = startLocalHttpServer { path, body ->
            val file = data.resolve("$path/${body.substringAfter('=')}.json".removePrefix("/"))
            // A missing file answers {} with 200. In a found file each "/forms/ prefix becomes the
            // file URI of the local forms folder, so links in the JSON name files on disk.
            200 to if (Files.isRegularFile(file)) Files.readString(file).replace("\"/forms/", "\"${data.resolve("forms").toUri()}") else "{}"
        }

        /**
         * This runs before the context starts, so the app's clients get the port of the server the
         * companion object has already started.
         */
        @JvmStatic
        @DynamicPropertySource
        fun grantsGovUris(registry: DynamicPropertyRegistry) {
            registry.add("grants-gov.opportunity-details-uri") { "http://localhost:${grantsGov.address.port}/opportunities" }
            registry.add("grants-gov.opportunity-package-uri") { "http://localhost:${grantsGov.address.port}/packages" }
        }
    }

    private fun send(url: String, json: String) = mockMvc.post(url) {
        contentType = MediaType.APPLICATION_JSON
        content = json
    }

    /**
     * A null id or schema is written as bare JSON null; a schema path becomes a quoted file URI.
     * Passing an existing id is expected to update that package.
     */
    private fun packageJson(title: String, schema: Path?, id: Any? = null) = """{"id":$id,"packageTitle":"$title","isNih":false,
        "active":true,"gypackageUrl":${schema?.let { "\"${it.toUri()}\"" }},"assistanceListings":[],
        "forms":[{"formName":"SF424_4_0","formVersion":"4.0","mandatory":true,"active":true}]}"""

    private fun ResultActionsDsl.read(path: String): Any = JsonPath.read(andReturn().response.contentAsString, path)

    /**
     * Fails the test unless the download answers 200, then returns the raw body.
     */
    private fun bytes(url: String) = mockMvc.get(url).andExpect { status { isOk() } }.andReturn().response.contentAsByteArray

    @Test
    fun `a package is created with its schemas, listed, read, updated and deleted`() {
        val packages = "/api/v1/proposals/1/opportunities/1/packages"
        val created = send(packages, packageJson("Demo", schemas.resolve("PKG00280001.xsd")))
            .andExpect { jsonPath("$.content.schemaNamespaces.length()") { value(3) } }
        val id = created.read("$.content.id")
        // Index 1 is the second schema in fetch order, expected to be SF424_4_0-V4.0.xsd, which
        // the byte comparison confirms.
        val schemaFile = created.read("$.content._links.schema-files[1].href") as String
        assertArrayEquals(Files.readAllBytes(schemas.resolve("SF424_4_0-V4.0.xsd")), bytes(schemaFile))
        // Reposting with the created id and no schema must keep the id, and the list of one
        // package shows no second row was added.
        send(packages, packageJson("Renamed", null, id)).andExpect { jsonPath("$.content.id") { value(id) } }
        mockMvc.get(packages).andExpect { jsonPath("$._embedded.packages.length()") { value(1) } }
        mockMvc.get("$packages/$id").andExpect { jsonPath("$.packageTitle") { value("Renamed") } }
        mockMvc.delete("$packages/$id").andExpect { status { isNoContent() } }
        // After the delete, reading the package must give 404.
        mockMvc.get("$packages/$id").andExpect { status { isNotFound() } }
    }

    private val overrideJson = """{"name":"SF424_4_0","formVersion":"4.0","active":true,
        "pdfFile":{"name":"SF424.pdf","contentType":"application/pdf","data":"JVBERi0xLjQ="},
        "formOvrdAttachments":[{"fileKey":"att1","fileName":"a.txt",
        "attachmentFile":{"name":"a.txt","contentType":"text/plain","data":"YXR0YWNobWVudA=="}}]}"""

    private fun overrides(proposalId: Int, schema: Path?): String {
        // Creates a package for the proposal and returns that package's form-overrides URL.
        val packageId = send("/api/v1/proposals/$proposalId/opportunities/1/packages", packageJson("Demo", schema)).read("$.content.id")
        return "/api/v1/proposals/$proposalId/opportunities/1/packages/$packageId/form-overrides"
    }

    @Test
    fun `a form override is validated, created, listed, read, downloaded and deleted`() {
        val overrides = overrides(2, schemas.resolve("PKG00280001.xsd"))
        send(overrides, overrideJson)
        // Two identical posts are made, and afterwards only one override is listed.
        val links = send(overrides, overrideJson).andExpect { status { isOk() } }.read("$.content._links") as Map<*, *>
        mockMvc.get(overrides).andExpect { jsonPath("$._embedded.formOverrides.length()") { value(1) } }
        val self = JsonPath.read<String>(links, "$.self.href")
        mockMvc.get(self).andExpect { jsonPath("$.attachmentFileKeys[0]") { value("att1") } }
        // Each download must equal the expected bytes for the file posted in overrideJson.
        assertArrayEquals("%PDF-1.4".toByteArray(), bytes(JsonPath.read(links, "$.pdf-file.href")))
        assertArrayEquals("attachment".toByteArray(), bytes(JsonPath.read(links, "$.attachment-files.href")))
        val demoXml = ClassPathResource("org/pelvizo/research/grants/proposal/internal/controller/SF424_4_0-V4.0.xml")
        // The xml-file link must serve bytes equal to a classpath resource next to this test.
        assertArrayEquals(demoXml.contentAsByteArray, bytes(JsonPath.read(links, "$.xml-file.href")))
        mockMvc.delete(self).andExpect { status { isNoContent() } }
        mockMvc.get(self).andExpect { status { isNotFound() } }
        // An override is posted again before the package is deleted, so deleting must succeed
        // while an override is still attached.
        send(overrides, overrideJson)
        mockMvc.delete(overrides.substringBefore("/form-overrides")).andExpect { status { isNoContent() } }
    }

    @Test
    fun `a form override is refused with the reason`(@TempDir dir: Path) {
        for (name in listOf("PKG00280001.xsd", "GlobalLibrary-V2.0.xsd", "SF424_4_0-V4.0.xsd")) {
            // Renaming ProjectTitle in these copies makes validation fail with a detail that names
            // ProjectTitle.
            Files.writeString(dir.resolve(name), Files.readString(schemas.resolve(name)).replace("ProjectTitle", "ProjectName"))
        }
        // Dropping the GlobalLibrary schemaLocation means that import is skipped when fetching, so
        // StringMin1Max60Type from it stays unresolved.
        Files.writeString(dir.resolve("unresolved.xsd"), Files.readString(schemas.resolve("SF424_4_0-V4.0.xsd"))
            .replace("schemaLocation=\"GlobalLibrary-V2.0.xsd\"", ""))
        // The overrides calls run while the map is built, creating four packages under proposal 3
        // before any post. Package 999 doesn't exist, GlobalLibrary alone declares no document
        // type, and a null URL stores no schemas.
        mapOf(
            "/api/v1/proposals/3/opportunities/1/packages/999/form-overrides" to "No package found for proposal.",
            overrides(3, schemas.resolve("GlobalLibrary-V2.0.xsd")) to "No document type found",
            overrides(3, dir.resolve("unresolved.xsd")) to "StringMin1Max60Type",
            overrides(3, null) to "No schemas found for package.",
            overrides(3, dir.resolve("PKG00280001.xsd")) to "ProjectTitle"
        ).forEach { (url, problem) ->
            send(url, overrideJson).andExpect {
                status { isUnprocessableEntity() }
                // The reason is matched as a substring of the first problem's detail.
                jsonPath("$.problems[0].detail") { value(containsString(problem)) }
            }
        }
    }

    @Test
    fun `linking a second opportunity unlinks the first`() {
        val first = propOpportunityService.createPropOpportunity(4, PropOpportunityUpsertDto(null, "A", "A", true, 1))
        propOpportunityService.createPropOpportunity(4, PropOpportunityUpsertDto(null, "B", "B", true, 2))
        // The opportunity is read again from the repository, because first holds its state from
        // creation time.
        assertFalse(propOpportunityRepository.findById(first.id!!).get().linked)
    }

    @Test
    fun `an opportunity is created with a package for each of its grants gov packages`() {
        val opportunity = runBlocking {
            // Id 350001 selects data files under stubs/grantsgov-data that are expected to yield
            // one package with the fields checked below.
            propOpportunityService.createPropOpportunityWithPackages(5, PropOpportunityUpsertDto(null, "PA-25-001", null, true, 350001))
        }
        mockMvc.get("/api/v1/proposals/5/opportunities/${opportunity.id}/packages").andExpect {
            jsonPath("$._embedded.packages.length()") { value(1) }
            mapOf(
                "ggopportunityPackageId" to "PKG00280001", "isNih" to true, "provider" to "grants.gov",
                "packageOpeningDate" to "2025-01-05", "assistanceListings[0].cfdaNumber" to "93.847",
                "forms[1].formName" to "PHS398_CoverPageSupplement_5_0", "schemaNamespaces.length()" to 3
            ).forEach { (path, expected) -> jsonPath("$._embedded.packages[0].$path") { value(expected) } }
        }
        // An opportunity with id 1 and number X is expected to be refused with
        // IllegalArgumentException.
        assertThrows<IllegalArgumentException> {
            runBlocking { propOpportunityService.createPropOpportunityWithPackages(6, PropOpportunityUpsertDto(null, "X", null, true, 1)) }
        }
    }
}
