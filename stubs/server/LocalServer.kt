/*
 * Stand-in: the ring server (api.kuyinyun.com: p/q_col_sub, p/q_colres, p/q_skw, p/search and the
 * audio files its lists name) and the app backend's feedback endpoint
 * (ntyyap/agmbrv/feedback/add.json), as one small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver). Every answer is worked out from the data file stubs/server/ring-data.json:
 * sub columns by id, rings of a column and search by w, both paged by px (page index) and ps (page
 * size); a page past the end answers no data. The system property LOCAL_SERVER_PROPERTY of
 * ttapi/TTApiConstants.kt ("ttapi.local.server") points the app's two base URLs at baseUrl.
 * The feedback endpoint answers a TTApiResult envelope and keeps each body it receives.
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.sin

class LocalServer private constructor(private val data: JsonObject) {
    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** "http://127.0.0.1:<port>/", the base both hosts are replaced by. */
    val baseUrl: String = "http://127.0.0.1:${server.address.port}/"

    /** The bodies the feedback endpoint received, oldest first. */
    val feedbacks: MutableList<String> = Collections.synchronizedList(ArrayList())

    /** "GET /p/q_colres?a=…" for each request, oldest first. */
    val requests: MutableList<String> = Collections.synchronizedList(ArrayList())

    private fun listen(): LocalServer {
        server.createContext("/") {
            try {
                requests.add("${it.requestMethod} ${it.requestURI}")
                val path = it.requestURI.path.trimStart('/')
                val query = parseQuery(it.requestURI.rawQuery)
                when {
                    path == "p/q_col_sub" -> sendJson(it, columnSub(query))
                    path == "p/q_colres" -> sendJson(it, ringPage(query, rings().filter { r ->
                        r.getAsJsonArray("cols").any { c -> c.asString == query["id"] }
                    }))
                    path == "p/search" -> sendJson(it, ringPage(query, search(query["w"].orEmpty())))
                    path == "p/q_skw" -> sendJson(it, JsonObject().apply { add("data", data["hotWords"]) })
                    path == "ntyyap/agmbrv/feedback/add.json" && it.requestMethod == "POST" ->
                        sendJson(it, feedback(String(it.requestBody.readBytes(), Charsets.UTF_8)))
                    rings().any { r -> r["audiourl"].asString == path } -> send(it, "audio/wav", wav(path))
                    else -> send(it, "text/plain", "not found".toByteArray(), 404)
                }
            } finally {
                it.close()
            }
        }
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "local-server").apply { isDaemon = true } }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
    }

    private fun rings(): List<JsonObject> = data.getAsJsonArray("rings").map { it.asJsonObject }

    private fun columnSub(query: Map<String, String>): JsonObject {
        val cols = data.getAsJsonObject("columns")[query["id"]]?.asJsonArray
        return JsonObject().apply {
            add("data", if (cols == null) JsonNull.INSTANCE else JsonObject().apply {
                add("cols", page(query, cols.toList()) ?: JsonArray())
            })
        }
    }

    /** Rings whose title, words or singer hold w (ignoring case); an empty w finds none. */
    private fun search(w: String): List<JsonObject> =
        if (w.isBlank()) emptyList() else rings().filter { r ->
            listOf("title", "aword", "singer").any { k -> r[k]?.asString?.contains(w, true) == true }
        }

    /** The rings of page px (ps each), without the server-side "cols", their audio under baseUrl. */
    private fun ringPage(query: Map<String, String>, list: List<JsonObject>): JsonObject {
        val rows = page(query, list.map { r ->
            r.deepCopy().apply {
                remove("cols")
                addProperty("audiourl", baseUrl + r["audiourl"].asString)
            }
        })
        return JsonObject().apply { add("data", rows ?: JsonNull.INSTANCE) }
    }

    /** Page px of ps entries (px from 0); null when the page holds nothing. */
    private fun page(query: Map<String, String>, list: List<JsonElement>): JsonArray? {
        val ps = query["ps"]?.toIntOrNull() ?: 20
        val px = query["px"]?.toIntOrNull() ?: 0
        val rows = list.drop(px * ps).take(ps)
        if (rows.isEmpty()) return null
        return JsonArray().apply { rows.forEach { add(it) } }
    }

    private fun feedback(body: String): JsonObject {
        val json = try {
            JsonParser.parseString(body)
        } catch (e: Exception) {
            null
        }
        if (json == null || !json.isJsonObject) {
            return JsonObject().apply {
                addProperty("code", 400)
                addProperty("message", "the body is not a JSON object")
                add("data", JsonNull.INSTANCE)
            }
        }
        feedbacks.add(body)
        return data.getAsJsonObject("feedback")
    }

    /** A one-second tone, its pitch taken from the file name, as 8 kHz 8-bit mono WAV. */
    private fun wav(name: String): ByteArray {
        val rate = 8000
        val hz = 300 + Math.floorMod(name.hashCode(), 600)
        val samples = ByteArray(rate) { i -> (128 + 100 * sin(2 * PI * hz * i / rate)).toInt().toByte() }
        val out = ByteArrayOutputStream()
        fun int(v: Int, n: Int) = repeat(n) { out.write((v shr (8 * it)) and 0xff) }
        out.write("RIFF".toByteArray()); int(36 + samples.size, 4); out.write("WAVEfmt ".toByteArray())
        int(16, 4); int(1, 2); int(1, 2); int(rate, 4); int(rate, 4); int(1, 2); int(8, 2)
        out.write("data".toByteArray()); int(samples.size, 4); out.write(samples)
        return out.toByteArray()
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val kv = it.split('=', limit = 2)
            URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }

    private fun sendJson(exchange: HttpExchange, json: JsonObject) =
        send(exchange, "application/json; charset=utf-8", Gson().toJson(json).toByteArray(Charsets.UTF_8))

    private fun send(exchange: HttpExchange, type: String, body: ByteArray, code: Int = 200) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, body.size.toLong())
        exchange.responseBody.write(body)
    }

    companion object {
        /** The data file, relative to the project folder (the working folder of the tests). */
        const val DATA_FILE = "stubs/server/ring-data.json"

        /** Starts a server on 127.0.0.1 on a free port. */
        @JvmStatic
        @JvmOverloads
        fun start(dataFile: File = File(DATA_FILE)): LocalServer =
            LocalServer(JsonParser.parseString(dataFile.readText()).asJsonObject).listen()
    }
}
