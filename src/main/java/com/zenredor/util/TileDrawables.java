package com.zenredor.util;

import com.zenredor.App;
import com.zenredor.R;

/** The app's own pictures for community tiles, by the icon name the server gives a tile. */
public class TileDrawables {

    private static TileDrawables instance;

    public static TileDrawables getInstance() {
        if (instance == null) {
            instance = new TileDrawables();
        }
        return instance;
    }

    /** The drawable named "tile_" + the icon name; the placeholder when the app has none. */
    public int getDrawableWithName(String name) {
        int id = name == null ? 0 : App.getInstance().getResources().getIdentifier("tile_" + name, "drawable", App.getInstance().getPackageName());
        return id != 0 ? id : R.drawable.image_placeholder;
    }
}
