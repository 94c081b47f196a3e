/*
 * Pairs a name and id with a time and a running flag; id and time start as "0" and the flag as
 * false.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class H5DelayBean implements Serializable {

    public DataDTO data;
    public String name;
    public String id="0";

    public H5DelayBean(String name) {
        this.name = name;
        this.data = new DataDTO();
    }

    public static class DataDTO implements Serializable {
        public String time = "0";
        public boolean timeIng = false;
    }
}
