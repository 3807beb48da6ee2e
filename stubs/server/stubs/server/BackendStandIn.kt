// Stand-in for the app's backend, which can't be reached here: an HTTP server on 127.0.0.1 that
// answers the app's API (learn.english.lango.data.network.LangoApi) from the seed data in
// stubs/server/data and keeps what the app posts in memory. Tests and the launcher start it.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class BackendStandIn(private val baseUrl: String, private val dataDir: File = File("stubs/server/data")) : AutoCloseable {
    private val gson = Gson()
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), URI(baseUrl).port), 0)

    // What the app posts is read by the tests while the server's thread writes it: concurrent collections.

    /** The accounts that signed up, by email: what they posted, with their id and token. */
    val accounts: MutableMap<String, JsonObject> = ConcurrentHashMap()

    /** The emails that asked for a password reset. */
    val resetRequests: MutableList<String> = CopyOnWriteArrayList()

    /** The NPS survey's answers, as posted. */
    val npsAnswers: MutableList<JsonObject> = CopyOnWriteArrayList()

    /** Each account's store purchases (by user id, "" before sign-up), as posted or sent with its sign-up; premium is that account's. */
    val purchases: MutableMap<String, MutableList<JsonObject>> = ConcurrentHashMap()

    /** Each account's words (by user id), each with its "status". */
    val vocabulary: MutableMap<String, MutableList<JsonObject>> = ConcurrentHashMap()

    /** Each account's place in the courses (by user id, "" before sign-up). */
    val courseProgress: MutableMap<String, CourseProgress> = ConcurrentHashMap()

    /** Each account's bookmarked books and articles (by user id, "" before sign-up). */
    val bookmarks: MutableMap<String, MutableSet<Int>> = ConcurrentHashMap()

    /** Each account's last read chapter of each book (book id to chapter id; by user id, "" before sign-up). */
    val lastReadChapters: MutableMap<String, MutableMap<Int, Int>> = ConcurrentHashMap()

    /** Each account's training sessions, as posted, with the "day" (ISO date) each was recorded on. */
    val trainingSessions: MutableMap<String, MutableList<JsonObject>> = ConcurrentHashMap()

    /** Each account's tags (book genres and article themes; by user id, "" before sign-up), first those it signed up with. */
    val interests: MutableMap<String, MutableSet<Int>> = ConcurrentHashMap()

    class CourseProgress(
        var selectedLessonId: Int,
        val completedLessons: MutableSet<Int> = ConcurrentHashMap.newKeySet(),
        val doneExercises: MutableMap<Int, MutableSet<Int>> = ConcurrentHashMap()
    )

    init {
        route("GET", "/onboarding/flow") { seed("onboarding_flow.json") }
        route("GET", "/tags") { exchange -> seed("tags.json").asJsonArray.filter { it.asJsonObject["tagType"].asString == exchange.query("type") } }
        route("POST", "/auth/sign-up") { exchange ->
            val account = exchange.body()
            val email = account["email"].asString
            if (email in accounts) throw HttpError(409, "email taken")
            account.addProperty("userId", UUID.randomUUID().toString())
            account.addProperty("token", UUID.randomUUID().toString())
            accounts[email] = account
            account["purchase"]?.let { purchases[account["userId"].asString] = CopyOnWriteArrayList(listOf(it.asJsonObject)) }
            session(account)
        }
        route("POST", "/auth/sign-in") { exchange ->
            val request = exchange.body()
            val account = accounts[request["email"].asString]?.takeIf { it["password"].asString == request["password"].asString }
                ?: throw HttpError(401, "wrong email or password")
            session(account)
        }
        route("POST", "/auth/reset-password") { exchange ->
            val email = exchange.body()["email"].asString
            if (email !in accounts) throw HttpError(404, "no such account")
            resetRequests += email
            mapOf("email" to email)
        }
        route("POST", "/purchases") { exchange ->
            gson.fromJson(exchange.requestBody.reader(), JsonArray::class.java).map { it.asJsonObject }
                .also { purchases.getOrPut(exchange.userId()) { CopyOnWriteArrayList() } += it }
        }
        route("POST", "/nps") { exchange -> exchange.body().also { npsAnswers += it } }
        route("POST", "/vocabulary/add") { exchange ->
            val items = gson.fromJson(exchange.requestBody.reader(), JsonArray::class.java).map { it.asJsonObject.apply { addProperty("status", "learning") } }
            vocabulary.getOrPut(exchange.userId()) { CopyOnWriteArrayList() } += items
            items
        }
        route("GET", "/vocabulary/words-count") { exchange ->
            val status = if (exchange.query("trainingType") == "revise") "learned" else "learning"
            vocabulary[exchange.userId()].orEmpty().count { it["status"].asString == status }
        }
        route("GET", "/vocabulary") { exchange ->
            val dictionary = dictionary()
            vocabulary[exchange.userId()].orEmpty().map { item ->
                val id = item["id"].asInt
                val known = dictionary.firstOrNull { it["id"].asInt == id && it["type"].asString == item["type"].asString }
                mapOf(
                    "id" to id, "text" to (item["text"]?.asString ?: known?.get("text")?.asString.orEmpty()), "type" to item["type"].asString,
                    "status" to item["status"].asString, "boxNum" to (item["boxNum"]?.asInt ?: 1), "translations" to (known?.get("translations") ?: JsonArray()),
                    "transcript" to known?.get("transcript"), "image" to known?.get("image"), "examples" to known?.get("examples")
                )
            }
        }
        route("GET", "/vocabulary/words-of-the-day") { exchange ->
            val words = vocabulary[exchange.userId()].orEmpty()
            seed("words_of_the_day.json").asJsonArray.map { it.asJsonObject }.onEach { day ->
                val id = day["word"].asJsonObject["id"].asInt
                words.firstOrNull { it["id"].asInt == id && it["type"].asString == "word" }?.let { day.addProperty("status", it["status"].asString.uppercase()) }
            }
        }
        route("POST", "/training/complete") { exchange ->
            val sessions = trainingSessions.getOrPut(exchange.userId()) { CopyOnWriteArrayList() }
            sessions += exchange.body().apply { addProperty("day", LocalDate.now().toString()); addProperty("time", LocalDateTime.now().toString()) }
            val monday = LocalDate.now().with(DayOfWeek.MONDAY)
            mapOf("days" to sessions.map { LocalDate.parse(it["day"].asString) }.filter { !it.isBefore(monday) && it.isBefore(monday.plusDays(7)) }.distinct().map { it.toString() })
        }
        route("GET", "/user") { exchange ->
            val account = exchange.user() ?: throw HttpError(401, "no session")
            mapOf("id" to account["userId"].asString, "email" to account["email"].asString)
        }
        route("POST", "/user/delete") { exchange ->
            val account = exchange.user() ?: throw HttpError(401, "no session")
            accounts.remove(account["email"].asString)
            mapOf("id" to account["userId"].asString)
        }
        route("GET", "/user/settings") { exchange ->
            val account = exchange.user() ?: throw HttpError(401, "no session")
            mapOf(
                "isPremium" to exchange.premium(), "lessonTime" to account["lessonTime"].asInt, "lessonWeekdays" to account["lessonWeekdays"],
                "lastSession" to trainingSessions[exchange.userId()]?.lastOrNull()?.get("time")?.asString
            )
        }
        route("GET", "/user/interests") { exchange -> exchange.interests() }
        route("POST", "/user/interests/update") { exchange ->
            val request = exchange.body()
            val ofType = seed("tags.json").asJsonArray.map { it.asJsonObject }.filter { it["tagType"].asString == request["tagType"].asString }.map { it["id"].asInt }
            exchange.interests().apply { removeAll(ofType.toSet()); addAll(request["tagIds"].asJsonArray.map { it.asInt }) }
        }
        route("GET", "/courses") { exchange ->
            val progress = exchange.courseProgress()
            // Premium courses and lessons stay locked until a purchase is recorded.
            val paid = exchange.premium()
            val exerciseCounts = lessons().associate { lesson ->
                lesson["id"].asInt to lesson["sections"].asJsonArray.sumOf { it.asJsonObject["exercises"].asJsonArray.size() }.coerceAtLeast(1)
            }
            courses().map { course ->
                val lessons = course.lessons()
                mapOf(
                    "courseInfo" to course.deepCopy().apply { remove("lessons"); addProperty("lessonsCount", lessons.size) },
                    "courseItems" to lessons.map { lesson ->
                        val id = lesson["lessonId"].asInt
                        mapOf(
                            "lesson" to mapOf("lessonId" to id, "title" to lesson["title"].asString, "requiresPayment" to (lesson["premium"].asBoolean && !paid)),
                            "progress" to if (id in progress.completedLessons) 100 else progress.doneExercises[id].orEmpty().size * 100 / (exerciseCounts[id] ?: 1),
                            "isSelected" to (id == progress.selectedLessonId)
                        )
                    },
                    "isSelected" to lessons.any { it["lessonId"].asInt == progress.selectedLessonId },
                    "isLocked" to (course["premium"].asBoolean && !paid)
                )
            }
        }
        route("POST", "/lessons/select") { exchange ->
            val progress = exchange.courseProgress()
            val courses = courses()
            val lessonId = exchange.body()["lessonId"]?.asInt
                ?: courses.first { course -> course.lessons().any { it["lessonId"].asInt == progress.selectedLessonId } }.lessons().first()["lessonId"].asInt
            if (courses.none { course -> course.lessons().any { it["lessonId"].asInt == lessonId } }) throw HttpError(404, "no such lesson")
            progress.selectedLessonId = lessonId
            mapOf("lessonId" to lessonId)
        }
        route("GET", "/lessons/") { exchange ->
            val lessonId = exchange.requestURI.path.substringAfterLast('/').toIntOrNull()
            val lesson = lessons().firstOrNull { it["id"].asInt == lessonId } ?: throw HttpError(404, "no such lesson")
            lesson.apply { add("doneExercises", gson.toJsonTree(exchange.courseProgress().doneExercises[lessonId].orEmpty())) }
        }
        route("POST", "/progress") { exchange ->
            val done = exchange.courseProgress().doneExercises
            gson.fromJson(exchange.requestBody.reader(), JsonArray::class.java).map { it.asJsonObject }.onEach { lesson ->
                done.getOrPut(lesson["lessonId"].asInt) { ConcurrentHashMap.newKeySet() } += lesson["exerciseIds"].asJsonArray.map { it.asInt }
            }
        }
        route("GET", "/library") { exchange ->
            val bookmarked = exchange.bookmarks()
            library().map { item ->
                mapOf(
                    "content" to mapOf("id" to item["id"].asInt, "type" to item["type"].asString, "title" to item["title"].asString),
                    "imageUrl" to item["imageUrl"].asString, "category" to item["category"].asString, "isBookmarked" to (item["id"].asInt in bookmarked)
                )
            }
        }
        route("GET", "/library/categories") { exchange ->
            val type = exchange.requestURI.path.removePrefix("/library/categories").trim('/')
            val items = library().map { it to exchange.book(it) }
            val rows = listOf(
                "FEATURED" to items.filter { it.first["featured"].asBoolean }, "BOOKS" to items.filter { it.first["type"].asString == "BOOK" },
                "ARTICLES" to items.filter { it.first["type"].asString == "ARTICLE" }, "MY_LIST" to items.filter { it.first["id"].asInt in exchange.bookmarks() }
            ).map { (rowType, rowItems) -> mapOf("type" to rowType, "items" to rowItems.map { it.second }) }
            if (type.isEmpty()) rows.filter { it["type"] != "MY_LIST" } else rows.firstOrNull { it["type"] == type } ?: throw HttpError(404, "no such list")
        }
        route("GET", "/books/") { exchange ->
            val id = exchange.requestURI.path.substringAfterLast('/').toIntOrNull()
            val item = library().firstOrNull { it["id"].asInt == id } ?: throw HttpError(404, "no such book")
            val chapters = item["chapters"].asJsonArray.map { it.asJsonObject }
            val lastIndex = chapters.indexOfFirst { it["id"].asInt == exchange.lastRead()[id] }
            mapOf(
                "book" to exchange.book(item), "lastChapterId" to exchange.lastRead()[id],
                "chapters" to chapters.mapIndexed { index, chapter ->
                    mapOf(
                        "id" to chapter["id"].asInt, "bookId" to id, "number" to index + 1, "title" to chapter["title"].asString,
                        "isPremium" to (chapter["premium"].asBoolean && !exchange.premium()), "progress" to if (index < lastIndex) 1f else 0f,
                        "isStarted" to (index <= lastIndex)
                    )
                }
            )
        }
        route("POST", "/books/last-chapter") { exchange ->
            exchange.body().also { exchange.lastRead()[it["bookId"].asInt] = it["id"].asInt }
        }
        route("GET", "/chapters/") { exchange ->
            val id = exchange.requestURI.path.substringAfterLast('/').toIntOrNull()
            val (book, chapter) = chapters().firstOrNull { it.second["id"].asInt == id } ?: throw HttpError(404, "no such chapter")
            if (chapter["premium"].asBoolean && !exchange.premium()) throw HttpError(402, "premium chapter")
            text(chapter, book["id"].asInt)
        }
        route("GET", "/next-chapter/") { exchange ->
            val id = exchange.requestURI.path.substringAfterLast('/').toIntOrNull()
            val chapters = chapters()
            mapOf("chapterId" to chapters.indexOfFirst { it.second["id"].asInt == id }.takeIf { it >= 0 }
                ?.let { chapters.getOrNull(it + 1)?.takeIf { next -> next.first == chapters[it].first } }?.second?.get("id")?.asInt)
        }
        route("GET", "/articles/") { exchange ->
            val id = exchange.requestURI.path.substringAfterLast('/').toIntOrNull()
            text(library().firstOrNull { it["id"].asInt == id && it["type"].asString == "ARTICLE" } ?: throw HttpError(404, "no such article"), null)
        }
        route("POST", "/vocabulary/status") { exchange ->
            val request = exchange.body()
            val words = vocabulary.getOrPut(exchange.userId()) { CopyOnWriteArrayList() }
            val item = words.firstOrNull { it["id"].asInt == request["itemId"].asInt && it["type"].asString == request["type"].asString }
                ?: JsonObject().apply { addProperty("id", request["itemId"].asInt); addProperty("type", request["type"].asString) }.also { words += it }
            item.apply { addProperty("status", request["status"].asString) }
        }
        route("POST", "/bookmarks/") { exchange ->
            val id = exchange.requestURI.path.substringAfterLast('/').toInt()
            val bookmarked = exchange.bookmarks()
            if (!bookmarked.remove(id)) bookmarked += id
            id in bookmarked
        }
        route("POST", "/lessons/complete") { exchange ->
            val lessonId = exchange.body()["lessonId"].asInt
            exchange.courseProgress().completedLessons += lessonId
            mapOf("lessonId" to lessonId)
        }
        server.createContext("/media/") { exchange ->
            exchange.use {
                val file = File(dataDir, it.requestURI.path.removePrefix("/"))
                if (file.isFile) {
                    it.sendResponseHeaders(200, file.length())
                    file.inputStream().use { input -> input.copyTo(it.responseBody) }
                } else it.sendResponseHeaders(404, -1)
            }
        }
        server.start()
    }

    private class HttpError(val code: Int, message: String) : Exception(message)

    private fun session(account: JsonObject) = mapOf(
        "userId" to account["userId"].asString, "email" to account["email"].asString,
        "token" to account["token"].asString, "refreshToken" to account["token"].asString.reversed()
    )

    /** The caller's user id; "" before sign-up. */
    private fun HttpExchange.userId() = user()?.get("userId")?.asString.orEmpty()

    /** The account whose token the call carries. */
    private fun HttpExchange.user(): JsonObject? = requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        ?.let { token -> accounts.values.firstOrNull { it["token"].asString == token } }

    /** Whether the caller's account (or the caller before sign-up) bought premium. */
    private fun HttpExchange.premium() = !purchases[userId()].isNullOrEmpty()

    private fun courses() = seed("courses.json").asJsonArray.map { it.asJsonObject }

    private fun lessons() = seed("lessons.json").asJsonArray.map { it.asJsonObject }

    private fun JsonObject.lessons() = this["lessons"].asJsonArray.map { it.asJsonObject }

    /** The caller's course progress; a new one starts at the first lesson of the first course. */
    private fun HttpExchange.courseProgress() = courseProgress.getOrPut(userId()) {
        CourseProgress(courses().first().lessons().first()["lessonId"].asInt)
    }

    private fun HttpExchange.bookmarks() = bookmarks.getOrPut(userId()) { ConcurrentHashMap.newKeySet() }

    private fun library() = seed("library.json").asJsonArray.map { it.asJsonObject }

    /** Every word and phrase the seed data translates (lessons, texts of the library, words of the day): id, type, text, translations. */
    private fun dictionary(): List<JsonObject> {
        fun entry(id: Int, type: String, text: String, translations: List<String>, transcript: JsonElement? = null, image: JsonElement? = null,
                  examples: Map<String, String>? = null) = gson.toJsonTree(
            mapOf("id" to id, "type" to type, "text" to text, "translations" to translations, "transcript" to transcript, "image" to image, "examples" to examples)
        ).asJsonObject
        val lessons = lessons().flatMap { lesson ->
            (lesson["words"]?.asJsonArray ?: JsonArray()).map { it.asJsonObject }.map { entry(it["id"].asInt, "word", it["text"].asString, listOf(it["translation"].asString), image = it["imageUrl"]) } +
                (lesson["phrases"]?.asJsonArray ?: JsonArray()).map { it.asJsonObject }.map { entry(it["id"].asInt, "phrase", it["phrase"].asString, it["translation"].asJsonObject.entrySet().map { t -> t.value.asString }) }
        }
        // A word of a text has the text's sentence it stands in as its example.
        val texts = library().flatMap { item -> item["chapters"].asJsonArray.map { it.asJsonObject } + item }.flatMap { text ->
            val sentences = text["sentences"]?.asJsonArray?.map { it.asJsonObject }.orEmpty()
            text["words"]?.asJsonArray?.map { it.asJsonObject["word"].asJsonObject }.orEmpty().map { word ->
                val example = sentences.firstOrNull { it["text"].asString.contains(word["text"].asString, ignoreCase = true) }
                entry(word["id"].asInt, "word", word["text"].asString, word["translations"].asJsonArray.map { it.asString },
                    examples = example?.let { mapOf("en" to it["text"].asString, "ru" to it["translation"].asString) })
            }
        }
        val days = seed("words_of_the_day.json").asJsonArray.map { it.asJsonObject["word"].asJsonObject }
            .map { entry(it["id"].asInt, "word", it["word"].asString, it["translation"].asJsonArray.map { t -> t.asString }, it["transcription"]) }
        return lessons + texts + days
    }

    /** Each book's chapters, with their book, in reading order. */
    private fun chapters() = library().flatMap { book -> book["chapters"].asJsonArray.map { book to it.asJsonObject } }

    /** A chapter's or article's text to read: its sentences (numbered) with their translations, its words with theirs. */
    private fun text(item: JsonObject, bookId: Int?) = mapOf(
        "id" to item["id"].asInt, "bookId" to bookId, "title" to item["title"].asString, "words" to item["words"],
        "sentences" to item["sentences"].asJsonArray.mapIndexed { index, sentence -> sentence.asJsonObject.deepCopy().apply { addProperty("id", index) } }
    )

    private fun HttpExchange.lastRead() = lastReadChapters.getOrPut(userId()) { ConcurrentHashMap() }

    /** A book or article as the library (v2) and the book details show it: premium until a purchase is recorded, read up to its last read chapter. */
    private fun HttpExchange.book(item: JsonObject): Map<String, Any?> {
        val id = item["id"].asInt
        val chapters = item["chapters"].asJsonArray.map { it.asJsonObject["id"].asInt }
        fun text(name: String) = item[name].takeUnless { it.isJsonNull }?.let { mapOf("en" to it.asString) }
        return mapOf(
            "id" to id, "type" to item["type"].asString, "title" to text("title"), "author" to text("author"), "description" to text("description"),
            "level" to item["level"].asString, "coverUrl" to item["imageUrl"].asString, "isPremium" to (item["premium"].asBoolean && !premium()),
            "isBookmarked" to (id in bookmarks()), "color" to item["color"].asString,
            "progress" to if (chapters.isEmpty()) 0f else chapters.indexOf(lastRead()[id]).coerceAtLeast(0).toFloat() / chapters.size
        )
    }

    private fun HttpExchange.interests() = user().let { account ->
        interests.getOrPut(account?.get("userId")?.asString.orEmpty()) {
            ConcurrentHashMap.newKeySet<Int>().apply { account?.get("interests")?.asJsonArray?.forEach { add(it.asInt) } }
        }
    }

    private fun HttpExchange.body(): JsonObject = gson.fromJson(requestBody.reader(), JsonObject::class.java)

    /** A seed file; its media addresses are relative to this server ("{base}"). */
    private fun seed(name: String): JsonElement = gson.fromJson(File(dataDir, name).readText().replace("{base}", baseUrl), JsonElement::class.java)

    private fun HttpExchange.query(name: String): String? =
        requestURI.rawQuery?.split('&')?.map { it.split('=', limit = 2) }?.firstOrNull { it[0] == name }?.getOrNull(1)
            ?.let { URLDecoder.decode(it, "UTF-8") }

    private fun route(method: String, path: String, answer: (HttpExchange) -> Any) =
        server.createContext(path) { exchange ->
            exchange.use {
                val (code, body) = if (it.requestMethod != method) 405 to mapOf("error" to "method")
                                   else runCatching { 200 to answer(it) }.getOrElse { e -> ((e as? HttpError)?.code ?: 500) to mapOf("error" to e.toString()) }
                val bytes = gson.toJson(body).toByteArray()
                it.responseHeaders.add("Content-Type", "application/json")
                it.sendResponseHeaders(code, bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }

    override fun close() = server.stop(0)
}
