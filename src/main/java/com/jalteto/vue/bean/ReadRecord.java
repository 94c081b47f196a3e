/*
 * Pairs a name and id with a data block holding one result string; the constructor creates the
 * block.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class ReadRecord {

    public String name;
    public String id;
    public DataDTO data;

    public ReadRecord(String name) {
        this.name = name;
        data = new DataDTO();
    }

    public static class DataDTO implements Serializable {

        public String result;
    }
}
