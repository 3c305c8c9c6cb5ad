/*
 * Service kinds, with GRANTS_GOV as the single constant.
 */
package org.pelvizo.research.grants.sys.service

enum class ServiceCategory {
    GRANTS_GOV
}
