package com.dorsanix.client.component.bean.im;

/**
 * 群成员操作结果; filled by fastjson from a V2TIMGroupMemberOperationResult's properties of the same names.
 */
public class IMGroupMemberOperation {
    public String memberID;
    public int result;
}
