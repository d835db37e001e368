package helpers

import android.content.SharedPreferences

/** Writes one int setting and commits it at once. */
object EditorHelper {
    @JvmStatic
    fun putInt(editor: SharedPreferences.Editor, key: String, value: Int) {
        editor.putInt(key, value).commit()
    }
}
