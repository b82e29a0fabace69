/*
 * Holds the user ids to look up; the setter keeps the list by reference, and it may be null or
 * empty.
 */
package com.dorsanix.client.component.bean.argsbean;

import java.util.List;

/**
 * getUsersInfo的参数 {userIdList}
 */
public class ArgsUserInfoList {
    private List<String> userIdList;

    public List<String> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }
}
