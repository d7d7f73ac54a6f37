/*
 * Stand-in for the backend's AI, speech and tool endpoints (network stand-in). The AI model is a
 * plain stand-in: it streams (server-sent events, OpenAI-style chunks
 * {"choices":[{"delta":{"content":...}}]} ending in [DONE], as AGAiStreamHelper and
 * BaseNetAndroidViewModel read them) a reply computed from the request: a restatement of the last
 * prompt under the role the system message sets, with an image's size when one is attached. Chat
 * sessions and their messages are kept for real. Speech (TTS) hands on to Debian's espeak-ng
 * (`espeak-ng -w out.wav`) and, when Debian's lame is installed, encodes MP3 as the app plays and
 * merges it; the audio is served back under /files/. Weather is computed from the city (or
 * position) and the date; currency rates come from stubserver/currencies.json; the developer's
 * other apps from stubserver/apps.json. Paths and fields are those of AGAiApi, AGTTSApi,
 * AGWeatherApi, AGCurrencyApi and MarketApi. Each reply costs points (VIP pays less), as the app's
 * points display after a reply implies; synthesis is free for a VIP within a length limit, else paid
 * in points.
 */
package com.norbelia.stubserver

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.URLEncoder
import java.util.Base64
import java.util.Calendar
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO
import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem
import kotlin.math.abs
import kotlin.math.cos
import kotlin.random.Random

private const val AI_REPLY_POINTS = 10L
private const val AI_REPLY_POINTS_VIP = 5L
private const val TTS_POINTS_PER_CHAR = 1L
private const val TTS_VIP_FREE_CHARS = 300
private const val TTS_MAX_CHARS = 5000

private val AI_MODELS = listOf(
    linkedMapOf("id" to "stand-in-chat", "name" to "Stand-in chat", "isVision" to false),
    linkedMapOf("id" to "stand-in-vision", "name" to "Stand-in vision", "isVision" to true),
)

class AiSession(val id: Long, val userId: String, var title: String, val model: String, val created: String, var updated: String)
class AiMessage(val id: Long, val sessionId: Long, val role: String, val content: String, val created: String)

class AiState {
    val sessions = mutableListOf<AiSession>()
    val messages = mutableListOf<AiMessage>()
    var nextId = 1L
    val voices: List<JsonObject> = JsonParser.parseString(resourceText("tts_voices.json")).asJsonArray.map { it.asJsonObject }
    val currencies: JsonObject = JsonParser.parseString(resourceText("currencies.json")).asJsonObject
}

/** The stand-in model's answer: the prompt restated (and any image measured), under the system role if one is set. */
private fun aiReply(messages: List<JsonObject>, model: String): String {
    val role = messages.lastOrNull { it.str("role") == "system" }?.str("content")?.take(60)
    val prompt = messages.lastOrNull { it.str("role") == "user" }?.str("content").orEmpty()
    val image = Regex("data:image/[a-zA-Z+]+;base64,([A-Za-z0-9+/=]+)").find(prompt)
    val text = (if (image != null) prompt.replace(image.value, "") else prompt).trim()
    val words = text.split(Regex("\\s+")).count { it.isNotEmpty() }
    return buildString {
        if (!role.isNullOrBlank()) append("[$role] ")
        if (text.isNotEmpty()) append("You asked: \"$text\" (${text.length} characters, $words words).")
        if (image != null) {
            val bytes = runCatching { Base64.getDecoder().decode(image.groupValues[1]) }.getOrNull()
            val img = bytes?.let { runCatching { ImageIO.read(it.inputStream()) }.getOrNull() }
            append(if (img != null) " The image is ${img.width}x${img.height} pixels (${bytes.size} bytes)." else " The image could not be read.")
        }
        if (isEmpty()) append("You sent an empty message.")
        append(" — $model, a stand-in model that restates the request.")
    }
}

/** Runs espeak-ng (and lame when present) for [text]; the audio bytes and their type, or null with the reason. */
private fun synthesize(text: String, voice: String, speed: Float, volume: Float): Pair<ByteArray?, String> {
    val dir = File(System.getProperty("java.io.tmpdir"), "stubserver-tts").apply { mkdirs() }
    val wav = File(dir, UUID.randomUUID().toString() + ".wav")
    val mp3 = File(dir, wav.nameWithoutExtension + ".mp3")
    try {
        val wpm = (175 + speed * 50).toInt().coerceIn(80, 450)
        val amplitude = (volume * 20).toInt().coerceIn(0, 200)
        val espeak = runCatching {
            ProcessBuilder("espeak-ng", "-v", voice, "-s", wpm.toString(), "-a", amplitude.toString(), "-w", wav.path, "--stdin")
                .redirectErrorStream(true).start()
        }.getOrElse { return null to "espeak-ng is not installed" }
        espeak.outputStream.use { it.write(text.toByteArray()) }
        espeak.inputStream.readBytes()
        if (!espeak.waitFor(60, TimeUnit.SECONDS) || espeak.exitValue() != 0 || !wav.isFile) return null to "espeak-ng failed"
        // The app joins lines with its own silence frames (MPEG-1, 44.1 kHz, 128 kbps, joint stereo), so the speech
        // comes in that format; lame keeps a mono WAV mono, so espeak-ng's WAV is made two-channel first.
        val (pcm, rate) = AudioSystem.getAudioInputStream(wav).use { it.readBytes() to it.format.sampleRate }
        val stereo = ByteArray(pcm.size * 2) { pcm[it / 4 * 2 + it % 2] }
        AudioSystem.write(AudioInputStream(stereo.inputStream(), AudioFormat(rate, 16, 2, true, false), pcm.size / 2L), AudioFileFormat.Type.WAVE, wav)
        val lame = runCatching { ProcessBuilder("lame", "--quiet", "-m", "j", "-b", "128", "--resample", "44.1", wav.path, mp3.path).redirectErrorStream(true).start() }.getOrNull()
        if (lame != null) {
            lame.inputStream.readBytes()
            if (lame.waitFor(60, TimeUnit.SECONDS) && lame.exitValue() == 0 && mp3.isFile) return mp3.readBytes() to "audio/mpeg"
        }
        return wav.readBytes() to "audio/wav"
    } finally {
        wav.delete(); mp3.delete()
    }
}

/** Weather for [city] on today's date, computed (no service asked): the same city and day give the same answer. */
private fun weather(city: String, latitude: Double?): Map<String, String> {
    val cal = Calendar.getInstance()
    val day = "%tF".format(cal)
    val rnd = Random((city.lowercase() + day).hashCode())
    val lat = latitude ?: (20.0 + rnd.nextInt(25))
    // colder away from the equator; summer around July in the north, January in the south
    val season = -cos(2 * Math.PI * (cal.get(Calendar.DAY_OF_YEAR) - 15) / 365.0) * (if (lat >= 0) 1 else -1)
    val mean = 27 - 0.45 * abs(lat) + season * abs(lat) * 0.35 + rnd.nextInt(-3, 4)
    val dayT = (mean + rnd.nextInt(3, 7)).toInt()
    val nightT = (mean - rnd.nextInt(3, 8)).toInt()
    val hour = cal.get(Calendar.HOUR_OF_DAY)
    val now = if (hour in 9..18) dayT - abs(14 - hour) / 2 else nightT + 1
    val sky = if (dayT < 2) listOf("Snow", "Cloudy", "Overcast") else listOf("Sunny", "Cloudy", "Overcast", "Light rain", "Showers")
    val wind = rnd.nextInt(1, 6)
    val aqi = rnd.nextInt(20, 160)
    return linkedMapOf("city" to city, "tem" to "$now", "tem_day" to "$dayT", "tem_night" to "$nightT", "wea" to sky[rnd.nextInt(sky.size)],
        "air" to "$aqi", "win" to listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")[rnd.nextInt(8)], "win_speed" to "Level $wind",
        "win_meter" to "${wind * 5 + rnd.nextInt(5)} km/h", "pressure" to "${rnd.nextInt(1000, 1026)}",
        "humidity" to "${rnd.nextInt(25, 95)}%", "update_time" to now())
}

fun Router.aiToolRoutes(store: Store) {
    fun signedIn(call: Call, action: (Account) -> Reply): Reply =
        store.accountFor(call)?.let(action) ?: Reply.fail(Reply.TOKEN_INVALID, "token invalid")
    fun bad(message: String) = Reply.fail(Reply.BAD_REQUEST, message)
    val ai = store.ai
    fun sessionOf(a: Account, id: String?) = ai.sessions.firstOrNull { it.userId == a.userId && it.id == id?.toDoubleOrNull()?.toLong() }
    fun pageOf(items: List<Any>, call: Call, size: Int): Map<String, Any> {
        val p = (call.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val n = (call.param("size")?.toIntOrNull() ?: size).coerceIn(1, 100)
        return linkedMapOf("list" to items.drop((p - 1) * n).take(n), "total" to items.size)
    }
    fun sessionJson(s: AiSession) = linkedMapOf("id" to s.id, "title" to s.title, "model" to s.model, "created_at" to s.created, "updated_at" to s.updated)

    // AI chat: models, sessions (list, create, rename, delete, messages) and the streamed reply.
    get("/api/v2/ai/chat/models") { Reply.ok(AI_MODELS) }
    get("/api/v2/ai/chat/sessions") { call ->
        signedIn(call) { a -> Reply.ok(pageOf(ai.sessions.filter { it.userId == a.userId }.sortedByDescending { it.updated }.map(::sessionJson), call, 20)) }
    }
    post("/api/v2/ai/chat/sessions") { call ->
        signedIn(call) { a ->
            val model = call.param("model").orEmpty().ifEmpty { AI_MODELS[0]["id"] as String }
            if (AI_MODELS.none { it["id"] == model }) return@signedIn bad("unknown model $model")
            val s = AiSession(ai.nextId++, a.userId, call.param("title").orEmpty(), model, now(), now())
            ai.sessions += s
            Reply.ok(sessionJson(s))
        }
    }
    put("/api/v2/ai/chat/sessions/{id}") { call ->
        signedIn(call) { a ->
            val s = sessionOf(a, call.param("id")) ?: return@signedIn bad("no such session")
            val title = call.param("title").orEmpty().trim()
            if (title.isEmpty()) bad("title empty") else { s.title = title; Reply.ok(sessionJson(s)) }
        }
    }
    delete("/api/v2/ai/chat/sessions/{id}") { call ->
        signedIn(call) { a ->
            val s = sessionOf(a, call.param("id")) ?: return@signedIn bad("no such session")
            ai.sessions.remove(s); ai.messages.removeAll { it.sessionId == s.id }
            Reply.ok(null, "session deleted")
        }
    }
    get("/api/v2/ai/chat/sessions/{id}/messages") { call ->
        signedIn(call) { a ->
            val s = sessionOf(a, call.param("id")) ?: return@signedIn bad("no such session")
            Reply.ok(pageOf(ai.messages.filter { it.sessionId == s.id }.map {
                linkedMapOf("id" to it.id, "role" to it.role, "content" to it.content, "created_at" to it.created)
            }, call, 50))
        }
    }
    // Errors come before any event as one JSON line with data.error (auth_required, quota_exceeded, bad_request).
    post("/api/v2/ai/chat/stream") { call ->
        fun streamError(code: Int, message: String, type: String) =
            Reply.json(linkedMapOf("code" to code, "message" to message, "data" to mapOf("error" to type)))
        val a = store.accountFor(call) ?: return@post streamError(Reply.TOKEN_INVALID, "token invalid", "auth_required")
        val body = call.body as? JsonObject ?: return@post streamError(Reply.BAD_REQUEST, "request body missing", "bad_request")
        val model = body.str("model").ifEmpty { AI_MODELS[0]["id"] as String }
        val messages = body.getAsJsonArray("messages")?.map { it.asJsonObject }.orEmpty()
        val session = body.get("session_id")?.takeIf { it.isJsonPrimitive }?.asLong?.takeIf { it > 0 }?.let { sessionOf(a, it.toString()) ?: return@post streamError(Reply.BAD_REQUEST, "no such session", "bad_request") }
        val cost = if (a.isVip || a.isOmniVip) AI_REPLY_POINTS_VIP else AI_REPLY_POINTS
        when {
            AI_MODELS.none { it["id"] == model } -> return@post streamError(Reply.BAD_REQUEST, "unknown model $model", "bad_request")
            messages.none { it.str("role") == "user" } -> return@post streamError(Reply.BAD_REQUEST, "no user message", "bad_request")
            !store.changePoints(a, -cost, "AI chat") -> return@post streamError(Reply.BAD_REQUEST, "insufficient points: $cost needed", "quota_exceeded")
        }
        val reply = aiReply(messages, model)
        if (session != null) {
            val prompt = messages.last { it.str("role") == "user" }.str("content")
            ai.messages += AiMessage(ai.nextId++, session.id, "user", prompt, now())
            ai.messages += AiMessage(ai.nextId++, session.id, "assistant", reply, now())
            if (session.title.isEmpty()) session.title = prompt.take(20)
            session.updated = now()
        }
        val id = "chatcmpl-" + UUID.randomUUID().toString().take(8)
        fun chunk(delta: Map<String, String>, finish: String?) = gson.toJson(linkedMapOf("id" to id, "object" to "chat.completion.chunk",
            "model" to model, "session_id" to (session?.id ?: 0), "choices" to listOf(linkedMapOf("index" to 0, "delta" to delta, "finish_reason" to finish))))
        Reply.sse(listOf(chunk(mapOf("role" to "assistant"), null)) + reply.chunked(12).map { chunk(mapOf("content" to it), null) } +
            chunk(emptyMap(), "stop") + "[DONE]")
    }

    // Speech: config, voices, synthesis (VIP free within the limit, else points), voice previews.
    get("/tts/config") { Reply.ok(linkedMapOf("enabled" to true, "vip_free_char_limit" to TTS_VIP_FREE_CHARS,
        "points_per_char" to TTS_POINTS_PER_CHAR, "max_chars" to TTS_MAX_CHARS)) }
    get("/tts/timbre/{type}") { call ->
        val type = call.param("type").orEmpty()
        Reply.ok(mapOf("data" to ai.voices.map { v ->
            linkedMapOf("id" to v.get("id").asInt, "timbreId" to v.get("timbreId").asLong, "name" to v.str("name"), "timbreName" to v.str("name"),
                "scene" to v.str("scene"), "gender" to v.str("gender"), "timbreType" to type, "emotions" to v.str("emotions"),
                "rate" to v.str("rate"), "language" to v.str("language"), "previewUrl" to "${baseOf(call)}/tts/preview/${v.get("timbreId").asLong}")
        }))
    }
    fun synth(call: Call, a: Account, text: String, voice: JsonObject, charge: Long): Reply {
        val (audio, info) = synthesize(text, voice.str("espeak"), call.param("speed")?.toFloatOrNull() ?: 0f, call.param("volume")?.toFloatOrNull() ?: 5f)
        if (audio == null) return Reply.fail(50000, "speech synthesis unavailable: $info")
        if (charge > 0 && !store.changePoints(a, -charge, "text to speech")) return bad("insufficient points: $charge needed, ${a.points} available")
        val key = "tts/" + UUID.randomUUID() + if (info == "audio/mpeg") ".mp3" else ".wav"
        store.extra.files[key] = audio
        return Reply.ok(linkedMapOf("audioUrl" to "${baseOf(call)}/files/" + URLEncoder.encode(key, Charsets.UTF_8), "remaining" to a.points))
    }
    fun synthRoute(path: String, mode: String) = post(path) { call ->
        signedIn(call) { a ->
            val text = call.param("text").orEmpty().trim()
            val voice = ai.voices.firstOrNull { it.get("timbreId").asLong == call.param("voiceType")?.toDoubleOrNull()?.toLong() }
            val vipFree = (a.isVip || a.isOmniVip) && text.length <= TTS_VIP_FREE_CHARS
            when {
                text.isEmpty() -> bad("text empty")
                text.length > TTS_MAX_CHARS -> bad("text longer than $TTS_MAX_CHARS characters")
                voice == null -> bad("unknown voice")
                mode == "vip" && !vipFree -> bad(if (a.isVip || a.isOmniVip) "VIP synthesis is limited to $TTS_VIP_FREE_CHARS characters" else "VIP only")
                mode == "vip" || (mode == "auto" && vipFree) -> synth(call, a, text, voice, 0)
                else -> synth(call, a, text, voice, text.length * TTS_POINTS_PER_CHAR)
            }
        }
    }
    synthRoute("/tts/synthesize", "auto")
    synthRoute("/tts/vip-synthesize", "vip")
    synthRoute("/tts/points-synthesize", "points")
    get("/tts/preview/{timbreId}") { call ->
        val voice = ai.voices.firstOrNull { it.get("timbreId").asString == call.param("timbreId") } ?: return@get bad("unknown voice")
        val (audio, info) = synthesize(voice.str("name"), voice.str("espeak"), 0f, 5f)
        if (audio == null) Reply.fail(50000, "speech synthesis unavailable: $info") else Reply.bytes(audio, info)
    }

    // Tools: weather by city or position, currency rates, the developer's other apps.
    // Without a city the caller's own place is meant (the daily notification, a failed location):
    // the stand-in has no IP lookup, so it takes this machine's time-zone city.
    get("/api/v1/admin/app/weather/query") { call ->
        val city = call.param("city")?.trim().orEmpty()
        if (call.param("city") != null && city.isEmpty()) bad("city required")
        else Reply.ok(weather(city.ifEmpty { java.util.TimeZone.getDefault().id.substringAfterLast('/').replace('_', ' ') }, null))
    }
    get("/api/v1/admin/app/weather/queryPosition") { call ->
        val lat = call.param("latitude")?.toDoubleOrNull()
        val lon = call.param("longitude")?.toDoubleOrNull()
        if (lat == null || lon == null || lat !in -90.0..90.0 || lon !in -180.0..180.0) return@get bad("latitude and longitude required")
        Reply.ok(weather(call.param("city")?.trim().orEmpty().ifEmpty { "%.2f,%.2f".format(java.util.Locale.ROOT, lat, lon) }, lat))
    }
    get("/api/v1/admin/currency/queryCurrencyName") {
        val at = ai.currencies.str("createdAt")
        Reply.ok(ai.currencies.getAsJsonArray("rates").map { r -> r.asJsonObject.deepCopy().apply { addProperty("createdAt", at) } })
    }
    get("/api/v1/admin/app/list") { call ->
        val caller = (call.header("Package-Name") ?: call.param("package_name"))
        val name = call.param("name").orEmpty()
        val apps = store.apps.filter { it.str("package_name") != caller && it.str("name").contains(name, ignoreCase = true) }
        val size = (call.param("size")?.toIntOrNull() ?: 20).coerceIn(1, 100)
        Reply.ok(apps.drop(((call.param("page")?.toIntOrNull() ?: 1).coerceAtLeast(1) - 1) * size).take(size))
    }
}
