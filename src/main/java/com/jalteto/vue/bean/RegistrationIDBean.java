/*
 * Pairs a name with an id that starts as "0" and a data block that declares no fields.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class RegistrationIDBean implements Serializable {

    public String name;
    public DataDTO data;
    public String id = "0";

    public RegistrationIDBean(String name) {
        this.name = name;
        data = new DataDTO();
    }

    public static class DataDTO implements Serializable {
    }
}
