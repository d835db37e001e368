/*
 * Each tap builds a new WebView and loads the recipe into it as HTML. Once the page has finished
 * loading, its print adapter is handed to PrintManager under the recipe's name.
 */
package detail

import android.app.Activity
import android.content.Context
import android.print.PrintAttributes
import android.print.PrintManager
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient

import com.dalnetra.library.R

/**
 * Prints the recipe: its name, ingredients and directions as a page that a WebView lays out for
 * the system's print service. The WebView is kept until the page is printed.
 */
class PrintClickListener(
    private val activity: Activity,
    private val name: String,
    private val ingredients: List<String>,
    private val directions: List<String>
) : View.OnClickListener {
    /**
     * Holds the page between loading and printing so it stays reachable until the print call. It
     * is cleared once that call is made.
     */
    private var webView: WebView? = null

    override fun onClick(v: View) {
        val page = WebView(activity)
        page.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                val printManager = activity.getSystemService(Context.PRINT_SERVICE) as PrintManager
                printManager.print(name, view.createPrintDocumentAdapter(name), PrintAttributes.Builder().build())
                webView = null
            }
        }
        // Every text is HTML-escaped, so "Mac & Cheese" becomes "Mac &amp; Cheese". Ingredients
        // form a bulleted list and directions a numbered one.
        val html = "<h1>" + TextUtils.htmlEncode(name) + "</h1><h2>" + activity.getString(R.string.ingredients_heading) +
                "</h2><ul>" + ingredients.joinToString("") { "<li>" + TextUtils.htmlEncode(it) + "</li>" } + "</ul><h2>" +
                activity.getString(R.string.directions_heading) + "</h2><ol>" +
                directions.joinToString("") { "<li>" + TextUtils.htmlEncode(it) + "</li>" } + "</ol>"
        page.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
        webView = page
    }
}
