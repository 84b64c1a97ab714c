package com.samsung.android.intelligentmirror.util.mvp.base.interactor;

/*
동작의 가장 작은 단위의 집합
- 데이터를 가져오는 등의 단순작업과 섹션의 결합
 */
public interface Interactor {
}
