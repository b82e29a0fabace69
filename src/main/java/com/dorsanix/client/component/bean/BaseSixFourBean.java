/*
 * Keeps only dataOwnerOrgId; any other payload key has no field here and is dropped.
 */
package com.dorsanix.client.component.bean;

/**
 * token(JWT)的载荷部分
 */
public class BaseSixFourBean {
    private String dataOwnerOrgId;

    public String getDataOwnerOrgId() {
        return dataOwnerOrgId;
    }
}
