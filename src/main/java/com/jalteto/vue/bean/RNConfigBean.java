/*
 * Pairs a name and id with a data block of chan_code, clusters_id, aseq_id, a tid and a list of
 * weighted domain entries. The constructor creates the block, and the list starts empty.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RNConfigBean implements Serializable {

    public String name;

    public String id;

    public DataDTO data;

    public RNConfigBean(String name) {
        this.name = name;
        data = new DataDTO();
    }
    public static class DataDTO implements Serializable {

        public String chan_code;
        /**
         * clusters_id is a string here but an int in each list entry.
         */
        public String clusters_id;
        public String aseq_id;
        public int tid;
        public List<ReqListDTO> reqList = new ArrayList<>();

        public static class ReqListDTO implements Serializable {

            public int tid;
            public int clusters_id;
            public int weight;
            public String domain_addr;
        }
    }
}
