/*
 * Exercises ChatBotActivity, opened from the Dashboard's Chat Bot tile, against the Firebase
 * Realtime Database node chat. Each sent line should be stored followed by the bot's reply, in
 * order. With the bot service unreachable, only the user's line is stored and no thread throws an
 * uncaught exception.
 */
package com.elrotia.sampleauthenticator

import android.widget.Button
import android.widget.EditText
import com.elrotia.sampleauthenticator.Activities.ChatBot.ChatBotActivity
import com.elrotia.sampleauthenticator.Activities.DashBoard.Dashboard
import com.google.firebase.database.FirebaseDatabase
import com.melvoRa.app.androidChat.entity.ChatMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatBotTest {
    /**
     * Cleared when the test instance is built, so each test counts only its own messages.
     */
    private val chat = FirebaseDatabase.getInstance().reference.child("chat").apply { setValue(null) }

    /**
     * An absent node yields an empty list rather than null; the order of the values is what the
     * order assertion relies on.
     */
    private fun messages() = (chat.getValue() as Map<*, *>?)?.values?.toList().orEmpty()

    private fun chatBot(serviceUrl: String): ChatBotActivity {
        // Set before the Dashboard and chat screen open, so the URL is already in place when the
        // activity reads it.
        System.setProperty("chatbot.serviceUrl", serviceUrl)
        val dashboard = Robolectric.buildActivity(Dashboard::class.java).setup().get()
        tile(dashboard, "Chat Bot").performClick()
        return opened(dashboard, ChatBotActivity::class.java)
    }

    private fun ChatBotActivity.send(message: String) {
        findViewById<EditText>(R.id.et_message).setText(message)
        findViewById<Button>(R.id.btn_send).performClick()
    }

    @Test
    fun bothSidesOfEachMessageAreStoredInOrder() {
        // The service at this URL is expected to reply "You said: " followed by the message, as
        // the assertion below spells out.
        val chatBot = chatBot("${standIn}v1/")
        chatBot.send("hello")
        // Each send should add two entries, the user's line and the bot's reply, so the counts go
        // 2 and then 4.
        assertTrue(waitFor { messages().size == 2 })
        chatBot.send("what is my code")
        assertTrue(waitFor { messages().size == 4 })
        assertEquals(listOf(ChatMessage("hello", "user"), ChatMessage("You said: hello", "bot"),
            ChatMessage("what is my code", "user"), ChatMessage("You said: what is my code", "bot")), messages())
    }

    @Test
    fun theUsersMessageIsStoredWhenTheBotServiceIsDownAndNothingCrashes() {
        val uncaught = mutableListOf<Throwable>()
        val before = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions from any thread, so a crash in a background callback fails
        // the final assertion instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            chatBot(unreachable + "v1/").send("hello")
            settle()
        } finally {
            // Restores the previous handler even if a step throws, so later tests run with their
            // usual handler.
            Thread.setDefaultUncaughtExceptionHandler(before)
        }
        // Only the user's side is stored when the service cannot be reached.
        assertEquals(listOf(ChatMessage("hello", "user")), messages())
        assertEquals(emptyList<Throwable>(), uncaught)
    }
}
