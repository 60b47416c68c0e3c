/*
 * Runs on the looper given by GameCenterService and turns its messages into network requests or
 * result broadcasts. Send messages build a Request and enqueue it on the shared RequestDispatcher,
 * with the service as listener. The service's onResponse then posts the matching completion
 * message back here. Completions treat status 0 and 10001 as success. Feedback records are deleted
 * or kept for retry, and a finished image upload leads to a second upload request. Info and image
 * outcomes are broadcast with the id and a result code.
 */
package com.calvilor.bootanimation.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.calvilor.bootanimation.feedback.FeedbackInfo;
import com.calvilor.bootanimation.feedback.FeedbackSender;
import com.calvilor.bootanimation.model.AnimationInfo;
import com.calvilor.bootanimation.network.Request;
import com.calvilor.bootanimation.network.RequestBuilder;
import com.calvilor.bootanimation.network.RequestDispatcher;
import com.calvilor.bootanimation.network.RequestFactory;

import java.util.ArrayList;

final class GameCenterHandler extends Handler {
	final GameCenterService service;
	/**
	 * Completion messages carry the session id in arg1 and the response status in arg2. The score
	 * and count completion codes have no case below and end in default.
	 */
	public static final int MSG_FEEDBACK_SEND = 6;
	public static final int MSG_FEEDBACK_SEND_COMPLETED = 7;
	public static final int MSG_INFO_UPLOAD_COMPLETED = 9;
	public static final int MSG_INFO_UPLOAD = 10;
	public static final int MSG_IMAGE_UPLOAD_COMPLETED = 11;
	public static final int MSG_RANKLIST_UPLOAD = 12;
	public static final int MSG_RANKLIST_UPLOAD_COMPLETED = 13;
	public static final int MSG_COUNT_UPLOAD = 14;
	public static final int MSG_COUNT_UPLOAD_COMPLETED = 15;
	
    /**
     * The looper decides which thread runs handleMessage; the service passes a background
     * HandlerThread's looper, so database and dispatcher work stays off the main thread.
     */
    public GameCenterHandler(final GameCenterService s, final Looper looper) {
    	super(looper);
    	service = s;
    }

    @Override
    public final void handleMessage(final Message msg) {
    	Log.d("GameCheckService", "handleMessage, msg.what = " + msg.what);
        switch (msg.what) {
        case MSG_FEEDBACK_SEND:
        	final FeedbackSender fs = new FeedbackSender(service);
	    	// Each listed record is enqueued with f.id as its id argument, and onResponse returns
	    	// it as arg1 of MSG_FEEDBACK_SEND_COMPLETED.
	    	ArrayList<FeedbackInfo> list = fs.list("");
	    	for (FeedbackInfo f: list) {
	    		Request r = RequestBuilder.build(service, f.getType(), f.getContent());
	    		RequestDispatcher rd = RequestDispatcher.getInstance(service);
	    		rd.enqueue(r, service, f.id);
	    	}
	    	// The sender is closed once all requests are queued; each completion opens its own
	    	// sender.
	    	fs.close();
        	break;
        case MSG_FEEDBACK_SEND_COMPLETED: {
        	int id = msg.arg1;
        	int code = msg.arg2;
    	    Log.d("GameCheckService", "feedbackSendCompleted, id = " + id + ", code = " + code);
    	    final FeedbackSender feedbackSender = new FeedbackSender(service);
    	    // Status 0 or 10001 counts as delivered, so the stored feedback record is removed.
    	    if (code == 0 || code == 10001) {
	    	    feedbackSender.delete(id);
	    	} else {
	    		FeedbackInfo f = feedbackSender.find(id);
	    		int retryTime = f.getRetryTime();
	    		// A failing record at retrytime 0, 1 or 2 moves to 1, 2 or 3 and is kept for a
	    		// later MSG_FEEDBACK_SEND; a failure at 3 deletes it. That allows at most four
	    		// sends in total.
	    		if (retryTime < 3) {
	    			retryTime++;
	    		    feedbackSender.update(id, "retrytime", String.valueOf(retryTime));
	    		} else {
	    			feedbackSender.delete(id);
	    		}
	    	}
    	    feedbackSender.close();
        	} break;
        case GameCenterHandler.MSG_IMAGE_UPLOAD_COMPLETED: {
        	int id = msg.arg1;
        	int code = msg.arg2;
        	if (code == 0 || code == 10001) { 
        		// msg.obj is the finished image request, on which the service has set the response
        		// URL; the request's AnimationInfo gets its path from getPath().
        		Request r_image_upload = (Request) msg.obj;
    	    	AnimationInfo ai = r_image_upload.getAnimationInfo();
    	    	ai.path = r_image_upload.getPath();
    	    	// A blank path is handled like a failed upload: code 10000 is broadcast and no
    	    	// follow-up request is sent.
    	    	if (ai.path != null && !ai.path.trim().equals("")) {
        	    	Request r = RequestBuilder.buildUpload(ai);
        		    RequestDispatcher rd = RequestDispatcher.getInstance(service);
        		    // The follow-up is enqueued with 0 as its id argument, whereas feedback passes
        		    // its record id.
        		    rd.enqueue(r, service, 0);
        		} else {
        			code = 10000;
        			Log.d("GameCheckService", "feedbackSendCompleted, id = " + id + ", code = " + code);
        			Intent intent = new Intent("widget.ShareBootAnimaDialog.upload_bootanim_info_completed");
        			intent.putExtra("bootanimation_info_result_id", id);
        			intent.putExtra("bootanimation_info_result_code", code);
        			service.sendBroadcast(intent);
        		}
    	    } else {
    	    	// 图片上传失败时统一以10000作为结果码
    	    	code = 10000;
    	    	Log.d("GameCheckService", "feedbackSendCompleted, id = " + id + ", code = " + code);
    	    	Intent intent = new Intent("widget.ShareBootAnimaDialog.upload_bootanim_info_completed");
    			intent.putExtra("bootanimation_info_result_id", id);
    			intent.putExtra("bootanimation_info_result_code", code);
    			service.sendBroadcast(intent);
    	    }
        	} break;
        case MSG_INFO_UPLOAD: {
    	    AnimationInfo ai = (AnimationInfo)msg.obj;
    	    // Type 3 is the response type that onResponse turns into MSG_IMAGE_UPLOAD_COMPLETED,
    	    // so this request starts the two-step upload.
    	    Request r = RequestFactory.create(3);
    	    r.setAnimationInfo(ai);
    	    RequestDispatcher rd = RequestDispatcher.getInstance(service);
	    	rd.enqueue(r, service, 0);
        	} break;
        case MSG_INFO_UPLOAD_COMPLETED: {
    		int id = msg.arg1;
        	int code = msg.arg2;
    	    // Both branches send the same broadcast with the raw status: receivers see 0 or 10001
    	    // on success, or the server's code on failure.
    	    if (msg.arg2 == 0 || msg.arg2 == 10001) {
    	    	Log.d("GameCheckService", "feedbackSendCompleted, id = " + id + ", code = " + code);
    	    	Intent intent = new Intent("widget.ShareBootAnimaDialog.upload_bootanim_info_completed");
    			intent.putExtra("bootanimation_info_result_id", id);
    			intent.putExtra("bootanimation_info_result_code", code);
    			service.sendBroadcast(intent);
    	    } else {
        		Log.d("GameCheckService", "feedbackSendCompleted, id = " + id + ", code = " + code);
        		Intent intent = new Intent("widget.ShareBootAnimaDialog.upload_bootanim_info_completed");
        		intent.putExtra("bootanimation_info_result_id", id);
        	    intent.putExtra("bootanimation_info_result_code", code);
        		service.sendBroadcast(intent);
    	    }
        	} break;
        case MSG_RANKLIST_UPLOAD: {
        	AnimationInfo ai = (AnimationInfo)msg.obj;
    	    // The score request is enqueued with id 0; its completion code reaches default, so no
    	    // result is acted on.
    	    Request r = RequestBuilder.buildScore(ai);
    	    RequestDispatcher rd = RequestDispatcher.getInstance(service);
	    	rd.enqueue(r, service, 0);
        	} break;
        case MSG_COUNT_UPLOAD: {
        	AnimationInfo ai = (AnimationInfo)msg.obj;
    	    // Same pattern for the download count: id 0 and no handling of
    	    // MSG_COUNT_UPLOAD_COMPLETED.
    	    Request r = RequestBuilder.buildDownloadTimes(ai);
    	    RequestDispatcher rd = RequestDispatcher.getInstance(service);
	    	rd.enqueue(r, service, 0);
        	} break;
        default:
            break;
        }
    }
}
