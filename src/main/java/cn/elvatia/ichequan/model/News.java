/*
 * Holds one news item or carousel slide as plain string fields with getters and setters. No method
 * validates or converts a value, so the click count, comment count and release time stay exactly
 * as the text the caller set.
 */
package cn.elvatia.ichequan.model;

/**
 * 新闻及轮播图
 */
public class News {
    private String id;
    private String imageUrl;
    private String title;
    /**
     * Kept as text rather than a number, so a caller must parse it before doing arithmetic.
     */
    private String clicks;
    private String comment;
    private String releaseTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClicks() {
        return clicks;
    }

    public void setClicks(String clicks) {
        this.clicks = clicks;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }
}
