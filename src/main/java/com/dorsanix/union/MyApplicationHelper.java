/*
 * Eagerly created singleton holding the MyApplication instance. Only code in this package can set
 * it, and getApplication returns null until MyApplication.onCreate has run.
 */
package com.dorsanix.union;

/**
 * 持有当前 MyApplication
 */
public class MyApplicationHelper {

    private static final MyApplicationHelper INSTANCE = new MyApplicationHelper();
    private MyApplication application;

    private MyApplicationHelper() {
    }

    public static MyApplicationHelper getInstance() {
        return INSTANCE;
    }

    void setApplication(MyApplication application) {
        this.application = application;
    }

    public MyApplication getApplication() {
        return application;
    }
}
