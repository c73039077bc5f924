// Stand-in for the 4399 single-game SDK's RechargeOrder (not served by any registry here).
// APPub only names it in SingleRechargeListener.notifyDeliverGoods, so it has no members.
package cn.m4399.recharge;

public class RechargeOrder {
}
