/*
 * Provides null-or-empty checks for Kotlin strings, with static wrappers on StringExtensions so
 * Java can call them. It also checks whether a string compiles as a regular expression.
 */
package evlaria.util.ext

import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

fun String?.nonEmpty(): Boolean = !this.isNullOrEmpty()

fun String.isValidRegex(): Boolean = try {
    Pattern.compile(this)
    true
} catch (e: PatternSyntaxException) {
    false
}

object StringExtensions {
    @JvmStatic
    fun nonEmpty(value: String?): Boolean = value.nonEmpty()

    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = !value.nonEmpty()
}
