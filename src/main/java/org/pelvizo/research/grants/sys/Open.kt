package org.pelvizo.research.grants.sys

// Marks a class that the all-open compiler plugin opens, so that Spring can proxy it
@Target(AnnotationTarget.CLASS)
annotation class Open
