package com.zenredor.util.retrofit;

/** The platform's routes outside the versioned API; the app calls none yet. */
public interface ApiEndpointsNonVersioned {
}
