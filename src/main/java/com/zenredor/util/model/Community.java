package com.zenredor.util.model;

import java.io.Serializable;

/** A community that the swipe deck can show. */
public class Community implements Serializable {
}
