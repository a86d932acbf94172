/*
 * Wraps one image URL; ExerciseDescriptionActivity stores host plus relative path.
 */
package com.cydanex.entity;

/**
 * 活动描述图片
 */
public class DescriptionPicture {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
