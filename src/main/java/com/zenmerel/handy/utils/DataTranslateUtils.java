/*
 * Converts data between server objects, Bill, the User singleton, Bundles, JSON and display
 * strings. avObject2Bill reads a task record and, given the caller's coordinate, adds a formatted
 * distance. bill2AVObject does the reverse for a new task, writing both the current date field and
 * the old text time fields. avObject2User loads the shared profile. The notification helpers move
 * Notification objects between JSON and NotificationLab. The date helpers format and parse with
 * Chinese-locale patterns and return null instead of throwing.
 */
package com.zenmerel.handy.utils;

import android.os.Bundle;
import android.util.Log;

import com.avos.avoscloud.AVObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.zenmerel.handy.R;
import com.zenmerel.handy.activity.App;
import com.zenmerel.handy.data.NotificationLab;
import com.zenmerel.handy.object.Bill;
import com.zenmerel.handy.object.Notification;
import com.zenmerel.handy.object.User;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataTranslateUtils {

    /**
     * mCoordinate is [latitude, longitude] as strings, as produced by
     * LocationTransaction.getCurrentCoordinate. Each text field is cast to String, so a value
     * stored with another type throws ClassCastException.
     */
    public static Bill avObject2Bill(AVObject object, String[] mCoordinate) {
        Bill bill = new Bill();
        bill.setPublisherStuNum((String) object.get("publisher_stu_num"));
        bill.setReceiverName((String) object.get("receiver_name"));
        bill.setReceivePosition((String) object.get("receive_position"));
        bill.setReceiverPhone((String) object.get("receiver_phone"));
        bill.setTaskDetail((String) object.get("task_detail"));
        bill.setPrice((String) object.get("price"));
        bill.setObjectId(object.getObjectId());
        bill.setDealCode((String) object.get("deal_code"));
        bill.setStatus((String) object.get("completion_status"));
        bill.setPickerStuNum((String) object.get("pick_one_stu_num"));
        bill.setCreateAtTime(object.getDate("createdAt"));
        bill.setFinishAtTime(object.getDate("updatedAt"));
        bill.setLatitude((String) object.get("latitude"));
        bill.setLongitude((String) object.get("longitude"));


        // The distance is computed only when both stored coordinates are non-empty and a caller
        // coordinate exists. Non-numeric coordinate text throws NumberFormatException.
        if(bill.getLatitude() == null || bill.getLatitude().equals("") || bill.getLongitude() == null || bill.getLongitude().equals("") || mCoordinate == null){
            bill.setDistance(null);
        }else {
            LatLng loc1 = new LatLng(Double.valueOf(mCoordinate[0]),Double.valueOf(mCoordinate[1]));
            LatLng loc2 = new LatLng(Double.valueOf(bill.getLatitude()),Double.valueOf(bill.getLongitude()));
            double distance = DistanceUtil.getDistance(loc1,loc2);
            // One decimal with a decimal point in every locale, e.g. 1234.56 becomes "1234.6", so
            // BillsList can sort it as a number.
            String distance2String = String.format(Locale.US, "%.1f",distance);
            bill.setDistance(distance2String);
        }

        // 兼容新旧版本不同的时间字段

        if (object.get("expected_completion_time") == null && object.get("time_from") != null && object.get("time_end") != null) {    // 旧版本的时间字段
            // Takes the text of time_from up to its first space, appends a space and time_end,
            // then parses the result with the default pattern. If parsing fails, string2Date
            // returns null and the end time stays unset.
            String completionTime = object.get("time_from").toString().split(" ")[0].concat(" ").concat((String) object.get("time_end"));
            bill.setTimeEnd(string2Date(completionTime));
        } else if (object.get("expected_completion_time") != null){ // 新版本的时间字段
            // Checked only after the old-field branch, so when this field is present it wins.
            bill.setTimeEnd(object.getDate("expected_completion_time"));
        } else {
            // 该账单没有时间
            Log.d("DataTranateWarn", App.getContext().getString(R.string.error_dont_have_time));
        }

        return bill;
    }

    public static AVObject bill2AVObject(Bill bill) {
        // A new unsaved record of class "Task"; the bill's object id is not copied.
        AVObject object = new AVObject("Task");
        // The publisher is always the signed-in user, not the bill's own publisher number.
        object.put("publisher_stu_num", User.getInstance().getUserName());
        object.put("receiver_name", bill.getReceiverName());
        object.put("receiver_phone", bill.getReceiverPhone());
        object.put("receive_position", bill.getReceivePosition());
        object.put("task_detail", bill.getTaskDetail());
        object.put("expected_completion_time", bill.getTimeEnd());

        object.put("completion_status", "period_1");
        object.put("price", bill.getPrice());
        // nextInt(10000) gives 0 to 9999, stored without padding, e.g. 42 becomes "42".
        int intRandom = new SecureRandom().nextInt(10000);
        object.put("deal_code", intRandom + "");
        //下面是兼容旧版本的保存
        object.put("time_from", date2String(new Date(System.currentTimeMillis()), "yyyy年MM月dd日 HH:mm"));
        object.put("time_end", date2String(bill.getTimeEnd(), "MM/dd HH:mm"));
        object.put("express_name", App.getContext().getString(R.string.app_name));
        return object;
    }

    public static Bundle bill2Bundle(Bill bill) {
        // Carries only the id and five display fields; dates, status, coordinates and distance are
        // not passed on.
        Bundle bundle = new Bundle();
        bundle.putString("id", bill.getObjectId());
        bundle.putString("receiver_name", bill.getReceiverName());
        bundle.putString("receiver_phone", bill.getReceiverPhone());
        bundle.putString("receive_position", bill.getReceivePosition());
        bundle.putString("task_detail", bill.getTaskDetail());
        bundle.putString("price", bill.getPrice());
        return bundle;
    }

    /**
     * is_courier, finished_bill_num and reachable are unboxed into primitives, so a null value
     * throws NullPointerException. Fields set before that point stay changed in the singleton.
     */
    public static void avObject2User(AVObject avObject) {
        User.getInstance().setName((String) avObject.get("name"));
        User.getInstance().setNickName((String) avObject.get("nickname"));
        User.getInstance().setGender((String) avObject.get("gender"));
        User.getInstance().setSchool((String) avObject.get("school"));
        User.getInstance().setStuNumber((String) avObject.get("student_number"));
        User.getInstance().setUserName((String) avObject.get("username"));
        User.getInstance().setPhone((String) avObject.get("phone"));
        User.getInstance().setIsCourier((Boolean) avObject.get("is_courier"));
        User.getInstance().setHeadProtrait(avObject.getAVFile("head_portrait").getUrl());
        User.getInstance().setAccountBalance(new BigDecimal(avObject.get("account_balance").toString()).doubleValue());
        User.getInstance().setFinishedBillNum((Integer) avObject.get("finished_bill_num"));
        User.getInstance().setUserHelper((AVObject) avObject.get("user_helper"));
        User.getInstance().setReachable((Boolean) avObject.get("reachable"));
        User.getInstance().setDescription((String) avObject.get("description"));
    }

    /**
     * 默认 转换成 yyyy年MM月dd日 HH:mm 格式
     *
     * @param date date
     * @return String
     */
    public static String date2String(Date date) {
        return date2String(date, "yyyy年MM月dd日 HH:mm");
    }

    /**
     * @param date     date
     * @param template yyyy年MM月dd日 HH:mm
     * @return String
     */
    public static String date2String(Date date, String template) {
        // A null date gives a null string rather than an exception.
        String result = null;
        if (date != null) {
            // A new formatter on each call, because SimpleDateFormat keeps mutable state and is
            // not thread-safe.
            result = new SimpleDateFormat(template, Locale.CHINESE).format(date);
        }
        return result;
    }

    public static Date string2Date(String string) {
        // Uses HH (0 to 23 clock), like date2String, so noon and afternoon times round-trip.
        return string2Date(string, "yyyy年MM月dd日 HH:mm");
    }

    public static Date string2Date(String string, String template) {
        Date date = null;
        try {
            // On a ParseException the trace is printed and null is returned; callers must handle a
            // null date.
            date = new SimpleDateFormat(template, Locale.CHINESE).parse(string);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Throws on the first missing or mistyped key, so the caller skips the element rather than
     * keeping a partly filled Notification.
     */
    public static Notification json2Notification(JSONObject jsonObject) throws JSONException {
        Notification notification = new Notification();
        try {
            notification.setBillId(jsonObject.getString("bill_id"));
            notification.setContent(jsonObject.getString("alert"));
            notification.setIsRead(jsonObject.getBoolean("is_read"));
            notification.setTime(jsonObject.getString("time"));
            notification.setType(jsonObject.getInt("type"));
            notification.setBillDetail(jsonObject.getString("bill_detail"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
        return notification;
    }


    /**
     * Each element is reparsed from its text form. An element that fails json2Notification is
     * skipped, while valid ones are appended to NotificationLab in array order. A null array adds
     * nothing.
     */
    public static void jsonArray2NotificationList(JSONArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    NotificationLab.getInstance().addNotification(json2Notification(new JSONObject(jsonArray.get(i).toString())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static JSONObject notification2Json(Notification notification) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("bill_id", notification.getBillId());
            jsonObject.put("alert", notification.getContent());
            jsonObject.put("is_read", notification.isRead());
            jsonObject.put("time", notification.getTime());
            jsonObject.put("type", notification.getType());
            jsonObject.put("bill_detail", notification.getBillDetail());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static JSONArray notificationList2JsonArray(List<Notification> notificationList) {
        JSONArray jsonArray = new JSONArray();
        // A null or empty list gives null, not an empty array.
        if (notificationList != null && notificationList.size() != 0) {
            for (Notification notification : notificationList) {
                jsonArray.put(notification2Json(notification));
            }
        } else {
            jsonArray = null;
        }
        return jsonArray;
    }

    public static String long2String(Long time) {
        // Passes the elapsed time as now minus time; a time in the future gives a negative gap and
        // so the just-now text.
        return long2String(time, System.currentTimeMillis() - time);
    }

    /**
     * @return 刚刚；xx分钟前；00:00；一天前；xx月xx日
     */
    public static String long2String(Long time, Long timePassed) {
        String handledTime;
        if (timePassed < StringUtils.ONE_MINUTE) {
            handledTime = App.getContext().getString(R.string.prompt_just_now);
        } else if (timePassed < StringUtils.ONE_HOUR) {
            // Integer division truncates, so a gap of 2.5 ONE_MINUTE units shows 2.
            Long timeIntoFormat = timePassed / StringUtils.ONE_MINUTE;
            handledTime = timeIntoFormat + App.getContext().getString(R.string.prompt_how_many_minutes);
        } else if (timePassed < StringUtils.ONE_DAY) {
            // Under a day shows the clock time, under two days a fixed one-day text, and older
            // gaps show month and day.
            handledTime = new SimpleDateFormat("HH:mm", Locale.CHINESE).format(time);
        } else if (timePassed < StringUtils.TWO_DAY) {
            handledTime = App.getContext().getString(R.string.prompt_one_day_ago);
        } else {
            handledTime = new SimpleDateFormat("MM月dd日", Locale.CHINESE).format(time);
        }
        return handledTime;
    }

    /**
     * A null list gives an empty array; a null element throws NullPointerException.
     */
    public static String[] list2StringArray(List<?> list){
        String[] strings;
        if (list != null) {
            strings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strings[i] = list.get(i).toString();
            }
        } else {
            strings = new String[0];
        }
        return strings;
    }
}
