/*
 * Holds a single nullable string, which stays null until set.
 */
package com.sybelio.views.model

class ItemObject {
    var contents: String? = null
}
