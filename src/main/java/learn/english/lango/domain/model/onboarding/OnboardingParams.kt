package learn.english.lango.domain.model.onboarding

import d.a.a.g0.c.d1.onboarding.ObUser

typealias OnboardingParams = ObUser
