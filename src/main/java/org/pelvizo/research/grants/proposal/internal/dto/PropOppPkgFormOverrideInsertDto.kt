/*
 * Insert body for a form override with its PDF file; attachments default to an empty list.
 */
package org.pelvizo.research.grants.proposal.internal.dto

data class PropOppPkgFormOverrideInsertDto(
    val name: String,
    val formVersion: String,
    val schemaUrl: String?,
    val active: Boolean,
    val pdfFile: FileInsertDto,
    val formOvrdAttachments: List<PropOppPkgFormOvrdAttachmentInsertDto> = emptyList()
)
