/*
 * Internal model of a package's details that mirrors the client's package details field for field,
 * with non-null lists and with availability flags turned into DataAvailability values.
 * OpportunityPackageDetailsServiceImpl builds it.
 */
package org.pelvizo.research.grants.opportunity.internal.model

import java.net.URL
import java.time.LocalDateTime

data class OpportunityPackageDetailsModel(
    val packageId: String?,
    val competitionId: String?,
    val competitionTitle: String?,
    val openingDate: LocalDateTime?,
    val closingDate: LocalDateTime?,
    val schemaURL: URL?,
    val instructionsUrl: URL?,
    val cfdas: List<CfdaModel>,
    val dataAvailability: Map<String, DataAvailability>,
    val formGroups: List<FormGroupModel>
) {
    data class CfdaModel(
        val cfdaNumber: String?,
        val programTitle: String?
    )
}
