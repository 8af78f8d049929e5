package com.zenredor.util.model;

import com.zenredor.util.retrofit.models.ChatMessage;

import java.util.ArrayList;

/** The messages of one conversation, oldest first, as the store keeps them. */
public class ChatMessageList extends ArrayList<ChatMessage> {
}
