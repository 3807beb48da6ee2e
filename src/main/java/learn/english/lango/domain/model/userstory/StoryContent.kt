/*
 * Turns a story exercise's raw JSON lines into typed story lines, choosing for each line between a
 * plain character line and a user quiz line.
 */
package learn.english.lango.domain.model.userstory

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import learn.english.lango.domain.model.courses.exercises.ExerciseState

/** A story: its lines, the ones with a task being quiz lines for the user to complete. */
data class StoryContent(override val id: Int, @SerializedName("lines") private val rawLines: List<JsonObject>) : ExerciseState() {
    /**
     * Rebuilt on every read. A line that has "task" becomes a UserStoryLine with its wrong lines
     * and speaker, and any other line becomes a CharacterStoryLine. A missing key throws a
     * NullPointerException.
     */
    val lines: List<StoryLine>
        get() = rawLines.map { line ->
            val (id, text, translation) = Triple(line["id"].asInt, line["line"].asString, line["lineTranslation"].asString)
            val (position, image) = line["position"].asInt to line["characterImage"].asString
            if (line.has("task")) {
                UserStoryLine(id, text, translation, position, line["task"].asString, line["incorrectLines"].asJsonArray.map { it.asString },
                    line["characterId"].asInt, image, line["characterName"].asString)
            } else CharacterStoryLine(id, text, translation, position, image)
        }
}
