/*
 * Describes a URL and a token as nested blocks. The token has an int type and a client with a user
 * agent, a refresh time, two empty blocks and an options block of connection settings. The options
 * block in turn holds an endpoint block of URL parts.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class SendPictureBean implements Serializable {

    public TokenDTO token;

    public String url;

    public static class TokenDTO implements Serializable {

        public int type;
        public ClientDTO client;

        public static class ClientDTO implements Serializable {

            public AgentDTO agent;
            public UrllibDTO urllib;
            public String userAgent;
            /**
             * stsTokenFreshTime is kept as a string, not a number.
             */
            public String stsTokenFreshTime;
            public OptionsDTO options;

            /**
             * AgentDTO and UrllibDTO declare no fields, so they carry nothing beyond being present
             * or null.
             */
            public static class AgentDTO implements Serializable {

            }

            public static class UrllibDTO implements Serializable {

            }

            public static class OptionsDTO implements Serializable {

                public String region;
                public boolean internal;
                /**
                 * endpoint, like every nested block in this class, has no initializer and stays
                 * null until set.
                 */
                public EndpointDTO endpoint;
                public boolean cname;
                public String accessKeyId;
                public String accessKeySecret;
                public String stsToken;
                public String bucket;
                public boolean secure;
                /**
                 * timeout, retryMax, refreshSTSTokenInterval and amendTimeSkewed are ints that
                 * default to 0, and the booleans default to false.
                 */
                public int timeout;
                public int retryMax;
                public boolean isRequestPay;
                public String headerEncoding;
                public boolean cancelFlag;
                public int refreshSTSTokenInterval;
                public boolean useFetch;
                public boolean sldEnable;
                public boolean inited;
                public int amendTimeSkewed;

                public static class EndpointDTO implements Serializable {

                    public String protocol;
                    public boolean slashes;
                    /**
                     * auth, port, hash, search and query are typed Object, so any value kind fits;
                     * port is not held as an int here.
                     */
                    public Object auth;
                    public String host;
                    public Object port;
                    public String hostname;
                    public Object hash;
                    public Object search;
                    public Object query;
                    public String pathname;
                    public String path;
                    public String href;
                }
            }
        }
    }

}
