/*
 * Sends a user's chat message to the AI service and stores both sides of the exchange in the
 * database. The user's text is written under "chat" first, and then the service is queried on a
 * background coroutine. The reply is written to the same list as a "bot" message, and push() gives
 * each entry a new child key, so messages append.
 */
package com.melvoRa.app.androidChat.feature

import ai.api.AIDataService
import ai.api.AIServiceException
import ai.api.model.AIRequest
import ai.api.model.AIResponse
import android.util.Log

import com.google.firebase.database.DatabaseReference
import com.melvoRa.app.androidChat.entity.ChatMessage

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainPresenter(val aiDataService: AIDataService, val ref: DatabaseReference) :MainContract.Presenter{
    override fun sendMessage(message: String) {
        val chatMessage = ChatMessage(message, "user")
        ref.child("chat").push().setValue(chatMessage)
        val aiRequest = AIRequest(message)
        // The service request blocks, so it runs on the IO dispatcher; GlobalScope ties it to no
        // lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val response = aiDataService.request(aiRequest);
                withContext(Dispatchers.IO){sendMessageToServer(response)}
            } catch (e: AIServiceException) {
                Log.e("REQUEST", "Exception ${e.message}")
            }
        }
    }

    private fun sendMessageToServer(response: AIResponse?) {
        // If any part of the response chain is null, the stored bot message has null text.
        val message  = ChatMessage(response?.result?.fulfillment?.speech,"bot")
        ref.child("chat").push().setValue(message)
    }
}
