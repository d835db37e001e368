package library

import android.app.Application

import config.AppConfig

/**
 * The app's Application base: loads the remote settings before any screen opens.
 */
open class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // Runs before any activity, so the launcher can already ask AppConfig.
        AppConfig.init(this)
    }
}
