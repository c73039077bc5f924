// Stand-in for Huawei's HMS GameUserData (not served by any registry here). APPub only casts to
// it, so it has no members.
package com.huawei.hms.support.api.entity.game;

public class GameUserData {
}
