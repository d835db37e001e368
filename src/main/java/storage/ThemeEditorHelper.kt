package storage

import android.content.SharedPreferences

/** Writes a theme's style id into the preferences at once. */
object ThemeEditorHelper {
    @JvmStatic
    fun putTheme(editor: SharedPreferences.Editor, key: String, theme: Int) {
        editor.putInt(key, theme)
        editor.commit()
    }
}
