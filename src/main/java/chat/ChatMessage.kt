package chat

/** One message of the assistant's chat: type 0 is the user's, type 1 the assistant's reply. */
class ChatMessage(val text: String, val type: Int)
