/*
 * Two-state value that replaces the boolean data-availability flags of a package.
 */
package org.pelvizo.research.grants.opportunity.internal.model

enum class DataAvailability {
    AVAILABLE,
    NOT_AVAILABLE
}
