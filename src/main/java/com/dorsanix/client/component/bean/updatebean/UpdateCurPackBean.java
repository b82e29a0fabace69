/*
 * Pairs an updated H5 package's software_id with its version, both fixed at construction.
 */
package com.dorsanix.client.component.bean.updatebean;

/**
 * 已更新的H5包, reported as a JSON list.
 */
public class UpdateCurPackBean {
    private final String software_id;
    private final String version_id;

    public UpdateCurPackBean(String software_id, String version_id) {
        this.software_id = software_id;
        this.version_id = version_id;
    }
}
