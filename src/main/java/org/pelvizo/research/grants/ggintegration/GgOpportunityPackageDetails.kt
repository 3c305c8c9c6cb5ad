/*
 * Package details as received from the package endpoint, with nested Cfda entries,
 * data-availability flags and groups of mandatory and optional forms. Every top-level field is
 * nullable or defaulted, so a reply lacking a key still maps, and
 * OpportunityPackagesRestClientImpl treats a null packageId as no package.
 */
package org.pelvizo.research.grants.ggintegration

import java.net.URL
import java.time.LocalDateTime

data class GgOpportunityPackageDetails(
    val packageId: String? = null,
    val competitionId: String? = null,
    val competitionTitle: String? = null,
    val openingDate: LocalDateTime? = null,
    val closingDate: LocalDateTime? = null,
    val schemaURL: URL? = null,
    val instructionsUrl: URL? = null,
    val cfdas: List<Cfda> = emptyList(),
    // Whether a kind of data, such as "SADS", is available for the package
    val dataAvailability: Map<String, Boolean> = emptyMap(),
    val formGroups: List<FormGroup> = emptyList()
) {
    data class Cfda(
        val cfdaNumber: String? = null,
        val programTitle: String? = null
    )

    data class FormGroup(
        val mandatoryForms: List<Form> = emptyList(),
        val optionalForms: List<Form> = emptyList()
    )

    /**
     * Unlike the other nested types, a form defaults to empty strings, so its name and version are
     * never null.
     */
    data class Form(
        val formName: String = "",
        val version: String = ""
    )
}
