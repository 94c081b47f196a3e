/*
 * Pairs a name with a data block holding an app version and a channel code; the constructor
 * creates the block.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class GetVersionBean {

    public DataDTO data;
    public String name;

    public GetVersionBean(String name) {
        this.name = name;
        data = new DataDTO();
    }

    public static class DataDTO implements Serializable {
        public String appVersion;
        public String chanCode;
    }
}
