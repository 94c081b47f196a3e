/*
 * Holds one background-music URL with an int set value.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class ControlBgmBean implements Serializable {
    public String url;
    public int set;
}
