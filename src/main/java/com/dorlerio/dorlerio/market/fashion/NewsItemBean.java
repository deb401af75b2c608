/*
 * Holds one news article as private fields exposed only through getters. With no constructor or
 * setters, values can only be filled in by reflection, as a JSON mapper does.
 */
package com.dorlerio.dorlerio.market.fashion;

/**
 * A news article of the news host's lists. sImg and authorAvatar are paths on the news host.
 */
public class NewsItemBean {
    private String _id;
    private String title;
    private String discription;
    private String sImg;
    private String authorAvatar;
    private String author;
    /**
     * Nested category object; it stays null when the mapped data carries none.
     */
    private NewsCategoryBean categoryInfo;
    /**
     * Both counts are strings, so any arithmetic or comparison needs parsing first.
     */
    private String clickNum;
    private String commentNum;

    public String get_id() {
        return _id;
    }

    public String getTitle() {
        return title;
    }

    public String getDiscription() {
        return discription;
    }

    public String getsImg() {
        return sImg;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public String getAuthor() {
        return author;
    }

    public NewsCategoryBean getCategoryInfo() {
        return categoryInfo;
    }

    public String getClickNum() {
        return clickNum;
    }

    public String getCommentNum() {
        return commentNum;
    }
}
