/*
 * Body for creating or updating a package; it carries no proposal or opportunity id, which
 * PropOppPackageService takes as separate arguments, and its nested lists use their own upsert
 * DTOs.
 */
package org.pelvizo.research.grants.proposal.internal.dto

import java.net.URL
import java.time.LocalDate

data class PropOppPackageUpsertDto(
    // The package's numeric grants.gov id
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
    val assistanceListings: List<PropOppPkgAssistanceListingUpsertDto>,
    val forms: List<PropOppPkgFormUpsertDto>,
    val id: Long?
)
