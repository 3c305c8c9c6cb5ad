/*
 * Creates a form override for one package of a proposal opportunity. It finds the package scoped
 * to the proposal and opportunity, collects that package's stored schemas and validates a bundled
 * XML form against them. It then deletes any override with the same name and version and saves a
 * new one. Every outcome comes back as a pair of the saved entity, or null, plus a list of errors,
 * so a failed check returns SEVERE errors instead of throwing. mapFormOverride builds the entity
 * graph, and mapFile turns each uploaded file DTO into a File.
 */
package org.pelvizo.research.grants.proposal.internal.service

import org.apache.logging.log4j.kotlin.Logging
import org.apache.logging.log4j.kotlin.logger
import org.apache.xmlbeans.XmlOptions
import org.pelvizo.research.grants.proposal.internal.dto.FileInsertDto
import org.pelvizo.research.grants.proposal.internal.dto.PropOppPkgFormOverrideInsertDto
import org.pelvizo.research.grants.proposal.internal.entity.File
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOverride
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOvrdAttachment
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPackageRepository
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPkgFormOverrideRepository
import org.pelvizo.research.grants.proposal.internal.util.Error
import org.pelvizo.research.grants.proposal.internal.util.Level
import org.pelvizo.research.grants.sys.xml.XmlBeansService
import org.springframework.core.io.ByteArrayResource
import org.springframework.core.io.ClassPathResource

class PropOppPkgFormOverrideServiceImpl(
    private val repository: PropOppPkgFormOverrideRepository,
    private val propOppPackageRepository: PropOppPackageRepository,
    private val xmlBeansService: XmlBeansService
) : PropOppPkgFormOverrideService, Logging {

    /**
     * Steps run in order and the first failing one returns at once, so nothing is deleted or saved
     * unless every check before step 4 passes.
     */
    override fun createPropOppPkgFormOverride(
        proposalId: Long,
        propOpportunityId: Long,
        packageId: Long,
        propOppPkgFormOverrideInsertDto: PropOppPkgFormOverrideInsertDto
    ): Pair<PropOppPkgFormOverride?, List<Error>> {

        // 1. Validate Package for Proposal ID
        val propOppPkg: PropOppPackage? =
            propOppPackageRepository.findByProposalIdAndPropOpportunityIdAndId(proposalId, propOpportunityId, packageId)
                .orElse(null)

        // The lookup matches on all three ids, so a package that exists under a different proposal
        // or opportunity also ends up null here.
        if (propOppPkg == null) {
            logger().error("No package found for proposal id = $proposalId, opportunity id = $propOpportunityId, package id = $packageId.")
            return Pair(null, listOf(Error("No package found for proposal.", Level.SEVERE)))
        }

        // 2. Find set of schemas for package
        val schemaResources = propOppPkg.schemas.map { s ->
            ByteArrayResource(s.schemaFile.data, s.namespace)
        }.toSet()

        // Each schema becomes an in-memory resource described by its namespace; with none there is
        // nothing to validate against, so the call stops.
        if (schemaResources.isEmpty()) {
            logger().error("No schemas found for package id = ${propOppPkg.id}.")
            return Pair(null, listOf(Error("No schemas found for package.", Level.SEVERE)))
        }

        // 3. Validate the bundled demo XML against the package schemas.

        val demoXml = ClassPathResource("org/pelvizo/research/grants/proposal/internal/controller/SF424_4_0-V4.0.xml")
        val demoNamespace = "http://apply.grants.gov/forms/SF424_4_0-V4.0"

        // Line numbers are loaded so that reported validation errors can carry a position in the
        // document.
        val options = XmlOptions()
        options.setLoadLineNumbers(true)
        options.setErrorListener(arrayListOf())

        val xmlErrors = xmlBeansService.validateXml(demoXml, demoNamespace, schemaResources, options)

        // Each reported problem becomes one SEVERE Error holding its toString text, so three
        // validation errors give a list of three.
        if (xmlErrors.isNotEmpty()) {
            return Pair(
                null,
                xmlErrors.map { e ->
                    Error(e.toString(), Level.SEVERE)
                }
            )
        }

        // 4. Replace any existing override with the same name and version, then save
        val optional = repository.findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndNameAndVersion(
            proposalId, propOpportunityId, packageId, propOppPkgFormOverrideInsertDto.name,
            propOppPkgFormOverrideInsertDto.formVersion
        )

        // Deleting before saving leaves at most one override per proposal, opportunity, package,
        // name and version after this call.
        if (optional.isPresent) {
            repository.delete(optional.get())
        }

        // The entity returned by save, not the mapped input, is what the caller receives.
        val formOverride = repository.save(
            mapFormOverride(propOppPkg, propOppPkgFormOverrideInsertDto)
        )

        return Pair(formOverride, emptyList())
    }

    private fun mapFormOverride(propOppPkg: PropOppPackage, dto: PropOppPkgFormOverrideInsertDto): PropOppPkgFormOverride {

        // The stored XML comes from the bundled classpath file rather than from the DTO, and
        // filename!! throws if that resource reports no name.
        val demoXml = ClassPathResource("org/pelvizo/research/grants/proposal/internal/controller/SF424_4_0-V4.0.xml")
        val demoXmlData = demoXml.contentAsByteArray

        val formOverride = PropOppPkgFormOverride(
            name = dto.name,
            version = dto.formVersion,
            schemaUrl = dto.schemaUrl,
            active = dto.active,
            fileDefinition = mapFile(dto.pdfFile),
            xmlFile = File(
                name = demoXml.filename!!,
                contentType = "application/xml",
                contentLength = demoXmlData.size.toLong(),
                data = demoXmlData,
            ),
            propOppPackage = propOppPkg,
        )
        // Each attachment gets a back reference to the new override before being added, so both
        // sides of the relation are set; an empty list adds none.
        dto.formOvrdAttachments.forEach {
            formOverride.add(
                PropOppPkgFormOvrdAttachment(
                    fileKey = it.fileKey,
                    fileName = it.fileName,
                    attachmentFile = mapFile(it.attachmentFile),
                    propOppPackageFormOverride = formOverride,
                )
            )
        }
        return formOverride
    }

    /**
     * The length comes from the byte array itself, so a 2048-byte upload is stored with
     * contentLength 2048.
     */
    private fun mapFile(fileDto: FileInsertDto) =
        File(
            name = fileDto.name,
            contentType = fileDto.contentType,
            contentLength = fileDto.data.size.toLong(),
            data = fileDto.data
        )
}
