// Stand-in for Huawei's HMS OrderRequest (not served by any registry here). APPub only tests and
// casts to it, so it has no members.
package com.huawei.hms.support.api.entity.pay;

public class OrderRequest {
}
