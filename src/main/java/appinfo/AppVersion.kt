package appinfo

/** The app's version as the settings show it. */
object AppVersion {
    /**
     * Inlined into callers at compile time, so callers must be rebuilt after a change.
     */
    const val versionName = "1.0"
}
