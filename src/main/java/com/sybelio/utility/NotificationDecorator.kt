package com.sybelio.utility

import android.content.Context

/**
 * Divider line between the rows of the notification list.
 */
class NotificationDecorator(context: Context?) : RecyclerViewDivider(context)
