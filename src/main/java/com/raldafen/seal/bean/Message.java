/*
 * Carries a code, name, text and count for one pushed message, with plain accessors. It shares its
 * simple name with android.os.Message, so code that imports both must qualify one of them.
 */
package com.raldafen.seal.bean;

/**
 * 消息推送类
 */

public class Message {
    private int MessageCode;
    /**
     * Inside this class the bare name Message refers to this field, so the constructor and setter
     * can assign it without this.
     */
    private String Message;
    private String MessageName;
    private int MessageCount;

    public Message() {
    }

    /**
     * Parameters come as code, name, text, count, an order that differs from the field
     * declarations, so callers must follow this signature.
     */
    public Message(int messageCode, String messageName, String message, int messageCount) {
        Message = message;
        MessageCode = messageCode;
        MessageName = messageName;
        MessageCount = messageCount;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getMessageName() {
        return MessageName;
    }

    public void setMessageName(String messageName) {
        MessageName = messageName;
    }

    public int getMessageCode() {
        return MessageCode;
    }

    public void setMessageCode(int messageCode) {
        MessageCode = messageCode;
    }

    public int getMessageCount() {
        return MessageCount;
    }

    public void setMessageCount(int messageCount) {
        MessageCount = messageCount;
    }
}
