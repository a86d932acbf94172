/*
 * Holds a list response: an int result, a msg and a data object whose list has one summary per
 * activity. The nested static classes mirror that nesting, so items are reached through
 * getData().getList(). There is no behaviour beyond getters and setters.
 */
package com.cydanex.entity;

import java.util.List;

/**
 * 某类活动的列表
 */
public class ActivityTypeList {
    private int result;
    private String msg;
    /**
     * Null until set, so callers reading items must expect a null data or list.
     */
    private ActivityTypeListData data;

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

    public ActivityTypeListData getData() {
        return data;
    }

    public void setData(ActivityTypeListData data) {
        this.data = data;
    }

    public static class ActivityTypeListData {
        private List<ActivityTypeListDataList> list;

        public List<ActivityTypeListDataList> getList() {
            return list;
        }

        public void setList(List<ActivityTypeListDataList> list) {
            this.list = list;
        }

        /**
         * One activity summary: id, image, int type, title, address, time string and int cost
         * flag.
         */
        public static class ActivityTypeListDataList {
            private String aid;
            private String img;
            private int type;//活动类型1到5
            private String title;
            private String address;
            /**
             * Kept as the raw string; nothing here parses it.
             */
            private String activityTime;
            private int isMoney;//0免费,其他AA

            public String getAid() {
                return aid;
            }

            public void setAid(String aid) {
                this.aid = aid;
            }

            public String getImg() {
                return img;
            }

            public void setImg(String img) {
                this.img = img;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getAddress() {
                return address;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public String getActivityTime() {
                return activityTime;
            }

            public void setActivityTime(String activityTime) {
                this.activityTime = activityTime;
            }

            public int getIsMoney() {
                return isMoney;
            }

            public void setIsMoney(int isMoney) {
                this.isMoney = isMoney;
            }
        }
    }
}
