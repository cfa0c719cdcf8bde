/*
 * Keeps one shared list of bills per subclass, created by reflection on first request and stored
 * in a static registry keyed by class name, so each getInstance returns the same object. The list
 * sorts itself in place by the mode held in sortType: newest created first, earliest deadline
 * first, highest price first, or nearest first with unknown distances last. Each mode has its own
 * tie-breaker.
 */
package com.zenmerel.handy.data;

import android.util.Log;

import com.zenmerel.handy.object.Bill;
import com.zenmerel.handy.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public abstract class BillsList extends ArrayList<Bill> {

    /**
     * Keyed by fully qualified class name; entries are never removed here, so each list outlives
     * any screen that uses it.
     */
    private static HashMap<String, BillsList> mRegistry = new HashMap<>();
    protected int sortType = 0;

    /**
     * Reflection calls the no-argument constructor; the subclasses' protected constructors are
     * reachable because this class is in the same package. If creation fails the exception is
     * printed, nothing is stored and null is returned.
     */
    protected  static BillsList getBillsListInstance(String subClassName) {
        subClassName = (subClassName == null) ? BillsList.class.getName() : subClassName;

        if (mRegistry.get(subClassName) == null) {
            try {
                mRegistry.put(subClassName, (BillsList) Class.forName(subClassName).newInstance());
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return mRegistry.get(subClassName);
    }

    protected BillsList() {
    }


    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * Collections.sort is stable, so bills the comparator calls equal keep their current order.
     */
    public void sort() {
        Collections.sort(this, new Comparator<Bill>() {
            @Override
            public int compare(Bill lhs, Bill rhs) {
                int result = 0;

                if (sortType == StringUtils.SORT_TYPE_DEFAULT) {
                    result = compareByDefault(lhs, rhs);
                } else if (sortType == StringUtils.SORT_TYPE_TIME) {
                    result = compareByTime(lhs, rhs);
                } else if (sortType == StringUtils.SORT_TYPE_MONEY) {
                    result = compareByMoney(lhs, rhs);
                } else if (sortType == StringUtils.SORT_TYPE_DISTANCE) {
                    result = compareByDistance(lhs, rhs);
                } else {
                    // Every pair then compares equal, so the stable sort leaves the list as it
                    // was.
                    Log.e("BillListError", "please set sort type first");
                }

                return result;
            }
        });
    }

    private int compareByDefault(Bill lhs, Bill rhs) {
        // Creation times are compared as millisecond strings with rhs first, putting newer bills
        // ahead, e.g. 1700000000000 before 1600000000000.
        int result = String.valueOf(rhs.getCreateAtTime().getTime()).compareTo(String.valueOf(lhs.getCreateAtTime().getTime()));
        if (result == 0) {
            // Ties go to the higher price, compared as a number.
            result = Double.valueOf(rhs.getPrice()).compareTo(Double.valueOf(lhs.getPrice()));
        }
        return result;
    }

    private int compareByTime(Bill lhs, Bill rhs) {
        // Earlier deadline first, and a tie goes to the higher price.
        int result = String.valueOf(lhs.getTimeEnd().getTime()).compareTo(String.valueOf(rhs.getTimeEnd().getTime()));
        if (result == 0) {
            result = Double.valueOf(rhs.getPrice()).compareTo(Double.valueOf(lhs.getPrice()));
        }
        return result;
    }

    private int compareByMoney(Bill lhs, Bill rhs) {
        // Price is compared as a number, so "10" sorts above "9".
        int result = Double.valueOf(rhs.getPrice()).compareTo(Double.valueOf(lhs.getPrice()));
        if (result == 0) {
            // Equal prices fall back to the earlier deadline.
            result = String.valueOf(lhs.getTimeEnd().getTime()).compareTo(String.valueOf(rhs.getTimeEnd().getTime()));
        }
        return result;
    }

    private int compareByDistance(Bill lhs, Bill rhs) {
        int result;
        // Bills with a null or empty distance sort after every bill that has one; two such bills
        // fall back to the earlier deadline.
        if ((lhs.getDistance() == null) || lhs.getDistance().equals("")) {
            if ((rhs.getDistance() == null) || rhs.getDistance().equals("")) {
                result = String.valueOf(lhs.getTimeEnd().getTime()).compareTo(String.valueOf(rhs.getTimeEnd().getTime()));
            } else {
                result = 1;
            }
        } else if ((rhs.getDistance() == null) || rhs.getDistance().equals("")) {
            result = -1;
        } else {
            // Distances are compared as numbers, so "20.0" sorts before "100.0".
            result = Double.valueOf(lhs.getDistance()).compareTo(Double.valueOf(rhs.getDistance()));
        }
        if (result == 0) {
            // Any remaining tie, including equal distances, orders deal codes descending.
            result = rhs.getDealCode().compareTo(lhs.getDealCode());
        }
        return result;
    }
}
