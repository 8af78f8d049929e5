package com.zenredor.eventbus.action;

/** Asks the visible screen to hide the keyboard. */
public class ActionHideKeyboard {
}
