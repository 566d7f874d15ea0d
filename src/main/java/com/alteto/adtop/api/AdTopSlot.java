/*
 * Describes one ad request: code id, user id, orientation, reward name and amount, image size,
 * preload flag, slide interval, download type, banner location and extra data. AdSlotBuilder
 * collects the same values, and build() copies them into a new AdTopSlot. The slot keeps public
 * setters, so any value can still change after build. The int constants name values for banner
 * location, download type and orientation.
 */
package com.alteto.adtop.api;

public class AdTopSlot {
    /**
     * 0 is both BANNER_LOCATION_BOTTOM and the default of an unset int, so a slot built without
     * setBannerLocation reports BANNER_LOCATION_BOTTOM.
     */
    public static final int BANNER_LOCATION_BOTTOM = 0;
    public static final int BANNER_LOCATION_TOP = 1;
    /**
     * DOWNLOAD_TYPE_NO_POPUP is 0, which is also the initial value given to mDownloadType below.
     */
    public static final int DOWNLOAD_TYPE_POPUP = 1;
    public static final int DOWNLOAD_TYPE_NO_POPUP = 0;
    /**
     * No constant uses 0, so a slot whose orientation is never set reports 0, matching neither
     * ORIENTATION_VERTICAL (1) nor ORIENTATION_LANDSCAPE (2).
     */
    public static final int ORIENTATION_LANDSCAPE = 2;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final String EXT_DATA_KEY_CSJ = "csj";
    public static final String EXT_DATA_ADTOP_APPID = "adtop_appid";
    private ExtraData mExtraData;
    private String codeId;
    private String mUserID;
    private int mOrientation;
    private String mRewardName;
    private int mRewardAmount;
    private int bannerLocation;

    /**
     * Fields start at Java defaults (null, 0, false), and every setter returns this for chaining.
     * build() may be called more than once; each call returns a new slot made from the builder's
     * current values.
     */
    public static final class AdSlotBuilder {
        private String codeId;
        private String mUserID;
        private int mOrientation;
        private String mRewardName;
        private int mRewardAmount;
        private ExtraData mExtraData;
        private int imageAdWidth;
        private boolean isPreLoad;
        private int imageAdHeight;
        private int mSlideIntervalTime;
        private int mDownloadType;
        private int bannerLocation;

        /**
         * Every builder field is copied, including unset ones. For example, a builder that sets
         * only codeId gives a slot with null user id, 0 reward amount, 0 image size and isPreLoad
         * false.
         */
        public AdTopSlot build() {
            AdTopSlot adTopSlot = new AdTopSlot();
            adTopSlot.setCodeId(codeId);
            adTopSlot.setUserID(mUserID);
            // Only the reference is stored, so slots built from one builder share the same
            // ExtraData object, and later changes to it show in all of them.
            adTopSlot.setExtraData(mExtraData);
            adTopSlot.setOrientation(mOrientation);
            adTopSlot.mRewardName = this.mRewardName;
            adTopSlot.mRewardAmount = this.mRewardAmount;
            adTopSlot.imageAdWidth = imageAdWidth;
            adTopSlot.isPreLoad = isPreLoad;
            adTopSlot.imageAdHeight = imageAdHeight;
            // Copied unconditionally, so the DOWNLOAD_TYPE_NO_POPUP initializer is replaced by the
            // builder's value, which is 0 (the same constant) when setDownloadType was never
            // called.
            adTopSlot.mDownloadType = mDownloadType;
            adTopSlot.bannerLocation = bannerLocation;
            adTopSlot.mSlideIntervalTime = mSlideIntervalTime;
            return adTopSlot;
        }

        public AdSlotBuilder setBannerLocation(int bannerLocation) {
            this.bannerLocation = bannerLocation;
            return this;
        }

        public AdSlotBuilder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public AdSlotBuilder setDownloadType(int mDownloadType) {
            this.mDownloadType = mDownloadType;
            return this;
        }

        public AdSlotBuilder setExtraData(ExtraData extraData) {
            this.mExtraData = extraData;
            return this;
        }

        public AdSlotBuilder setImageAdHeight(int imageAdHeight) {
            this.imageAdHeight = imageAdHeight;
            return this;
        }

        public AdSlotBuilder setImageAdWidth(int imageAdWidth) {
            this.imageAdWidth = imageAdWidth;
            return this;
        }

        public AdSlotBuilder setIsPreLoad(boolean isPreLoad) {
            this.isPreLoad = isPreLoad;
            return this;
        }

        public AdSlotBuilder setOrientation(int mOrientation) {
            this.mOrientation = mOrientation;
            return this;
        }

        public AdSlotBuilder setRewardAmount(int mRewardAmount) {
            this.mRewardAmount = mRewardAmount;
            return this;
        }

        public AdSlotBuilder setRewardName(String mRewardName) {
            this.mRewardName = mRewardName;
            return this;
        }

        public AdSlotBuilder setSlideIntervalTime(int mSlideIntervalTime) {
            this.mSlideIntervalTime = mSlideIntervalTime;
            return this;
        }

        public AdSlotBuilder setUserID(String mUserID) {
            this.mUserID = mUserID;
            return this;
        }
    }

    public int getBannerLocation() {
        return bannerLocation;
    }

    public void setBannerLocation(int bannerLocation) {
        this.bannerLocation = bannerLocation;
    }

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    /**
     * This initializer matters only for a slot created with new AdTopSlot() directly and filled
     * through its own setters.
     */
    private int mDownloadType = DOWNLOAD_TYPE_NO_POPUP;

    public int getDownloadType() {
        return mDownloadType;
    }

    public void setDownloadType(int mDownloadType) {
        this.mDownloadType = mDownloadType;
    }

    public ExtraData getExtraData() {
        return mExtraData;
    }

    public void setExtraData(ExtraData extraData) {
        this.mExtraData = extraData;
    }

    private int imageAdWidth;

    public int getImageAdHeight() {
        return imageAdHeight;
    }

    public void setImageAdHeight(int imageAdHeight) {
        this.imageAdHeight = imageAdHeight;
    }

    public int getImageAdWidth() {
        return imageAdWidth;
    }

    public void setImageAdWidth(int imageAdWidth) {
        this.imageAdWidth = imageAdWidth;
    }

    private boolean isPreLoad;

    public boolean isPreLoad() {
        return isPreLoad;
    }

    public void setPreLoad(boolean preLoad) {
        isPreLoad = preLoad;
    }

    private int imageAdHeight;

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }

    public void setRewardAmount(int mRewardAmount) {
        this.mRewardAmount = mRewardAmount;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public void setRewardName(String mRewardName) {
        this.mRewardName = mRewardName;
    }

    private int mSlideIntervalTime;

    public int getSlideIntervalTime() {
        return mSlideIntervalTime;
    }

    public void setSlideIntervalTime(int mSlideIntervalTime) {
        this.mSlideIntervalTime = mSlideIntervalTime;
    }

    public String getUserID() {
        return mUserID;
    }

    public void setUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    /**
     * Holds a single csjExtraData string, which stays null until setCsjExtraData is called.
     */
    public static class ExtraData {
        private String csjExtraData;

        public String getCsjExtraData() {
            return csjExtraData;
        }

        public void setCsjExtraData(String csjExtraData) {
            this.csjExtraData = csjExtraData;
        }
    }

}
