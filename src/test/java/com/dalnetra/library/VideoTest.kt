package com.dalnetra.library

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge

import common.CacheDatabase

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class VideoTest : AppTestBase() {
    private fun home(): HomeActivity {
        prefs.edit().putString("lang", "en").commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        waitFor { home.videoItems.isNotEmpty() }
        return home
    }

    private fun videoGrid(): VideoGridActivity {
        val card = home().findViewById<CardView>(R.id.card2)
        card.performClick()
        val grid = Robolectric.buildActivity(VideoGridActivity::class.java, shadowOf(card.context as HomeActivity).nextStartedActivity).setup().get()
        waitFor { grid.recyclervideos.findViewHolderForAdapterPosition(0) != null }
        return grid
    }

    private fun player(intent: Intent): VideoPreviewActivity {
        val player = Robolectric.buildActivity(VideoPreviewActivity::class.java, intent).setup().get()
        waitFor { player.progressBar.visibility == View.GONE }
        return player
    }

    private fun pancakes() = Intent(context, VideoPreviewActivity::class.java).putExtra("storyurl", "dQw4w9WgXcQ")
        .putExtra("storyimgurl", server.url() + "images/recipe1.jpg").putExtra("auther", "Anna Berg")
        .putExtra("autherimg", server.url() + "images/author-anna-berg.jpg").putExtra("storytitle", "Fluffy Pancakes")

    private fun webView(view: View): WebView =
        if (view is WebView) view else (0 until (view as android.view.ViewGroup).childCount).firstNotNullOf {
            runCatching { webView(view.getChildAt(it)) }.getOrNull()
        }

    @Test
    fun videoCardOpensTheVideoGridAndAVideoPlaysInThePlayer() {
        val grid = videoGrid()
        assertEquals(grid.getString(R.string.videos), grid.toolbar.title)
        grid.recyclervideos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val player = player(shadowOf(grid).nextStartedActivity)
        assertEquals("Fluffy Pancakes", player.storytitleTextView.text.toString())
        assertEquals("Anna Berg", player.channelname.text.toString())
        assertEquals(listOf("Overnight Oats", "Shakshuka"), titles(player.recipesrecycler))

        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
        val web = webView(player.findViewById(R.id.youtube_player_view))
        waitFor { shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") != null }
        val bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge") as YouTubePlayerBridge
        bridge.sendYouTubeIFrameAPIReady()
        bridge.sendReady()
        waitFor { shadowOf(web).lastLoadedUrl.orEmpty().startsWith("javascript:loadVideo('dQw4w9WgXcQ'") }
    }
}
