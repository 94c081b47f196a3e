/*
 * Holds only a token block carrying an int type.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class ParentSendPictureBean implements Serializable {

    public TokenDTO token;

    public static class TokenDTO implements Serializable {
        public int type;
    }
}
