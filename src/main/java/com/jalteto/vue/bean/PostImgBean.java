/*
 * Builds a named message whose data block holds HWratio, an err value and a res block of file
 * fields such as id, size, fileMd5, mimeType, path and URL. The constructor and a field
 * initializer create both levels.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class PostImgBean implements Serializable {

    public String name;
    public DataDTO data;

    public PostImgBean(String name) {
        this.name = name;
        data = new DataDTO();
    }
    public static class DataDTO implements Serializable {
        /**
         * HWratio starts at 1, and err stays null until set.
         */
        public int HWratio = 1;
        public Object err;
        public ResDTO res = new ResDTO();

        public static class ResDTO implements Serializable{
            /**
             * state, userId and err are typed Object, so a value of any type fits.
             */
            public Object state;
            public long id;
            public int spaceId;
            public int size;
            public int type;
            public String idStr;
            public Object userId;
            public int source;
            public String createTime;
            public String updateTime;
            public String fileMd5;
            public String mimeType;
            public String path;
            public String url;
            public String name;

        }
    }
}
