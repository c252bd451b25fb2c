package com.sybelio.views.fragment

import androidx.fragment.app.Fragment
import com.sybelio.R

/**
 * Second tour page: a picture and one line of text.
 */
class Tour_two_Fragment : Fragment(R.layout.fragment_tour_two)
