/*
 * Wraps a proposal's Long id in its own inline type.
 */
package org.pelvizo.research.grants.proposal.internal.util

@JvmInline
value class ProposalId(val value: Long)
