package listners

fun interface Click {

    /**
     * Callers always pass a non-null item and header.
     */
    fun onclick(position: Int, item: Any, header: String)
}
