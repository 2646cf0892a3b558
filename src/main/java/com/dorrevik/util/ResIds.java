/*
 * Re-exports selected generated R ids under nested classes named like R's own, so callers write
 * ResIds.drawable.gift_box where they would otherwise write R.drawable.gift_box.
 */
package com.dorrevik.util;

/**
 * Ids of the resources that the views look up outside of R, taken from the generated R.
 */
public final class ResIds {

    public static final class layout {
        public static final int gift_view = R.layout.gift_view;
    }

    public static final class drawable {
        public static final int gift_box = R.drawable.gift_box;
        public static final int gift_prize_default = R.drawable.gift_prize_default;
        public static final int pull_refresh_rotate_icon = R.drawable.pull_refresh_rotate_icon;
    }

    public static final class raw {
        public static final int gift_open_anim = R.raw.gift_open_anim;
    }
}
