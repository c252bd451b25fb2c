package com.sybelio.utility

import android.content.Context

/**
 * Divider line between the rows of the ratings and reviews list.
 */
class UserRateViewDivider(context: Context) : RecyclerViewDivider(context)
