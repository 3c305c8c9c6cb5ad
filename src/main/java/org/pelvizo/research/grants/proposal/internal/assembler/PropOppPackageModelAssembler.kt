/*
 * Turns a saved package entity into a HATEOAS model with a self link and one link per schema file,
 * using the proposal id supplied beside the entity. Links are built by recording calls on a
 * controller proxy, so their paths follow PropOppPackageController's mappings.
 */
package org.pelvizo.research.grants.proposal.internal.assembler

import org.pelvizo.research.grants.proposal.internal.controller.PropOppPackageController
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPackage
import org.pelvizo.research.grants.proposal.internal.model.PropOppPackageModel
import org.springframework.hateoas.server.RepresentationModelAssembler
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn
import org.springframework.stereotype.Component

// Assembles a package of the proposal whose id comes first in the pair
@Component
class PropOppPackageModelAssembler : RepresentationModelAssembler<Pair<Long, PropOppPackage>, PropOppPackageModel> {

    /**
     * The package, every schema and every schema file must already have ids, or a !! throws
     * NullPointerException, so only persisted entities can be assembled.
     */
    override fun toModel(entity: Pair<Long, PropOppPackage>): PropOppPackageModel {
        val (proposalId, pkg) = entity
        val controller = methodOn(PropOppPackageController::class.java)
        val model = PropOppPackageModel(
            id = pkg.id!!,
            proposalId = proposalId,
            propOpportunityId = pkg.propOpportunityId,
            ggpackageId = pkg.ggpackageId,
            ggopportunityPackageId = pkg.ggopportunityPackageId,
            ggCompetitionId = pkg.ggCompetitionId,
            packageTitle = pkg.packageTitle,
            isNih = pkg.isNih,
            packageOpeningDate = pkg.packageOpeningDate,
            packageClosingDate = pkg.packageClosingDate,
            provider = pkg.provider,
            gypackageUrl = pkg.gypackageUrl,
            instructionsUrl = pkg.instructionsUrl,
            active = pkg.active,
            assistanceListings = pkg.assistanceListings,
            forms = pkg.forms,
            schemaNamespaces = pkg.schemas.map { it.namespace }
        )
        model.add(linkTo(controller.getPropOppPackageById(proposalId, pkg.propOpportunityId, pkg.id!!)).withSelfRel())
        // Each schema adds a schema-files link named by its namespace, e.g. two schemas give the
        // self link plus two schema-files links, in the same order as schemaNamespaces.
        pkg.schemas.forEach {
            model.add(
                linkTo(controller.getPropOppPkgSchemaById(proposalId, pkg.propOpportunityId, pkg.id!!, it.id!!, it.schemaFile.id!!))
                    .withRel("schema-files").withName(it.namespace)
            )
        }
        return model
    }
}
