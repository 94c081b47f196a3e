/*
 * Describes one line entry: ids, weight, index, URL, names, domain address and a speed kept as
 * text.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class CheckLineBean implements Serializable{
    public int clusters_id;
    public int tid;
    public int weight;
    public int index;
    public String url;
    public String name;
    public String className;
    public String domain_addr;
    public String speed;
}
