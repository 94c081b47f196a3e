/*
 * Holds one image URL with a token string.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class ImgBean implements Serializable {

    public String url;
    public String token;
}
