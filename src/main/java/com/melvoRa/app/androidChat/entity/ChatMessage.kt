package com.melvoRa.app.androidChat.entity

/**
 * One chat line as stored under "chat": its text and who sent it ("user" or "bot").
 */
data class ChatMessage(val message: String?, val sender: String)
