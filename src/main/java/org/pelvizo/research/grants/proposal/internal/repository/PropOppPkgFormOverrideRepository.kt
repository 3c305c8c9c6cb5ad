/*
 * Queries for form overrides and their PDF, XML and attachment files, each scoped to one package
 * of one opportunity of one proposal. Every query shares the OF_PACKAGE join, so a lookup with a
 * mismatched proposal or opportunity id finds nothing even when the override id exists.
 */
package org.pelvizo.research.grants.proposal.internal.repository

import java.util.Optional
import org.pelvizo.research.grants.proposal.internal.entity.File
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOverride
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query

/**
 * Uses positional parameters ?1 to ?3, so every query built on it must take the proposal id,
 * opportunity id and package id as its first three arguments, in that order.
 */
private const val OF_PACKAGE = "join o.propOppPackage p where p.proposalId = ?1 and p.propOpportunityId = ?2 and p.id = ?3"

// An override reaches its proposal and opportunity through its package
interface PropOppPkgFormOverrideRepository : JpaRepository<PropOppPkgFormOverride, Long> {

    @Query("select o from PropOppPkgFormOverride o $OF_PACKAGE")
    fun findByProposalIdAndPropOpportunityIdAndPropOppPackageId(
        proposalId: Long, propOpportunityId: Long, propOppPackageId: Long
    ): List<PropOppPkgFormOverride>

    @Query("select o from PropOppPkgFormOverride o $OF_PACKAGE and o.id = ?4")
    fun findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndId(
        proposalId: Long, propOpportunityId: Long, propOppPackageId: Long, id: Long
    ): Optional<PropOppPkgFormOverride>

    @Query("select o.fileDefinition from PropOppPkgFormOverride o $OF_PACKAGE and o.id = ?4 and o.fileDefinition.id = ?5")
    fun findPdfFileByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndAndFormOverrideIdAndId(
        proposalId: Long, propOpportunityId: Long, propOppPackageId: Long, formOverrideId: Long, id: Long
    ): Optional<File>

    @Query("select o.xmlFile from PropOppPkgFormOverride o $OF_PACKAGE and o.id = ?4 and o.xmlFile.id = ?5")
    fun findXmlFileByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndAndFormOverrideIdAndId(
        proposalId: Long, propOpportunityId: Long, propOppPackageId: Long, formOverrideId: Long, id: Long
    ): Optional<File>

    /**
     * By position, the fifth argument is compared with the attachment's id and the sixth with its
     * file's id, the same order as the attachment-file link in PropOppPkgFormOverrideAssembler.
     */
    @Query("""select a.attachmentFile from PropOppPkgFormOverride o join o.attachments a $OF_PACKAGE
        and o.id = ?4 and a.id = ?5 and a.attachmentFile.id = ?6""")
    fun findAttachmentFileByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndAndFormOverrideIdAndId(
        proposalId: Long, propOpportunityId: Long, propOppPackageId: Long, formOverrideId: Long,
        attachmentFileId: Long, id: Long
    ): Optional<File>

    /**
     * Finds an override of the package by name and version; if more than one row matches, Spring
     * Data throws rather than pick one.
     */
    @Query("select o from PropOppPkgFormOverride o $OF_PACKAGE and o.name = ?4 and o.version = ?5")
    fun findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndNameAndVersion(
        proposalId: Long, propOpportunityId: Long, propOppPackageId: Long, name: String, version: String
    ): Optional<PropOppPkgFormOverride>
}
