/*
 * Stored file: its name, content type, declared length and bytes in a large-object column, under a
 * generated id.
 */
package org.pelvizo.research.grants.proposal.internal.entity

import jakarta.persistence.Entity
import jakarta.persistence.GeneratedValue
import jakarta.persistence.Id
import jakarta.persistence.Lob

@Entity
class File(
    @Id @GeneratedValue
    var id: Long? = null,
    var name: String,
    var contentType: String,
    var contentLength: Long,
    @Lob
    var data: ByteArray
)
