/*
 * Row entry holding either header text or event data, marked by isHeader.
 */
package com.sybelio.views.model

data class EventListTemp(var isHeader: Boolean? = false, var isData: EventListData? = null, var header: String = "")
