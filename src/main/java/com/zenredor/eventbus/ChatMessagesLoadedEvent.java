package com.zenredor.eventbus;

/** The messages of a conversation have been loaded into App.data (ChatEndpoint). */
public class ChatMessagesLoadedEvent {
}
