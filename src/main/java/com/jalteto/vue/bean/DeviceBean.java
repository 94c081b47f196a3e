/*
 * Pairs a name and id with a block of device properties whose fields start at fixed defaults. The
 * constructor creates that block, so a caller overwrites only the values it knows and the rest
 * keep those defaults.
 */
package com.jalteto.vue.bean;

import java.io.Serializable;

public class DeviceBean implements Serializable {

    public DataDTO data;
    public String id;
    public String name;

    public DeviceBean(String name, String id) {
        this.name = name;
        this.id = id;
        data = new DataDTO();
    }

    public static class DataDTO implements Serializable {
        public int APILevel = 29;
        public String ApplicationName = "";
        /**
         * BatteryLevel has no initializer and starts at 0.0.
         */
        public double BatteryLevel;
        public String Brand = "HUAWEI";
        public int BuildNumber = 2;
        public String BundleId = "com.jalteto_ncsylc";
        public String Carrier = "中国电信";
        public String DeviceCountry = "CN";
        public String DeviceId = "VOG";
        public String DeviceLocale = "zh-Hans-CN";
        public String DeviceName = "Unknown";
        public long FirstInstallTime = 1645108008410L;
        public int FontScale = 1;
        /**
         * FreeDiskStorage is an int, so values above 2147483647 bytes cannot be stored.
         */
        public int FreeDiskStorage = 1950117888;
        /**
         * IPAddress, InstallReferrer, MACAddress, SerialNumber, UserAgent and inputInfo have no
         * defaults and start null.
         */
        public String IPAddress;
        public Object InstallReferrer;
        public long LastUpdateTime = 1645172044711L;
        public String MACAddress;
        public String Manufacturer = "HUAWEI";
        public int MaxMemory = 402653184;
        public String Model = "VOG-AL00";
        public String ReadableVersion = "1.1.2";
        public String SerialNumber;
        public String SystemName = "Android";
        public String SystemVersion = "10";
        public String Timezone = "Asia/Shanghai";
        /**
         * Starts at Integer.MAX_VALUE, 2147483647, the largest value this int field can hold.
         */
        public int TotalDiskCapacity = 2147483647;
        /**
         * TotalMemory is a long, unlike the int disk fields, so it holds values above 2147483647.
         */
        public long TotalMemory = 7976136704L;
        public String UniqueID = "90dc7cb789699946";
        public String UserAgent;
        public String Version = "1.1";
        public boolean hasNotch = false;
        public boolean is24Hour = false;
        public boolean isEmulator = false;
        public boolean isLandscape = false;
        public boolean isPinOrFingerprintSet;
        public boolean isTablet = false;
        public String inputInfo;

    }
}
