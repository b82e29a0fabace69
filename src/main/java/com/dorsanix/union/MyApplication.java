package com.dorsanix.union;

import com.dorsanix.client.component.DorsanixCloudApplication;

/**
 * 联盟版Application
 */
public class MyApplication extends DorsanixCloudApplication {
}
