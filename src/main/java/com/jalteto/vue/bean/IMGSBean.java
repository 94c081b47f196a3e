/*
 * Wraps a list of image entries, each with a type, remote URL and local URL, under a name plus a
 * type and mode.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IMGSBean implements Serializable {

    public String name;
    public DataDTOX data;

    /**
     * Both constructors build their nested parts, so data and its list start non-null and empty.
     */
    public IMGSBean() {
        super();
        data = new DataDTOX();
    }

    public static class DataDTOX implements Serializable {
        public String type;
        public String mode;
        public List<DataDTO> data;

        public DataDTOX() {
            super();
            data = new ArrayList<>();
        }

        public static class DataDTO implements Serializable {
            public String type;
            public String remoteUrl;
            public String localUrl;
        }
    }
}
