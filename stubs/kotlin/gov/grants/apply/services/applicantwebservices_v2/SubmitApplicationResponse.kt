// Stand-in for Grants.gov's generated web-service class of this name, which no registry serves: empty, as nothing calls it.
package gov.grants.apply.services.applicantwebservices_v2

class SubmitApplicationResponse
