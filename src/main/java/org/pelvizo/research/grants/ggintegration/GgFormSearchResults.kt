/*
 * Result of a form search: the hit count and the forms found, each form field nullable.
 */
package org.pelvizo.research.grants.ggintegration

data class GgFormSearchResults(
    val hitCount: Int = 0,
    val forms: List<Form> = emptyList()
) {
    data class Form(
        val id: Int? = null,
        val formName: String? = null,
        val formVersion: String? = null,
        val formTitle: String? = null
    )
}
