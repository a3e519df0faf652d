/*
 * Gesture states for reverse-control handling; toString wraps the label in braces, so MOVE prints
 * "{MOVE}".
 */
package com.ixtavik.cbox.module.reverse;

// 对应 手势判断状态：空闲，单击，双击，长按，滑动，结束（手指都离开屏幕）
enum BJCastReverseState {
    IDLE("IDLE"),
    SINGLETAP("SINGLETAP"),
    DOUBLETAP("DOUBLETAP"),
    LONGPRESS("LONGPRESS"),
    MOVE("MOVE"),
    DONE("DONE");

    private String descp;

    BJCastReverseState(String desp) {
        descp = desp;
    }

    @Override
    public String toString() {
        return "{" + descp + "}";
    }

}
