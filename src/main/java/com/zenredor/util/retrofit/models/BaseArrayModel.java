package com.zenredor.util.retrofit.models;

import java.util.List;

/** The platform's envelope for a list: {"data": [...]}. */
public class BaseArrayModel<T> {
    public List<T> data;
}
