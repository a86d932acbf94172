/*
 * Holds only the result code and message of a sign-up reply, with no data payload.
 */
package com.cydanex.entity;

/**
 * 报名返回信息
 */
public class EditSigna {
    private int result;
    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
