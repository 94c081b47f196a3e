/*
 * Builds a named message whose data block takes that same name as its type. The block also holds a
 * mode and a list of background-music entries, each with a type, name, local URL, status and
 * exists flag.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownBgmBean implements Serializable {

    public DataDTOX data;
    public String name;

    public DownBgmBean(String name) {
        this.name = name;
        data = new DataDTOX(name);
    }

    public static class DataDTOX implements Serializable {
        public String type;
        public String mode;
        /**
         * Starts as an empty list rather than null, so entries can be added right after
         * construction.
         */
        public List<DataDTO> data = new ArrayList<>();

        public DataDTOX(String type) {
            this.type = type;
        }

        public static class DataDTO implements Serializable {

            public String type;
            public String bgmName;
            public String localUrl;
            public String status;
            public boolean exist;
        }
    }
}
