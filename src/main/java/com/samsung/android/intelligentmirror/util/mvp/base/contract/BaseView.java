package com.samsung.android.intelligentmirror.util.mvp.base.contract;

/**
 * 모든 View가 가지고 있어야 하는 기본 함수 정의
 */
public interface BaseView<PresenterType> {
    /**
     * Each view receives its presenter, typed by PresenterType, through this setter.
     */
    void setPresenter(PresenterType presenter);
}
