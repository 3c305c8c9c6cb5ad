/*
 * Fetches a package through the packages client and copies it into OpportunityPackageDetailsModel,
 * mapping each nested type to its model counterpart. A null from the client, which covers replies
 * without a packageId, passes straight through as null; scalar fields, nulls included, are copied
 * unchanged.
 */
package org.pelvizo.research.grants.opportunity.internal.service

import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.ggintegration.GgOpportunityPackageDetails
import org.pelvizo.research.grants.ggintegration.OpportunityPackagesRestClient
import org.pelvizo.research.grants.opportunity.OpportunityPackageDetailsService
import org.pelvizo.research.grants.opportunity.internal.model.DataAvailability
import org.pelvizo.research.grants.opportunity.internal.model.FormGroupModel
import org.pelvizo.research.grants.opportunity.internal.model.OpportunityPackageDetailsModel
import org.springframework.stereotype.Service

@Service
class OpportunityPackageDetailsServiceImpl(
    private val opportunityPackagesRestClient: OpportunityPackagesRestClient
) : OpportunityPackageDetailsService, Logging {

    override fun getPackageDetails(id: Int): OpportunityPackageDetailsModel? {
        val details = opportunityPackagesRestClient.formsPackage(id) ?: return null
        // Lists keep their order and size; availability keeps its keys, so {"SADS": true, "X":
        // false} becomes {"SADS": AVAILABLE, "X": NOT_AVAILABLE}.
        return OpportunityPackageDetailsModel(
            packageId = details.packageId,
            competitionId = details.competitionId,
            competitionTitle = details.competitionTitle,
            openingDate = details.openingDate,
            closingDate = details.closingDate,
            schemaURL = details.schemaURL,
            instructionsUrl = details.instructionsUrl,
            cfdas = details.cfdas.map {
                OpportunityPackageDetailsModel.CfdaModel(cfdaNumber = it.cfdaNumber, programTitle = it.programTitle)
            },
            dataAvailability = details.dataAvailability.mapValues { (_, available) ->
                if (available) DataAvailability.AVAILABLE else DataAvailability.NOT_AVAILABLE
            },
            formGroups = details.formGroups.map { group ->
                FormGroupModel(
                    mandatoryForms = toFormModels(group.mandatoryForms),
                    optionalForms = toFormModels(group.optionalForms)
                )
            }
        )
    }

    /**
     * Used for both form lists of a group; each form keeps its name and version, which are
     * non-null because the client type defaults them to empty strings.
     */
    private fun toFormModels(forms: List<GgOpportunityPackageDetails.Form>) =
        forms.map { FormGroupModel.FormModel(formName = it.formName, version = it.version) }
}
