/*
 * Holds a name, id and value, all plain strings with no constructor logic.
 */
package com.jalteto.vue.bean;

public class WriteRecord {

    public String name;
    public String id;
    public String value;
}
