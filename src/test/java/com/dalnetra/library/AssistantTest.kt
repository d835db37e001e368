/*
 * Tests the assistant chat opened from the home screen's AI button: the first-run setup sheet,
 * typed and suggested messages, the daily use limit for free and premium users, refused sends and
 * the back confirmation. Every test enters through openFromHome, which stores the language and
 * whether setup was done, then builds AssistantActivity from the intent HomeActivity started.
 * Limits come from system properties and the premium test flag, and resetSettings clears them
 * after each test so they do not carry over. The size of chatMessages is the main signal used to
 * wait for replies.
 */
package com.dalnetra.library

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.dalnetra.library.aiassistant.AssistantActivity
import com.zipoapps.premiumhelper.PremiumHelper

import config.AppConfig

import java.util.Calendar

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class AssistantTest : AppTestBase() {
    @After
    fun resetSettings() {
        PremiumHelper.getInstance().setPremiumForTest(false)
        System.clearProperty("ai_free_daily_limit")
        System.clearProperty("ai_max_daily_limit")
    }

    /** Home's AI button opens the assistant; with setupDone its introduction reply is awaited. */
    private fun openFromHome(setupDone: Boolean = true): AssistantActivity {
        // commit writes synchronously, so both values are stored before HomeActivity and the
        // assistant read them.
        prefs.edit().putString("lang", "en").putBoolean("theAssistantShown", setupDone).commit()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.aifab.performClick()
        val intent = shadowOf(home).nextStartedActivity
        val chat = Robolectric.buildActivity(AssistantActivity::class.java, intent).setup().get()
        // With setup done the chat starts with exactly one entry, the introduction. Without it the
        // setup sheet is showing and nothing is awaited.
        if (setupDone) waitFor { chat.chatMessages.size == 1 }
        return chat
    }

    private fun send(chat: AssistantActivity, text: String) {
        chat.composeMessageEdittext.setText(text)
        chat.sendButtonImageview.performClick()
    }

    private fun sendAndWaitForReply(chat: AssistantActivity, text: String) {
        val size = chat.chatMessages.size
        send(chat, text)
        // An answered send adds two entries, the sent message and then a type 1 reply. For
        // example, the first question takes the size from 1 to 3.
        waitFor { chat.chatMessages.size == size + 2 }
    }

    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun aiButtonOpensTheSetupSheetThenTheIntroduction() {
        val chat = openFromHome(setupDone = false)
        val sheet = latestDialog()
        assertTrue(sheet.isShowing)
        sheet.findViewById<EditText>(R.id.assistantNameEditText).setText("Chefbot")
        sheet.findViewById<EditText>(R.id.userNameEditText).setText("Ada")
        sheet.findViewById<Button>(R.id.saveButton).performClick()
        waitFor { chat.chatMessages.size == 1 }
        assertFalse(sheet.isShowing)
        assertEquals("Chefbot", prefs.getString("theAssistantName", ""))
        assertEquals("Ada", prefs.getString("theUserName", ""))
        assertTrue(prefs.getBoolean("theAssistantShown", false))
        // Type 1 is the kind of entry the assistant's introduction is.
        assertEquals(1, chat.chatMessages[0].type)
        assertEquals(chat.getString(R.string.assistant_intro_msg), chat.chatMessages[0].text)
        // Finishing setup leaves the use count at 0, so the introduction is not counted as a use.
        assertEquals(0, prefs.getInt("aiChatUseCount", -1))
        // A second opening, with setup already done, shows the saved assistant name in the header.
        assertEquals("Chefbot", openFromHome().assistantNameTextview.text.toString())
    }

    @Test
    fun typedMessageIsAnsweredInTheChatList() {
        val chat = openFromHome()
        send(chat, "How long do I bake bread?")
        // Before the reply arrives, the status reads "thinking" and the compose field is already
        // emptied.
        assertEquals(chat.getString(R.string.thinking), chat.assistantStatusTextview.text.toString())
        assertEquals("", chat.composeMessageEdittext.text.toString())
        waitFor { chat.chatMessages.size == 3 }
        assertEquals(0, chat.chatMessages[1].type)
        assertEquals(1, chat.chatMessages[2].type)
        // The test server's reply repeats the question, so the type 1 entry at index 2 carries it.
        assertEquals("How long do I bake bread?", chat.chatMessages[2].text)
        assertEquals(chat.getString(R.string.online), chat.assistantStatusTextview.text.toString())
        // The suggestion list is hidden once a message has been sent.
        assertEquals(View.INVISIBLE, chat.recyclerView.visibility)
        // Only an answered send is counted, so the count goes from 0 to 1.
        assertEquals(1, prefs.getInt("aiChatUseCount", 0))
        waitFor { findByText(chat.chatRecyclerview, "How long do I bake bread?") != null }
    }

    @Test
    fun suggestionChipSendsItsText() {
        val chat = openFromHome()
        waitFor { chat.recyclerView.childCount > 0 }
        val chip = chat.recyclerView.getChildAt(0) as TextView
        val suggestion = chip.text.toString()
        // The chip's text must equal one of the string resources suggestions1 to suggestions8,
        // each looked up by name.
        assertTrue(suggestion in (1..8).map { chat.getString(chat.resources.getIdentifier("suggestions$it", "string", chat.packageName)) })
        chip.performClick()
        waitFor { chat.chatMessages.size == 3 }
        assertEquals(suggestion, chat.chatMessages[1].text)
        assertEquals(suggestion, chat.chatMessages[2].text)
    }

    @Test
    fun freeLimitFromTheSettingsLeadsToThePremiumOffer() {
        // With a free limit of 2, the first two sends are answered (1 to 3 to 5 entries). The
        // third opens the limit dialog instead of being sent.
        System.setProperty("ai_free_daily_limit", "2")
        val chat = openFromHome()
        sendAndWaitForReply(chat, "First question")
        sendAndWaitForReply(chat, "Second question")
        send(chat, "Third question")
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(findByText(dialog.window!!.decorView, chat.getString(R.string.ai_limit_reached_title_free)))
        val upgrade = dialog.findViewById<Button>(R.id.btnPositive)
        assertEquals(chat.getString(R.string.premium), upgrade.text.toString())
        upgrade.performClick()
        // Upgrade closes the dialog without making the user premium. The third question is not
        // added, so there are still 5 entries, and its text stays in the field.
        assertFalse(dialog.isShowing)
        assertFalse(AppConfig.isPremium())
        assertEquals(5, chat.chatMessages.size)
        assertEquals("Third question", chat.composeMessageEdittext.text.toString())
    }

    @Test
    fun emptyMessageIsRefused() {
        val chat = openFromHome()
        send(chat, "")
        waitFor { findByText(chat.window.decorView, chat.getString(R.string.error_add_prompt)) != null }
        assertEquals(1, chat.chatMessages.size)
        assertEquals(0, prefs.getInt("aiChatUseCount", -1))
    }

    @Test
    fun aNewDayResetsTheCount() {
        val monthAgo = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
        // The last use day is stored as year * 1000 + day of year, so day 45 of year Y gives
        // Y*1000+45. A month earlier is a different day, so the stored count of 1 is reset before
        // the send, and the count ends at 1 rather than 2.
        prefs.edit().putInt("aiChatLastUseDay", monthAgo.get(Calendar.YEAR) * 1000 + monthAgo.get(Calendar.DAY_OF_YEAR))
            .putInt("aiChatUseCount", 1).commit()
        val chat = openFromHome()
        sendAndWaitForReply(chat, "Is it a new day?")
        assertEquals(1, prefs.getInt("aiChatUseCount", 0))
    }

    @Test
    fun premiumUsesTheMaxLimitAndIsOfferedNothing() {
        // A premium user is held to ai_max_daily_limit instead. At 2, the third send shows the
        // premium title and a plain okay button rather than an upgrade.
        PremiumHelper.getInstance().setPremiumForTest(true)
        System.setProperty("ai_max_daily_limit", "2")
        val chat = openFromHome()
        sendAndWaitForReply(chat, "First question")
        sendAndWaitForReply(chat, "Second question")
        send(chat, "Third question")
        val dialog = latestDialog()
        assertNotNull(findByText(dialog.window!!.decorView, chat.getString(R.string.ai_limit_reached_title_premium)))
        val okay = dialog.findViewById<Button>(R.id.btnPositive)
        assertEquals(chat.getString(R.string.okay), okay.text.toString())
        okay.performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aSendBeforeTheChatStartsFailsAndKeepsTheCount() {
        val chat = openFromHome(setupDone = false)
        // Calls sendButtonClick directly while setup is still pending. The send fails with the
        // toast_free_filter toast, adds no message, leaves the button clickable and leaves the
        // count at 0.
        chat.sendButtonClick("Hello?")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(chat.getString(R.string.toast_free_filter), ShadowToast.getTextOfLatestToast())
        assertEquals(1, chat.chatMessages.size)
        assertTrue(chat.sendButtonImageview.isClickable)
        assertEquals(0, prefs.getInt("aiChatUseCount", -1))
    }

    @Test
    fun backAsksBeforeLeaving() {
        val chat = openFromHome()
        // Back does not finish at once. It shows an AlertDialog, and only its positive button
        // finishes the activity.
        chat.onBackPressedDispatcher.onBackPressed()
        val dialog = latestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { chat.isFinishing }
    }
}
