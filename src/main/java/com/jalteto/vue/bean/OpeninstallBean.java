/*
 * Nests a code under a channel under a name and id. Each constructor builds the next level down,
 * so data.data.code can be set right after construction.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class OpeninstallBean implements Serializable {

    public String name;
    public DataBeanX data;
    public String id;

    public OpeninstallBean() {
        data = new DataBeanX();
    }

    public static class DataBeanX implements Serializable {

        public String channel;
        public DataBean data;

        public DataBeanX() {
            data = new DataBean();
        }

        public static class DataBean implements Serializable {

            public String code;
        }
    }
}
