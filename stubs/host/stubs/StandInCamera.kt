/*
 * Device stand-in: the Wi-Fi camera's command port. It listens on 127.0.0.1 (port 8081 by
 * default), takes CamWrapper's connections and keeps each line of text they send, such as the
 * parameter-file request. It sends nothing back and serves no live stream.
 */
package stubs

import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class StandInCamera(port: Int = 8081) : Closeable {
    val requests: MutableList<String> = CopyOnWriteArrayList()
    private val clients: MutableList<Socket> = CopyOnWriteArrayList()
    private val server = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress(InetAddress.getLoopbackAddress(), port))
    }

    init {
        thread(isDaemon = true, name = "StandInCamera") {
            while (!server.isClosed) {
                val client = try { server.accept() } catch (e: Exception) { break }
                clients.add(client)
                thread(isDaemon = true) {
                    try {
                        client.getInputStream().bufferedReader().forEachLine { requests.add(it) }
                    } catch (e: Exception) {
                        // The connection was closed.
                    }
                }
            }
        }
    }

    override fun close() {
        server.close()
        clients.forEach { it.close() }
    }
}
