/*
 * Holds a name, set by the constructor, with string data and id.
 */
package com.jalteto.vue.bean;

public class PostRedirectResList {

    public String name;
    public String data;
    public String id;

    public PostRedirectResList(String name) {
        this.name = name;
    }
}
