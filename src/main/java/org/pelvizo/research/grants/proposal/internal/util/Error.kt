/*
 * Pairs a message with a severity level so failures return as values.
 */
package org.pelvizo.research.grants.proposal.internal.util

data class Error (
    val message: String,
    val level: Level,
)
