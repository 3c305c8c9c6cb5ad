/*
 * API view of a package as a HATEOAS representation model, with links added by
 * PropOppPackageModelAssembler. @Relation names the embedded collection packages, and assistance
 * listings and forms are returned as their entity objects, so their serialized fields follow those
 * entity classes.
 */
package org.pelvizo.research.grants.proposal.internal.model

import java.net.URL
import java.time.LocalDate
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgAssistanceListing
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgForm
import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

@Relation(collectionRelation = "packages")
data class PropOppPackageModel(
    val id: Long,
    val proposalId: Long,
    val propOpportunityId: Long,
    val ggpackageId: Long?,
    val ggopportunityPackageId: String?,
    val ggCompetitionId: String?,
    val packageTitle: String?,
    val isNih: Boolean,
    val packageOpeningDate: LocalDate?,
    val packageClosingDate: LocalDate?,
    val provider: String?,
    val gypackageUrl: URL?,
    val instructionsUrl: URL?,
    val active: Boolean,
    val assistanceListings: List<PropOppPkgAssistanceListing>,
    val forms: List<PropOppPkgForm>,
    // The target namespaces of the package's schemas; the schema file links are named by them
    val schemaNamespaces: List<String>
) : RepresentationModel<PropOppPackageModel>()
