/*
 * Runs as a started service that turns action intents into messages for a GameCenterHandler on its
 * own background HandlerThread. It is also the ResponseListener for the requests that handler
 * enqueues. onResponse maps each response type to a completion message carrying the session id and
 * status, so result handling also runs on that thread. The thread and handler are created in
 * onCreate and the thread is stopped in onDestroy. onStartCommand and onResponse both need the
 * handler to exist.
 */
package com.calvilor.bootanimation.service;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.calvilor.bootanimation.model.AnimationInfo;
import com.calvilor.bootanimation.network.JsonResponse;
import com.calvilor.bootanimation.network.Request;
import com.calvilor.bootanimation.network.RequestSession;
import com.calvilor.bootanimation.network.ResponseListener;

import java.util.ArrayList;

/**
 * 游戏中心服务，负责发送意见反馈和上传开机动画的文件、评分及下载次数。
 *
 */
public class GameCenterService extends Service implements ResponseListener{
	/**
	 * Also returned by getKey and used as the log tag; the handler logs under the same string.
	 */
	private static final String TAG = "GameCheckService";
    private HandlerThread handlerThread;
    /**
     * Created in onCreate; every message this class posts goes through it.
     */
    private GameCenterHandler handler;

    /**
     * @return 返回服务名称
     */
    @Override
    public final String getKey() {
        return TAG;
    }
    
	@Override
    public final void onResponse(final RequestSession session,final JsonResponse response){
    	// getItems() must not be null, because its size is logged before any branch runs.
    	ArrayList<?> list = response.getItems();
    	Log.d(TAG, "request type = " + response.getRequestType() + ", list.size() = " + list.size());
        // Response types map as 1 feedback, 3 image upload, 2 info upload, 4 score and 5 download
        // count; any other type posts nothing.
        if (response.getRequestType() == 1) { // send feedback
        	int id = session.getId(); 
        	// 发送反馈完成，交给后台线程处理
            Message msg = handler.obtainMessage(GameCenterHandler.MSG_FEEDBACK_SEND_COMPLETED);
        	msg.arg1 = id;
        	msg.arg2 = response.getStatus();
        	handler.sendMessage(msg);
        } else if (response.getRequestType() == 3) { // upload image
        	int id = session.getId();
        	Message msg = handler.obtainMessage(GameCenterHandler.MSG_IMAGE_UPLOAD_COMPLETED);
        	msg.arg1 = id;
        	msg.arg2 = response.getStatus();
        	// The response URL is copied onto the original Request, so the handler can read the
        	// uploaded file's location when it builds the follow-up request.
        	Request r = response.getRequest();
        	r.setUrl(response.getUrl());
        	msg.obj = r;
        	handler.sendMessage(msg);
        } else if (response.getRequestType() == 2) { // upload animation's info
        	int id = session.getId(); 
        	// 上传信息完成，交给后台线程处理
            Message msg = handler.obtainMessage(GameCenterHandler.MSG_INFO_UPLOAD_COMPLETED);
        	msg.arg1 = id;
        	msg.arg2 = response.getStatus();
        	handler.sendMessage(msg);
        } else if (response.getRequestType() == 4) { // upload score
        	int id = session.getId();
        	Message msg = handler.obtainMessage(GameCenterHandler.MSG_RANKLIST_UPLOAD_COMPLETED);
        	msg.arg1 = id;
        	msg.arg2 = response.getStatus();
        	handler.sendMessage(msg);
        } else if (response.getRequestType() == 5) { // upload download times
        	int id = session.getId();
        	Message msg = handler.obtainMessage(GameCenterHandler.MSG_COUNT_UPLOAD_COMPLETED);
        	msg.arg1 = id;
        	msg.arg2 = response.getStatus();
        	handler.sendMessage(msg);
        }
    }
	
	@Override
    public IBinder onBind(final Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	// The thread is named after the package and runs at background priority. start() must come
    	// before getLooper(), which blocks until the looper exists.
    	handlerThread = new HandlerThread(this.getPackageName(),
        		Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start(); 
        // 在后台线程的Looper上处理异步消息
        handler = new GameCenterHandler(this, handlerThread.getLooper());
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// quit() discards messages still queued, so pending sends or completions are dropped when
    	// the service stops.
    	handlerThread.quit();
    }
    
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
    	// A restarted sticky service receives a null intent, and in that case nothing is posted.
    	if (intent != null) {
	        Log.d(TAG, "onStartCommand, intent:" + intent.toUri(0));
	        if ("send_feedback".equals(intent.getAction())) {
	        	Message msg = handler.obtainMessage(GameCenterHandler.MSG_FEEDBACK_SEND);
	        	handler.sendMessage(msg);
	        } else if ("upload_bootanim_file".equals(intent.getAction())) {
	        	AnimationInfo ai = new AnimationInfo();
	        	// Missing string extras stay null; the handler attaches this object unchanged to
	        	// the upload request.
	        	ai.name = intent.getStringExtra("name");
	        	ai.contacts = intent.getStringExtra("contacts");
	        	ai.size = intent.getStringExtra("size");
	        	ai.author = intent.getStringExtra("author");
	        	ai.type = intent.getStringExtra("type");
	        	ai.path = intent.getStringExtra("path");
		        Message msg = handler.obtainMessage(GameCenterHandler.MSG_INFO_UPLOAD);
		        msg.obj = ai;
	        	handler.sendMessage(msg);
	        } else if ("upload_bootanim_score".equals(intent.getAction())) {
	        	AnimationInfo ai = new AnimationInfo();
	        	// Missing id or score extras default to 0.
	        	ai.rebootonId = intent.getIntExtra("anim_rebooton_id", 0);
	        	ai.score = intent.getIntExtra("anim_rebooton_score", 0);
	        	Message msg = handler.obtainMessage(GameCenterHandler.MSG_RANKLIST_UPLOAD);
		        msg.obj = ai;
	        	handler.sendMessage(msg);
	        } else if ("upload_bootanim_download_times".equals(intent.getAction())) {
	        	AnimationInfo ai = new AnimationInfo();
	        	ai.rebootonId = intent.getIntExtra("anim_rebooton_id", 0);
	        	Message msg = handler.obtainMessage(GameCenterHandler.MSG_COUNT_UPLOAD);
		        msg.obj = ai;
	        	handler.sendMessage(msg);
	        }
        }
        // START_STICKY asks the system to recreate the service after it is killed, without
        // redelivering the last intent.
        return START_STICKY;
    }
}
