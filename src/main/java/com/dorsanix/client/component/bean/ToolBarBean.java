/*
 * Types the toolbar menu answer: the envelope's serviceResult holds a version, a header-portrait
 * flag and two lists. Each forms entry wraps one bottombar object whose string fields describe a
 * toolbar item, while siderbars entries carry only a type, web app id and path. Every class
 * exposes getters only, so nothing in these classes writes a field, and a missing key leaves its
 * field null, or false for the flag.
 */
package com.dorsanix.client.component.bean;

import java.util.List;

/**
 * 工具栏菜单返回: forms (bottombar align "1" left, "2" tab, "3" right) and siderbars.
 */
public class ToolBarBean extends BaseResultBean<ToolBarBean.ServiceResultBean> {

    /**
     * A missing forms or siderbars key leaves that list null rather than empty, so readers check
     * for null before iterating.
     */
    public static class ServiceResultBean {
        private String version;
        /**
         * Primitive boolean, so an absent key reads as false and cannot be told apart from an
         * explicit false.
         */
        private boolean showHeaderPortrait;
        private List<FormsBean> forms;
        private List<SiderbarsBean> siderbars;

        public String getVersion() {
            return version;
        }

        public boolean isShowHeaderPortrait() {
            return showHeaderPortrait;
        }

        public List<FormsBean> getForms() {
            return forms;
        }

        public List<SiderbarsBean> getSiderbars() {
            return siderbars;
        }

        /**
         * Wraps a single item; its bottombar is null when the entry lacks that key.
         */
        public static class FormsBean {
            private BottombarBean bottombar;

            public BottombarBean getBottombar() {
                return bottombar;
            }

            /**
             * Field names keep the payload's snake_case, and every value, type and align included,
             * is held as a String.
             */
            public static class BottombarBean {
                private String id;
                private String form_id;
                private String name;
                /** "2": H5页面 */
                private String type;
                private String web_app_id;
                private String url_path;
                private String icon;
                private String icon_hover;
                /** "1"左 "2"中 "3"右 */
                private String align;
                private String toolbar_type;

                public String getId() {
                    return id;
                }

                public String getForm_id() {
                    return form_id;
                }

                public String getName() {
                    return name;
                }

                public String getType() {
                    return type;
                }

                public String getWeb_app_id() {
                    return web_app_id;
                }

                public String getUrl_path() {
                    return url_path;
                }

                public String getIcon() {
                    return icon;
                }

                public String getIcon_hover() {
                    return icon_hover;
                }

                public String getAlign() {
                    return align;
                }

                public String getToolbar_type() {
                    return toolbar_type;
                }
            }
        }

        /**
         * Same type, web app id and path fields as a bottombar, but without name, icons or align.
         */
        public static class SiderbarsBean {
            /** "1"设置 "2"H5页面 */
            private String type;
            private String web_app_id;
            private String url_path;

            public String getType() {
                return type;
            }

            public String getWeb_app_id() {
                return web_app_id;
            }

            public String getUrl_path() {
                return url_path;
            }
        }
    }
}
