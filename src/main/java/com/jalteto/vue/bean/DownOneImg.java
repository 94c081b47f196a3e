/*
 * Holds one image URL with a type label.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class DownOneImg implements Serializable {

    public String type;
    public String url;
}
