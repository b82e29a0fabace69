/*
 * Stand-in for the signing of Tencent IM user signatures (UserSig), which a real backend does with its secret key.
 * The server stand-in hands out sign(sdkAppId, userId); V2TIMManager.login accepts only that signature.
 */
package com.tencent.imsdk.v2;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class UserSigStandIn {
    private static final String SALT = ":stand-in-im-key";

    private UserSigStandIn() {
    }

    /** Hex SHA-256 of "sdkAppId:userId" and a fixed key. */
    public static String sign(int sdkAppId, String userId) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((sdkAppId + ":" + userId + SALT).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
