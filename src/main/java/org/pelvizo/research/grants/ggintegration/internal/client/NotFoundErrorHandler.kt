/*
 * Turns an error response into an exception: a body that contains the configured message becomes a
 * 404, and anything else a server error with the original status, text and body.
 */
package org.pelvizo.research.grants.ggintegration.internal.client

import java.util.function.Predicate
import org.springframework.http.HttpRequest
import org.springframework.http.HttpStatus
import org.springframework.http.HttpStatusCode
import org.springframework.http.client.ClientHttpResponse
import org.springframework.web.client.HttpClientErrorException
import org.springframework.web.client.HttpServerErrorException
import org.springframework.web.client.RestClient

// grants.gov answers some unknown ids with a 500 whose body holds a message: such an answer becomes a 404
class NotFoundErrorHandler(
    private val notFoundMessage: String
) : RestClient.ResponseSpec.ErrorHandler {

    companion object {
        /**
         * Matches status 500 only; it fits the predicate argument of RestClient's onStatus, next
         * to this handler.
         */
        val INTERNAL_SERVER_ERROR_STATUS = Predicate<HttpStatusCode> { it == HttpStatus.INTERNAL_SERVER_ERROR }
    }

    override fun handle(request: HttpRequest, response: ClientHttpResponse) {
        // The body stream can be read only once, so the bytes are kept for both the message check
        // and the rethrown exception.
        val body = response.body.readAllBytes()
        if (String(body).contains(notFoundMessage)) {
            throw HttpClientErrorException(HttpStatus.NOT_FOUND, notFoundMessage)
        }
        throw HttpServerErrorException(response.statusCode, response.statusText, body, null)
    }
}
