/*
 * Parcelable pair of a location and a viewport, each defaulting to a newly constructed instance
 * rather than null.
 */
package com.sybelio.views.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Geometry(
        var location: Location? = Location(),
        var viewport: Viewport? = Viewport()
) : Parcelable
