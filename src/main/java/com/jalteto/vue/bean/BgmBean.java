/*
 * Carries a type, an init flag and a list of background-music URL entries.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;
import java.util.List;

public class BgmBean implements Serializable {
    public String type;
    public boolean isInit;
    public List<DataDTO> data;

    public static class DataDTO implements Serializable {
        public String url;
    }
}
