package com.sybelio.views.fragment

import androidx.fragment.app.Fragment
import com.sybelio.R

/**
 * Last tour page: a picture and one line of text.
 */
class Tour_Four_Fragment : Fragment(R.layout.fragment_tour_four)
