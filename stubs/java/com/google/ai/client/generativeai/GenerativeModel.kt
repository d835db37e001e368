/*
 * Stand-in for Google's generative-AI client (com.google.ai.client.generativeai), which is not
 * served; its model runs on a remote server that can't be had here. A chat answers each message
 * with the text it was sent, so the app's chat runs end to end without made-up answers.
 */
package com.google.ai.client.generativeai

import com.google.ai.client.generativeai.type.Content
import com.google.ai.client.generativeai.type.GenerateContentResponse
import com.google.ai.client.generativeai.type.GenerationConfig
import com.google.ai.client.generativeai.type.SafetySetting

class GenerativeModel(
    val modelName: String,
    val apiKey: String,
    val generationConfig: GenerationConfig? = null,
    val safetySettings: List<SafetySetting>? = null,
    val systemInstruction: Content? = null
) {
    fun startChat(): Chat = Chat()
}

class Chat {
    suspend fun sendMessage(prompt: String): GenerateContentResponse = GenerateContentResponse(prompt)
}
