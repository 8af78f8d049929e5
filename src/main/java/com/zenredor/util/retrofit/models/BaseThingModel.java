package com.zenredor.util.retrofit.models;

/** One profile or exhibitor card: {"data": user}. */
public class BaseThingModel {
    public User data;
}
