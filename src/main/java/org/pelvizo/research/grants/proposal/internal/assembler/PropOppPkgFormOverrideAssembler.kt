/*
 * Builds the HATEOAS model of a form override: its scalar fields, its attachment file keys, and
 * links to the override, its PDF and XML files and each attachment file. The opportunity and
 * package ids come from the override's package and the proposal id from the pair; all of them are
 * passed to PropOppPkgFormOverrideController methods through a recording proxy.
 */
package org.pelvizo.research.grants.proposal.internal.assembler

import org.pelvizo.research.grants.proposal.internal.controller.PropOppPkgFormOverrideController
import org.pelvizo.research.grants.proposal.internal.entity.PropOppPkgFormOverride
import org.pelvizo.research.grants.proposal.internal.model.PropOppPkgFormOverrideModel
import org.springframework.hateoas.server.RepresentationModelAssembler
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn
import org.springframework.stereotype.Component

// Assembles a form override of the proposal whose id comes first in the pair
@Component
class PropOppPkgFormOverrideAssembler :
    RepresentationModelAssembler<Pair<Long, PropOppPkgFormOverride>, PropOppPkgFormOverrideModel> {

    override fun toModel(entity: Pair<Long, PropOppPkgFormOverride>): PropOppPkgFormOverrideModel {
        val (proposalId, formOverride) = entity
        val controller = methodOn(PropOppPkgFormOverrideController::class.java)
        // The proposal id is not read from the package, so the links carry whatever id the caller
        // supplies, while the repository lookups match it against the package's proposalId.
        val propOpportunityId = formOverride.propOppPackage.propOpportunityId
        val packageId = formOverride.propOppPackage.id!!
        // The package, override and file ids are dereferenced with !!, so an unsaved override or
        // file throws NullPointerException.
        val id = formOverride.id!!
        val model = PropOppPkgFormOverrideModel(
            id = id,
            name = formOverride.name,
            version = formOverride.version,
            schemaUrl = formOverride.schemaUrl,
            active = formOverride.active,
            attachmentFileKeys = formOverride.attachments.map { it.fileKey }
        )
        model.add(
            linkTo(controller.getPropOppPkgFormOverrideById(proposalId, propOpportunityId, packageId, id)).withSelfRel(),
            linkTo(controller.getPropOppPkgFormOverridePdfFileById(proposalId, propOpportunityId, packageId, id, formOverride.fileDefinition.id!!))
                .withRel("pdf-file"),
            linkTo(controller.getPropOppPkgFormOverrideXmlFileById(proposalId, propOpportunityId, packageId, id, formOverride.xmlFile.id!!))
                .withRel("xml-file")
        )
        // One attachment-files link per attachment, named by its fileKey, so attachmentFileKeys
        // and these links line up.
        formOverride.attachments.forEach {
            model.add(
                linkTo(controller.getPropOppPkgFormOverrideAttachmentFileById(proposalId, propOpportunityId, packageId, id, it.id!!, it.attachmentFile.id!!))
                    .withRel("attachment-files").withName(it.fileKey)
            )
        }
        return model
    }
}
