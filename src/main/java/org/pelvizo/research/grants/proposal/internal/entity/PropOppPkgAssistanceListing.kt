/*
 * One assistance listing of a package, stored under the package's prop_opp_package_id column and
 * deleted once removed from its list.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.Id

@Entity
class PropOppPkgAssistanceListing(
    @Id @GeneratedValue
    var id: Long? = null,
    var cfdaId: Long?,
    var cfdaNumber: String,
    var cfdaProgramTitle: String?
)
