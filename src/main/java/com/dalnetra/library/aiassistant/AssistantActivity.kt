/*
 * Runs an on-device chat screen that talks to a Gemini model, with a daily per-user message quota
 * kept in the "pref" shared preferences. onCreate reads the theme, background and names, builds
 * the GenerativeModel and wires the views, then either shows a one-time setup sheet or calls
 * startChat directly. startChat opens a Chat session that sendButtonClick later reuses, so a
 * session must exist before user messages go out. Messages and replies are appended to
 * chatMessages, which the ChatAdapter displays. Every model call is first gated by
 * hasRemainingQuota, and only successful user replies advance the counter.
 */
package com.dalnetra.library.aiassistant

import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import chat.ChatAdapter
import chat.ChatMessage
import chat.SuggestionAdapter
import com.dalnetra.library.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.ai.client.generativeai.Chat
import com.google.ai.client.generativeai.GenerativeModel
import com.google.ai.client.generativeai.type.BlockThreshold
import com.google.ai.client.generativeai.type.GenerateContentResponse
import com.google.ai.client.generativeai.type.HarmCategory
import com.google.ai.client.generativeai.type.SafetySetting
import com.google.ai.client.generativeai.type.content
import com.google.ai.client.generativeai.type.generationConfig
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics
import com.zipoapps.premiumhelper.PremiumHelper
import config.AppConfig
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AssistantActivity : AppCompatActivity() {

    /**
     * The view fields are assigned in onCreate right after setContentView, so touching them
     * earlier throws for an uninitialized lateinit property.
     */
    lateinit var toolbar: Toolbar
    lateinit var chatRecyclerview: RecyclerView
    lateinit var composeMessageEdittext: EditText
    lateinit var sendButtonImageview: ImageView
    lateinit var assistantNameTextview: TextView
    lateinit var assistantStatusTextview: TextView
    lateinit var backgroundImage: ImageView
    lateinit var recyclerView: RecyclerView
    /**
     * Built once in onCreate; chat is created from it in startChat, and every send goes through
     * that chat so the model sees earlier turns.
     */
    lateinit var model: GenerativeModel
    lateinit var chat: Chat
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var chatAdapter: ChatAdapter
    /**
     * Mirrors the persisted "theAssistantShown" flag and decides between the setup sheet and an
     * immediate startChat.
     */
    var assistantShown = false

    lateinit var prefs: SharedPreferences
    /**
     * Shared by reference with chatAdapter; every add here is followed by notifyDataSetChanged so
     * the list on screen stays in step.
     */
    val chatMessages: ArrayList<ChatMessage> = ArrayList()

    // Theme & UI
    // Private: a public getter would clash with the platform's own getThemeResId().
    private var themeResId = R.style.AppTheme_Dark
    /**
     * Holds the font resource chosen in preferences; it defaults to font5 when none is stored.
     */
    var fontResId = R.font.font5

    // -----------------------------------------------------------------------
    // Quota helpers
    // -----------------------------------------------------------------------

    fun hasRemainingQuota(): Boolean {
        // Reads the stored day key and count fresh on each call, so a change made by
        // incrementUseCount is seen at once.
        val prefs = getSharedPreferences("pref", MODE_PRIVATE)
        val lastDay = prefs.getInt("aiChatLastUseDay", 0)
        val count = prefs.getInt("aiChatUseCount", 0)
        // Reset counter on new calendar day
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // Encodes the day as year×1000 + day-of-year, so day 45 of year Y gives Y×1000+45;
        // day-of-year never exceeds 366, so each calendar day gets its own key.
        val today = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR)
        // The first call on a new day stores the new key, zeroes the count and allows the message
        // without looking at any limit.
        if (lastDay != today) {
            getSharedPreferences("pref", MODE_PRIVATE).edit { putInt("aiChatLastUseDay", today); putInt("aiChatUseCount", 0) }
            return true
        }
        // Premium and free users are checked against separately keyed limits, with 100 and 1
        // passed along with the keys; a count equal to the limit already blocks.
        return if (AppConfig.isPremium()) {
            count < PremiumHelper.getInstance().configuration.a("ai_max_daily_limit", 100L).toInt()
        } else {
            count < PremiumHelper.getInstance().configuration.a("ai_free_daily_limit", 1L).toInt()
        }
    }

    /**
     * Read-modify-write of the counter; it is called only after a model reply to a user message
     * arrives, so failed sends and the intro prompt do not use up quota.
     */
    fun incrementUseCount() {
        val prefs = getSharedPreferences("pref", MODE_PRIVATE)
        val count = prefs.getInt("aiChatUseCount", 0)
        prefs.edit { putInt("aiChatUseCount", count + 1) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // --- 1. READ PREFERENCES ---
        prefs = getSharedPreferences("pref", MODE_PRIVATE)

        // The theme must be read here because setTheme has to run before setContentView inflates
        // the layout.
        themeResId = prefs.getInt("theme", R.style.AppTheme_Dark)
        prefs.getString("uid", "")!!
        val backgroundUrl = prefs.getString("backgroundurl", "") ?: ""
        fontResId = prefs.getInt("fontname", R.font.font5)
        prefs.getInt("font", 16)

        // Font
        ResourcesCompat.getFont(this, fontResId)!!

        assistantShown = prefs.getBoolean("theAssistantShown", false)

        // Apply theme BEFORE setContentView
        setTheme(themeResId)

        // --- 2. SET LAYOUT ---
        setContentView(R.layout.activity_assistant)

        // --- 3. INITIALIZE VIEWS ---
        toolbar = findViewById(R.id.toolbar)
        // Tints the toolbar's navigation icon white when one is set; without an icon nothing
        // happens.
        toolbar.navigationIcon?.let { d ->
            d.setTint(Color.parseColor("#FFFFFF"))
        }

        assistantNameTextview = findViewById(R.id.assistantNameTextView)
        assistantStatusTextview = findViewById(R.id.assistantStatusTextView)
        chatRecyclerview = findViewById(R.id.chatRecyclerView)
        composeMessageEdittext = findViewById(R.id.composeMessageEditText)
        sendButtonImageview = findViewById(R.id.sendButtonImageView)
        backgroundImage = findViewById(R.id.backgroundImageView)
        recyclerView = findViewById(R.id.suggestionRecyclerView)

        // Background: a non-empty value that is not a web address means the cached local image
        if (!backgroundUrl.startsWith("http") && backgroundUrl != "") {
            // The image is loaded with disk and memory caching off, so a replacement file written
            // to the same cache path is shown instead of a stale copy.
            val uri = Uri.fromFile(File(application.cacheDir, "/images/background.jpg"))
            Glide.with(this@AssistantActivity).load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true).into(backgroundImage)
        } else {
            // Web addresses, and any stored value that takes this branch, are handed to Glide
            // unchanged.
            Glide.with(this@AssistantActivity).load(backgroundUrl).into(backgroundImage)
        }

        // Get Names
        var assistantName = prefs.getString("theAssistantName", "")
            ?.ifEmpty { getString(R.string.assistant) }
        // An empty stored name falls back to the localized default assistant name.
        assistantNameTextview.text = assistantName

        // The user name falls back to the stored display name, and the "my name is" sentence is
        // built only when a name remains.
        var userName = prefs.getString("theUserName", "")
            ?.ifEmpty { prefs.getString("displayname", "") }
        var userNameIntro = ""
        if (userName != "") {
            userNameIntro = getString(R.string.my_name_is, userName)
        }

        // --- 4. INIT GEMINI MODEL ---
        val modelName = AppConfig.getString("ai_gemini_model", "gemini-2.5-flash-lite")
        // Both the model name and the key come from AppConfig, with the second argument used as
        // the default.
        val apiKey = AppConfig.getString("ai_gemini_api_key", "YOUR_GEMINI_API_KEY")
        // maxOutputTokens 256 caps each reply's length; topK 1 keeps only the single most likely
        // token at each step, so the 0.9 temperature has little room to vary the output.
        val config = generationConfig {
            temperature = 0.9f
            topK = 1
            topP = 1f
            maxOutputTokens = 256
            responseMimeType = "text/plain"
        }

        // All four harm categories block only content rated high probability.
        val safetySettings = listOf(
            SafetySetting(HarmCategory.HARASSMENT, BlockThreshold.ONLY_HIGH),
            SafetySetting(HarmCategory.HATE_SPEECH, BlockThreshold.ONLY_HIGH),
            SafetySetting(HarmCategory.SEXUALLY_EXPLICIT, BlockThreshold.ONLY_HIGH),
            SafetySetting(HarmCategory.DANGEROUS_CONTENT, BlockThreshold.ONLY_HIGH)
        )

        // The system instruction embeds the assistant name and optional user intro as read in this
        // onCreate; names saved later in the setup sheet reach the model only when the activity is
        // created again.
        val systemInstruction = content(role = "user") { text(getString(R.string.assistant_intro, assistantName, userNameIntro)) }

        model = GenerativeModel(
            modelName = modelName,
            apiKey = apiKey,
            generationConfig = config,
            safetySettings = safetySettings,
            systemInstruction = systemInstruction
        )

        // --- 5. INIT RECYCLERVIEW ---
        linearLayoutManager = LinearLayoutManager(this)
        chatRecyclerview.layoutManager = linearLayoutManager
        // The adapter receives the activity twice, once in each of its first two parameters,
        // together with the shared message list.
        chatAdapter = ChatAdapter(this, this, chatMessages)
        chatRecyclerview.scrollToPosition(chatMessages.size - 1)
        chatRecyclerview.adapter = chatAdapter

        // On first run, dismissing the setup sheet calls startChat; otherwise the session starts
        // immediately.
        if (!assistantShown) {
            showSetupSheet()
        } else {
            startChat()
        }

        // --- 6. LISTENERS ---
        sendButtonImageview.setOnClickListener { sendButtonClick(composeMessageEdittext.text.toString()) }
        // Posting the scroll waits until the RecyclerView has been laid out again, for example
        // after the keyboard opens, so the last message stays visible.
        composeMessageEdittext.setOnClickListener {
            chatRecyclerview.post { chatRecyclerview.scrollToPosition(chatMessages.size - 1) }
        }

        // Toolbar home, navigation clicks, the options menu and the back button all lead to the
        // same confirmation dialog.
        toolbar.setOnMenuItemClickListener { item ->
            if (item.itemId == android.R.id.home) {
                showExitDialog()
                return@setOnMenuItemClickListener true
            }
            false
        }

        toolbar.setNavigationOnClickListener { showExitDialog() }

        // Enabled from the start, this callback takes over every back press, so the activity
        // closes only through the dialog's Yes button.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                showExitDialog()
            }
        })

        // Suggestions
        val suggestionsList = listOf(
            getString(R.string.suggestions1),
            getString(R.string.suggestions2),
            getString(R.string.suggestions3),
            getString(R.string.suggestions4),
            getString(R.string.suggestions5),
            getString(R.string.suggestions6),
            getString(R.string.suggestions7),
            getString(R.string.suggestions8)
        )
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Copied into a mutable list before shuffling, so the eight suggestions appear in a new
        // order each time the activity is created.
        val shuffledSuggestions = suggestionsList.toMutableList()
        shuffledSuggestions.shuffle()

        // A tapped suggestion goes through sendButtonClick, so it uses the same quota check and
        // counter as typed text.
        recyclerView.adapter = SuggestionAdapter(shuffledSuggestions) { suggestion ->
            sendButtonClick(suggestion)
        }
    }

    /**
     * Shows the name form; the dismiss listener runs however the sheet closes, including a swipe
     * away, so the flag is saved and the chat starts even if Save was never tapped.
     */
    fun showSetupSheet() {
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        assistantShown = sharedPreferences.getBoolean("theAssistantShown", false)

        val view = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_assistant_setup, null)

        val mBottomSheetDialog = BottomSheetDialog(this).apply {
            setContentView(view)
            setOnShowListener { }
            setOnDismissListener {
                assistantShown = true
                // Persisting the flag keeps the sheet from reappearing on the next launch.
                prefs.edit { putBoolean("theAssistantShown", true) }
                startChat()
            }
        }
        mBottomSheetDialog.setContentView(view)

        val assistantNameEditText = view.findViewById<EditText>(R.id.assistantNameEditText)
        val userNameEditText = view.findViewById<EditText>(R.id.userNameEditText)
        val saveButton = view.findViewById<Button>(R.id.saveButton)

        val currentAssistantName = sharedPreferences.getString("theAssistantName", "")
        // Prefills the stored assistant name, or the default name when none is stored.
        assistantNameEditText.setText(if (currentAssistantName == "") getString(R.string.assistant) else currentAssistantName)

        val currentUserName = sharedPreferences.getString("theUserName", "")
        // Prefills the stored user name, or the display name when no user name is stored.
        userNameEditText.setText(if (currentUserName == "") sharedPreferences.getString("displayname", "") else currentUserName)

        saveButton.setOnClickListener {
            // Names are written before dismiss so they are stored by the time the dismiss listener
            // runs startChat.
            prefs.edit {
                putString("theAssistantName", assistantNameEditText.text.toString())
                putString("theUserName", userNameEditText.text.toString())
            }
            prefs = getSharedPreferences("pref", MODE_PRIVATE)
            assistantShown = true
            mBottomSheetDialog.dismiss()
        }

        mBottomSheetDialog.show()
    }

    fun showExitDialog() {
        val builder = MaterialAlertDialogBuilder(this)
            .setMessage(R.string.dialog_exit)
            .setPositiveButton(R.string.yes) { _, _ -> finish() }
            .setNegativeButton(R.string.no) { _, _ -> }
        builder.create().show()
    }

    /**
     * isFreeLimit picks free or premium wording; only the free variant's button opens the premium
     * offering, and both variants dismiss.
     */
    fun showUpgradeDialog(isFreeLimit: Boolean) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_premium_upsell, null)
        val dialog = MaterialAlertDialogBuilder(this).setView(dialogView).create()
        // Dims the content behind the dialog to half strength.
        dialog.window?.setDimAmount(0.5f)

        val titleText = dialogView.findViewById<TextView>(R.id.dialogTitle)
        val messageText = dialogView.findViewById<TextView>(R.id.dialogMessage)
        val iconImage = dialogView.findViewById<ImageView>(R.id.dialogIcon)
        val btnPositive = dialogView.findViewById<Button>(R.id.btnPositive)

        if (isFreeLimit) {
            titleText.text = getString(R.string.ai_limit_reached_title_free)
            messageText.text = getString(R.string.ai_limit_reached_msg_free)
            btnPositive.text = getString(R.string.premium)
        } else {
            titleText.text = getString(R.string.ai_limit_reached_title_premium)
            messageText.text = getString(R.string.ai_limit_reached_msg_premium)
            btnPositive.text = getString(R.string.okay)
        }

        iconImage.setImageResource(R.drawable.ic_plus_circle_16)

        btnPositive.setOnClickListener {
            if (isFreeLimit) PremiumHelper.getInstance().showPremiumOffering(this, "AssistantActivity")
            dialog.dismiss()
        }

        dialog.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> showExitDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Logs an analytics event whose name is prefixed with "AI_"
     */
    fun logAnalyticsEvent(name: String) {
        // Any failure in analytics setup or logging is swallowed, so logging never interrupts the
        // chat flow.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle().apply {
                putString(FirebaseAnalytics.Param.SCREEN_NAME, "AssistantActivity")
                putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AssistantActivity")
            }
            // The event name is the caller's text prefixed with "AI_"; failures pass the exception
            // message here.
            firebaseAnalytics.logEvent("AI_$name", bundle)
        } catch (e: Exception) { }
    }

    /**
     * Send user message to the Gemini model and show the response
     */
    fun sendButtonClick(message: String) {
        // When the quota is exhausted the typed text is left in place and the upgrade dialog is
        // shown.
        if (hasRemainingQuota()) {
            // The field is cleared before the empty check, so a blank send only produces the
            // snackbar.
            composeMessageEdittext.text.clear()
            if (message != "") {
                // The suggestion row is hidden after the first real send and is not shown again in
                // this activity.
                recyclerView.visibility = View.INVISIBLE
                // Disabling the send button keeps a second message from being sent while this
                // reply is pending.
                sendButtonImageview.isClickable = false
                assistantStatusTextview.text = getString(R.string.thinking)
                // Type 0 marks the user's message; model replies are added with type 1.
                chatMessages.add(ChatMessage(message, 0))
                chatAdapter.notifyDataSetChanged()
                chatRecyclerview.scrollToPosition(chatMessages.size - 1)

                CoroutineScope(Dispatchers.Main).launch {
                    var response: GenerateContentResponse? = null
                    var failed = false
                    try {
                        response = withContext(Dispatchers.IO) {
                            // The network call runs on the IO dispatcher; the rest of the
                            // coroutine runs on the main thread, so view updates are allowed.
                            chat.sendMessage(message)
                        }
                    } catch (e: Exception) {
                        // The toast text depends on premium status: free users see the filter
                        // message, premium users a general error.
                        if (!AppConfig.isPremium()) {
                            Toast.makeText(this@AssistantActivity, getString(R.string.toast_free_filter), Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(this@AssistantActivity, getString(R.string.ai_error_premium), Toast.LENGTH_LONG).show()
                        }
                        failed = true
                        sendButtonImageview.isClickable = true
                        assistantStatusTextview.text = getString(R.string.online)
                        logAnalyticsEvent(e.message.toString())
                    } finally {
                        // Both branches restore the send button and "online" status; only the
                        // success branch adds a reply and counts it against the quota.
                        if (!failed) {
                            val result = response?.text.toString()
                            chatMessages.add(ChatMessage(result.trim(), 1))
                            chatAdapter.notifyDataSetChanged()
                            chatRecyclerview.scrollToPosition(chatMessages.size - 1)
                            sendButtonImageview.isClickable = true
                            assistantStatusTextview.text = getString(R.string.online)
                            logAnalyticsEvent("Assistant_Reply")
                            incrementUseCount()
                        } else {
                            sendButtonImageview.isClickable = true
                            assistantStatusTextview.text = getString(R.string.online)
                        }
                    }
                }
            } else {
                val snackbar = Snackbar.make(recyclerView, getString(R.string.error_add_prompt), Snackbar.LENGTH_LONG)
                snackbar.setAnchorView(recyclerView)
                snackbar.show()
            }
        } else {
            showUpgradeDialog(!AppConfig.isPremium())
        }
    }

    /**
     * Starts the chat session by sending the introduction prompt
     */
    fun startChat() {
        // Each call starts a fresh Chat from the model, dropping any earlier conversation history.
        if (hasRemainingQuota()) {
            chat = model.startChat()
            CoroutineScope(Dispatchers.Main).launch {
                var response: GenerateContentResponse? = null
                var failed = false
                try {
                    response = withContext(Dispatchers.IO) {
                        // The intro prompt itself is never added to chatMessages; only the model's
                        // answer is shown.
                        val intro = getString(R.string.assistant_intro_msg)
                        chat.sendMessage(intro)
                    }
                } catch (e: Exception) {
                    // A failed intro is only logged to analytics; the status text is not changed
                    // and no message appears.
                    failed = true
                    logAnalyticsEvent(e.message.toString())
                } finally {
                    if (!failed) {
                        val result = response?.text.toString()
                        chatMessages.add(ChatMessage(result.trim(), 1))
                        chatAdapter.notifyDataSetChanged()
                        chatRecyclerview.scrollToPosition(chatMessages.size - 1)
                        assistantStatusTextview.text = getString(R.string.online)
                    }
                }
            }
        } else {
            showUpgradeDialog(!AppConfig.isPremium())
        }
    }
}
