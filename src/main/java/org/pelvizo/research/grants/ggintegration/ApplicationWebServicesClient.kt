/*
 * Declares the Grants.gov applicant web-service operations: searching opportunities by filter,
 * looking one up by package id, submitting an application, and fetching application info,
 * submission details or the application zip for a tracking number. Search returns a list, while
 * every lookup keyed by package id or tracking number is nullable.
 */
package org.pelvizo.research.grants.ggintegration

import gov.grants.apply.services.applicantwebservices_v2.GetApplicationInfoResponse
import gov.grants.apply.services.applicantwebservices_v2.GetApplicationZipResponse
import gov.grants.apply.services.applicantwebservices_v2.SubmitApplicationRequest
import gov.grants.apply.services.applicantwebservices_v2.SubmitApplicationResponse
import gov.grants.apply.system.applicantcommonelements_v1.OpportunityDetails
import gov.grants.apply.system.applicantcommonelements_v1.OpportunityFilter
import gov.grants.apply.system.applicantcommonelements_v1.SubmissionDetails
import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

interface ApplicationWebServicesClient: StandardWebServiceClient {

    fun opportunitySearch(filter: OpportunityFilter): List<OpportunityDetails>

    /**
     * The nullable return lets an implementation report a package id that matches nothing without
     * throwing.
     */
    fun opportunity(packageId: String): OpportunityDetails?

    fun submit(request: SubmitApplicationRequest): SubmitApplicationResponse

    fun applicationInfo(grantsGovTrackingNumber: String): GetApplicationInfoResponse?

    fun submissionDetails(grantsGovTrackingNumber: String): SubmissionDetails?

    fun applicationZip(grantsGovTrackingNumber: String): GetApplicationZipResponse?
}
