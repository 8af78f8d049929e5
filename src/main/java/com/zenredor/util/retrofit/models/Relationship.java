package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/** One kind of link from a card to others, e.g. "Representatives", with its entries. */
public class Relationship implements Serializable {

    @SerializedName("name")
    private String name;
    @SerializedName("relations")
    private ArrayList<Relation> relations;

    public String getName() {
        return name;
    }

    public ArrayList<Relation> getRelations() {
        return relations;
    }
}
