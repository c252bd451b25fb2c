/*
 * Names three settings, each holding a string equal to its own name.
 */
package com.sybelio.views.enum_p

enum class Setting(var setting:String) {
     contact("contact"),
     email("email"),
     dob("dob")

}
