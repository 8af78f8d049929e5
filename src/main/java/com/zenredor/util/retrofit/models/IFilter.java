package com.zenredor.util.retrofit.models;

/** A key that a list can be filtered or sorted by. */
public interface IFilter {
}
