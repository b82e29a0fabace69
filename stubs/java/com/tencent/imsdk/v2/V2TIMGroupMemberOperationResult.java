/*
 * Stand-in for Tencent IM's V2TIMGroupMemberOperationResult (see V2TIMGroupManager invite/kick): one user's outcome,
 * result 1 done, 2 nothing to do (already in the group / not in it), 0 refused (unknown user, or a member the
 * caller may not remove).
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberOperationResult {
    static final int FAIL = 0;
    static final int SUCC = 1;
    static final int INVALID = 2;

    private final String memberID;
    private final int result;

    V2TIMGroupMemberOperationResult(String memberID, int result) {
        this.memberID = memberID;
        this.result = result;
    }

    public String getMemberID() {
        return memberID;
    }

    public int getResult() {
        return result;
    }
}
