package com.sybelio.views.fragment

import androidx.fragment.app.Fragment
import com.sybelio.R

/**
 * Third tour page: a picture and one line of text.
 */
class Tour_Three_Fragment : Fragment(R.layout.fragment_tour_three)
