/*
 * Maps each step of a screen flow to a string identifier plus two R.id resource ids, one named as
 * an action and one as the screen. Several steps reuse the same pair of ids and differ only by
 * identifier, so the identifier, not the ids, tells steps apart. UNDEFINED is the entry with zero
 * ids. The companion's AVAILABLE_SCREENS gathers identifiers as a plain string list, so callers
 * work with strings, not enum values.
 */
package learn.english.lango.domain.model

import learn.english.lango.R

/**
 * identifier does not follow the constant name exactly, e.g. MOTIVATION uses
 * "ob_motivation_screen" and FAVORITE_BOOKS uses "ob_favourite_books", so any match must use
 * identifier rather than name or a lowercased name.
 */
enum class ObScreen(val identifier: String, val actionId: Int, val screenId: Int) {
    CREATING_PLAN("ob_creating_plan", R.id.action_global_open_creating_plan, R.id.creatingPlan),
    LANGUAGE_DOMAINS(
        "ob_language_domains",
        R.id.action_global_open_language_domains,
        R.id.languageDomains
    ),
    LANGUAGE_LEVEL(
        "ob_language_level",
        R.id.action_global_open_language_level,
        R.id.languageLevel
    ),
    TARGET_LEVEL("ob_target_level", R.id.action_global_open_target_level, R.id.targetLevel),
    LESSON_DURATION(
        "ob_lesson_duration",
        R.id.action_global_open_lesson_duration,
        R.id.lessonDuration
    ),
    LESSON_TIME("ob_lesson_time", R.id.action_global_open_lesson_time, R.id.lessonTime),
    LESSON_WEEKDAYS(
        "ob_lesson_weekdays",
        R.id.action_global_open_lesson_weekdays,
        R.id.lessonWeekdays
    ),
    MOTIVATION("ob_motivation_screen", R.id.action_global_open_motivation, R.id.motivation),
    NATIVE_LANGUAGE(
        "ob_native_language",
        R.id.action_global_open_native_language,
        R.id.nativeLanguage
    ),
    PERSONAL_PLAN("ob_personal_plan", R.id.action_global_open_personal_plan, R.id.personalPlan),
    TAGS_BOOKS("ob_tags_books", R.id.action_global_open_tags_books, R.id.tagsBooks),
    TAGS_ARTICLES("ob_tags_articles", R.id.action_global_open_tags_articles, R.id.tagsArticles),
    PAYMENTS_LANGO1(
        "ps_lango_1",
        R.id.action_global_open_payment_Lango1,
        R.id.payment_Lango1
    ),
    PAYMENTS_LANGO2(
        "ps_lango_2",
        R.id.action_global_open_payment_Lango2,
        R.id.payment_Lango2
    ),
    PAYMENTS_LANGO2_B(
        "ps_lango_2_b",
        R.id.action_global_open_payment_Lango2_b,
        R.id.payment_Lango2_b
    ),
    PAYMENTS_LANGO3(
        "ps_lango_3",
        R.id.action_global_open_payment_Lango3,
        R.id.payment_Lango3
    ),
    PAYMENTS_OFFER_1(
        "ps_offer_1",
        R.id.action_global_open_payment_offer_1,
        R.id.payment_offer_1
    ),
    /**
     * PAYMENTS_LANGO4_TRIAL and PAYMENTS_LANGO4_INSTANT share both ids, so only the identifier or
     * the enum constant itself can tell the two apart.
     */
    PAYMENTS_LANGO4_TRIAL(
        "ps_lango_4_trial",
        R.id.action_global_open_payment_Lango4,
        R.id.payment_Lango4
    ),
    PAYMENTS_LANGO4_INSTANT(
        "ps_lango_4_instant",
        R.id.action_global_open_payment_Lango4,
        R.id.payment_Lango4
    ),
    /**
     * LANGUAGE_ASPECTS, WHERE_TO_START, LANGUAGE_SKILLS and STUDIED_ENGLISH all point at
     * multipleSelection, so looking up a step from screenId cannot give a single answer for them.
     */
    LANGUAGE_ASPECTS(
        "ob_language_aspects",
        R.id.action_global_open_multiple_selection,
        R.id.multipleSelection
    ),
    /**
     * FAVORITE_BOOKS, FAVORITE_SERIES, FAVORITE_FILMS, ENGLISH_DAILY, VOCABULARY_SIZE and
     * ENGLISH_ENVIRONMENT likewise all share singleSelection.
     */
    FAVORITE_BOOKS(
        "ob_favourite_books",
        R.id.action_global_open_single_selection,
        R.id.singleSelection
    ),
    FAVORITE_SERIES(
        "ob_favourite_series",
        R.id.action_global_open_single_selection,
        R.id.singleSelection
    ),
    FAVORITE_FILMS(
        "ob_favourite_films",
        R.id.action_global_open_single_selection,
        R.id.singleSelection
    ),
    NAME("ob_user_name", R.id.action_global_open_user_name, R.id.userName),
    GRAMMAR_INTRO("ob_grammar_intro", R.id.action_global_open_grammar_intro, R.id.grammarTestIntro),
    /**
     * GRAMMAR_Q1 to GRAMMAR_Q10 share grammarTestQuestion and differ only by identifier, from
     * "ob_grammar_q1" to "ob_grammar_q10".
     */
    GRAMMAR_Q1("ob_grammar_q1", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q2("ob_grammar_q2", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q3("ob_grammar_q3", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q4("ob_grammar_q4", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q5("ob_grammar_q5", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q6("ob_grammar_q6", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q7("ob_grammar_q7", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q8("ob_grammar_q8", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q9("ob_grammar_q9", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_Q10("ob_grammar_q10", R.id.action_global_open_grammar_question, R.id.grammarTestQuestion),
    GRAMMAR_OUTRO("ob_grammar_outro", R.id.action_global_open_grammar_outro, R.id.grammarTestOutro),
    ENGLISH_DAILY(
        "ob_english_daily",
        R.id.action_global_open_single_selection,
        R.id.singleSelection
    ),
    VOCABULARY_SIZE(
        "ob_vocabulary_size",
        R.id.action_global_open_single_selection,
        R.id.singleSelection
    ),
    ENGLISH_ENVIRONMENT(
        "ob_environment",
        R.id.action_global_open_single_selection,
        R.id.singleSelection
    ),
    WHERE_TO_START(
        "ob_where_to_start",
        R.id.action_global_open_multiple_selection,
        R.id.multipleSelection
    ),
    LANGUAGE_SKILLS(
        "ob_language_skills",
        R.id.action_global_open_multiple_selection,
        R.id.multipleSelection
    ),
    STUDIED_ENGLISH(
        "ob_studied_english",
        R.id.action_global_open_multiple_selection,
        R.id.multipleSelection
    ),
    /**
     * Both ids are 0, which Android never assigns as a generated resource id, so this entry points
     * at no action or screen.
     */
    UNDEFINED("undefined", 0, 0);

    companion object {
        /**
         * Holds identifiers in an order of its own, not declaration order; every entry appears
         * except PAYMENTS_LANGO3 and UNDEFINED, so checking membership of "ps_lango_3" or
         * "undefined" gives false.
         */
        val AVAILABLE_SCREENS = listOf(
            NATIVE_LANGUAGE.identifier,
            LANGUAGE_DOMAINS.identifier,
            LANGUAGE_LEVEL.identifier,
            TARGET_LEVEL.identifier,
            LESSON_DURATION.identifier,
            LESSON_TIME.identifier,
            LESSON_WEEKDAYS.identifier,
            MOTIVATION.identifier,
            LANGUAGE_ASPECTS.identifier,
            FAVORITE_BOOKS.identifier,
            FAVORITE_FILMS.identifier,
            FAVORITE_SERIES.identifier,
            NAME.identifier,
            GRAMMAR_INTRO.identifier,
            GRAMMAR_Q1.identifier,
            GRAMMAR_Q2.identifier,
            GRAMMAR_Q3.identifier,
            GRAMMAR_Q4.identifier,
            GRAMMAR_Q5.identifier,
            GRAMMAR_Q6.identifier,
            GRAMMAR_Q7.identifier,
            GRAMMAR_Q8.identifier,
            GRAMMAR_Q9.identifier,
            GRAMMAR_Q10.identifier,
            GRAMMAR_OUTRO.identifier,
            TAGS_BOOKS.identifier,
            TAGS_ARTICLES.identifier,
            CREATING_PLAN.identifier,
            PERSONAL_PLAN.identifier,
            PAYMENTS_LANGO1.identifier,
            PAYMENTS_LANGO2.identifier,
            PAYMENTS_LANGO2_B.identifier,
            PAYMENTS_OFFER_1.identifier,
            PAYMENTS_LANGO4_TRIAL.identifier,
            PAYMENTS_LANGO4_INSTANT.identifier,
            ENGLISH_DAILY.identifier,
            VOCABULARY_SIZE.identifier,
            ENGLISH_ENVIRONMENT.identifier,
            WHERE_TO_START.identifier,
            LANGUAGE_SKILLS.identifier,
            STUDIED_ENGLISH.identifier
        )
    }
}
