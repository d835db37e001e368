package textutils

/**
 * Cleans the recipe texts of the content server for display: HTML entities become their
 * characters and outer blanks go. The "<br>" breaks stay, the screens split on them.
 */
object TextCleaner {
    /**
     * "&amp;" is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
     */
    @JvmStatic
    fun clean(text: String): String =
        text.replace("&quot;", "\"").replace("&#39;", "'").replace("&nbsp;", " ")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim()
}
