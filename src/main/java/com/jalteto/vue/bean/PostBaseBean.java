/*
 * Pairs a name with a data payload held as a plain string.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class PostBaseBean implements Serializable {

    public String name;
    public String data;
}
