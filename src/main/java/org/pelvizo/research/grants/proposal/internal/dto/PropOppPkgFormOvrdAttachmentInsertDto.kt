/*
 * Insert body for one override attachment: its key, file name and file data.
 */
package org.pelvizo.research.grants.proposal.internal.dto

data class PropOppPkgFormOvrdAttachmentInsertDto(
    val fileKey: String,
    val fileName: String,
    val attachmentFile: FileInsertDto
)
