package com.zenmerel.handy.object;

/**
 * One notice stored in the user helper's "notification" array (see DataTranslateUtils for the JSON
 * keys). The time is epoch milliseconds kept as text.
 */
public class Notification {

    private String mBillId;
    private String mContent;
    private boolean mIsRead;
    /**
     * Epoch milliseconds as text, e.g. "1500000000000"; parse it as a long before comparing or
     * formatting.
     */
    private String mTime;
    /**
     * 1025 is a system notice; other values are bill events.
     */
    private int mType;
    private String mBillDetail;

    public String getBillId() {
        return mBillId;
    }

    public void setBillId(String billId) {
        mBillId = billId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public boolean isRead() {
        return mIsRead;
    }

    public void setIsRead(boolean isRead) {
        mIsRead = isRead;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String time) {
        mTime = time;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getBillDetail() {
        return mBillDetail;
    }

    public void setBillDetail(String billDetail) {
        mBillDetail = billDetail;
    }
}
