/*
 * Holds process-wide mutable state in static fields: identifier strings, request codes for
 * activity results and references to fragments.
 */
package com.cydanex.entity;

import android.support.v4.app.Fragment;

public class Contacts {
    /**
     * These strings start empty rather than null, so a check for a missing value must test for
     * emptiness.
     */
    public static String mid = "";
    public static String guide = "";
    public static String session_id = "";
    /**
     * rong云标识
     */
    public static String token_id = "";
    /**
     * 当前的城市
     */
    public static String city_id = "";
    /**
     * 签到的字数限制
     */
    public static int SIGN_WORD_NUM = 50;
    /**
     * 修改基本信息回传
     */
    public static int PERSONAL_INFO_ACTIVITY=500;
    /**
     * 修改手机第一步回传
     */
    public static int FIND_PWD_ACTIVITY=400;
    /**
     * 修改手机第二步回传
     */
    public static int NEW_PHONE=600;
    /**
     * 修改密码
     */
    public static int CHANGE_PWD_ACTIVITY=700;
    /**
     * These static references keep their fragments reachable for the life of the process until
     * they are set back to null.
     */
    public static Fragment SAVEFRAFMENT_INFO = null;//记录消息界面Fragment
    public static Fragment SAVEFRAFMENT_MY = null;//记录我的界面Fragment
    public static Fragment SAVEFRAFMENT = null;//记录界面Fragment
}
