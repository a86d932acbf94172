/*
 * Wraps a single image string for a comment, which is null until set.
 */
package com.cydanex.entity;

/**
 * 评论图片
 */
public class CommentPicture {
    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
