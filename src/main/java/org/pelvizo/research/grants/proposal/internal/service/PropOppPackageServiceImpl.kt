/*
 * Builds a package entity from an upsert DTO and saves it through the repository, tied to the
 * given proposal and opportunity ids. Assistance listings and forms are copied field by field into
 * child entities. When the DTO has a package URL, the schema at that URL is downloaded and parsed,
 * and so are the schemas it imports, each stored as a schema entity with its file bytes. With no
 * URL the schema list is empty. The DTO's id is passed through unchanged.
 */
package org.pelvizo.research.grants.proposal.internal.service

import java.net.URL
import javax.xml.XMLConstants
import javax.xml.parsers.DocumentBuilderFactory
import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.proposal.internal.dto.PropOppPackageUpsertDto
import org.pelvizo.research.grants.proposal.internal.entity.File
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgAssistanceListing
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgForm
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgSchema
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPackageRepository
import org.pelvizo.research.grants.proposal.internal.util.PropOpportunityId
import org.pelvizo.research.grants.proposal.internal.util.ProposalId
import org.springframework.stereotype.Service
import org.w3c.dom.Element

@Service
class PropOppPackageServiceImpl(
    private val repository: PropOppPackageRepository
) : PropOppPackageService, Logging {

    override fun createOrUpdatePropOppPackage(
        proposalId: ProposalId,
        propOpportunityId: PropOpportunityId,
        propOppPackageUpsertDto: PropOppPackageUpsertDto
    ): PropOppPackage {
        val dto = propOppPackageUpsertDto
        // Schemas are gathered in a LinkedHashMap keyed by URL, so each is fetched once and the
        // list keeps first-fetch order: the package schema first, then its imports depth-first.
        // For example, if A imports B then C, and B also imports C, the list is A, B, C. A
        // download or parse failure throws before save.
        val propOppPackage = PropOppPackage(
            id = dto.id,
            proposalId = proposalId.value,
            propOpportunityId = propOpportunityId.value,
            ggpackageId = dto.ggpackageId,
            ggopportunityPackageId = dto.ggopportunityPackageId,
            ggCompetitionId = dto.ggCompetitionId,
            packageTitle = dto.packageTitle,
            isNih = dto.isNih,
            packageOpeningDate = dto.packageOpeningDate,
            packageClosingDate = dto.packageClosingDate,
            provider = dto.provider,
            gypackageUrl = dto.gypackageUrl,
            instructionsUrl = dto.instructionsUrl,
            active = dto.active,
            assistanceListings = dto.assistanceListings.map {
                PropOppPkgAssistanceListing(
                    id = it.id, cfdaId = it.cfdaId, cfdaNumber = it.cfdaNumber, cfdaProgramTitle = it.cfdaProgramTitle
                )
            }.toMutableList(),
            forms = dto.forms.map {
                PropOppPkgForm(
                    id = it.id, ggpackageFormId = it.ggpackageFormId, formName = it.formName,
                    formVersion = it.formVersion, mandatory = it.mandatory, active = it.active
                )
            }.toMutableList(),
            schemas = dto.gypackageUrl?.let { url -> linkedMapOf<String, PropOppPkgSchema>().also { fetchSchemas(url, it) }.values.toMutableList() }
                ?: mutableListOf()
        )
        return repository.save(propOppPackage)
    }

    // Adds the schema at the URL and, followed recursively, the schemas that it imports, each once by its URL
    private fun fetchSchemas(url: URL, schemas: MutableMap<String, PropOppPkgSchema>) {
        val key = url.toString()
        // This check ends import cycles: a schema whose imports lead back to one already in the
        // map stops the recursion there.
        if (schemas.containsKey(key)) return
        logger.info("Fetching package schema $url")
        // The whole body is read into memory because it is both parsed and kept as the file's data
        // and length.
        val data = url.openStream().use { it.readBytes() }
        val factory = DocumentBuilderFactory.newInstance()
        // Namespace awareness lets getElementsByTagNameNS below match the XML Schema import
        // elements.
        factory.isNamespaceAware = true
        // A schema with a DOCTYPE declaration makes parse throw, which fails the whole package.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
        val root = factory.newDocumentBuilder().parse(data.inputStream()).documentElement
        // The entry is stored before imports are followed, which is what lets the check above stop
        // a cycle. The name is the last path segment, so a path ending in /schemas/A.xsd gives
        // A.xsd.
        schemas[key] = PropOppPkgSchema(
            namespace = root.getAttribute("targetNamespace"),
            schemaFile = File(
                name = url.path.substringAfterLast('/'),
                contentType = "application/xml",
                contentLength = data.size.toLong(),
                data = data
            )
        )
        val imports = root.getElementsByTagNameNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "import")
        for (i in 0 until imports.length) {
            val location = (imports.item(i) as Element).getAttribute("schemaLocation")
            // An import without schemaLocation has nothing to fetch and is skipped.
            if (location.isNotEmpty()) {
                // A relative location resolves against this schema's URL, so file:/x/schemas/A.xsd
                // importing B.xsd fetches file:/x/schemas/B.xsd next.
                fetchSchemas(url.toURI().resolve(location).toURL(), schemas)
            }
        }
    }
}
