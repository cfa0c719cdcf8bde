/*
 * Plain holder for a name, mBasic and an address. show prints the three values to standard output
 * through their getters, one per line, and prints "null" for any value that was never set.
 */
package com.zenmerel.handy.myobject;

public class Employee {

    private String mName;
    private String mBasic;
    private String mAddress;

    public void show(){
        System.out.println(getName());
        System.out.println(getBasic());
        System.out.println(getAddress());
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public String getBasic() {
        return mBasic;
    }

    public void setBasic(String mBasic) {
        this.mBasic = mBasic;
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
