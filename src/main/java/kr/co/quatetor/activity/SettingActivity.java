/*
 * Shows and saves the app's notification settings and the user's saved list of up to ten areas.
 * Each checkbox is restored from pref in onCreate and written back by the shared onChecked
 * listener; the push checkbox also starts or stops the service behind the "PollingService" intent.
 * Areas are held in localList, which is loaded from pref once in onCreate, extended by results
 * from SettingTownActivity and shrunk by delete buttons. Every list change goes through
 * setLocalView, which writes the list to pref and redraws it. A collapsible panel holds the eleven
 * break-type checkboxes, and back closes it before leaving the screen.
 */
package kr.co.quatetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.quatetor.dto.AddressDTO;
import kr.co.quatetor.parse.AddressMapHelper;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.DisplayUtil;
import kr.co.drataro.mcat.app.android.R;

public class SettingActivity extends CommonActivity {

	private CheckBox btnPushBreak, btnAreaBreak, btnNetwork, btnGps;
	private LinearLayout layoutLocal;
	private TextView txtComment, txtAddress;
	private Button btnLocalDel;
	private AddressMapHelper addressMapHelper;
	/**
	 * Selected areas in display order; an item's index is both the tag its delete button carries
	 * and the slot used for pref.setLocalCode.
	 */
	private List<AddressDTO> localList = new ArrayList<AddressDTO>();
	private RelativeLayout btnBreakType;
	private ImageView imgArrow;
	/**
	 * The eleven break-type row layouts and checkboxes, paired by position: entry k belongs to
	 * break type k+1.
	 */
	private int[] arrLayType;
	private int[] arrBtnType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "11", R.layout.layout_setting);

		arrLayType = new int[] { R.id.layout1, R.id.layout2, R.id.layout3,
				R.id.layout4, R.id.layout5, R.id.layout6, R.id.layout7,
				R.id.layout8, R.id.layout9, R.id.layout10, R.id.layout11 };
		arrBtnType = new int[] { R.id.btnType1, R.id.btnType2, R.id.btnType3,
				R.id.btnType4, R.id.btnType5, R.id.btnType6, R.id.btnType7,
				R.id.btnType8, R.id.btnType9, R.id.btnType10, R.id.btnType11 };

		// Break-type numbers in pref start at 1, so the first checkbox maps to type 1 and the
		// eleventh to type 11, matching the cases in onChecked.
		int i = 1;
		for (int id : arrBtnType) {
			CheckBox btnType = (CheckBox) findViewById(id);
			// The listener is attached before setChecked, so restoring a stored true value changes
			// the box from unchecked, fires onChecked and writes the same value back to pref.
			btnType.setOnCheckedChangeListener(onChecked);
			btnType.setChecked(pref.isBreakType(i++));
		}

		addressMapHelper = AddressMapHelper.getInstance(getBaseContext());
		int TEXTSIZE20 = DisplayUtil.getFontPixel(getBaseContext(),
				R.integer.textSize20);

		btnPushBreak = (CheckBox) findViewById(R.id.btnPushBreak);
		// Because the listener is set first, a stored "on" value fires onChecked here and calls
		// startService again each time this screen is created.
		btnPushBreak.setOnCheckedChangeListener(onChecked);
		btnPushBreak.setChecked(pref.isPushBreakNews());

		btnAreaBreak = (CheckBox) findViewById(R.id.btnAreaBreak);
		btnAreaBreak.setOnCheckedChangeListener(onChecked);
		btnAreaBreak.setChecked(pref.isAreaBreakNews());

		btnBreakType = (RelativeLayout) findViewById(R.id.btnBreakType);
		btnBreakType.setOnClickListener(onClickBreakType);
		imgArrow = (ImageView) findViewById(R.id.imgArrow);

		btnNetwork = (CheckBox) findViewById(R.id.btnNetwork);
		btnNetwork.setOnCheckedChangeListener(onChecked);
		btnNetwork.setChecked(pref.isNetworkAgree());

		btnGps = (CheckBox) findViewById(R.id.btnGps);
		btnGps.setOnCheckedChangeListener(onChecked);
		btnGps.setChecked(pref.isGpsAgree());

		layoutLocal = (LinearLayout) findViewById(R.id.layoutLocal);
		RelativeLayout lastLocal = (RelativeLayout) findViewById(R.id.lastLocal);
		txtComment = (TextView) lastLocal.findViewById(R.id.txtComment);
		txtAddress = (TextView) lastLocal.findViewById(R.id.txtAddress);
		btnLocalDel = (Button) lastLocal.findViewById(R.id.btnLocalDel);

		Button btnLocalAdd = (Button) findViewById(R.id.btnLocalAdd);
		btnLocalAdd.setOnClickListener(onClickLocalAdd);

		// Only the first getLocalCount codes are read; setLocalView keeps this count equal to
		// localList's size.
		int localCount = pref.getLocalCount();
		for (int i1 = 0; i1 < localCount; i1++) {
			AddressDTO aDTO = addressMapHelper.getAddressInf(pref
					.getLocalCode(i1));
			localList.add(aDTO);
		}

		TextView txtGpsComment = (TextView) findViewById(R.id.txtGpsComment);
		txtGpsComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE20);

		TextView txtProgramDate = (TextView) findViewById(R.id.txtProgramDate);
		txtProgramDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE20);

		Button btnHelp = (Button) findViewById(R.id.btnHelp);
		btnHelp.setOnClickListener(onClickHelp);

		TextView supportEmail = (TextView) findViewById(R.id.supportEmail);
		supportEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				final Intent emailIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				emailIntent.setType("message/rfc822");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { "support@weather-app.example" });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				startActivity(Intent.createChooser(emailIntent,
						"어떤 앱을 통해 이메일을 보내시겠습니까?"));
			}
		});

		// Stays empty when the package lookup fails, so the label then ends in "Ver." alone.
		String version = "";
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			version = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}

		TextView versionTextView = (TextView) findViewById(R.id.versionTxt);
		versionTextView.setText("버젼정보 : Ver." + version);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs after onCreate and after each return from another screen, saving localList to pref
		// and rebuilding the rows.
		setLocalView();
	}

	// 위젯 (checkBox) 클릭 리스너
	OnCheckedChangeListener onChecked = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton view, boolean isCheked) {

			if (view.getId() == R.id.btnPushBreak) {
				Intent intent = new Intent("PollingService");
				if (isCheked) {
					startService(intent);
				} else {
					// Turning push off also cancels the alarm through AppUtils, besides stopping
					// the service.
					stopService(intent);
					AppUtils.alarmCancle(SettingActivity.this);
				}
				pref.setPushBreakNews(isCheked);
			} else if (view.getId() == R.id.btnAreaBreak) {
				pref.setAreaBreakNews(isCheked);
			} else if (view.getId() == R.id.btnNetwork) {
				pref.setNetworkAgree(isCheked);
			} else if (view.getId() == R.id.btnGps) {
				pref.setGpsAgree(isCheked);
			} else if (view.getId() == R.id.btnType1) {
				pref.setBreakType(1, isCheked);
			} else if (view.getId() == R.id.btnType2) {
				pref.setBreakType(2, isCheked);
			} else if (view.getId() == R.id.btnType3) {
				pref.setBreakType(3, isCheked);
			} else if (view.getId() == R.id.btnType4) {
				pref.setBreakType(4, isCheked);
			} else if (view.getId() == R.id.btnType5) {
				pref.setBreakType(5, isCheked);
			} else if (view.getId() == R.id.btnType6) {
				pref.setBreakType(6, isCheked);
			} else if (view.getId() == R.id.btnType7) {
				pref.setBreakType(7, isCheked);
			} else if (view.getId() == R.id.btnType8) {
				pref.setBreakType(8, isCheked);
			} else if (view.getId() == R.id.btnType9) {
				pref.setBreakType(9, isCheked);
			} else if (view.getId() == R.id.btnType10) {
				pref.setBreakType(10, isCheked);
			} else if (view.getId() == R.id.btnType11) {
				pref.setBreakType(11, isCheked);
			}
		}
	};

	// 설정 지역등록 버튼
	OnClickListener onClickLocalAdd = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Ten areas is the limit; at ten or more only an alert is shown and the picker is not
			// opened.
			if (localList.size() >= 10) {
				AppUtils.makeAlertDialog(SettingActivity.this,
						"설정 가능한 지역은 최대 10개입니다.");
			} else {
				Intent intent = new Intent(SettingActivity.this,
						SettingTownActivity.class);
				// Request code 1 is not checked in onActivityResult, which treats any OK result as
				// a picked area.
				startActivityForResult(intent, 1);
				// Cleared again in onActivityResult.
				settingTown = true;
			}
		}
	};

	// 도움말 버튼
	OnClickListener onClickHelp = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(SettingActivity.this, HelpActivity.class);
			startActivity(intent);
		}
	};

	// 설정 지역삭제 버튼
	OnClickListener deleteOnClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The tag is the row's index in localList, set as an int in setLocalView; removing by
			// index shifts later items down, so setLocalView must run right after to reassign
			// every tag.
			int i = (Integer) view.getTag();
			localList.remove(i);
			setLocalView();
		}
	};

	// 지역 선택 화면에서 받은 지역을 뷰에 적용
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cleared on any result, including a cancel.
		settingTown = false;
		if (resultCode == RESULT_OK) {
			// On OK the picker returns the area code under "localCode"; it is resolved to an
			// AddressDTO and appended to the end of the list.
			String localCode = data.getStringExtra("localCode");

			AddressDTO aDTO = addressMapHelper.getAddressInf(localCode);

			localList.add(aDTO);
			setLocalView();
		}
	}

	// 설정 지역정보들을 뷰에 뿌려주는 메소드
	private void setLocalView() {

		// Codes are written to slots 0 to size-1 and the count is set to size; slots past the
		// count may keep old codes, but readers stop at the count. For example, deleting one of
		// three areas rewrites slots 0 and 1 and sets the count to 2.
		for (int i = 0; i < localList.size(); i++) {
			AddressDTO aDTO = localList.get(i);
			pref.setLocalCode(i, aDTO.getCode());
		}
		pref.setLocalCount(localList.size());
		layoutLocal.removeAllViews();
		// With no areas, the fixed row shows only its comment text instead of an address and a
		// delete button.
		if (localList.size() == 0) {

			txtAddress.setVisibility(View.GONE);
			btnLocalDel.setVisibility(View.GONE);
			txtComment.setVisibility(View.VISIBLE);
		} else {

			txtAddress.setVisibility(View.VISIBLE);
			btnLocalDel.setVisibility(View.VISIBLE);
			txtComment.setVisibility(View.GONE);

			// All but the last area get an inflated row in layoutLocal, and the last one fills the
			// fixed lastLocal row. With three areas, indices 0 and 1 are inflated and index 2 goes
			// into txtAddress, each delete button tagged with its own index.
			for (int i = 0; i < localList.size(); i++) {
				AddressDTO aDTO = localList.get(i);
				if (i < localList.size() - 1) {
					LayoutInflater inflater = (LayoutInflater) getBaseContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View convertView = inflater.inflate(
							R.layout.setting_local_row, layoutLocal, false);

					TextView txt = (TextView) convertView
							.findViewById(R.id.txtAddress);
					Button btn = (Button) convertView
							.findViewById(R.id.btnLocalDel);
					txt.setText(aDTO.getFullName());
					btn.setOnClickListener(deleteOnClick);
					btn.setTag(i);
					layoutLocal.addView(convertView);
				} else {
					txtAddress.setText(aDTO.getFullName());
					btnLocalDel.setOnClickListener(deleteOnClick);
					btnLocalDel.setTag(i);
				}
			}
		}
	}

	/**
	 * True while the break-type panel is open; only openCloseBreakType changes it.
	 */
	boolean blBreakType = false;

	OnClickListener onClickBreakType = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (blBreakType) {
				openCloseBreakType(2);
			} else {
				openCloseBreakType(1);
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Back closes an open break-type panel first; only a second press leaves the screen.
		if (!blBreakType) {
			super.onBackPressed();
		} else {
			openCloseBreakType(2);
		}
	}

	/**
	 * 1 opens the panel: the arrow bitmap is rotated 90 degrees, the header background switches
	 * and every break-type row except layout7 is shown. 2 closes it: the original arrow and
	 * background return and all eleven rows, layout7 included, are hidden. Any other value does
	 * nothing.
	 */
	private void openCloseBreakType(int openClose) {

		switch (openClose) {
		case 1:
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			Bitmap myImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.img_arrow);
			Bitmap rotated = Bitmap.createBitmap(myImg, 0, 0,
					myImg.getWidth(), myImg.getHeight(), matrix, true);
			imgArrow.setImageBitmap(rotated);

			blBreakType = true;
			btnBreakType.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_setting_body2));
			for (int id : arrLayType) {
				RelativeLayout layout = (RelativeLayout) findViewById(id);
				if (id != R.id.layout7)
					layout.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			imgArrow.setImageDrawable(getResources().getDrawable(
					R.drawable.img_arrow));
			blBreakType = false;
			btnBreakType.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_setting_bottom));
			for (int id : arrLayType) {
				RelativeLayout layout = (RelativeLayout) findViewById(id);
				layout.setVisibility(View.GONE);
			}
			break;
		}
	}
}
