/*
 * Replacement form uploaded for a package: its name, version, optional schema URL, the PDF held in
 * fileDefinition, an XML file and attachments. Both files and all attachments are saved and
 * deleted with the override.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.CascadeType
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.Id
import jakarta.persistence.ManyToOne
import jakarta.persistence.OneToMany
import jakarta.persistence.OneToOne

@Entity
class PropOppPkgFormOverride(
    @Id @GeneratedValue
    var id: Long? = null,
    var name: String,
    var version: String,
    var schemaUrl: String?,
    var active: Boolean,
    @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true)
    var fileDefinition: File,
    @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true)
    var xmlFile: File,
    @ManyToOne
    var propOppPackage: PropOppPackage,
    @OneToMany(mappedBy = "propOppPackageFormOverride", cascade = [CascadeType.ALL], orphanRemoval = true)
    var attachments: MutableList<PropOppPkgFormOvrdAttachment> = mutableListOf()
) {
    /**
     * Only appends to the list: the attachment already names this override, which is the side JPA
     * writes, and the cascade saves it with the override.
     */
    fun add(attachment: PropOppPkgFormOvrdAttachment) {
        attachments.add(attachment)
    }
}
