/*
 * Stand-in for the Tencent Weibo SDK's user API (no registry serves the SDK). The app only declares
 * fields of this type and calls none of its members.
 */
package com.tencent.weibo.api;

public class UserAPI {
}
