/*
 * Upsert body for one package form, flagged mandatory or optional and active or not.
 */
package org.pelvizo.research.grants.proposal.internal.dto

data class PropOppPkgFormUpsertDto(
    val ggpackageFormId: Long?,
    val formName: String,
    val formVersion: String,
    val mandatory: Boolean,
    val active: Boolean,
    val id: Long?
)
