// Stand-in (not the app's code) for the score server, a Google Apps Script web app that can't be
// had here. It answers at /macros/s/<any deployment id>/exec:
//   POST a score as JSON             -> {"result":"success","timestamp":...} and keeps the score
//   GET ?action=getRankings[&grade][&school][&district] -> {"rankings":[...]} ranked by total score
//   GET ?action=showRankings[...]    -> the same rankings as a plain HTML table
// The app is pointed at it with the system property score.server.url.
package com.example.speakandreadthai.stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

class ScoreServer private constructor(private val server: HttpServer) {
    private val gson = Gson()
    private val scores = mutableListOf<JsonObject>()

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    /**
     * Any path under /macros/s/ is accepted, whatever the deployment id.
     */
    init {
        server.createContext("/macros/s/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, "application/json", gson.toJson(mapOf("result" to "error", "error" to e.toString())))
            }
        }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        if (!exchange.requestURI.path.endsWith("/exec")) {
            reply(exchange, 404, "text/plain", "not found")
            return
        }
        if (exchange.requestMethod == "POST") {
            val score = gson.fromJson(exchange.requestBody.reader(Charsets.UTF_8), JsonObject::class.java)
            if (score == null || !score.has("score")) {
                reply(exchange, 200, "application/json", gson.toJson(mapOf("result" to "error", "error" to "no score")))
                return
            }
            synchronized(scores) {
                val session = score.get("sessionId")?.asString
                if (session == null || scores.none { it.get("sessionId")?.asString == session }) scores += score
            }
            reply(exchange, 200, "application/json",
                gson.toJson(mapOf("result" to "success", "timestamp" to System.currentTimeMillis().toString())))
            return
        }
        val query = (exchange.requestURI.rawQuery ?: "").split("&").filter { "=" in it }.associate {
            val (key, value) = it.split("=", limit = 2)
            key to URLDecoder.decode(value, "UTF-8")
        }
        val rankings = rankings(query["grade"]?.toIntOrNull(), query["school"], query["district"])
        when (query["action"]) {
            "getRankings" -> reply(exchange, 200, "application/json", gson.toJson(mapOf("rankings" to rankings)))
            "showRankings" -> reply(exchange, 200, "text/html; charset=utf-8", page(rankings))
            else -> reply(exchange, 400, "application/json", gson.toJson(mapOf("result" to "error", "error" to "unknown action")))
        }
    }

    // One row a student (by id, or by name when it has none), highest total first.
    private fun rankings(grade: Int?, school: String?, district: String?): List<Map<String, Any>> {
        val kept = synchronized(scores) { scores.toList() }.filter {
            (grade == null || it.get("grade")?.asInt == grade) &&
                (school.isNullOrEmpty() || it.get("school")?.asString == school) &&
                (district.isNullOrEmpty() || it.get("district")?.asString == district)
        }
        return kept.groupBy { it.get("studentId")?.asString?.ifEmpty { null } ?: it.get("name")?.asString ?: "" }
            .map { (id, rows) ->
                val last = rows.last()
                mapOf(
                    "studentId" to id,
                    "studentName" to (last.get("name")?.asString ?: ""),
                    "school" to (last.get("school")?.asString ?: ""),
                    "district" to (last.get("district")?.asString ?: ""),
                    "grade" to (last.get("grade")?.asInt ?: 0),
                    "totalScore" to rows.sumOf { it.get("score")?.asInt ?: 0 },
                    "wordsCompleted" to rows.sumOf { it.get("wordsCompleted")?.asInt ?: 0 }
                )
            }
            .sortedByDescending { it["totalScore"] as Int }
            .mapIndexed { index, row -> mapOf("rank" to index + 1) + row }
    }

    private fun page(rankings: List<Map<String, Any>>): String {
        fun escape(value: Any?) = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        val rows = rankings.joinToString("") { row ->
            "<tr>" + listOf("rank", "studentName", "school", "district", "grade", "totalScore")
                .joinToString("") { "<td>${escape(row[it])}</td>" } + "</tr>"
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Rankings</title></head><body>" +
            "<table><tr><th>#</th><th>Name</th><th>School</th><th>District</th><th>Grade</th><th>Score</th></tr>" +
            rows + "</table></body></html>"
    }

    private fun reply(exchange: HttpExchange, status: Int, type: String, body: String) {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        fun start(port: Int = 0): ScoreServer =
            ScoreServer(HttpServer.create(InetSocketAddress("127.0.0.1", port), 0))
    }
}
