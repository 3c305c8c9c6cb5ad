package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.CascadeType
import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.Id
import jakarta.persistence.OneToOne

// One of the XSD schemas of a package, with its target namespace
@Entity
class PropOppPkgSchema(
    @Id @GeneratedValue
    var id: Long? = null,
    var namespace: String,
    @OneToOne(cascade = [CascadeType.ALL], orphanRemoval = true)
    var schemaFile: File
)
