/*
 * Wraps an opportunity's Long id in its own inline type.
 */
package org.pelvizo.research.grants.proposal.internal.util

@JvmInline
value class PropOpportunityId(val value: Long)
