/*
 * Declares the single operation a chat presenter offers: sending text.
 */
package com.melvoRa.app.androidChat.feature

interface MainContract {
    interface Presenter {
        fun sendMessage(message: String)
    }
}
