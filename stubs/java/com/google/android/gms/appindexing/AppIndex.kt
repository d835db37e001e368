/*
 * Stand-in for Google App Indexing (com.google.android.gms.appindexing), which reports the screens
 * a user views to Google's search service, a remote service that can't be had here: the actions
 * are built and their start and end are accepted; nothing is sent.
 */
package com.google.android.gms.appindexing

import android.net.Uri

import com.google.android.gms.common.api.GoogleApiClient

object AppIndex {
    @JvmField val API = Any()
    @JvmField val AppIndexApi = Api()

    class Api {
        fun start(client: GoogleApiClient, action: Action) {}
        fun end(client: GoogleApiClient, action: Action) {}
    }
}

class Thing private constructor() {
    class Builder {
        fun setName(name: String) = this
        fun setDescription(description: String) = this
        fun setUrl(url: Uri) = this
        fun build() = Thing()
    }
}

class Action private constructor() {
    class Builder(type: String) {
        fun setObject(thing: Thing) = this
        fun setActionStatus(status: String) = this
        fun build() = Action()
    }

    companion object {
        const val TYPE_VIEW = "http://schema.org/ViewAction"
        const val STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus"
    }
}
