/*
 * Spring Boot entry point: main starts the application context from GrantsApplication's
 * configuration and component scan.
 */
package org.pelvizo.research.grants

import org.springframework.boot.autoconfigure.SpringBootApplication
import org.springframework.boot.runApplication

@SpringBootApplication
class GrantsApplication

fun main(args: Array<String>) {
    runApplication<GrantsApplication>(*args)
}
