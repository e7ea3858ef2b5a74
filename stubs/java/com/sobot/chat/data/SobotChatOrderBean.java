package com.sobot.chat.data;

/**
 * Stand-in for Sobot's order data (com.sobot.chat.data): one order as the chat page lists it. The
 * app fills these from its own JSON (fastjson binds the fields by these names).
 */
public class SobotChatOrderBean {

    public static class OrderDataViewModule {
        private String orderId;
        private String title;
        private String price;
        private String status;
        private String createTime;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }
    }
}
