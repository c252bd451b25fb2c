package com.sybelio.beans

/**
 * One offer page: image1 is the drawable resource shown for it.
 */
data class OfferDetailsModel(var image1: Int = 0)
