package com.elrotia.sampleauthenticator.Activities.ChatBot

import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import ai.api.AIConfiguration
import ai.api.AIDataService

import com.google.firebase.database.FirebaseDatabase
import com.elrotia.sampleauthenticator.R
import com.melvoRa.app.androidChat.feature.MainContract
import com.melvoRa.app.androidChat.feature.MainPresenter

/**
 * Sends each typed message to the bot through MainPresenter, which keeps both sides under "chat".
 */
class ChatBotActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_bot)
        supportActionBar?.title = "Chat Bot"

        val config = AIConfiguration("YOUR_CLIENT_ACCESS_TOKEN")  //add the bot's client access token here
        // The setting chatbot.serviceUrl points the bot service elsewhere; without it the library's own is used.
        System.getProperty("chatbot.serviceUrl")?.let { config.setServiceUrl(it) }
        val presenter: MainContract.Presenter = MainPresenter(AIDataService(config), FirebaseDatabase.getInstance().reference)

        val message = findViewById<EditText>(R.id.et_message)
        findViewById<Button>(R.id.btn_send).setOnClickListener {
            presenter.sendMessage(message.text.toString())
            message.text.clear()
        }
    }
}
