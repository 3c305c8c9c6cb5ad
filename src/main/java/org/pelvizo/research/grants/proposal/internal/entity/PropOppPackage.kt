/*
 * Persisted package of an opportunity within a proposal, owning its assistance listings, forms and
 * schemas. The id stays null until the entity is saved, and the assemblers require it to be set.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.CascadeType
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.Id
import jakarta.persistence.JoinColumn
import jakarta.persistence.OneToMany
import java.net.URL
import java.time.LocalDate

/**
 * Listings, forms and schemas are owned one way through a prop_opp_package_id column on their
 * tables, and orphanRemoval deletes a row once it leaves the list. Form overrides hold the link
 * from their own side, so adding one here persists nothing, since only removal cascades.
 */
@Entity
class PropOppPackage(
    @Id @GeneratedValue
    var id: Long? = null,
    var proposalId: Long,
    var propOpportunityId: Long,
    var ggpackageId: Long?,
    var ggopportunityPackageId: String?,
    var ggCompetitionId: String?,
    var packageTitle: String?,
    var isNih: Boolean,
    var packageOpeningDate: LocalDate?,
    var packageClosingDate: LocalDate?,
    var provider: String?,
    var gypackageUrl: URL?,
    var instructionsUrl: URL?,
    var active: Boolean,
    @OneToMany(cascade = [CascadeType.ALL], orphanRemoval = true)
    @JoinColumn(name = "prop_opp_package_id")
    var assistanceListings: MutableList<PropOppPkgAssistanceListing> = mutableListOf(),
    @OneToMany(cascade = [CascadeType.ALL], orphanRemoval = true)
    @JoinColumn(name = "prop_opp_package_id")
    var forms: MutableList<PropOppPkgForm> = mutableListOf(),
    @OneToMany(cascade = [CascadeType.ALL], orphanRemoval = true)
    @JoinColumn(name = "prop_opp_package_id")
    var schemas: MutableList<PropOppPkgSchema> = mutableListOf(),
    // The form overrides reference the package, and go with it
    @OneToMany(mappedBy = "propOppPackage", cascade = [CascadeType.REMOVE])
    var formOverrides: MutableList<PropOppPkgFormOverride> = mutableListOf()
)
