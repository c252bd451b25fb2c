package com.sybelio.views.model

/**
 * Body of a profile visibility setting change; setting_key is one of enum_p.Setting's values.
 */
data class Setting(
    var setting_key: String? = ""
)
