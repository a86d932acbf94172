/*
 * Wraps the comment-loading response, exposing its single data payload.
 */
package com.cydanex.entity;

/**
 * 加载评论
 */
public class LoadComment {
    private LoadCommentData data;

    public LoadCommentData getData() {
        return data;
    }

    public void setData(LoadCommentData data) {
        this.data = data;
    }
}
