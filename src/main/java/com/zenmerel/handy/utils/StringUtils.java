/*
 * Shared constants, pulled into other classes by static import: message texts and string keys,
 * integer codes for Handler messages and request results, a minimum name length, and millisecond
 * durations.
 */
package com.zenmerel.handy.utils;

public class StringUtils {

    /**
     * ====== 字符串的标记 ======
     **/
    public static final String PUSH_CONTENT_ONE = "您的投单已被%1$s抢下";
    public static final String PUSH_CONTENT_TWO = "很抱歉您的投单被撤回";
    public static final String PUSH_CONTENT_THREE = "很抱歉您的投单无人响应";
    public static final String NO_DATA = "no_data";
    public static final String COMPLETION_STATUS = "completion_status";
    public static final String MEMBER_ID = "member_id";
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String PERIOD_ONE = "period_1";
    public static final String PERIOD_TWO = "period_2";
    public static final String PERIOD_THREE = "period_3";
    public static final String PERIOD_FOUR = "period_4";
    public static final String PERIOD_FIVE = "period_5";
    public static final String PUBLISHER_STU_NUM = "publisher_stu_num";
    public static final String PICK_ONE_STU_NUM = "pick_one_stu_num";
    public static final String PUBLISHER_PHONE = "publisher_phone";
    public static final String PICK_ONE_PHONE = "pick_one_phone";
    public static final String ACTIVITY_TITLE = "activity_title";
    public static final String USERNAME = "username";


    public static final String THURSDAY = "星期四";

    /**
     * ====== 数字的标记 =======
     **/
    public static final int TAKE_PHOTO = 1001;
    public static final int GALLERY = 1002;
    public static final int SET_IMAGE = 1003;
    public static final int CHOOSE_SCHOOL = 1004;

    /**
     * Request code of LocationTransaction's location permission request.
     */
    public static final int GET_PERMISSION = 233;

    public static final int LOAD_BILL_SUCCESSFULLY = 1005;

    public static final int LOAD_BILL_FAILED = 1006;

    /*next view-pager*/
    public static final int ITEM_MY_BILL_PERIOD_ONE = 1007;
    public static final int ITEM_MY_BILL_PERIOD_TWO = 1008;

    public static final int LOAD_BILL_SUCCESSFULLY_MY_BILL = 1009;
    public static final int LOAD_BILL_SUCCESSFULLY_MY_ROB_BILL = 1010;

    public static final int LOAD_BILL_FAILED_MY_BILL = 1011;
    public static final int LOAD_BILL_FAILED_MY_ROB_BILL = 1012;

    /*next get-chat-record*/
    public static final int GET_CHAT_RECORD_SUCCESSFULLY = 1036;
    public static final int GET_CHAT_RECORD_FAILED = 1037;

    /*next rob-bill*/
    public static final int ROB_BILL_SUCCESSFULLY = 1013;
    public static final int ROB_BILL_FAILED = 1014;
    public static final int ROB_BILL_HAVE_BEEN_ROBBED = 1015;

    /*next cancel-bill*/
    public static final int CANCEL_BILL_SUCCESSFULLY = 1016;
    public static final int CANCEL_BILL_FAILED = 1017;

    public static final int CHAEGE_2 = 1018;
    public static final int CHAEGE_5 = 1019;
    public static final int CHAEGE_10 = 1020;
    public static final int CHAEGE_50 = 1021;

    /**
     * The four push types are case labels in NotificationUtils.getMessege, so they must stay
     * distinct compile-time constants. saveToUserHelper stores the value in each record's "type"
     * field, so a changed value no longer matches records that are already saved.
     */
    public static final int PUSH_TYPE_ONE = 1022; //有人抢准备push

    public static final int PUSH_TYPE_TWO = 1023; //有人自己撤回准备push

    public static final int PUSH_TYPE_THREE = 1024; //时间到无人抢准备push

    public static final int PUSH_TYPE_FOUR = 1025; //只保存到userHelper

    /**
     * Sent to the caller's Handler when a NotificationUtils push chain ends.
     */
    public static final int PUSH_SUCCESSFULLY = 1026;

    public static final int PUSH_FAILED = 1027;

    public static final int INFORM_NORMAL = 1028;

    public static final int INFORM_SYSTEM = 1029;

    /**
     * Sent by startGetNotificationTransaction only when it was given a handler.
     */
    public static final int LOAD_NOTIFICATION_SUCCESSFULLY = 1030;
    public static final int LOAD_NOTIFICATION_FAILED = 1031;

    public static final int SET_ALL_NOTIFICATION_READ_SUCCESSFULLY = 1032;
    public static final int SET_ALL_NOTIFICATION_READ_FAILED = 1033;

    public static final int ITEM_RIGHT_TEXT = 1034;
    public static final int ITEM_LEFT_TEXT = 1035;


    public static final int SORT_TYPE_TIME = 1038;
    public static final int SORT_TYPE_MONEY = 1039;
    public static final int SORT_TYPE_DISTANCE = 1040;
    public static final int SORT_TYPE_DEFAULT = 1041;

    public static final int LOAD_BILL_SUCCESSFULLY_HISTORY_BILL = 1042;
    public static final int LOAD_BILL_FAILED_HISTORY_BILL = 1043;

    public static final int NAME_MIN_LENGTH = 2;


    /*==== 时间的定义 =====*/
    public static final long ONE_MINUTE = 60 * 1000;

    public static final long ONE_HOUR = 60 * ONE_MINUTE;

    public static final long ONE_DAY = 24 * ONE_HOUR;

    public static final long TWO_DAY = 2 * ONE_DAY;

    public static final int BTN_COUNT_DOWN = 1000;

}
