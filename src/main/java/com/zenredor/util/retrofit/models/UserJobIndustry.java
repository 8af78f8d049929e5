package com.zenredor.util.retrofit.models;

import java.io.Serializable;

/** A user's industry; the platform sends it as a name or as {"id", "name"}. */
public class UserJobIndustry implements Serializable {

    private int id;
    private String name;

    public UserJobIndustry(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
