/*
 * Describes a service: its identity, location, category and connection state.
 */
package org.pelvizo.research.grants.sys.service

data class ServiceInfo(
    val id: String,
    val name: String,
    val connected: Boolean,
    val description: String,
    val uri: String,
    val category: ServiceCategory
)
