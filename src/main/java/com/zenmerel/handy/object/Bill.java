/*
 * Holds one task record as loose, serializable fields that DataTranslateUtils fills from a server
 * object or reads back into a new one. Most values are kept as text exactly as the backend sends
 * them, including price, coordinates and the computed distance. isEmpty checks the six fields that
 * bill2AVObject copies from the bill into a new task record, and reports whether any of them is
 * unset.
 */
package com.zenmerel.handy.object;

import com.avos.avoscloud.AVObject;

import java.io.Serializable;
import java.util.Date;

/**
 * No setter validates or converts anything; every setter stores its argument as given, null
 * included.
 */
public class Bill implements Serializable{
    private AVObject mUserHelper;
    /**
     * Distance from the caller's coordinate as a one-decimal string, or null when either position
     * is unknown.
     */
    private  String mDistance;
    /**
     * Kept as text and parsed with Double.valueOf only when a distance is computed.
     */
    private  String mLatitude;
    private  String mLongitude;
    private  String mPublisherInstallationId;
    private  String mPickerPortraitUrl;
    /**
     * Filled from the record's createdAt date.
     */
    private Date mCreateAtTime;
    /**
     * Filled from the record's updatedAt date, so it holds the last change time whatever the
     * status.
     */
    private  Date mFinishAtTime;
    private  String mPickerStuNum;
    private  String mPublisherStuNum;
    /**
     * Raw completion_status value; new records are written with "period_1".
     */
    private  String mStatus;
    private  String mPickOneName;
    private  String mPickOnePhone;
    private String mPortraitUrl;
    /**
     * Read from deal_code; bill2AVObject writes a fresh random code to the record rather than
     * using this field.
     */
    private  String mDealCode;
    private  String mPublisherName;
    private  String mPublisherPhone;
    /**
     * Server object id, also carried as "id" by bill2Bundle.
     */
    private String mObjectId;
    private String mPrice;
    private String mTaskDetail;
    private String mReceiverName;
    private String mReceiverPhone;
    private String mReceivePosition;
    /**
     * Expected completion time, taken from the new date field or rebuilt from the two old text
     * fields.
     */
    private Date mTimeEnd;

    public AVObject getUserHelper() {
        return mUserHelper;
    }

    public String getDistance() {
        return mDistance;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    public String getLatitude() {
        return mLatitude;
    }

    public void setLatitude(String latitude) {
        mLatitude = latitude;
    }

    public String getLongitude() {
        return mLongitude;
    }

    public void setLongitude(String longitude) {
        mLongitude = longitude;
    }

    public void setUserHelper(AVObject userHelper) {
        mUserHelper = userHelper;
    }

    public String getPublisherInstallationId() {
        return mPublisherInstallationId;
    }

    public void setPublisherInstallationId(String publisherInstallationId) {
        mPublisherInstallationId = publisherInstallationId;
    }

    public String getPickerPortraitUrl() {
        return mPickerPortraitUrl;
    }

    public void setPickerPortraitUrl(String pickerPortraitUrl) {
        mPickerPortraitUrl = pickerPortraitUrl;
    }

    public Date getCreateAtTime() {
        return mCreateAtTime;
    }

    public void setCreateAtTime(Date createAtTime) {
        mCreateAtTime = createAtTime;
    }

    public Date getFinishAtTime() {
        return mFinishAtTime;
    }

    public void setFinishAtTime(Date finishAtTime) {
        mFinishAtTime = finishAtTime;
    }

    public String getPickerStuNum() {
        return mPickerStuNum;
    }

    public void setPickerStuNum(String pickerStuNum) {
        mPickerStuNum = pickerStuNum;
    }

    public String getPublisherStuNum() {
        return mPublisherStuNum;
    }

    public void setPublisherStuNum(String publisherStuNum) {
        mPublisherStuNum = publisherStuNum;
    }

    public void setStatus(String status){ mStatus = status;}

    public String getStatus(){ return mStatus;}

    public String getPickOneName() {
        return mPickOneName;
    }

    public void setPickOneName(String pickOneName) {
        mPickOneName = pickOneName;
    }

    public void setPickOnePhone(String pickOnePhone) {
        mPickOnePhone = pickOnePhone;
    }
    public String getPickOnePhone() { return  mPickOnePhone;}
    public void setPortraitUrl(String portraitUrl){  mPortraitUrl = portraitUrl;}
    public String getPortraitUrl(){ return mPortraitUrl;}
    public void setDealCode(String dealCode){ mDealCode = dealCode;}
    public String getDealCode(){ return  mDealCode;}
    public void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }
    public void setPublisherPhone(String publisherPhone){ mPublisherPhone = publisherPhone;}
    public String getPublisherPhone(){ return mPublisherPhone;}
    public void setObjectId(String objectId){ mObjectId = objectId;}
    public String getObjectId(){ return mObjectId;}
    public String getPublisherName() {
        return mPublisherName;
    }

    public void setPrice(String price){ mPrice = price;}
    public String getPrice(){ return mPrice;}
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

    public Date getTimeEnd() {
        return mTimeEnd;
    }

    public void setTaskDetail(String taskDetail) {
        mTaskDetail = taskDetail;
    }

    public void setReceiverName(String receiverName) {
        mReceiverName = receiverName;
    }

    public void setReceiverPhone(String receiverPhone) {
        mReceiverPhone = receiverPhone;
    }

    public void setReceivePosition(String receivePosition) {
        mReceivePosition = receivePosition;
    }

    public void setTimeEnd(Date timeEnd) {
        mTimeEnd = timeEnd;
    }

    /**
     * Returns true if any required field is missing: the four text fields and price count as
     * missing when null or "", the end time only when null. For example, a bill with every field
     * set but price "" gives true.
     */
    public boolean isEmpty(){
        boolean isEmpty = false;
        if(mTaskDetail == null || mTaskDetail.equals("")){
            isEmpty = true;
        }
        if(mReceiverName == null || mReceiverName.equals("")){
            isEmpty = true;
        }
        if(mReceiverPhone == null || mReceiverPhone.equals("")){
            isEmpty = true;
        }
        if(mReceivePosition == null || mReceivePosition.equals("")){
            isEmpty = true;
        }
        if(mPrice == null || mPrice.equals("")){
            isEmpty = true;
        }
        if(mTimeEnd == null){
            isEmpty = true;
        }

    return isEmpty;
    }
}
