package com.samsung.android.intelligentmirror.util.mvp.base.contract;

/**
 * Presenter의 기본 함수 정의
 */
public interface BasePresenter {
    /**
     * Every presenter implements this pair, along with unsubscribe() below.
     */
    void subscribe();
    void unsubscribe();
}
