/*
 * Pairs a name with a data block of type, text and width, all strings, created by the constructor.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class SaveImgBean implements Serializable {

    public String name;
    public DataDTO data;

    public SaveImgBean(String name) {
        this.name = name;
        data = new DataDTO();
    }

    public static class DataDTO implements Serializable {
        public String type;
        public String text;
        public String width;
    }
}
