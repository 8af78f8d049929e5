package com.zenredor.util.retrofit.models;

/** The platform's answer envelope: {"data": ...}. */
public class BaseModel<T> {
    public T data;
}
