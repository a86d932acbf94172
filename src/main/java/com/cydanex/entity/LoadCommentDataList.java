/*
 * Keeps a list of CommentPicture entries taken from one comment; the list is null when never set.
 */
package com.cydanex.entity;

import java.util.List;

/**
 * 评论列表中的一条,只取其中的图片
 */
public class LoadCommentDataList {
    private List<CommentPicture> infos;

    public List<CommentPicture> getInfos() {
        return infos;
    }

    public void setInfos(List<CommentPicture> infos) {
        this.infos = infos;
    }
}
