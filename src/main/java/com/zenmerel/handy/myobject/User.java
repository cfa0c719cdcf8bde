/*
 * Single process-wide holder for the user's profile, finished-bill count, account balance and
 * courier flag. The private constructor means instances come only from getInstance, which creates
 * one on the first call and returns that same object afterwards. Nothing here loads or saves the
 * values; they stay at Java defaults (null, 0, 0.0, false) until callers set them.
 */
package com.zenmerel.handy.myobject;

public class User {

    private String mPhoneNumber;
    private String mName;
    private String mGender;
    private String mPassword;
    private String mStuNumber;
    private String mSchool;
    private int mFinishedBillNum;
    /**
     * Stored as a double; only the setter changes it, and no rounding or range check is applied.
     */
    private double mAccountBalance;
    private boolean mIsCourier;
    /**
     * Static, so the values outlive any screen and stay until they are overwritten or the process
     * ends.
     */
    private static User sUser = null;

    private User() {
    }

    /**
     * Lazy creation: the first call allocates the instance and every later call returns it
     * unchanged.
     */
    public static User getInstance() {
        if (sUser == null) {
            sUser = new User();
        }
        return sUser;
    }

    public int getFinishedBillNum() {
        return mFinishedBillNum;
    }

    public void setFinishedBillNum(int finishedBillNum) {
        this.mFinishedBillNum = finishedBillNum;
    }

    public void setAccountBalance(double accountBalance) {
        this.mAccountBalance = accountBalance;
    }

    public double getAccountBalance() {
        return mAccountBalance;

    }

    public boolean isCourier() {
        return mIsCourier;
    }

    public void setIsCourier(boolean isCourier) {
        this.mIsCourier = isCourier;
    }

    public void setPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setGender(String mGender) {
        this.mGender = mGender;
    }

    public void setSchool(String mSchool) {
        this.mSchool = mSchool;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public void setStuNumber(String mStuNumber) {
        this.mStuNumber = mStuNumber;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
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
}
