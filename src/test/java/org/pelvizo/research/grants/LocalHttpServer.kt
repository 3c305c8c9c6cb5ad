package org.pelvizo.research.grants

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

// An HTTP server on localhost that answers each request with answer(path, body): its status and JSON
fun startLocalHttpServer(answer: (String, String) -> Pair<Int, String>): HttpServer =
    HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
        // Port 0 takes a free port, read back from address.port; the "/" context matches every
        // path.
        createContext("/") { exchange ->
            val (status, body) = answer(exchange.requestURI.path, String(exchange.requestBody.readAllBytes()))
            exchange.responseHeaders.add("Content-Type", "application/json")
            val bytes = body.toByteArray()
            // The length must equal the bytes written; an empty body gives 0, which this API
            // treats as chunked.
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }
