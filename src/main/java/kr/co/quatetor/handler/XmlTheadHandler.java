/*
 * Handler that turns failure codes into short toasts, -1 as a data error and -2 as a network
 * error, and finishes the activity afterwards when built with isFinish set. Code 9 and every other
 * value are ignored.
 */
package kr.co.quatetor.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 데이터 오류 및 네트웍 오류 발생시 메시지를 표시하는 핸들러
 */
public class XmlTheadHandler extends Handler {
	private Activity action;
	private boolean isFinish = false;

	public XmlTheadHandler(Activity action) {
		this.action = action;
	}

	public XmlTheadHandler(Activity action, boolean isFinish) {
		this.action = action;
		this.isFinish = isFinish;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 9) {

		} else if (msg.what == -1) {
			Toast.makeText(action, "데이터 오류가 발생하였습니다. \n 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
			if (isFinish) {
				action.finish();
			}
		} else if (msg.what == -2) {
			Toast.makeText(action, "네트워크 오류가 발생하였습니다. \n 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
			if (isFinish) {
				action.finish();
			}
		}
	}
}
