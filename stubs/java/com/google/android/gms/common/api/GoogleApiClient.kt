/*
 * Stand-in for Google Play services' GoogleApiClient, the connection to the Play services app that
 * the App Indexing stand-in (stubs/java/com/google/android/gms/appindexing) is used through; there
 * are no Play services here, so connecting and disconnecting do nothing.
 */
package com.google.android.gms.common.api

import android.content.Context

class GoogleApiClient private constructor() {
    fun connect() {}
    fun disconnect() {}

    class Builder(context: Context) {
        fun addApi(api: Any) = this
        fun build() = GoogleApiClient()
    }
}
