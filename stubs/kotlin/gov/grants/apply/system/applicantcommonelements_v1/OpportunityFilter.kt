// Stand-in for Grants.gov's generated web-service class of this name, which no registry serves: empty, as nothing calls it.
package gov.grants.apply.system.applicantcommonelements_v1

class OpportunityFilter
