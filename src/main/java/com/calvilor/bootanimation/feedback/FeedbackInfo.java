package com.calvilor.bootanimation.feedback;

/**
 * One piece of user feedback waiting to be sent. id is its row in the feedback store.
 */
public class FeedbackInfo {
    public int id;
    private int type;
    private String content;
    private String contact;
    private int retryTime;

    public FeedbackInfo() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    /**
     * How many times sending this feedback has failed.
     */
    public int getRetryTime() {
        return retryTime;
    }

    void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }
}
