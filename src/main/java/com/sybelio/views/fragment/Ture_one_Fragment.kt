package com.sybelio.views.fragment

import androidx.fragment.app.Fragment
import com.sybelio.R

/**
 * First tour page: a picture and one line of text.
 */
class Ture_one_Fragment : Fragment(R.layout.fragment_tour_one)
