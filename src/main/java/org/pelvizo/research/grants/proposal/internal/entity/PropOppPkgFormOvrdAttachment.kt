/*
 * One file attached to a form override and found by fileKey. Its file is saved and deleted with
 * it, and its reference to the override is the side that stores the link.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.CascadeType
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.Id
import jakarta.persistence.ManyToOne
import jakarta.persistence.OneToOne

@Entity
class PropOppPkgFormOvrdAttachment(
    @Id @GeneratedValue
    var id: Long? = null,
    var fileKey: String,
    var fileName: String,
    @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true)
    var attachmentFile: File,
    @ManyToOne
    var propOppPackageFormOverride: PropOppPkgFormOverride
)
