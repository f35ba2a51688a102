/*
 * The outer holder has no fields of its own. DataBean is the row type for one step of an approval
 * process, with title, name, time and state all held as strings.
 */
package com.raldafen.seal.bean;

/**
 * 审批流程
 */
public class ContractProcessBean {

    /**
     * 流程中的一行: title 审批人/抄送人, state 2 待审批 3 通过 4 驳回 5 抄送
     */
    public static class DataBean {
        private String title;
        private String name;
        private String time;
        /**
         * state is a String, so it is compared with the texts "2" to "5" rather than with numbers.
         */
        private String state;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }
    }
}
