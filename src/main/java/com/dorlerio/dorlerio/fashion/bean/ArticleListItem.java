package com.dorlerio.dorlerio.fashion.bean;

/**
 * One article of the fashion portal's lists: its ID, post_title, guid (the article's page URL),
 * comment_count and like, all kept as strings. avatarPath is the article's picture URL; the
 * portal's lists do not send one, so the top list shows no picture unless it is set.
 */
public class ArticleListItem {
    private String id;
    private String title;
    private String guide;
    private String commentCount;
    private String likeCount;
    private String avatarPath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getAvatarPath() {
        return avatarPath;
    }
}
