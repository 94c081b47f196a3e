/*
 * Carries an id, a name and an args block with a URL, two orientation flags and a block of game
 * fields.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class Open3GameBean implements Serializable {

    public ArgsDTO args;
    public String id;
    public String name;

    public static class ArgsDTO implements Serializable {
        public String url;
        /**
         * isLandscape defaults to true, while isUnlockOrientation defaults to false.
         */
        public boolean isLandscape = true;
        public boolean isUnlockOrientation;
        /**
         * No initializer, so gameInfo stays null until set.
         */
        public GameInfoDTO gameInfo;

        public static class GameInfoDTO implements Serializable {
            public int play_cat;
            /**
             * playId and play_id are two separate int fields, each set on its own.
             */
            public int playId;
            public String gameId;
            public String gameName;
            public String gameKey;
            public String gameImgUrl;
            public String gtype;
            public int big_type;
            public String play_name;
            public String play_cname;
            public int hot_val;
            public int game_fever;
            public int play_collection;
            public int play_id;
            public int state;
            public int gameState;
            public int upper_id;
        }
    }
}
