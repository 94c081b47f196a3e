/*
 * Pairs a name with a data block of tid, clusters_id, index, weight, url and domain_addr. Only url
 * and domain_addr are strings. The constructor creates the block, so it starts non-null.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class CurUrlRouteBean implements Serializable {

    public DataDTO data;
    public String name;

    public CurUrlRouteBean(String name) {
        this.name = name;
        data = new DataDTO();
    }

    public static class DataDTO implements Serializable {

        public int tid;
        public int clusters_id;
        public int index;
        public int weight;
        public String url;
        public String domain_addr;
    }
}
