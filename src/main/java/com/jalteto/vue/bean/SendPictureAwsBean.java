/*
 * Carries a URL and a token with an int type and a systemConfig block. That block holds url, sk,
 * ak, object_name, aws_area and bucketName, all strings.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class SendPictureAwsBean implements Serializable {

    public TokenDTO token;
    public String url;

    public static class TokenDTO implements Serializable {

        public int type;
        public SystemConfigDTO systemConfig;

        public static class SystemConfigDTO implements Serializable {

            public String url;
            public String sk;
            public String ak;
            public String object_name;
            public String aws_area;
            public String bucketName;
        }
    }
}
