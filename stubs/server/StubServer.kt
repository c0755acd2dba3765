// Stand-in for the terminal's servers: the config server (config by serial), the data server (people
// by school, attendance upload, OSS config) and the OSS object store (PUT and GET of objects), as one
// small HTTP server on this machine. It answers from stubs/server/data.json and from what it received.
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The object store here takes each PUT and GET without checking any signature or token, unlike a
 * real object store, which refuses unsigned requests; /oss/config always points the endpoint at
 * this server.
 */
object StubServer {
    const val PORT = 8090
    private val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
    private var server: HttpServer? = null

    /** The attendance records received, the objects put (by key) and the keys of refused PUTs. */
    val attendance = CopyOnWriteArrayList<JsonObject>()
    val objects = ConcurrentHashMap<String, ByteArray>()
    val refused = CopyOnWriteArrayList<String>()

    /** While true the object store refuses each PUT (403), as it does once the STS token has expired. */
    @Volatile
    var refusePuts = false

    @Synchronized
    fun start() {
        if (server != null) return
        server = HttpServer.create(InetSocketAddress("127.0.0.1", PORT), 0).apply {
            createContext("/") { ex -> ex.use { handle(it) } }
            start()
        }
    }

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes()
        val path = ex.requestURI.path
        fun json() = JsonParser.parseString(String(body)).asJsonObject
        when {
            ex.requestMethod == "PUT" -> if (refusePuts) reply(ex, 403, "").also { refused += key(path) } else {
                objects[key(path)] = body
                println("stub server: object put ${key(path)} (${body.size} bytes)")
                reply(ex, 200, "")
            }
            // A missing object gives an empty 404, where a real object store also sends an error
            // body.
            ex.requestMethod == "GET" -> objects[key(path)]?.let { reply(ex, 200, it) } ?: reply(ex, 404, "")
            path == "/terminal/config" -> reply(ex, 200, data.getAsJsonArray("terminals").map { it.asJsonObject }
                .firstOrNull { it["serial"].asString == json()["serial"].asString } ?: JsonObject().apply { addProperty("isBind", 0) })
            path == "/people" -> reply(ex, 200, data.getAsJsonObject("people")[json()["school_id"]?.asString ?: ""] ?: JsonObject())
            path == "/attendance" -> JsonParser.parseString(String(body)).asJsonArray.map { it.asJsonObject }.let {
                attendance.addAll(it)
                println("stub server: attendance received $it")
                reply(ex, 200, JsonObject())
            }
            path == "/oss/config" -> reply(ex, 200, data.getAsJsonObject("oss").deepCopy().apply {
                addProperty("endpoint", "http://127.0.0.1:$PORT")
            })
            else -> reply(ex, 404, "")
        }
    }

    /** The object key of a path-style object address, /<bucket>/<key>. */
    private fun key(path: String) = path.substringAfter('/').substringAfter('/')

    private fun reply(ex: HttpExchange, code: Int, answer: Any) {
        val bytes = answer as? ByteArray ?: (answer as? String ?: Gson().toJson(answer)).toByteArray()
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
    }
}

fun main() {
    StubServer.start()
    println("stub server on http://127.0.0.1:${StubServer.PORT}/")
}
