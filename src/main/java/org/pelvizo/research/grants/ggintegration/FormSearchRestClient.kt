/*
 * Declares form search plus builders of download URLs for a form's sample PDF, read-only PDF,
 * schema, data file and instructions, each keyed by form id, name and version.
 */
package org.pelvizo.research.grants.ggintegration

import java.net.URL
import org.pelvizo.research.grants.sys.service.StandardWebServiceClient

interface FormSearchRestClient: StandardWebServiceClient {

    fun search(searchParams: GgFormSearchParams): GgFormSearchResults?

    fun pdfUrl(id: Int, name: String, version: String): URL

    fun readOnlyPdfUrl(id: Int, name: String, version: String): URL

    fun schemaUrl(id: Int, name: String, version: String): URL

    fun datUrl(id: Int, name: String, version: String): URL

    fun instructionsUrl(id: Int, name: String, version: String): URL
}
