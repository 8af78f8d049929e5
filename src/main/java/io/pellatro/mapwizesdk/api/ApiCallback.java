package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

/** The answer of an asynchronous PellatroApi call. */
public interface ApiCallback<T> {

    void onSuccess(@NonNull T object);

    void onFailure(@NonNull Throwable t);
}
