/*
 * Bundles a tid, a cluster id, an optional app-version block, a list of domain entries and four
 * ex-prefixed status fields, all private behind getters and setters. Each ListBean entry adds a
 * time, an int speed flag and a selection flag to its domain data, and SysAppVersionBean groups
 * version, channel and state fields. Setters store what they are given as is, with no checks, so
 * nulls and any int values pass through.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;
import java.util.List;

public class Result implements Serializable {

    private int tid;
    private int clusters_id;
    /**
     * Starts null, so getSysAppVersion returns null until setSysAppVersion runs; check it before
     * reading version fields.
     */
    private SysAppVersionBean sysAppVersion = null;
    /**
     * Starts null, not empty: getList returns null until setList runs, so iterate only after a
     * null check.
     */
    private List<ListBean> list;
    /**
     * exLevel and exMessage start null, and exData starts at 0.
     */
    private String exLevel;
    private int exData;
    /**
     * exCode alone has a default, the string "0", so it is non-null on a fresh instance.
     */
    private String exCode = "0";
    private String exMessage;

    public int getClusters_id() {
        return clusters_id;
    }

    public void setClusters_id(int clusters_id) {
        this.clusters_id = clusters_id;
    }

    public SysAppVersionBean getSysAppVersion() {
        return sysAppVersion;
    }

    /**
     * Stores the given reference, so later changes to that object show through getSysAppVersion.
     */
    public void setSysAppVersion(SysAppVersionBean sysAppVersion) {
        this.sysAppVersion = sysAppVersion;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * Keeps the caller's list itself, so adding to or clearing it afterwards changes what getList
     * returns.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public String getExLevel() {
        return exLevel;
    }

    public void setExLevel(String exLevel) {
        this.exLevel = exLevel;
    }

    public int getExData() {
        return exData;
    }

    public void setExData(int exData) {
        this.exData = exData;
    }

    public String getExCode() {
        return exCode;
    }

    /**
     * Accepts null, which replaces the "0" default.
     */
    public void setExCode(String exCode) {
        this.exCode = exCode;
    }

    public String getExMessage() {
        return exMessage;
    }

    public void setExMessage(String exMessage) {
        this.exMessage = exMessage;
    }

    /**
     * One domain entry; clusters_id, weight and tid match the outer int fields, while time,
     * isSpeed and isSelect hold extra per-entry state.
     */
    public static class ListBean implements Serializable {

        private int clusters_id;
        private String domain_addr;
        private int weight;
        private int tid;
        /**
         * time is a long and starts at 0.
         */
        private long time;
        /**
         * isSpeed is an int, not a boolean, starting at 0; setIsSpeed accepts any int value.
         */
        private int isSpeed=0;

        public int getIsSpeed() {
            return isSpeed;
        }

        public void setIsSpeed(int isSpeed) {
            this.isSpeed = isSpeed;
        }

        public int getClusters_id() {
            return clusters_id;
        }

        public void setClusters_id(int clusters_id) {
            this.clusters_id = clusters_id;
        }

        public String getDomain_addr() {
            return domain_addr;
        }

        public void setDomain_addr(String domain_addr) {
            this.domain_addr = domain_addr;
        }

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        /**
         * isSelect starts false; by JavaBeans naming, its accessors isSelect() and setSelect
         * describe a property called select, not isSelect.
         */
        private boolean isSelect = false;

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }
    }

    /**
     * SysAppVersionBean implements Serializable like Result and ListBean, so a Result with its
     * version block set can be serialized.
     */
    public static class SysAppVersionBean implements Serializable {
        /**
         * aseq_id is an int, while chan_code, version_code and version_name are strings.
         */
        private int aseq_id;
        private String chan_code;
        private String version_code;
        private String version_name;
        private String version_digest;
        private int app_type;
        private String secret_key;
        private String magic_key;
        private int state;
        /**
         * crt_time is a long; every other numeric field in this block is an int.
         */
        private long crt_time;
        private String creator;
        private int wappay_state;
        private int update_state;
        private int collect_state;
        /**
         * Starts non-null as an empty string, so getDownload_url returns a string even when never
         * set.
         */
        private String download_url="";
        /**
         * filesize is an int, so sizes above 2147483647 cannot be held.
         */
        private int filesize;
        private String reg_addr;
        /**
         * share_url starts as the string "0", not null.
         */
        private String share_url = "0";
        /**
         * version_serial is an int, unlike version_code, which is a string.
         */
        private int version_serial;

        public int getAseq_id() {
            return aseq_id;
        }

        public void setAseq_id(int aseq_id) {
            this.aseq_id = aseq_id;
        }

        /**
         * Returns the version code as text; compare it as a string or parse it first.
         */
        public String getVersion_code() {
            return version_code;
        }

        public void setVersion_code(String version_code) {
            this.version_code = version_code;
        }

        public String getVersion_name() {
            return version_name;
        }

        public void setVersion_name(String version_name) {
            this.version_name = version_name;
        }

        public String getVersion_digest() {
            return version_digest;
        }

        public void setVersion_digest(String version_digest) {
            this.version_digest = version_digest;
        }

        public int getApp_type() {
            return app_type;
        }

        public void setApp_type(int app_type) {
            this.app_type = app_type;
        }

        public String getSecret_key() {
            return secret_key;
        }

        public void setSecret_key(String secret_key) {
            this.secret_key = secret_key;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public long getCrt_time() {
            return crt_time;
        }

        public void setCrt_time(long crt_time) {
            this.crt_time = crt_time;
        }

        public String getCreator() {
            return creator;
        }

        public void setCreator(String creator) {
            this.creator = creator;
        }

        public String getDownload_url() {
            return download_url;
        }

        public void setDownload_url(String download_url) {
            this.download_url = download_url;
        }

        public String getChan_code() {
            return chan_code;
        }

        public void setChan_code(String chan_code) {
            this.chan_code = chan_code;
        }

        public int getWappay_state() {
            return wappay_state;
        }

        public void setWappay_state(int wappay_state) {
            this.wappay_state = wappay_state;
        }

        public int getFilesize() {
            return filesize;
        }

        public void setFilesize(int filesize) {
            this.filesize = filesize;
        }

        public int getCollect_state() {
            return collect_state;
        }

        public void setCollect_state(int collect_state) {
            this.collect_state = collect_state;
        }

        public int getUpdate_state() {
            return update_state;
        }

        public void setUpdate_state(int update_state) {
            this.update_state = update_state;
        }

        public String getReg_addr() {
            return reg_addr;
        }

        public void setReg_addr(String reg_addr) {
            this.reg_addr = reg_addr;
        }

        public String getShare_url() {
            return share_url;
        }

        public void setShare_url(String share_url) {
            this.share_url = share_url;
        }

        public String getMagic_key() {
            return magic_key;
        }

        public void setMagic_key(String magic_key) {
            this.magic_key = magic_key;
        }

        public int getVersion_serial() {
            return version_serial;
        }

        public void setVersion_serial(int version_serial) {
            this.version_serial = version_serial;
        }
    }
}
