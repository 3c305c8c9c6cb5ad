package org.pelvizo.research.grants.sys.service

interface StandardWebServiceClient {

    fun serviceUri(): String

    fun serviceId(): String

    fun serviceInfo(): ServiceInfo

    // Calls the service, throwing when it can't be reached
    fun isConnectedThrowing(): Boolean

    /**
     * Any Exception reads as false rather than propagating; an Error still passes through.
     */
    fun isConnected(): Boolean {
        return try {
            isConnectedThrowing()
        } catch (e: Exception) {
            false
        }
    }
}
