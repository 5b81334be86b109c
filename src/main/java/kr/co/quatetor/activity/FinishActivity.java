/*
 * Finishes itself in onCreate, before showing any content of its own.
 */
package kr.co.quatetor.activity;

import android.app.Activity;
import android.os.Bundle;

public class FinishActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 화면을 띄우지 않고 바로 종료
		finish();
	}
}
