/*
 * Holds a type label, a tid and a list of URL entries, each with an int weight.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;
import java.util.List;

public class AppServersBean implements Serializable {

    public String type;
    public int tid;
    public List<ListDTO> list;

    public static class ListDTO implements Serializable {
        public String url;
        public int weight;
    }
}
