package listners

interface Click {

    /**
     * Implementations must handle null item and header arguments.
     */
    fun onclick(position: Int, item: Any?, header: String?)
}
