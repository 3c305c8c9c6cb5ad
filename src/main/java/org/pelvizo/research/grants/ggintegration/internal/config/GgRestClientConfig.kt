/*
 * Registers one REST client bean per endpoint, each built with the injected RestClient.Builder and
 * a URI read from a grants-gov property. A missing property stops the context from starting, since
 * none of the placeholders has a default.
 */
package org.pelvizo.research.grants.ggintegration.internal.config

import org.pelvizo.research.grants.ggintegration.internal.client.FormSearchRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.OpportunityDetailsRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.OpportunityFilesRestClientImpl
import org.pelvizo.research.grants.ggintegration.internal.client.OpportunityPackagesRestClientImpl
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.web.client.RestClient

@Configuration
class GgRestClientConfig(
    private val restClientBuilder: RestClient.Builder
) {

    /**
     * The form search client takes both the search URI and a base URI, in that order.
     */
    @Bean
    fun formSearchRestClient(
        @Value("\${grants-gov.forms-search-uri}") formsSearchUri: String,
        @Value("\${grants-gov.forms-uri-base}") formsUriBase: String
    ) = FormSearchRestClientImpl(formsSearchUri, formsUriBase, restClientBuilder)

    @Bean
    fun opportunityDetailsRestClient(@Value("\${grants-gov.opportunity-details-uri}") oppDetailsUri: String) =
        OpportunityDetailsRestClientImpl(oppDetailsUri, restClientBuilder)

    /**
     * Each bean's type is the implementation class, so injection points may ask for either the
     * interface or the class.
     */
    @Bean
    fun opportunityPackagesRestClient(@Value("\${grants-gov.opportunity-package-uri}") oppPackageUri: String) =
        OpportunityPackagesRestClientImpl(oppPackageUri, restClientBuilder)

    @Bean
    fun opportunityFilesRestClient(@Value("\${grants-gov.attachment-download-uri}") oppAttDlUri: String) =
        OpportunityFilesRestClientImpl(oppAttDlUri, restClientBuilder)
}
