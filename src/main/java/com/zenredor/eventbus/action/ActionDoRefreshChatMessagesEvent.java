package com.zenredor.eventbus.action;

/** Asks the open conversation to load its messages again. */
public class ActionDoRefreshChatMessagesEvent {
}
