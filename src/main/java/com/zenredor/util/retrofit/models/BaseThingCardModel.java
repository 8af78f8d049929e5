/*
 * Filled by MatchDeserializer; the list starts empty, so addAll needs no null check.
 */
package com.zenredor.util.retrofit.models;

import java.util.ArrayList;
import java.util.List;

/** Swipe cards: {"data": [user, ...]}. */
public class BaseThingCardModel {
    public List<User> data = new ArrayList<>();
}
