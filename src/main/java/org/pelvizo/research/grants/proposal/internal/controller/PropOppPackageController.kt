/*
 * Serves REST endpoints for packages that belong to a proposal and one of its opportunities, all
 * under /api/v1/proposals. Reads, downloads and deletes go straight to the repository, and every
 * lookup is narrowed by the ids in the path. The one write, a POST, goes through the service,
 * which takes the ids wrapped in ProposalId and PropOpportunityId. Each package passed to the
 * assembler is paired with the proposalId from the path, so links can be built without reading it
 * from the entity.
 */
package org.pelvizo.research.grants.proposal.internal.controller

import org.pelvizo.research.grants.proposal.internal.assembler.PropOppPackageModelAssembler
import org.pelvizo.research.grants.proposal.internal.dto.PropOppPackageUpsertDto
import org.pelvizo.research.grants.proposal.internal.model.PropOppPackageModel
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPackageRepository
import org.pelvizo.research.grants.proposal.internal.service.PropOppPackageService
import org.pelvizo.research.grants.proposal.internal.util.PropOpportunityId
import org.pelvizo.research.grants.proposal.internal.util.ProposalId
import org.pelvizo.research.grants.sys.hateoas.ProblemModel
import org.springframework.hateoas.CollectionModel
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
class PropOppPackageController(
    private val repository: PropOppPackageRepository,
    private val assembler: PropOppPackageModelAssembler,
    private val propOppPackageService: PropOppPackageService
) {

    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages")
    fun getAllPropOppPackages(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long
    ): CollectionModel<PropOppPackageModel> {
        // Each package is paired with the path's proposalId because the assembler takes (proposal
        // id, package) pairs. If nothing matches, the result is an empty collection carrying only
        // the self link, not a 404.
        val packages = repository.findByProposalIdAndPropOpportunityId(proposalId, propOpportunityId).map{
            Pair(proposalId, it)
        }
        // The self link is built by calling this same method through methodOn with the same ids,
        // so it always follows this GetMapping's path template.
        return assembler.toCollectionModel(packages).add(
            linkTo(methodOn(PropOppPackageController::class.java).getAllPropOppPackages(proposalId, propOpportunityId)).withSelfRel()
        )
    }

    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{id}")
    fun getPropOppPackageById(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable id: Long
    ): ResponseEntity<PropOppPackageModel> {
        // All three ids must match. A package id that exists under a different proposal or
        // opportunity gets the same 404 as a missing one.
        return repository.findByProposalIdAndPropOpportunityIdAndId(proposalId, propOpportunityId, id)
            .map { propOppPackage ->
                ResponseEntity.ok(assembler.toModel(Pair(proposalId, propOppPackage)))
            }
            .orElse(ResponseEntity.notFound().build())
    }

    /**
     * The response is labelled application/xml, but the body is whatever bytes are stored, with no
     * parsing or conversion.
     */
    @GetMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{packageId}/schemas/{schemaId}/schema-files/{id}/download", produces=[MediaType.APPLICATION_XML_VALUE])
    fun getPropOppPkgSchemaById(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable packageId: Long,
        @PathVariable schemaId: Long,
        @PathVariable id: Long
    ): ResponseEntity<ByteArray> {
        // The file is found only when all five ids match. Its data bytes are sent as they are;
        // otherwise the response is 404.
        return repository.findSchemaFileByProposalIdAndPropOpportunityIdAndPropOppPackageIdAndAndSchemaIdAndId(proposalId, propOpportunityId, packageId, schemaId, id)
            .map { file ->
                ResponseEntity.ok(file.data)
            }
            .orElse(ResponseEntity.notFound().build())
    }

    @PostMapping("/{proposalId}/opportunities/{propOpportunityId}/packages")
    fun createOrUpdatePropOppPackage(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @RequestBody propOppPackageUpsertDto: PropOppPackageUpsertDto
    ): ResponseEntity<ProblemModel<PropOppPackageModel>> {
        // The same endpoint handles both create and update, and the service decides which applies.
        // The path ids are wrapped in their typed forms, while the DTO is passed as it arrives.
        val savedPropOppPackage = propOppPackageService.createOrUpdatePropOppPackage(
            proposalId = ProposalId(proposalId),
            propOpportunityId = PropOpportunityId(propOpportunityId),
            propOppPackageUpsertDto
        )

        // A successful call always answers 200 with the saved package wrapped in a ProblemModel.
        // Any failure must come from the service throwing, since no error branch is handled here.
        return ResponseEntity.ok(ProblemModel.of(
            assembler.toModel(Pair(proposalId, savedPropOppPackage))
        ))
    }

    @DeleteMapping("/{proposalId}/opportunities/{propOpportunityId}/packages/{id}")
    fun deletePropOppPackage(
        @PathVariable proposalId: Long,
        @PathVariable propOpportunityId: Long,
        @PathVariable id: Long
    ): ResponseEntity<Void> {
        // The package is looked up within its proposal and opportunity before deleting. A package
        // id from another parent is therefore not deleted and yields 404.
        return repository.findByProposalIdAndPropOpportunityIdAndId(proposalId, propOpportunityId, id)
            .map { propOppPackage ->
                repository.delete(propOppPackage)
                // The explicit <Void> type argument lets this branch and the orElse fallback share
                // the type ResponseEntity<Void>.
                ResponseEntity<Void>(HttpStatus.NO_CONTENT)
            }
            .orElse(ResponseEntity.notFound().build())
    }
}
