/*
 * Severity levels, with SEVERE as the single constant.
 */
package org.pelvizo.research.grants.proposal.internal.util

enum class Level {
    SEVERE
}
