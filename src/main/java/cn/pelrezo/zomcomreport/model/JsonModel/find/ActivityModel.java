/*
 * Plain value holder for one entry in the activity list. It is filled by the constructor and read
 * or changed through getters and setters, with no checks on any value.
 */
package cn.pelrezo.zomcomreport.model.JsonModel.find;

/**
 * 活动列表的一项: 图片资源、标题、简介、网页地址
 */
public class ActivityModel {
    /**
     * Held as an int, so the picture is a bundled resource and not a downloaded file.
     */
    private int activityImage;
    private String activityTitle;
    private String activityContent;
    /**
     * The address is stored exactly as given, with no format check.
     */
    private String activityUrl;

    public ActivityModel(int activityImage, String activityTitle, String activityContent, String activityUrl) {
        this.activityImage = activityImage;
        this.activityTitle = activityTitle;
        this.activityContent = activityContent;
        this.activityUrl = activityUrl;
    }

    public int getActivityImage() {
        return activityImage;
    }

    public void setActivityImage(int activityImage) {
        this.activityImage = activityImage;
    }

    public String getActivityTitle() {
        return activityTitle;
    }

    public void setActivityTitle(String activityTitle) {
        this.activityTitle = activityTitle;
    }

    public String getActivityContent() {
        return activityContent;
    }

    public void setActivityContent(String activityContent) {
        this.activityContent = activityContent;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }
}
