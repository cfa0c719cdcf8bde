/*
 * Serializable data holder for one bill: publisher, picker, receiver details, time window, express
 * name, price, status, deal code and ids. Every value is a plain field with paired accessors and
 * no validation. Only isEmpty has logic: it checks seven task and receiver fields for null or
 * empty.
 */
package com.zenmerel.handy.myobject;

import java.io.Serializable;
import java.util.Date;

public class Bill implements Serializable {

    /**
     * Only the two timestamps are Date; every other field is a String, including the price.
     */
    private Date mCreateAtTime;
    private Date mFinishAtTime;
    private String mPublisherName;
    private String mPickOneName;
    private String mReceiverName;
    /**
     * Kept as text; nothing in this class parses or checks it.
     */
    private String mPrice;
    private String mDealCode;
    private String mObjectId;
    private String mTaskDetail;
    private String mReceiverPhone;
    private String mReceivePosition;
    /**
     * Start and end of the time window are free strings and are never compared with each other.
     */
    private String mTimeFrom;
    private String mTimeEnd;
    private String mExpressName;
    private String mPickOnePhone;
    private String mPickerStuNum;
    private String mStatus;
    private String mPublisherPhone;
    private String mPortraitUrl;
    private String mPublisherStuNum;

    public Date getCreateAtTime() {
        return mCreateAtTime;
    }

    public void setCreateAtTime(Date mCreateAtTime) {
        this.mCreateAtTime = mCreateAtTime;
    }

    public Date getFinishAtTime() {
        return mFinishAtTime;
    }

    public void setFinishAtTime(Date mFinishAtTime) {
        this.mFinishAtTime = mFinishAtTime;
    }

    public String getPickerStuNum() {
        return mPickerStuNum;
    }

    public void setPickerStuNum(String mPickerStuNum) {
        this.mPickerStuNum = mPickerStuNum;
    }

    public String getPublisherStuNum() {
        return mPublisherStuNum;
    }

    public void setPublisherStuNum(String mPublisherStuNum) {
        this.mPublisherStuNum = mPublisherStuNum;
    }


    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getPickOneName() {
        return mPickOneName;
    }

    public void setPickOneName(String mPickOneName) {
        this.mPickOneName = mPickOneName;
    }

    public void setPickOnePhone(String pickOnePhone) {
        this.mPickOnePhone = pickOnePhone;
    }

    public String getPickOnePhone() {
        return mPickOnePhone;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.mPortraitUrl = portraitUrl;
    }

    public String getPortraitUrl() {
        return mPortraitUrl;
    }

    public void setDealCode(String dealCode) {
        this.mDealCode = dealCode;
    }

    public String getDealCode() {
        return mDealCode;
    }

    public void setPublisherName(String publisherName) {
        this.mPublisherName = publisherName;
    }

    public void setPublisherPhone(String publisherPhone) {
        this.mPublisherPhone = publisherPhone;
    }

    public String getPublisherPhone() {
        return mPublisherPhone;
    }

    public void setObjectId(String objectId) {
        this.mObjectId = objectId;
    }

    public String getObjectId() {
        return mObjectId;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    public void setPrice(String price) {
        this.mPrice = price;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTaskDetail() {
        return mTaskDetail;
    }

    public String getReceiverName() {
        return mReceiverName;
    }

    public String getReceiverPhone() {
        return mReceiverPhone;
    }

    public String getReceivePosition() {
        return mReceivePosition;
    }

    public String getTimeFrom() {
        return mTimeFrom;
    }

    public String getTimeEnd() {
        return mTimeEnd;
    }

    public String getExpressName() {
        return mExpressName;
    }

    public void setExpressName(String mExpressName) {
        this.mExpressName = mExpressName;
    }

    public void setTaskDetail(String taskDetail) {
        this.mTaskDetail = taskDetail;
    }

    public void setReceiverName(String mReceiverName) {
        this.mReceiverName = mReceiverName;
    }

    public void setReceiverPhone(String receiverPhone) {
        this.mReceiverPhone = receiverPhone;
    }

    public void setReceivePosition(String receivePosition) {
        this.mReceivePosition = receivePosition;
    }

    public void setTimeFrom(String timeFrom) {
        this.mTimeFrom = timeFrom;
    }

    public void setTimeEnd(String timeEnd) {
        this.mTimeEnd = timeEnd;
    }

    /**
     * Returns true if any of mTaskDetail, mReceiverName, mReceiverPhone, mReceivePosition,
     * mTimeFrom, mTimeEnd or mExpressName is null or "". Publisher, picker, price, status, ids and
     * dates are not checked.
     */
    public boolean isEmpty() {
        // Each check can only set the flag to true, so one missing field is enough and later
        // checks never clear it.
        boolean isEmpty = false;
        // A value of only spaces counts as filled, because equals("") does not trim.
        if (mTaskDetail == null || mTaskDetail.equals("")) {
            isEmpty = true;
        }
        if (mReceiverName == null || mReceiverName.equals("")) {
            isEmpty = true;
        }
        if (mReceiverPhone == null || mReceiverPhone.equals("")) {
            isEmpty = true;
        }
        if (mReceivePosition == null || mReceivePosition.equals("")) {
            isEmpty = true;
        }
        if (mTimeFrom == null || mTimeFrom.equals("")) {
            isEmpty = true;
        }
        if (mTimeEnd == null || mTimeEnd.equals("")) {
            isEmpty = true;
        }
        // Even with all other fields filled, an mExpressName of "" still makes the result true.
        if (mExpressName == null || mExpressName.equals("")) {
            isEmpty = true;
        }
        return isEmpty;
    }
}
