/*
 * Pairs a name with a data block holding one URL and an int set value; the constructor creates
 * that block, so data starts non-null.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class BgmStatusBean implements Serializable {

    public String name;
    public DataDTO data;

    public BgmStatusBean(String name) {
        this.name = name;
        this.data = new DataDTO();
    }

    public static class DataDTO implements Serializable {
        public String url;
        public int set;
    }
}
