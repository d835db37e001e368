/*
 * Stand-in for the request and response types of Google's generative-AI client
 * (com.google.ai.client.generativeai.type), which is not served: they hold what the app sets.
 */
package com.google.ai.client.generativeai.type

enum class HarmCategory { HARASSMENT, HATE_SPEECH, SEXUALLY_EXPLICIT, DANGEROUS_CONTENT }

enum class BlockThreshold { ONLY_HIGH }

class SafetySetting(val harmCategory: HarmCategory, val threshold: BlockThreshold)

class GenerationConfig {
    var temperature: Float? = null
    var topK: Int? = null
    var topP: Float? = null
    var maxOutputTokens: Int? = null
    var responseMimeType: String? = null
}

fun generationConfig(init: GenerationConfig.() -> Unit): GenerationConfig = GenerationConfig().apply(init)

class Content(val role: String) {
    val parts = ArrayList<String>()

    fun text(text: String) {
        parts.add(text)
    }
}

fun content(role: String = "user", init: Content.() -> Unit): Content = Content(role).apply(init)

class GenerateContentResponse(val text: String?)
