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
import org.robolectric.shadows.ShadowToast

class VideoTest : AppTestBase() {
    private fun home(): HomeActivity {
        val home = openHome()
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

    @Test
    fun watchButtonsOfTheVideoAndStoryPreviewsOpenThePlayer() {
        val home = home()
        home.autherImageview = ImageView(home)
        home.authernameTextview = TextView(home)
        home.videoImgeview = ImageView(home)
        home.videotitleTextview = TextView(home)
        home.watchvideoButton = Button(home)
        home.bindVideoItem(1)
        home.watchvideoButton.performClick()
        val video = shadowOf(home).nextStartedActivity
        assertEquals(home.videoItems[1].storyUrl, video.getStringExtra("storyurl"))
        assertEquals(home.videoItems[1].videoTitle, player(video).storytitleTextView.text.toString())
        home.bindStoryItem(0)
        home.watchvideoButton.performClick()
        val story = player(shadowOf(home).nextStartedActivity)
        assertEquals(home.storyItems[0].storyUrl, story.storyurl)
        assertEquals(home.storyItems[0].authorName, story.channelname.text.toString())
    }

    @Test
    fun bookmarkAddsTheVideoAndTakesItOutAgain() {
        fun rows() = CacheDatabase(context).readableDatabase
            .rawQuery("SELECT storytitle FROM kitchenstories WHERE storyurl = ?", arrayOf("dQw4w9WgXcQ")).use { it.count }
        fun icon(player: VideoPreviewActivity) = shadowOf(player.storybookmark.drawable).createdFromResId
        val player = player(pancakes())
        assertEquals(R.drawable.ic_bookmarks, icon(player))
        player.storybookmark.performClick()
        assertEquals(1, rows())
        assertEquals(R.drawable.ic_bookmark_borders, icon(player))

        val again = player(pancakes())
        assertEquals(R.drawable.ic_bookmark_borders, icon(again))
        again.storybookmark.performClick()
        assertEquals(0, rows())
        assertEquals(R.drawable.ic_bookmarks, icon(again))
    }

    private fun report(player: VideoPreviewActivity, choice: Int) {
        player.report.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, choice, choice.toLong())
    }

    @Test
    fun aBlockedVideoReturnsHomeAndStaysBlocked() {
        val player = player(pancakes())
        report(player, 1)
        assertEquals("|dQw4w9WgXcQ|", prefs.getString("blockedListVideo", ""))
        assertEquals(HomeActivity::class.java.name, shadowOf(player).nextStartedActivity.component?.className)
        assertTrue(player.isFinishing)
        waitFor { server.reports.any { it["storyurl"] == "dQw4w9WgXcQ" && it["reason"] == "blockvideo" } }

        val again = Robolectric.buildActivity(VideoPreviewActivity::class.java, pancakes()).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun aReportKeepsThePlayerAndABlockedChannelBlocksItsOtherVideos() {
        val player = player(pancakes())
        report(player, 0)
        assertEquals(player.getString(R.string.video_reported), ShadowToast.getTextOfLatestToast())
        assertFalse(player.isFinishing)
        waitFor { server.reports.any { it["storyurl"] == "dQw4w9WgXcQ" && it["reason"] == "report" } }

        report(player, 2)
        assertEquals("|Anna Berg|", prefs.getString("blockedListChannel", ""))
        assertTrue(player.isFinishing)
        val soup = pancakes().putExtra("storyurl", "L_jWHffIx5E").putExtra("storytitle", "Tomato Soup")
        val other = Robolectric.buildActivity(VideoPreviewActivity::class.java, soup).setup().get()
        assertEquals(HomeActivity::class.java.name, shadowOf(other).nextStartedActivity.component?.className)
    }

    @Test
    fun shareSendsTheVideosTitleAndLink() {
        val player = player(pancakes())
        player.storyshare.performClick()
        val share = shadowOf(player).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("Fluffy Pancakes\nhttps://www.youtube.com/watch?v=dQw4w9WgXcQ", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun videoGridPagesOnScrollAsksAgainForALostPageAndAReopenedGridShowsTheCacheOnce() {
        server.failOnce = "page=1"
        val grid = videoGrid()
        val list = grid.recyclervideos
        scrollUntil({ list }) { list.adapter!!.itemCount == 16 }
        val names = server.inLanguage("en").map { it.name }
        assertEquals(names, titles(list))

        server.recipes.first { it.id == "1" }.name = "Pancakes"
        val again = Robolectric.buildActivity(VideoGridActivity::class.java, grid.intent).setup().get()
        assertEquals(View.GONE, again.progressBar.visibility)
        val db = CacheDatabase(context)
        val url = server.url() + "easyrecipes/commoncodes/videofeed.php?lang=en&appvideos=1"
        val reopenedList = again.recyclervideos
        waitFor { reopenedList.scrollToPosition(reopenedList.adapter!!.itemCount - 1); reopenedList.adapter!!.itemCount >= 16 && db.getData(url).contains("\"Pancakes\"") }
        assertEquals(names, titles(reopenedList))
    }

    @Test
    fun relatedRecipesThatCannotLoadShowTheNoInternetDialog() {
        System.setProperty("content_server_new", "http://127.0.0.1:9/")
        val player = player(pancakes())
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(findByText(dialog.window!!.decorView, player.getString(R.string.noInternet)) != null)
    }
}
