// Stands in for the app's backend: an HTTP server on this machine, state in memory, seeded from seed.json.
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

const val API_USERNAME = "researchpioneers"
const val API_PASSWORD = "rp-api-2020"

class BackendServer(private val requestedPort: Int = 0) {
    val countries: List<Country>
    val subjects: List<Subject>
    val contact: Contact
    val users = mutableListOf<User>()
    val hires = mutableListOf<Hire>()
    val enquiries = mutableListOf<Enquiry>()
    val forgotPasswordRequests = mutableListOf<ForgotPasswordRequest>()
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port/"
    internal var lastId = 0
    private val uploadDir = Files.createTempDirectory("rp-uploads").toFile()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var http: HttpServer? = null

    init {
        val file = File(System.getProperty("researchpioneers.seed") ?: "stubs/backend/seed.json")
        val seed = Gson().fromJson(file.readText(), Seed::class.java)
        countries = seed.countries
        subjects = seed.subjects
        contact = seed.contact
    }

    fun start(): Int {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0)
        server.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { send(ex, 500, ByteArray(0)) }
            } finally {
                ex.close()
            }
        }
        server.start()
        http = server
        port = server.address.port
        return port
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    internal fun now(): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())

    /** Keeps an uploaded file and gives the URL this server serves it at. */
    internal fun store(upload: Upload): String {
        val name = "${++lastId}_" + upload.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
        File(uploadDir, name).writeBytes(upload.bytes)
        return baseUrl + "uploads/" + name
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path.startsWith("/uploads/")) {
            val file = File(uploadDir, path.substringAfterLast('/'))
            if (!file.isFile) return send(ex, 404, ByteArray(0))
            ex.responseHeaders.add("Content-Type", URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream")
            return send(ex, 200, file.readBytes())
        }
        if (ex.requestMethod != "POST" || path != "/api") return send(ex, 404, ByteArray(0))
        val params = HashMap<String, String>()
        val files = HashMap<String, Upload>()
        parseForm(ex.requestURI.rawQuery, params)
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val body = ex.requestBody.readBytes()
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substringAfter("boundary=").trim('"'), params, files)
        } else {
            parseForm(String(body, Charsets.UTF_8), params)
        }
        val reply = if (params["api_username"] != API_USERNAME || params["api_password"] != API_PASSWORD) {
            401 to res("401", "response_message" to "Invalid API credentials")
        } else {
            synchronized(this) { answer(params["action"].orEmpty(), params, files) }?.let { 200 to it }
                ?: (404 to res("404", "response_message" to "Unknown action"))
        }
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        send(ex, reply.first, gson.toJson(reply.second).toByteArray(Charsets.UTF_8))
    }

    private fun send(ex: HttpExchange, code: Int, bytes: ByteArray) {
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }

    private fun parseForm(text: String?, into: MutableMap<String, String>) {
        text?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            into[URLDecoder.decode(it.substringBefore('='), "UTF-8")] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
    }

    private fun parseMultipart(body: ByteArray, boundary: String, params: MutableMap<String, String>, files: MutableMap<String, Upload>) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged.
        for (part in String(body, Charsets.ISO_8859_1).split("--$boundary")) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val head = part.substring(0, headerEnd)
            val name = Regex("[; ]name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
            val bytes = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            if (fileName != null) files[name] = Upload(fileName, bytes) else params[name] = String(bytes, Charsets.UTF_8)
        }
    }
}

fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toInt() ?: 8765)
    server.start()
    println("Backend stand-in serving at ${server.baseUrl}")
}
