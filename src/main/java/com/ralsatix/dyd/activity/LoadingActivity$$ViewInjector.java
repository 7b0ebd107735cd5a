/*
 * Binds LoadingActivity's two @InjectView fields: inject finds each view id in source through
 * findRequiredView, which reports the named field if the view is absent, and casts it into the
 * field; reset sets both fields back to null.
 */
package com.ralsatix.dyd.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.dianyadian.consumer.R;

public class LoadingActivity$$ViewInjector<T extends LoadingActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vg_content_root, "field 'mContentRoot'");
    target.mContentRoot = finder.castView(view, R.id.vg_content_root, "field 'mContentRoot'");
    view = finder.findRequiredView(source, R.id.iv_splash_ad, "field 'mIvSplashAd'");
    target.mIvSplashAd = finder.castView(view, R.id.iv_splash_ad, "field 'mIvSplashAd'");
  }

  @Override public void reset(T target) {
    target.mContentRoot = null;
    target.mIvSplashAd = null;
  }
}
