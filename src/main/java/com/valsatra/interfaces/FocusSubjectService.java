/*
 * Retrofit declaration of the subscribe toggle. It is a GET with the subject id, user id and
 * isfocus flag as query parameters, and it answers with a FocusSubjectResponse.
 */
package com.valsatra.interfaces;

import com.valsatra.response.FocusSubjectResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 订阅/取消订阅栏目接口
 */
public interface FocusSubjectService {

    @GET("/subject/focusSubject.shtml")
    Observable<FocusSubjectResponse> focusSubject(@Query("id") String subjectId, @Query("userId") String userId, @Query("isfocus") int isFocus);
}
