/*
 * Upsert body for one assistance listing; only cfdaNumber is required.
 */
package org.pelvizo.research.grants.proposal.internal.dto

data class PropOppPkgAssistanceListingUpsertDto(
    val cfdaId: Long?,
    val cfdaNumber: String,
    val cfdaProgramTitle: String?,
    val id: Long?
)
