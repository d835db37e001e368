/*
 * Stand-in for the PersistentSearch library (a search bar with a result list), which no registry
 * serves: a bar with a menu button, the logo text, a search field and a voice button, and below it
 * the results (history and suggestions) that contain the typed text. It reports opening, typing,
 * searching, result clicks, clearing and closing to its listener.
 */
package com.quinny898.library.persistentsearch

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** One entry of the result list: its text and icon. */
class SearchResult(@JvmField val title: String, @JvmField val icon: Drawable?) {
    override fun toString() = title
}

class SearchBox(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    interface MenuListener {
        fun onMenuClick()
    }

    interface VoiceRecognitionListener {
        fun onClick()
    }

    interface SearchListener {
        fun onSearchOpened()
        fun onSearchClosed()
        fun onSearchTermChanged(term: String)
        fun onSearch(searchTerm: String)
        fun onResultClick(result: SearchResult)
        fun onSearchCleared()
    }

    private val searchables = ArrayList<SearchResult>()
    private var menuListener: MenuListener? = null
    private var searchListener: SearchListener? = null
    private var voiceListener: VoiceRecognitionListener? = null
    private var searchOpen = false
    val menu = button("Menu")
    val logo = TextView(context)
    val field = EditText(context)
    val mic = button("Voice")
    val results = LinearLayout(context)

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val bar = LinearLayout(context)
        bar.addView(menu)
        bar.addView(logo, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(field, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(mic)
        addView(bar)
        results.orientation = VERTICAL
        addView(results)
        logo.setPadding(24, 24, 24, 24)
        field.visibility = GONE
        field.isSingleLine = true
        field.imeOptions = EditorInfo.IME_ACTION_SEARCH
        menu.setOnClickListener { menuListener?.onMenuClick() }
        mic.setOnClickListener { voiceListener?.onClick() }
        logo.setOnClickListener { openSearch() }
        field.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (!searchOpen) return
                searchListener?.onSearchTermChanged(s.toString())
                if (s.isEmpty()) searchListener?.onSearchCleared()
                showResults()
            }
        })
        field.setOnEditorActionListener { _, _, _ ->
            val term = field.text.toString()
            if (term.isNotBlank()) {
                closeSearch()
                searchListener?.onSearch(term)
            }
            true
        }
    }

    private fun button(label: String) = TextView(context).apply {
        text = label
        setPadding(24, 24, 24, 24)
        setTextColor(Color.rgb(0x1e, 0x5a, 0xa8))
    }

    fun setLogoText(text: String) {
        logo.text = text
    }

    fun setHint(hint: String) {
        field.hint = hint
    }

    fun setMenuListener(listener: MenuListener) {
        menuListener = listener
    }

    fun setSearchListener(listener: SearchListener) {
        searchListener = listener
    }

    fun setVoiceRecognitionListener(listener: VoiceRecognitionListener) {
        voiceListener = listener
    }

    fun addSearchable(result: SearchResult) {
        searchables.add(result)
        showResults()
    }

    fun clearSearchable() {
        searchables.clear()
        showResults()
    }

    /** Shows the field and the results, as a tap on the logo does. */
    fun openSearch() {
        searchOpen = true
        logo.visibility = GONE
        field.visibility = VISIBLE
        field.requestFocus()
        searchListener?.onSearchOpened()
        showResults()
    }

    fun closeSearch() {
        searchOpen = false
        field.setText("")
        field.visibility = GONE
        logo.visibility = VISIBLE
        showResults()
        searchListener?.onSearchClosed()
    }

    fun hideCircularly(activity: Activity) {
        visibility = GONE
    }

    private fun showResults() {
        results.removeAllViews()
        val term = field.text.toString()
        if (searchOpen) for (result in searchables.filter { it.title.contains(term, ignoreCase = true) }) {
            val row = TextView(context)
            row.text = result.title
            row.setPadding(24, 24, 24, 24)
            row.compoundDrawablePadding = 24
            row.setCompoundDrawablesWithIntrinsicBounds(result.icon, null, null, null)
            row.setOnClickListener {
                closeSearch()
                searchListener?.onResultClick(result)
            }
            results.addView(row)
        }
        results.visibility = if (results.childCount > 0) VISIBLE else GONE
    }
}
