// Stand-in for Huawei's HMS OrderResult (not served by any registry here). APPub only casts to
// it, so it has no members.
package com.huawei.hms.support.api.pay;

public class OrderResult {
}
