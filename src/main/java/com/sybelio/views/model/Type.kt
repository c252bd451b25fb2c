package com.sybelio.views.model

/**
 * A Google place type such as "bar"; the JSON carries types as plain strings.
 */
typealias Type = String
