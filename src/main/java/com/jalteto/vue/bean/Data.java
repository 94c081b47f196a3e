/*
 * A mutable bean with one private field and one getter/setter pair for each of its five values; it
 * has no validation or other logic.
 */
package com.jalteto.vue.bean;

/**
 * 线路检测的请求参数
 */
public class Data {
    private String aseqId;
    private String chanCode;
    /**
     * clusters_id, proxy and tid are primitives, so an unset value reads as 0 rather than null.
     */
    private int clusters_id;
    private int proxy;
    private int tid;

    public String getAseqId() {
        return aseqId;
    }

    public void setAseqId(String aseqId) {
        this.aseqId = aseqId;
    }

    public String getChanCode() {
        return chanCode;
    }

    public void setChanCode(String chanCode) {
        this.chanCode = chanCode;
    }

    public int getClusters_id() {
        return clusters_id;
    }

    public void setClusters_id(int clusters_id) {
        this.clusters_id = clusters_id;
    }

    public int getProxy() {
        return proxy;
    }

    public void setProxy(int proxy) {
        this.proxy = proxy;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }
}
