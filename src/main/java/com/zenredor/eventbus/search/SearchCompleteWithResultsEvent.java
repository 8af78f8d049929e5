package com.zenredor.eventbus.search;

/** A search or filter found something. */
public class SearchCompleteWithResultsEvent {
}
