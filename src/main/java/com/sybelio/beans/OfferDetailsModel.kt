package com.sybelio.beans

/**
 * One offer page: image is the drawable resource shown for it.
 */
data class OfferDetailsModel(var image: Int = 0)
