package com.ralsatix.dyd.func;

/**
 * 宿主页面为各个 tab 提供的登录与红点操作
 */
public interface LoginAble {
    void showLoginView();

    /** Clears the stored member and asks the user to log in again. */
    void doLoginCheck();

    void showMineTabRedDot();

    void hiddenMineTabRedDot();

    /**
     * Records that the invitation tab has been opened, which clears its red dot.
     */
    void saveClickedTabInvitation();
}
