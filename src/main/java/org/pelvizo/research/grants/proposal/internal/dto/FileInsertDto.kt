package org.pelvizo.research.grants.proposal.internal.dto

// A file sent in JSON, its data in base64
data class FileInsertDto(
    val name: String,
    val contentType: String,
    val data: ByteArray
)
