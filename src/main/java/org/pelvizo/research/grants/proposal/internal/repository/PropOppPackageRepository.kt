/*
 * Package lookups scoped by proposal and opportunity, plus one that reaches a schema file through
 * its package.
 */
package org.pelvizo.research.grants.proposal.internal.repository

import java.util.Optional
import org.pelvizo.research.grants.proposal.internal.entity.File
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.springframework.data.jpa.repository.JpaRepository
import org.springframework.data.jpa.repository.Query

interface PropOppPackageRepository : JpaRepository<PropOppPackage, Long> {

    fun findByProposalIdAndPropOpportunityId(proposalId: Long, propOpportunityId: Long): List<PropOppPackage>

    fun findByProposalIdAndPropOpportunityIdAndId(proposalId: Long, propOpportunityId: Long, id: Long): Optional<PropOppPackage>

    /**
     * A file comes back only when all five ids chain together, so a valid file id under another
     * proposal, opportunity, package or schema yields an empty Optional.
     */
    @Query("""select s.schemaFile from PropOppPackage p join p.schemas s
        where p.proposalId = ?1 and p.propOpportunityId = ?2 and p.id = ?3 and s.id = ?4 and s.schemaFile.id = ?5""")
    fun findSchemaFileByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndAndSchemaIdAndId(
        proposalId: Long, propOpportunityId: Long, propOppPackageId: Long, schemaId: Long, id: Long
    ): Optional<File>
}
