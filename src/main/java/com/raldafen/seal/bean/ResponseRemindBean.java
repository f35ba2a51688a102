/*
 * Reminder-list reply: a status code plus a page of reminders, with nested serializable classes
 * for the page and for each reminder. MessageFragment uses it only when the status code is 0 and
 * the page is present, and then reads just the page total.
 */
package com.raldafen.seal.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 提醒消息列表返回
 */
public class ResponseRemindBean implements Serializable {
    private int statusCode;
    private RemindList result;

    public int getStatusCode() {
        return statusCode;
    }

    public RemindList getResult() {
        return result;
    }

    /**
     * Page holder with the total item count, the page count and the reminders of this page.
     */
    public static class RemindList implements Serializable {
        private int total;
        private int pages;
        private List<Remind> list;

        public int getTotal() {
            return total;
        }

        public int getPages() {
            return pages;
        }

        public List<Remind> getList() {
            return list;
        }
    }

    /**
     * One reminder: title, message text and creation time kept as a string.
     */
    public static class Remind implements Serializable {
        private String title;
        private String msg;
        private String createTime;

        public String getTitle() {
            return title;
        }

        public String getMsg() {
            return msg;
        }

        public String getCreateTime() {
            return createTime;
        }
    }
}
