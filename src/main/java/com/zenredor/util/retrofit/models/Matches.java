package com.zenredor.util.retrofit.models;

/** One of my "looking to meet" reasons. */
public class Matches extends Reason {
}
