package com.elrotia.sampleauthenticator.Activities.ChatBot

/**
 * Declared with no supertype and no body.
 */
class ChatBotActivity
