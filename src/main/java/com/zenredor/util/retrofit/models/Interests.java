package com.zenredor.util.retrofit.models;

/** One of my "interested in" reasons. */
public class Interests extends Reason {
}
