/*
 * Form checks that return a plain Boolean; null or blank text fails and does not throw.
 */
package com.utils

import android.util.Patterns
import android.widget.EditText

object ValidationUtils {

    fun isEmailValid(email: String?): Boolean {
        // Null or blank fails before the pattern runs, and surrounding spaces are trimmed off
        // first.
        return !email.isNullOrBlank() && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    }

    /**
     * A phone number of 8 to 15 digits.
     */
    fun isMobileValid(phone: String?): Boolean {
        val number = phone?.trim() ?: return false
        // Only digits count after trimming, so "+49 1234" fails on the plus and the space, while
        // "12345678" passes at 8 digits.
        return number.length in 8..15 && number.all { it.isDigit() }
    }

    /**
     * A password of 6 to 20 characters, surrounding spaces not counted.
     */
    fun isPasswordValid(password: EditText): Boolean {
        return password.text.toString().trim().length in 6..20
    }

    fun isPasswordMatch(password: EditText, confirm: EditText): Boolean {
        // Compared untrimmed, unlike isPasswordValid, so a trailing space makes two otherwise
        // equal passwords differ.
        return password.text.toString() == confirm.text.toString()
    }
}
