/*
 * Holds a config key and a list of weighted URLs; each entry also keeps a long time value, reached
 * only through its getter and setter.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;
import java.util.List;

public class BackupBean implements Serializable{

    public String CfgKey;
    public List<ListDTO> list;

    public static class ListDTO implements Serializable {
        public String url;
        public int weight;
        private long time;

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
