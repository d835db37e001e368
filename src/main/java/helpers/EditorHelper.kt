package helpers

import android.content.SharedPreferences

/** Writes a setting and commits it at once, so the next screen reads it. */
object EditorHelper {
    @JvmStatic
    fun putInt(editor: SharedPreferences.Editor, key: String, value: Int) {
        editor.putInt(key, value)
        editor.commit()
    }
}
