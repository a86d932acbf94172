/*
 * Wraps a single list of comment entries, which stays null until setList is called.
 */
package com.cydanex.entity;

import java.util.List;

/**
 * 加载评论列表
 *
 */
public class LoadCommentData {
    private List<LoadCommentDataList> list;

    public List<LoadCommentDataList> getList() {
        return list;
    }

    public void setList(List<LoadCommentDataList> list) {
        this.list = list;
    }

}
