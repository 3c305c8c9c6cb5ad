/*
 * Internal copy of a package form group, split into mandatory and optional forms by name and
 * version.
 */
package org.pelvizo.research.grants.opportunity.internal.model

data class FormGroupModel(
    val mandatoryForms: List<FormModel>,
    val optionalForms: List<FormModel>
) {
    data class FormModel(
        val formName: String,
        val version: String
    )
}
