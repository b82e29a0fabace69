/*
 * Models the response that lists a user and the organisations the user's data belongs to, with
 * ServiceResultBean as the payload type of the shared result wrapper. The nested types expose only
 * getters, so callers can read them but not change them once the JSON has been parsed.
 */
package com.dorsanix.client.component.bean.sildimenubean;

import com.dorsanix.client.component.bean.BaseResultBean;

import java.util.List;

/**
 * 用户及所属机构返回: serviceResult {name, caid, id, dataOwnerOrgList: [{id, name}]}
 */
public class HumanOrganizationBean extends BaseResultBean<HumanOrganizationBean.ServiceResultBean> {

    public static class ServiceResultBean {
        private String name;
        private String caid;
        private String id;
        /**
         * Stays null when the response carries no list.
         */
        private List<DataOwnerOrgListBean> dataOwnerOrgList;

        public String getName() {
            return name;
        }

        public String getCaid() {
            return caid;
        }

        public String getId() {
            return id;
        }

        public List<DataOwnerOrgListBean> getDataOwnerOrgList() {
            return dataOwnerOrgList;
        }

        public static class DataOwnerOrgListBean {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
