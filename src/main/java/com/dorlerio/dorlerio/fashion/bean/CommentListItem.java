/*
 * Holds one comment's user ID, user name, post time and text as strings, which
 * ArticleDetailActivity fills from the portal's uid, name, createdAt and comment fields before
 * handing the list to CommentListAdapter.
 */
package com.dorlerio.dorlerio.fashion.bean;

/**
 * One comment under a fashion article: who wrote it, when, and what.
 */
public class CommentListItem {
    private String userId;
    private String userName;
    /**
     * The server's createdAt string, stored without parsing.
     */
    private String postTime;
    private String commentContent;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPostTime() {
        return postTime;
    }

    public void setPostTime(String postTime) {
        this.postTime = postTime;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}
