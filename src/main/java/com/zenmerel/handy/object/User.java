/*
 * Keeps the signed-in user's profile in one shared instance for the whole process. avObject2User
 * overwrites its fields one by one from a server object, and bill2AVObject reads the user name as
 * the task publisher. Values persist until they are overwritten, so fields that a later load does
 * not set keep their old values. Access is not synchronized.
 */
package com.zenmerel.handy.object;

import com.avos.avoscloud.AVObject;

public class User {

    /**
     * Created eagerly when the class loads; the private constructor means this is the only
     * instance.
     */
    private static final User sUser = new User();
    private boolean mReachable;
    private boolean mIsApplyCourier;
    private String description;
    private String mUserName;
    private String mPhone;
    /**
     * Copied from finished_bill_num.
     */
    private int mFinishedBillNum;
    private AVObject mUserHelper;
    /**
     * Set through a BigDecimal parse of the server value's text, so integer and decimal stored
     * values both work.
     */
    private double mAccountBalance;
    /**
     * URL of the user's head portrait file, not the file itself.
     */
    private String headProtrait;
    private boolean mIsCourier;
    private String mName;
    private String mNickName;
    private String mGender;
    private String mSchool;
    private String mStuNumber;
    private String mPassword;

    private User() {
    }

    /**
     * Every call returns the same object, so a change made through one caller is seen by all
     * others.
     */
    public static User getInstance(){
        return sUser;
    }

    public boolean isReachable() {
        return mReachable;
    }

    public void setReachable(boolean reachable) {
        mReachable = reachable;
    }

    public boolean isApplyCourier() {
        return mIsApplyCourier;
    }

    public void setIsApplyCourier(boolean isApplyCourier) {
        mIsApplyCourier = isApplyCourier;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public int getFinishedBillNum() {
        return mFinishedBillNum;
    }

    public void setFinishedBillNum(int finishedBillNum) {
        mFinishedBillNum = finishedBillNum;
    }

    public AVObject getUserHelper() {
        return mUserHelper;
    }

    public void setUserHelper(AVObject userHelper) {
        mUserHelper = userHelper;
    }

    public void setAccountBalance(double accountBalance) {
        mAccountBalance = accountBalance;
    }

    public double getAccountBalance() {
        return mAccountBalance;
    }

    public String getHeadProtrait() {
        return headProtrait;
    }

    public void setHeadProtrait(String headProtrait) {
        this.headProtrait = headProtrait;
    }

    public boolean isCourier() {
        return mIsCourier;
    }

    public void setIsCourier(boolean isCourier) {
        mIsCourier = isCourier;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public void setSchool(String school) {
        mSchool = school;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setStuNumber(String stuNumber) {
        mStuNumber = stuNumber;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getName() {
        return mName;
    }

    public String getGender() {
        return mGender;
    }

    public String getSchool() {
        return mSchool;
    }

    public String getStuNumber() {
        return mStuNumber;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }
}
