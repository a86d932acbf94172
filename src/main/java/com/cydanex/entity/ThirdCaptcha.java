/*
 * Holds a response made of an int result code, a message and a nested data object that carries
 * ispassword, md5code and timeset.
 */
package com.cydanex.entity;

/**
 * 第三方验证返回信息
 *
 */
public class ThirdCaptcha {

    /**
     * result, like ispassword below, is an int, so an absent value reads as 0, the same as an
     * explicit 0.
     */
    private int result;
    private ThirdCaptchaData data;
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

    public ThirdCaptchaData getData() {
        return data;
    }

    public void setData(ThirdCaptchaData data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so creating a ThirdCaptchaData with new needs an enclosing
     * ThirdCaptcha instance.
     */
    public class ThirdCaptchaData {

        private int ispassword;
        private String md5code;
        private String timeset;

        public String getMd5code() {
            return md5code;
        }

        public void setMd5code(String md5code) {
            this.md5code = md5code;
        }

        public String getTimeset() {
            return timeset;
        }

        public void setTimeset(String timeset) {
            this.timeset = timeset;
        }

        public int getIspassword() {
            return ispassword;
        }

        public void setIspassword(int ispassword) {
            this.ispassword = ispassword;
        }
    }
}
