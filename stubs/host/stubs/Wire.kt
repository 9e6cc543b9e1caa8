// Not a stand-in itself: the small HTTP/1.1 loop (one request per connection, Connection: close)
// and the JSON reader/writer that the stand-ins share.
package stubs

import java.io.*
import java.net.*

internal val LOOP: InetAddress = InetAddress.getByName("127.0.0.1")

internal fun daemon(name: String, body: () -> Unit) = Thread(body, name).apply { isDaemon = true; start() }

internal fun acceptLoop(ss: ServerSocket, name: String, each: (Socket) -> Unit) = daemon(name) {
    while (true) ss.accept().let { s -> daemon(name) { try { s.use(each) } catch (_: Exception) {} } }
}

internal class Req(val method: String, val path: String, val query: Map<String, String>,
                   val headers: Map<String, String>, val body: String, val remote: String) {
    val form by lazy { params(body) }
    fun cookie(name: String) = headers["cookie"].orEmpty().split(';').map { it.trim() }
        .firstOrNull { it.startsWith("$name=") }?.substring(name.length + 1)
}

internal class Resp(val code: Int, val body: String, val type: String = "application/json", val extra: List<String> = emptyList())

internal fun params(s: String) = s.split('&').filter { it.isNotEmpty() }.associate {
    URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8)
}

internal fun serveHttp(ss: ServerSocket, name: String, handle: (Req) -> Resp) = acceptLoop(ss, name) { s ->
    s.soTimeout = 15_000
    val inp = DataInputStream(BufferedInputStream(s.getInputStream()))
    val head = StringBuilder()
    while (!head.endsWith("\r\n\r\n")) {
        val b = inp.read()
        if (b < 0 || head.length > 65_536) return@acceptLoop
        head.append(b.toChar())
    }
    val lines = head.trim().split("\r\n")
    val target = lines[0].split(' ').getOrElse(1) { "/" }
    // A header line that repeats keeps only its last value here, whereas HTTP lets repeated fields
    // be joined into one comma-separated value.
    val headers = lines.drop(1).associate { it.substringBefore(':').trim().lowercase() to it.substringAfter(':').trim() }
    // The request body is read only as Content-Length bytes, so a chunked body comes through
    // empty, unlike a full HTTP/1.1 server, which must decode chunked transfer coding.
    val body = ByteArray(headers["content-length"]?.toIntOrNull() ?: 0).also { inp.readFully(it) }
    val req = Req(lines[0].substringBefore(' '), target.substringBefore('?'), params(target.substringAfter('?', "")),
        headers, String(body, Charsets.UTF_8), s.inetAddress.hostAddress)
    val r = try { handle(req) } catch (e: Exception) { Resp(500, json("ok" to false, "error" to e.toString())) }
    val bytes = r.body.toByteArray()
    val head2 = "HTTP/1.1 ${r.code} ${if (r.code < 300) "OK" else "Error"}\r\nContent-Type: ${r.type}; charset=utf-8\r\n" +
        "Content-Length: ${bytes.size}\r\nConnection: close\r\n" + r.extra.joinToString("") { "$it\r\n" } + "\r\n"
    s.getOutputStream().apply { write(head2.toByteArray() + bytes); flush() }
}

internal fun json(vararg kv: Pair<String, Any?>) = enc(linkedMapOf(*kv))

internal fun enc(v: Any?): String = when (v) {
    null -> "null"
    is String -> buildString {
        append('"')
        for (c in v) when {
            c == '"' || c == '\\' -> append('\\').append(c)
            c < ' ' -> append("\\u%04x".format(c.code))
            else -> append(c)
        }
        append('"')
    }
    is Map<*, *> -> v.entries.joinToString(",", "{", "}") { enc(it.key.toString()) + ":" + enc(it.value) }
    is List<*> -> v.joinToString(",", "[", "]") { enc(it) }
    else -> v.toString()
}

/** Reads JSON into Map / List / String / Int / Double / Boolean / null. */
internal fun parseJson(s: String): Any? = object {
    var i = 0
    fun ws() { while (i < s.length && s[i].isWhitespace()) i++ }
    fun str(): String {
        val b = StringBuilder(); i++
        while (s[i] != '"') {
            var c = s[i++]
            if (c == '\\') {
                c = s[i++]
                c = when (c) {
                    'n' -> '\n'; 't' -> '\t'; 'r' -> '\r'
                    'u' -> s.substring(i, i + 4).toInt(16).toChar().also { i += 4 }
                    else -> c
                }
            }
            b.append(c)
        }
        i++
        return b.toString()
    }
    fun read(): Any? {
        ws()
        return when (s[i]) {
            '"' -> str()
            '{', '[' -> {
                val obj = s[i++] == '{'
                val m = LinkedHashMap<String, Any?>(); val l = ArrayList<Any?>()
                ws()
                if (s[i] == '}' || s[i] == ']') i++
                else while (true) {
                    if (obj) { ws(); val k = str(); ws(); i++; m[k] = read() } else l.add(read())
                    ws()
                    if (s[i++] != ',') break
                }
                if (obj) m else l
            }
            else -> {
                val st = i
                while (i < s.length && s[i] !in ",]} \t\r\n") i++
                when (val t = s.substring(st, i)) { "true" -> true; "false" -> false; "null" -> null; else -> t.toIntOrNull() ?: t.toDouble() }
            }
        }
    }
}.read()
