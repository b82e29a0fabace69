/*
 * Types the user-info serviceResult as a role list whose entries expose only roleName. A missing
 * role key leaves getRole null, and nothing here writes the fields.
 */
package com.dorsanix.client.component.bean;

import java.util.List;

/**
 * 用户信息返回: serviceResult {role: [{roleName}]}
 */
public class YfcUserBean extends BaseResultBean<YfcUserBean.ServiceResultBean> {

    public static class ServiceResultBean {
        private List<RoleBean> role;

        public List<RoleBean> getRole() {
            return role;
        }

        public static class RoleBean {
            private String roleName;

            public String getRoleName() {
                return roleName;
            }
        }
    }
}
