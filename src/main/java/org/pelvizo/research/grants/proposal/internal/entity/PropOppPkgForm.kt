/*
 * One form of a package by name and version, marked mandatory or optional; the package's forms
 * list owns it and deletes removed entries.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.Id

@Entity
class PropOppPkgForm(
    @Id @GeneratedValue
    var id: Long? = null,
    var ggpackageFormId: Long?,
    var formName: String,
    var formVersion: String,
    var mandatory: Boolean,
    var active: Boolean
)
