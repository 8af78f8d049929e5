package com.zenredor.eventbus.search;

/** A search or filter found nothing. */
public class SearchCompleteNoResultsEvent {
}
