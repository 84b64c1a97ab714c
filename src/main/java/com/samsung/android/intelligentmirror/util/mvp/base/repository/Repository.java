package com.samsung.android.intelligentmirror.util.mvp.base.repository;

/*
동작/결과 단위의 가장 작은 결합 형태 단위
 */
public interface Repository {
}
