/*
 * Shows a password field as one '*' per character while the field's real text stays unchanged.
 */
package com.sybelio.utility

import android.text.method.PasswordTransformationMethod
import android.view.View

/**
 * Masks every character of a password field with '*'.
 */
class AsteriskPasswordTransformationMethod : PasswordTransformationMethod() {

    /**
     * Wraps source rather than copying it, so the number of stars follows the text's current
     * length as it changes; subSequence keeps the wrapping.
     */
    override fun getTransformation(source: CharSequence, view: View?): CharSequence {
        return AsteriskCharSequence(source)
    }

    private class AsteriskCharSequence(private val source: CharSequence) : CharSequence {
        override val length: Int
            get() = source.length

        override fun get(index: Int): Char = '*'

        override fun subSequence(startIndex: Int, endIndex: Int): CharSequence =
            AsteriskCharSequence(source.subSequence(startIndex, endIndex))

        override fun toString(): String = "*".repeat(length)
    }
}
