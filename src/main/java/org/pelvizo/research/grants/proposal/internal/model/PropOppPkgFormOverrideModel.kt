package org.pelvizo.research.grants.proposal.internal.model

import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.server.core.Relation

/**
 * Collections appear under "formOverrides"; file contents are reached only through links.
 */
@Relation(collectionRelation = "formOverrides")
data class PropOppPkgFormOverrideModel(
    val id: Long,
    val name: String,
    val version: String,
    val schemaUrl: String?,
    val active: Boolean,
    // The attachments' file keys; their file links are named by them
    val attachmentFileKeys: List<String>
) : RepresentationModel<PropOppPkgFormOverrideModel>()
