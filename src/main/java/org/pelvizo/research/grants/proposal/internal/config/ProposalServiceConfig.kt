/*
 * Declares proposal services as beans built here rather than by component scan, each returned as
 * its interface. Spring supplies each parameter by type, so the context needs one bean for every
 * repository and service listed, or startup fails.
 */
package org.pelvizo.research.grants.proposal.internal.config

import org.pelvizo.research.grants.opportunity.OpportunityDetailsService
import org.pelvizo.research.grants.opportunity.OpportunityPackageDetailsService
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPackageRepository
import org.pelvizo.research.grants.proposal.internal.repository.PropOppPkgFormOverrideRepository
import org.pelvizo.research.grants.proposal.internal.repository.PropOpportunityRepository
import org.pelvizo.research.grants.proposal.internal.service.PropOppPackageService
import org.pelvizo.research.grants.proposal.internal.service.PropOppPkgFormOverrideService
import org.pelvizo.research.grants.proposal.internal.service.PropOppPkgFormOverrideServiceImpl
import org.pelvizo.research.grants.proposal.internal.service.PropOpportunityService
import org.pelvizo.research.grants.proposal.internal.service.PropOpportunityServiceImpl
import org.pelvizo.research.grants.sys.xml.XmlBeansService
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
class ProposalServiceConfig {

    /**
     * The override service gets the package repository as well as its own repository, plus the XML
     * beans service.
     */
    @Bean
    fun propOppPkgFormOverrideService(
        repository: PropOppPkgFormOverrideRepository,
        propOppPackageRepository: PropOppPackageRepository,
        xmlBeansService: XmlBeansService
    ): PropOppPkgFormOverrideService =
        PropOppPkgFormOverrideServiceImpl(repository, propOppPackageRepository, xmlBeansService)

    /**
     * The opportunity service draws on the opportunity and package lookups of the opportunity
     * module and on PropOppPackageService, whose bean is resolved by its interface type.
     */
    @Bean
    fun propOpportunityService(
        repository: PropOpportunityRepository,
        opportunityDetailsService: OpportunityDetailsService,
        opportunityPackageDetailsService: OpportunityPackageDetailsService,
        propOppPackageService: PropOppPackageService
    ): PropOpportunityService =
        PropOpportunityServiceImpl(repository, opportunityDetailsService, opportunityPackageDetailsService, propOppPackageService)
}
