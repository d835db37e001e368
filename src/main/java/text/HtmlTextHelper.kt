package text

import androidx.core.text.HtmlCompat

/** Turns the small HTML snippets the screens build into styled text. */
object HtmlTextHelper {
    @JvmStatic
    fun fromHtml(html: String, flags: Int): CharSequence = HtmlCompat.fromHtml(html, flags)
}
