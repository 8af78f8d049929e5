package com.zenredor.util.tasks;

/** Background tasks' helpers. */
public class BAsync {

    /** A background task's result. */
    public static class Holder<T> {
        public T result;
    }
}
