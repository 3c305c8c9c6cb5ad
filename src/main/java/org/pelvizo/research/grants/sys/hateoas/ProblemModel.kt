package org.pelvizo.research.grants.sys.hateoas

import org.springframework.hateoas.RepresentationModel
import org.springframework.hateoas.mediatype.problem.Problem

// The content of an answer, or null, with the problems that kept it from being made
class ProblemModel<T>(
    val content: T?,
    val problems: List<Problem>
) : RepresentationModel<ProblemModel<T>>() {

    companion object {
        /**
         * Problems default to none, so of(content) gives an answer without problems.
         */
        fun <T> of(content: T?, problems: List<Problem> = emptyList()) = ProblemModel(content, problems)
    }
}
