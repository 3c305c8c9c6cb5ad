/*
 * Serves REST endpoints for form overrides that sit under a proposal's opportunity package, plus
 * downloads of their PDF, XML and attachment files. Reads, downloads and deletes query the
 * repository directly, and each one requires every id in the path to match. Creation goes through
 * the service, which returns the created override or null together with a list of errors. The
 * controller turns that result into a 200 or a 422 response. As with packages, each override is
 * paired with the path's proposalId before the assembler builds its model.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import org.pelvizo.research.grants.proposal.internal.assembler.PropOppPkgFormOverrideAssembler
import org.pelvizo.research.grants.proposal.internal.dto.PropOppPkgFormOverrideInsertDto
import org.pelvizo.research.grants.proposal.internal.model.PropOppPkgFormOverrideModel
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPkgFormOverrideRepository
import org.pelvizo.research.grants.proposal.internal.service.PropOppPkgFormOverrideService
import org.pelvizo.research.grants.sys.hateoas.ProblemModel
import org.springframework.hateoas.CollectionModel
import org.springframework.hateoas.mediatype.problem.Problem
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.methodOn
import org.springframework.http.HttpStatus
import org.springframework.http.MediaType
import org.springframework.http.ResponseEntity
import org.springframework.web.bind.annotation.DeleteMapping
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController

@RestController
@RequestMapping("/api/v1/proposals")
class PropOppPkgFormOverrideController(
    private val service: PropOppPkgFormOverrideService,
    private val repository: PropOppPkgFormOverrideRepository,
    private val assembler: PropOppPkgFormOverrideAssembler
) {

    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides")
    fun getAllPropOppPkgFormOverrides(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long
    ): CollectionModel<PropOppPkgFormOverrideModel> {
        // Each override is paired with proposalId to fit the assembler's pair input. An empty
        // result still returns a collection, holding only the self link.
        val formOverrides = repository.findByProposalIdAndPropOpportunityIdAndPropOppPackageId(proposalId, propOpportunityId, packageId).map{
            Pair(proposalId, it)
        }
        // The self link re-invokes this method through methodOn with the same three ids, so it
        // stays in step with the mapping's path.
        return assembler.toCollectionModel(formOverrides).add(
            linkTo(methodOn(PropOppPkgFormOverrideController::class.java).getAllPropOppPkgFormOverrides(proposalId, propOpportunityId, packageId)).withSelfRel()
        )
    }

    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides/{id}")
    fun getPropOppPkgFormOverrideById(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @PathVariable id: Long
    ): ResponseEntity<PropOppPkgFormOverrideModel> {
        // Proposal, opportunity, package and override ids must all match. Any mismatch or absence
        // gives 404.
        return repository.findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndId(proposalId, propOpportunityId, packageId, id)
            .map { formOverride ->
                ResponseEntity.ok(assembler.toModel(Pair(proposalId, formOverride)))
            }
            .orElse(ResponseEntity.notFound().build())
    }

    /**
     * The response is labelled application/pdf, and the stored bytes are returned unchanged.
     */
    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides/{formOverrideId}/pdf-files/{id}/download", produces=[MediaType.APPLICATION_PDF_VALUE])
    fun getPropOppPkgFormOverridePdfFileById(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @PathVariable formOverrideId: Long,
        @PathVariable id: Long
    ): ResponseEntity<ByteArray> {
        // All five ids must match for the file to be found. Its data is sent as the body without
        // any extra headers; otherwise the response is 404.
        return repository.findPdfFileByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndAndFormOverrideIdAndId(proposalId, propOpportunityId, packageId, formOverrideId, id)
            .map { file ->
                ResponseEntity.ok(file.data)
            }
            .orElse(ResponseEntity.notFound().build())
    }

    /**
     * The response is labelled application/xml, and the stored bytes are returned unchanged.
     */
    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides/{formOverrideId}/xml-files/{id}/download", produces=[MediaType.APPLICATION_XML_VALUE])
    fun getPropOppPkgFormOverrideXmlFileById(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @PathVariable formOverrideId: Long,
        @PathVariable id: Long
    ): ResponseEntity<ByteArray> {
        // This uses the same five-id scoping as the PDF download, but queries the XML file lookup
        // instead.
        return repository.findXmlFileByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndAndFormOverrideIdAndId(proposalId, propOpportunityId, packageId, formOverrideId, id)
            .map { file ->
                ResponseEntity.ok(file.data)
            }
            .orElse(ResponseEntity.notFound().build())
    }

    /**
     * Attachments are nested one level deeper. attachmentFileId selects the attachment entry and
     * id selects the file under it, served as a generic octet stream.
     */
    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides/{formOverrideId}/attachment-files/{attachmentFileId}/files/{id}/download", produces=[MediaType.APPLICATION_OCTET_STREAM_VALUE])
    fun getPropOppPkgFormOverrideAttachmentFileById(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @PathVariable formOverrideId: Long,
        @PathVariable attachmentFileId: Long,
        @PathVariable id: Long,
    ): ResponseEntity<ByteArray> {
        // Six ids are passed, including both attachmentFileId and id. The file is returned only
        // when the whole chain matches; otherwise the response is 404.
        return repository.findAttachmentFileByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndAndFormOverrideIdAndId(proposalId, propOpportunityId, packageId, formOverrideId, attachmentFileId, id)
            .map { file ->
                ResponseEntity.ok(file.data)
            }
            .orElse(ResponseEntity.notFound().build())
    }

    @PostMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides")
    fun createPropOppPkgFormOverride(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @RequestBody propOppPkgFormOverrideInsertDto: PropOppPkgFormOverrideInsertDto
    ): ResponseEntity<ProblemModel<PropOppPkgFormOverrideModel>> {
        // Unlike the package service, this service takes the ids as plain Longs. Its result is
        // destructured into a nullable override and a collection of errors.
        val (formOverride, errors) = service.createPropOppPkgFormOverride(
            proposalId = proposalId,
            propOpportunityId = propOpportunityId,
            packageId = packageId,
            propOppPkgFormOverrideInsertDto
        )

        // A non-null override means success: the response is 200 with its model, and the errors
        // value is not used in that branch. A null override means creation failed, and the
        // response is 422 with no model.
        return formOverride?.let {
            ResponseEntity.ok(ProblemModel.of(
                assembler.toModel(Pair(proposalId, it))
            ))
        } ?: ResponseEntity.unprocessableEntity().body(
            ProblemModel.of(null, errors.map {
                // Each error's message becomes the detail of its own Problem. With two errors, for
                // example, the 422 body carries two Problems.
                Problem.create().withDetail(it.message)
            }.toMutableList())
        )
    }

    @DeleteMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/form-overrides/{id}")
    fun deletePropOppPkgFormOverride(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @PathVariable id: Long
    ): ResponseEntity<Void> {
        // Deletion looks the override up inside its full parent chain first. An id that belongs to
        // another package is left untouched and gives 404.
        return repository.findByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndId(proposalId, propOpportunityId, packageId, id)
            .map { formOverride ->
                repository.delete(formOverride)
                // The explicit <Void> type argument makes this branch match the
                // ResponseEntity<Void> type of the notFound fallback.
                ResponseEntity<Void>(HttpStatus.NO_CONTENT)
            }
            .orElse(ResponseEntity.notFound().build())
    }
}
