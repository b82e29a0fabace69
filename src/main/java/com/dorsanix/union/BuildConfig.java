package com.dorsanix.union;

/**
 * 构建配置（Gradle 生成的 BuildConfig 的对应字段）
 */
public final class BuildConfig {
    /** true = 正式环境 */
    public static final Boolean ENVIRONMENT = Boolean.TRUE;
    /** TV版本 */
    public static final boolean isTV = false;
}
