/*
 * Pairs one image URL with its text description. It is a plain holder with no checks, so either
 * field may be null.
 */
package com.cydanex.entity;

/**
 * 活动描述
 */
public class ExerciseDescription {
    private String imgUrl;
    private String description;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
