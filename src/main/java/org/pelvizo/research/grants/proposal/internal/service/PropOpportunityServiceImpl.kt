/*
 * Records a grant opportunity against a proposal and fills it with package data fetched from the
 * opportunity and package detail services. createPropOpportunityWithPackages first saves the
 * opportunity through createPropOpportunity, which unlinks the proposal's currently linked
 * opportunity when a different one is saved as linked. It then fetches the opportunity's details,
 * fetches every package's details concurrently, turns each into an upsert DTO and passes it to the
 * package service. Finally it rereads the saved opportunity. A missing opportunity, package or
 * schema URL is logged and aborts the call with an exception.
 */
package org.pelvizo.research.grants.proposal.internal.service

import kotlin.jvm.optionals.getOrNull
import kotlin.time.measureTimedValue
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import org.apache.logging.log4j.kotlin.Logging
import org.pelvizo.research.grants.opportunity.OpportunityDetailsService
import org.pelvizo.research.grants.opportunity.OpportunityPackageDetailsService
import org.pelvizo.research.grants.opportunity.internal.model.DataAvailability
import org.pelvizo.research.grants.opportunity.internal.model.FormGroupModel
import org.pelvizo.research.grants.opportunity.internal.model.OpportunityPackageDetailsModel
import org.pelvizo.research.grants.proposal.internal.dto.PropOppPackageUpsertDto
import org.pelvizo.research.grants.proposal.internal.dto.PropOppPkgAssistanceListingUpsertDto
import org.pelvizo.research.grants.proposal.internal.dto.PropOppPkgFormUpsertDto
import org.pelvizo.research.grants.proposal.internal.dto.PropOpportunityUpsertDto
import org.pelvizo.research.grants.proposal.internal.entity.PropOpportunity
import org.pelvizo.research.grants.proposal.internal.repository.PropOpportunityRepository
import org.pelvizo.research.grants.proposal.internal.util.PropOpportunityId
import org.pelvizo.research.grants.proposal.internal.util.ProposalId
import org.pelvizo.research.grants.sys.Open
import org.springframework.transaction.annotation.Transactional

/**
 * Holds no mutable state of its own, so the concurrent package fetches share only the injected
 * services.
 */
@Open
internal class PropOpportunityServiceImpl(
    internal val repository: PropOpportunityRepository,
    internal val opportunityDetailsService: OpportunityDetailsService,
    internal val opportunityPackageDetailsService: OpportunityPackageDetailsService,
    internal val propOppPackageService: PropOppPackageService
) : PropOpportunityService, Logging {

    @Transactional
    override fun createPropOpportunity(proposalId: Long, propOpportunity: PropOpportunityUpsertDto): PropOpportunity {
        // If new propOpportunity is to be linked, unlink existing linked propOpportunity
        if (propOpportunity.linked) {
            // The lookup expects at most one linked opportunity per proposal, and this method
            // helps keep that by clearing the old link before saving the new one.
            val existingLinkedPropOpportunity = repository.findSingleByProposalIdAndLinkedTrue(proposalId)
            existingLinkedPropOpportunity.ifPresent {
                // Only unlink if the propOpportunity is different
                if (propOpportunity.id != it.id) {
                    // The copy leaves every other field of the old opportunity unchanged and only
                    // clears linked.
                    repository.save(it.copy(linked = false))
                }
            }
        }

        // The unlink above and this save run in the same transaction, so both take effect
        // together.
        return repository.save(
            PropOpportunity(
                id = propOpportunity.id,
                opportunityNumber = propOpportunity.opportunityNumber,
                opportunityTitle = propOpportunity.opportunityTitle,
                linked = propOpportunity.linked,
                proposalId = proposalId,
                ggOpportunityId = propOpportunity.ggOpportunityId
            )
        )
    }

    @Transactional
    override suspend fun createPropOpportunityWithPackages(
        proposalId: Long,
        propOpportunityUpsertDto: PropOpportunityUpsertDto
    ): PropOpportunity {
        // 1. Create the PropOpportunity
        val createdPropOpportunity = createPropOpportunity(proposalId, propOpportunityUpsertDto)

        // 2. Fetch Opportunity Details
        val opportunityDetails = measureTimedValue {
            // A null result from the service is turned into an IllegalArgumentException just
            // below.
            opportunityDetailsService.getOpportunityDetails(propOpportunityUpsertDto.ggOpportunityId.toInt())
        }.let { result ->
            logger.info("Fetched opportunity details from grants.gov for ID: ${propOpportunityUpsertDto.ggOpportunityId} in ${result.duration}")
            // Throwing here ends the method after step 1 has already saved the opportunity, and
            // before any package is written.
            result.value ?: run {
                logger.error("Opportunity details not found for ID: ${propOpportunityUpsertDto.ggOpportunityId}")
                throw IllegalArgumentException("Opportunity details not found for ID: ${propOpportunityUpsertDto.ggOpportunityId}")
            }
        }

        // 3. Fetch the package details
        val packageDetailsList = coroutineScope {
            // Each package gets its own async child inside coroutineScope. awaitAll returns
            // results in the same order as the packages. If one fetch throws, the scope cancels
            // the other fetches and rethrows, so step 4 never runs.
            opportunityDetails.packages.map { pkg ->
                // Fetches the details of a single package, logging how long the fetch took
                async {
                    measureTimedValue {
                        opportunityPackageDetailsService.getPackageDetails(pkg.id)
                    }.let { result ->
                        logger.info("Fetched package details from grants.gov for ID: ${pkg.id} in ${result.duration}")
                        result.value ?: run {
                            logger.error("Package details not found for ID: ${pkg.id}")
                            throw IllegalArgumentException("Package details not found for ID: ${pkg.id}")
                        }
                    }
                }
            }.awaitAll()
        }

        // 4. Upsert each package
        packageDetailsList.forEach { packageDetails ->
            val upsertDto = buildPropOppPackageUpsertDto(packageDetails)
            // Packages are upserted one after another, and only once every fetch has succeeded.
            // The id is asserted non-null because the saved opportunity is expected to carry its
            // generated id.
            propOppPackageService.createOrUpdatePropOppPackage(
                ProposalId(proposalId),
                PropOpportunityId(createdPropOpportunity.id!!),
                upsertDto
            )
        }

        // 5. Fetch and return the updated PropOpportunity
        return repository.findByProposalIdAndId(proposalId, createdPropOpportunity.id!!).getOrNull() ?: run {
            // Reached only when the opportunity saved in step 1 cannot be found again by proposal
            // and id.
            logger.error("Created PropOpportunity with ID: ${createdPropOpportunity.id} not found in the database.")
            throw IllegalStateException("Created PropOpportunity not found in the database.")
        }
    }

    // -------------------    Helper Functions    ---------------------

    internal fun buildPropOppPackageUpsertDto(packageDetails: OpportunityPackageDetailsModel):
        PropOppPackageUpsertDto {
        // cfdaNumber is asserted non-null, so a listing without a number makes the whole
        // conversion fail with a NullPointerException.
        val assistanceListings = packageDetails.cfdas.map { cfda ->
            PropOppPkgAssistanceListingUpsertDto(
                cfdaId = null,
                cfdaNumber = cfda.cfdaNumber!!,
                cfdaProgramTitle = cfda.programTitle,
                id = null
            )
        }
        // A package without a schema URL is rejected before its forms are built.
        if (packageDetails.schemaURL == null) {
            logger.error("Schema URL cannot be null for package ID: ${packageDetails.packageId}")
            throw IllegalArgumentException("Schema URL cannot be null for package ID: ${packageDetails.packageId}")
        }

        // Only the first form group is used. getOrNull gives null for an empty list, which then
        // yields no forms.
        val opportunityForms = getDetailedForms(packageDetails.formGroups.getOrNull(0))

        // isNih is true only when dataAvailability maps "SADS" to AVAILABLE. A missing key gives
        // null and so false. Null dates stay null, and generated ids are left null for the package
        // service to fill.
        return PropOppPackageUpsertDto(
            ggpackageId = null,
            ggopportunityPackageId = packageDetails.packageId,
            ggCompetitionId = packageDetails.competitionId,
            packageTitle = packageDetails.competitionTitle,
            isNih = packageDetails.dataAvailability["SADS"] == DataAvailability.AVAILABLE,
            packageOpeningDate = packageDetails.openingDate?.toLocalDate(),
            packageClosingDate = packageDetails.closingDate?.toLocalDate(),
            provider = getProvider(packageDetails),
            gypackageUrl = packageDetails.schemaURL,
            instructionsUrl = packageDetails.instructionsUrl,
            active = true,
            assistanceListings = assistanceListings,
            forms = opportunityForms,
            id = null
        )
    }

    // Builds the mandatory and optional form DTOs of the given form group
    private fun getDetailedForms(formGroup: FormGroupModel?): List<PropOppPkgFormUpsertDto> {
        // A package with no form group gets an empty form list rather than an error.
        if (formGroup == null) return emptyList()

        // Mandatory forms come first, then optional ones. For example, two mandatory and one
        // optional form give three DTOs with mandatory set to true, true, false.
        return formGroup.mandatoryForms.map { formIdentifier ->
            PropOppPkgFormUpsertDto(
                ggpackageFormId = null,
                formName = formIdentifier.formName,
                formVersion = formIdentifier.version,
                mandatory = true,
                active = true,
                id = null
            )
        } + formGroup.optionalForms.map { formIdentifier ->
            PropOppPkgFormUpsertDto(
                ggpackageFormId = null,
                formName = formIdentifier.formName,
                formVersion = formIdentifier.version,
                mandatory = false,
                active = true,
                id = null
            )
        }
    }

    // Determines the provider from the package's schema URL
    private fun getProvider(packageDetails: OpportunityPackageDetailsModel): String {
        val schemaUrl = packageDetails.schemaURL
        return when {
            // buildPropOppPackageUpsertDto rejects null schema URLs first, so from there this
            // branch is never taken. Any other caller passing a null URL gets grants.gov.
            schemaUrl == null -> "grants.gov"
            // Matching is done on the URL's string form. For example, any URL containing
            // training.grants.gov yields that provider, and anything else falls through to
            // grants.gov.
            schemaUrl.toString().contains("training.grants.gov") -> "training.grants.gov"
            else -> "grants.gov"
        }
    }
}
