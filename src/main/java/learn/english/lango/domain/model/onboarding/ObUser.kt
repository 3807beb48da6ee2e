/*
 * ObUser holds a user's onboarding answers and attributes and moves them through an Android Parcel
 * by hand. writeToParcel emits every field in one fixed sequence, the Parcel constructor consumes
 * the same sequence, and CREATOR routes unparcelling to that constructor. Enums travel as constant
 * names restored with valueOf, each nullable non-string field gets a 0/1 presence int first, and
 * lists and maps get a size prefix. Adding or moving a field therefore means editing both sides at
 * the same position.
 */
package learn.english.lango.domain.model.onboarding

import android.os.Parcel
import android.os.Parcelable
import learn.english.lango.domain.entity.GoalsGrades
import learn.english.lango.domain.entity.LanguageLevel
import learn.english.lango.domain.entity.LessonStatus
import learn.english.lango.domain.entity.RecommendedBook
import learn.english.lango.domain.model.ObScreen
import learn.english.lango.domain.model.SystemLanguage
import org.threeten.bp.DayOfWeek
import org.threeten.bp.Duration

/**
 * copy() on a data class is shallow, so a copied ObUser shares the same two MutableMap instances
 * with the original.
 */
data class ObUser(
    val nativeLanguage: SystemLanguage,
    val lessonDuration: Duration,
    val lessonWeekdays: List<DayOfWeek>,
    val lessonTime: Duration,
    val goalsGrades: GoalsGrades,
    val motivation: LessonStatus?,
    val languageLevel: LanguageLevel?,

    // User attributes
    val name: String?,
    val advertisingId: String?,
    val appsflyerId: String?,

    val bookTags: List<Int>?,
    val articleTags: List<Int>?,
    val recommendedBook: RecommendedBook?,

    val singleSelectionItems: MutableMap<ObScreen, OnboardingOption>,
    val multipleSelectionItems: MutableMap<ObScreen, List<OnboardingOption>>,
    val targetLevel: TargetLevel?,
    val grammarTestAnswers: Map<String, Int>,
    val wasPurchaseMade: Boolean
) : Parcelable {

    /**
     * Kotlin evaluates named arguments in the order written here, so this list, not the parameter
     * declaration, fixes the read order. It must mirror writeToParcel step for step, or every
     * later field is misread.
     */
    constructor(p: Parcel) : this(
        nativeLanguage = SystemLanguage.valueOf(p.readString()!!),
        lessonDuration = p.readSerializable() as Duration,
        lessonWeekdays = MutableList(p.readInt()) { DayOfWeek.valueOf(p.readString()!!) },
        lessonTime = p.readSerializable() as Duration,
        goalsGrades = GoalsGrades.CREATOR.createFromParcel(p),
        motivation = if (p.readInt() == 0) {
            null
        } else {
            // valueOf throws IllegalArgumentException when the parcel carries a name that is no
            // longer a constant, and the whole read fails.
            LessonStatus.valueOf(p.readString()!!)
        },
        languageLevel = if (p.readInt() == 0) {
            null
        } else {
            LanguageLevel.valueOf(p.readString()!!)
        },
        name = p.readString(),
        advertisingId = p.readString(),
        appsflyerId = p.readString(),
        bookTags = if (p.readInt() == 0) {
            null
        } else {
            // A present list is written as flag, size, items, so [3, 7] becomes 1, 2, 3, 7. An
            // empty list becomes 1, 0, which stays distinct from null (0).
            MutableList(p.readInt()) { p.readInt() }
        },
        articleTags = if (p.readInt() == 0) {
            null
        } else {
            MutableList(p.readInt()) { p.readInt() }
        },
        recommendedBook = if (p.readInt() == 0) {
            null
        } else {
            RecommendedBook.valueOf(p.readString()!!)
        },
        singleSelectionItems = mutableMapOf<ObScreen, OnboardingOption>().apply {
            // Keys were written from a Map, so no duplicates arrive, and mutableMapOf keeps the
            // written order.
            repeat(p.readInt()) {
                // Each entry takes two strings, the key name then the option name, in the order
                // writeToParcel emits them.
                put(ObScreen.valueOf(p.readString()!!), OnboardingOption.valueOf(p.readString()!!))
            }
        },
        multipleSelectionItems = mutableMapOf<ObScreen, List<OnboardingOption>>().apply {
            repeat(p.readInt()) {
                // A key written twice would keep only the last list, but a source Map cannot
                // produce that.
                put(
                    ObScreen.valueOf(p.readString()!!),
                    MutableList(p.readInt()) {
                        OnboardingOption.valueOf(p.readString()!!)
                    }
                )
            }
        },
        targetLevel = if (p.readInt() == 0) {
            null
        } else {
            TargetLevel.valueOf(p.readString()!!)
        },
        grammarTestAnswers = mutableMapOf<String, Int>().apply {
            // An answer map {"q1": 2} is read as size 1, then "q1", then 2.
            repeat(p.readInt()) { put(p.readString()!!, p.readInt()) }
        },
        wasPurchaseMade = p.readInt() != 0
    )

    /**
     * flags is not consulted. Nested goalsGrades is written with 0 regardless.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(nativeLanguage.name)
            // threeten Duration is Serializable, so it round-trips with readSerializable plus a
            // cast. This costs more parcel space than two longs would.
            writeSerializable(lessonDuration)
            // Weekdays go as a count, then one name each. An empty list writes only 0, and the
            // reader builds an empty list from it.
            writeInt(lessonWeekdays.size)
            lessonWeekdays.forEach { writeString(it.name) }
            writeSerializable(lessonTime)
            // GoalsGrades writes its own layout inline here, and the reader hands the same parcel
            // position to GoalsGrades.CREATOR, so its field count must stay stable too.
            goalsGrades.writeToParcel(this, 0)
            if (motivation == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(motivation.name)
            }
            if (languageLevel == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(languageLevel.name)
            }
            // These three strings need no presence flag because Parcel.writeString accepts null
            // and readString returns it back as null.
            writeString(name)
            writeString(advertisingId)
            writeString(appsflyerId)
            if (bookTags == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(bookTags.size)
                bookTags.forEach { writeInt(it) }
            }
            if (articleTags == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(articleTags.size)
                articleTags.forEach { writeInt(it) }
            }
            if (recommendedBook == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(recommendedBook.name)
            }
            writeInt(singleSelectionItems.size)
            singleSelectionItems.forEach {
                writeString(it.key.name)
                writeString(it.value.name)
            }
            writeInt(multipleSelectionItems.size)
            // Each entry is key, list size, option names. A screen with options A and B writes its
            // name, 2, "A", "B".
            multipleSelectionItems.forEach {
                writeString(it.key.name)
                writeInt(it.value.size)
                it.value.forEach { writeString(it.name) }
            }
            if (targetLevel == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeString(targetLevel.name)
            }
            // For a Map, count() equals size, which is what the reading loop expects.
            writeInt(grammarTestAnswers.count())
            grammarTestAnswers.forEach {
                writeString(it.key)
                writeInt(it.value)
            }
            // The reader treats any non-zero int as true, so only 0 means false.
            writeInt(if (wasPurchaseMade) 1 else 0)
        }
    }

    /**
     * Returning 0 declares that no file descriptors are inside the parcel.
     */
    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<ObUser> {

            override fun createFromParcel(source: Parcel) = ObUser(source)

            // Slots start as null and are filled by the caller.
            override fun newArray(size: Int) = arrayOfNulls<ObUser?>(size)
        }
    }
}
