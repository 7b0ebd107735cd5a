/*
 * Event that hands a loaded SplashAd, fixed at construction, to its subscribers.
 */
package com.ralsatix.dyd.events;

import com.ralsatix.dyd.applicationclass.SplashAd;

/**
 * 启动页广告数据获取成功事件
 */
public class SplashAdLoadedEvent {

    private SplashAd mSplashAd;

    public SplashAdLoadedEvent(SplashAd splashAd) {
        this.mSplashAd = splashAd;
    }

    public SplashAd getSplashAd() {
        return mSplashAd;
    }
}
