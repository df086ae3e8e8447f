/*
 * Defines the actions and extra keys for in-app broadcasts and sends them through
 * LocalBroadcastManager, which delivers them only to receivers registered with it in this process.
 * A subject state change carries the subject id, the subscribe state and the push state.
 */
package com.valsatra.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastAction {


    /**
     * 栏目状态变更广播
     */
    public static final String ACTION_SUBJECT_STATE_CHANGE = "com.djlchina.action.subject.statechange";


    public static final String ACTION_USER_INIT = "com.djlchina.action.user.init";

    public static final String SUBJECT_ID = "SUBJECT_ID";
    public static final String SUBJECT_SUBSCRIBE_STATE = "SUBJECT_SUBSCRIBE_STATE";
    public static final String SUBJECT_PUSH_STATE = "SUBJECT_PUSH_STATE";


    /**
     * 发送栏目订阅状态广播
     *
     * @param context
     * @param subjectId
     * @param isfocus
     */
    public static void sendSubjectStatusBroadCastAction(Context context, String subjectId, int isfocus) {
        // Always sends push state 0, so a receiver cannot tell this call apart from an explicit
        // needPush of 0.
        sendSubjectStatusBroadCastAction(context, subjectId, isfocus, 0);
    }

    public static void sendSubjectStatusBroadCastAction(Context context, String subjectId, int isfocus, int needPush) {
        Intent intent = new Intent(ACTION_SUBJECT_STATE_CHANGE);
        intent.putExtra(SUBJECT_ID, subjectId);
        intent.putExtra(SUBJECT_SUBSCRIBE_STATE, isfocus);
        intent.putExtra(SUBJECT_PUSH_STATE, needPush);
        // sendBroadcast only queues the intent; registered receivers run later on the main thread,
        // not inside this call.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 发送用户登录状态
     *
     * @param context
     */
    public static void sendUserInitBroadcast(Context context) {
        // Carries no extras, so receivers get only the action.
        Intent intent = new Intent(ACTION_USER_INIT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


}
