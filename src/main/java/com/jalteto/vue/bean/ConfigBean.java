/*
 * Pairs a name with a data block holding a tid, clusters_id as a string and a share flag; the
 * constructor creates that block.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class ConfigBean implements Serializable {

    public DataDTO data;
    public String name;

    public ConfigBean(String name) {
        this.name = name;
        data = new DataDTO();
    }

    public static class DataDTO implements Serializable {
        public int tid;
        public String clusters_id;
        public boolean hasOpenSysShare;
    }
}
