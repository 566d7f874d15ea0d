/*
 * A set of TTAdSdk settings made through the nested Builder. The Builder holds defaults and
 * chained setters, and build hands the Builder to the private constructor, which copies the values
 * across; the class itself has only getters. CsjAdapter.init passes the notify flag, title bar
 * theme and direct-download network types from a built option into TTAdConfig.
 */
package com.alteto.adtop.adapter;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class CsjOption {

    /**
     * Allowed title bar theme values. CsjAdapter passes the chosen one unchanged to TTAdConfig,
     * and uses the dark value when no option is set.
     */
    public static final int TITLE_BAR_THEME_NO_TITLE_BAR = -1;
    public static final int TITLE_BAR_THEME_LIGHT = 0;
    public static final int TITLE_BAR_THEME_DARK = 1;

    private String data;
    private String keywords;
    private String appId;
    private String appName;
    private boolean isPaid;
    private int titleBarTheme = TITLE_BAR_THEME_LIGHT;
    private boolean allowShowNotify = true;
    private boolean allowShowPageWhenScreenLock = false;
    private int[] directDownloadNetworkType;
    private final Map<String, String> extraData = new HashMap<>();
    private String[] needClearTaskReset;
    private boolean isUseTextureView;
    private int reserved;

    /**
     * extraData is copied entry by entry, so setData calls made on the same builder after build
     * leave this option's map unchanged.
     */
    private CsjOption(Builder builder) {
        this.isPaid = builder.isPaid;
        this.titleBarTheme = builder.titleBarTheme;
        this.allowShowNotify = builder.allowShowNotify;
        this.allowShowPageWhenScreenLock = builder.allowShowPageWhenScreenLock;
        this.directDownloadNetworkType = builder.directDownloadNetworkType;
        this.isUseTextureView = builder.isUseTextureView;
        this.needClearTaskReset = builder.needClearTaskReset;
        this.data = builder.data;
        this.keywords = builder.keywords;
        // appId and appName stay null unless set on the builder; CsjAdapter.init takes the id and
        // name from AdTopCsjConfig instead.
        this.appId = builder.appId;
        this.appName = builder.appName;
        this.extraData.putAll(builder.extraData);
    }

    public boolean isPaid() {
        return isPaid;
    }

    public int getTitleBarTheme() {
        return titleBarTheme;
    }

    public boolean isAllowShowNotify() {
        return allowShowNotify;
    }

    public boolean isAllowShowPageWhenScreenLock() {
        return allowShowPageWhenScreenLock;
    }

    public int[] getDirectDownloadNetworkType() {
        return directDownloadNetworkType;
    }

    public boolean isUseTextureView() {
        return isUseTextureView;
    }

    public String[] getNeedClearTaskReset() {
        return needClearTaskReset;
    }

    public String getData() {
        return data;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * These defaults are what AdTopCsjConfig's option carries when none is set: light theme,
     * notify on, lock-screen pages off, network types {4, 3, 5}, no texture view, and empty
     * strings and arrays.
     */
    public static class Builder {

        private boolean isPaid = false;
        private int titleBarTheme = TITLE_BAR_THEME_LIGHT;
        private boolean allowShowNotify = true;
        private boolean allowShowPageWhenScreenLock = false;
        private int[] directDownloadNetworkType = {4, 3, 5};
        private boolean isUseTextureView = false;
        private String[] needClearTaskReset = {};
        private String data = "";
        private final Map<String, String> extraData = new HashMap<>();
        private String keywords = "";
        private String appId;
        private String appName;
        private int reserved = 2;

        /**
         * Each call makes a new CsjOption from the builder's current state, so one builder can
         * produce several options.
         */
        public CsjOption build() {
            return new CsjOption(this);
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }
        
        public Builder setIsPaid(boolean isPaid) {
            this.isPaid = isPaid;
            return this;
        }

        public Builder setTitleBarTheme(int titleBarTheme) {
            this.titleBarTheme = titleBarTheme;
            return this;
        }

        public Builder setAllowShowNotify(boolean allowShowNotify) {
            this.allowShowNotify = allowShowNotify;
            return this;
        }

        public Builder setAllowShowPageWhenScreenLock(boolean allowShowPageWhenScreenLock) {
            this.allowShowPageWhenScreenLock = allowShowPageWhenScreenLock;
            return this;

        }

        /**
         * Calling with no arguments stores an empty array, which replaces the default {4, 3, 5}.
         */
        public Builder setDirectDownloadNetworkType(@NonNull int... directDownloadNetworkType) {
            this.directDownloadNetworkType = directDownloadNetworkType;
            return this;
        }

        public Builder setIsUseTextureView(boolean isUseTextureView) {
            this.isUseTextureView = isUseTextureView;
            return this;
        }

        public Builder setNeedClearTaskReset(@NonNull String... needClearTaskReset) {
            this.needClearTaskReset = needClearTaskReset;
            return this;
        }

        /**
         * Replaces the single data string; the two overloads below add to the extraData map
         * instead.
         */
        public Builder setData(@NonNull String data) {
            this.data = data;
            return this;
        }

        public Builder setData(@NonNull String key, @NonNull String value) {
            this.extraData.put(key, value);
            return this;
        }

        /**
         * Merges into the existing entries, with later keys winning. For example, setData("a",
         * "1") followed by a map of a=2, b=3 leaves a=2, b=3.
         */
        public Builder setData(@NonNull Map<String, String> data) {
            this.extraData.putAll(data);
            return this;
        }

        public Builder setKeywords(@NonNull String keywords) {
            this.keywords = keywords;
            return this;
        }
    }
}
