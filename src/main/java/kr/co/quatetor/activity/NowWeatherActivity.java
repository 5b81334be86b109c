/*
 * Hosts three weather pages in a view flipper (favourite locations, GPS area and province cities),
 * switched by three tab buttons, above a break-headline ticker. Each resume reloads the saved
 * location list, returns to the first page and starts XmlDownAsynctask batches. Their handlers
 * count finished downloads and refresh a page only once its whole batch has reported. At creation,
 * if the network check passes, an AsyncTask fetches a JSON notice list and shows the newest notice
 * in a dialog when its number is above the one stored in preferences.
 */
package kr.co.quatetor.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.LocationDTO;
import kr.co.quatetor.helper.BreakHeadLineHelper;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.NetworkUtils;
import kr.co.quatetor.util.PrefHandler;
import kr.co.quatetor.view.CityWeatherView;
import kr.co.quatetor.view.GPSWeatherView;
import kr.co.quatetor.view.NowWeatherView;
import kr.co.drataro.mcat.app.android.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 날씨 액티비티
 */
public class NowWeatherActivity extends CommonActivity {

	/** 뷰 플리퍼 */
	private ViewFlipper flipper;

	/** 즐겨 찾는 날씨 인터페이스 */
	private NowWeatherView nowWeatherView;

	/** 관싱지역 날씨 인터페이스 */
	private GPSWeatherView gpsWeatherView;

	/**
	 * City weather page, the third flipper child (index 2).
	 */
	private CityWeatherView cityWeatherView;

	/** 즐겨 찾는 날씨 버튼 */
	private ImageButton btnWeatherInterest;

	/** 관심 지역 버튼 */
	private ImageButton btnWeatherArea;

	/** 도 정보 버튼 */
	private ImageButton btnWeatherCity;

	/** 로컬 리스트 */
	private List<LocationDTO> localList;

	/** 브레이크 타임 타이틀 */
	private TextView txtHeadContent;

	/** 로딩 갯수만큼 설정 */
	private int xmlCount = 0;

	/** 로딩이 다된 갯수 */
	private int downCount = 0;

	/** 저장 된 마지막글 Index */
	public final String LAST_NOTICE_INDEX = "LastNoticeIndex";

	/** Application update */
	public final int APP_UPDATED = 1;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The fields pref, properties, btnReload, btnPre, btnMobile and txtTopTitle used below are
		// inherited from CommonActivity; "03" is the menu code also passed to getMenuTitle for the
		// first page.
		super.onCreate(savedInstanceState, "03", R.layout.layout_now_weather_flipper);
		((TextView) findViewById(R.id.txtHeadTitle)).setText(R.string.strBreakNews);
		txtHeadContent = (TextView) findViewById(R.id.txtHeadContent);
		txtHeadContent.setOnClickListener(onClickBreakHeadLine);
		txtHeadContent.setSelected(true);
		btnWeatherInterest = (ImageButton) findViewById(R.id.btnWeatherInterest);
		btnWeatherInterest.setSelected(true);
		btnWeatherInterest.setOnClickListener(onWeatherBtnClick);
		btnWeatherArea = (ImageButton) findViewById(R.id.btnWeatherArea);
		btnWeatherArea.setOnClickListener(onWeatherBtnClick);
		btnWeatherCity = (ImageButton) findViewById(R.id.btnWeatherCity);
		btnWeatherCity.setOnClickListener(onWeatherBtnClick);

		// Views are added in the order favourites, GPS, city, so flipper indices 0, 1 and 2 match
		// the numbers setWeatherBtn receives.
		flipper = (ViewFlipper) findViewById(R.id.flipper);
		nowWeatherView = new NowWeatherView(getBaseContext());
		flipper.addView(nowWeatherView);
		gpsWeatherView = new GPSWeatherView(this);
		flipper.addView(gpsWeatherView);
		cityWeatherView = new CityWeatherView(getBaseContext());
		flipper.addView(cityWeatherView);
		btnReload.setOnClickListener(reloadOnclick);
		// The notice fetch starts here only on an immediate connection; otherwise isConnected gets
		// posOnclick, which starts the same fetch, and negOnclick, which exits.
		if (NetworkUtils.isConnected(this, posOnclick, negOnclick)) {
			AppNotification noti = new AppNotification();
			noti.execute(properties.getProperty("API.NOTICE"));
		}
	}

	/**
	 * Downloads the notice JSON off the UI thread and decides in onPostExecute whether to show the
	 * newest notice.
	 */
	private class AppNotification extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			String result = "";

			// With no URL argument the task returns an empty string.
			if (params == null || params.length == 0) {
				return result;
			}

			String url = params[0];
			InputStream is = null;

			try {
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				HttpEntity httpEntity = httpResponse.getEntity();
				is = httpEntity.getContent();

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Result is reset to null, so if reading the stream fails the task hands null to
			// onPostExecute, whose general catch logs it.
			result = null;
			try {
				// Reads the body as UTF-8 line by line, appending "\n" after each line; trim() in
				// onPostExecute strips the final newline before parsing.
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				result = sb.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String notification) {
			try {
				// Default 0 means any notice numbered 1 or higher is shown on first launch.
				final int lastNoticeIndex = pref.getInt(LAST_NOTICE_INDEX, 0);
				JSONArray notifications = new JSONArray(notification.trim());

				if (notification.length() > 0) {
					// Only the first array element is examined.
					final JSONObject noti = notifications.getJSONObject(0);
					final int noticeIndex = noti.getInt("no");
					final int appUpdate = noti.getInt("appupdate");

					if (noticeIndex > lastNoticeIndex) {
						// onPostExecute already runs on the UI thread, so runOnUiThread runs this
						// runnable at once.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {

								try {
									AlertDialog.Builder builder = new AlertDialog.Builder(NowWeatherActivity.this);

									try {

										View checkBoxView = View.inflate(NowWeatherActivity.this, R.layout.alert_checkbox, null);
										CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
										checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
												try {
													PrefHandler p = PrefHandler.getInstance(getBaseContext());

													// Checking stores this notice's number so it is
													// skipped on later launches; unchecking restores the
													// previous number; each change is committed
													// immediately.
													if (isChecked) {
														p.putInt(LAST_NOTICE_INDEX, noticeIndex);
														p.commit();
													}
													else {
														p.putInt(LAST_NOTICE_INDEX, lastNoticeIndex);
														p.commit();
													}

												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										});

										// "<br />" tags in the content become line breaks;
										// setCancelable(false) leaves the buttons as the way to
										// close the dialog.
										builder.setTitle(noti.getString("subject")).setMessage(noti.getString("content").replaceAll("<br />", "\n")).setCancelable(false)
												.setView(checkBoxView).setNegativeButton("닫기", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.cancel();
													}
												}).setOnCancelListener(new DialogInterface.OnCancelListener() {

													@Override
													public void onCancel(DialogInterface dialog) {
														return;
													}
												});

										// Update button is added only when appupdate equals 1.
										if (appUpdate == APP_UPDATED) {
											builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													try {
														// Tries the Play Store app URI first and falls back
														// to the web page when no activity handles the
														// market scheme.
														startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.drataro.mcat.app.android")));
													} catch (ActivityNotFoundException e) {
														startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=kr.co.drataro.mcat.app.android")));
													}
													dialog.cancel();
												}
											});
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// The dialog is still created and shown if a JSONException
									// stopped the builder part-way.
									AlertDialog alert = builder.create();
									alert.show();

								} catch (Exception ee) {
									ee.printStackTrace();
								}
							}
						});
					}

				}

			} catch (JSONException e) {
				Log.e("NowWeatherActivity", "Json parse exception on App notification ");
			} catch (Exception e) {
				Log.e("NowWeatherActivity", "Unknown exception on App notification ", e);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every resume so the favourite page follows edits made elsewhere.
		localList = pref.getLocalList();
		setWeatherBtn(0);
		onBreakHeadLine();
		// Resume passes false as the reload flag; the reload button passes true.
		onNowWeather(false);
		onCityWeather(false);
	}

	/**
	 * 브레이크 타임 데이터 설정
	 */
	private void onBreakHeadLine() {
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext());
		// The handler runs after the headline download and sets the ticker text from the helper's
		// stored XML.
		xmlDown.execute(new AsynctaskDTO(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				txtHeadContent.setText(BreakHeadLineHelper.getInstance(getBaseContext()).getBreakHeadLineXML());
			}
		}, properties.getUrl("API.BREAK.HEADLINE"), properties.getXml("XML.BREAK.HEADLINE")));
	}

	/**
	 * Each message counts one finished download; the favourites view refreshes once the count
	 * reaches xmlCount, and again for any message beyond it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			downCount++;
			if (downCount >= xmlCount) {
				nowWeatherView.onFinishInflate(localList);
			}
		}
	};

	private void onNowWeather(boolean reload) {
		// Both counters reset so a reload starts counting from zero.
		xmlCount = 0;
		downCount = 0;
		// Three downloads per location plus one weekly forecast; with 2 locations that gives 7
		// tasks, indices 0 to 2 and 3 to 5 for the locations and 6 for the weekly one. An empty
		// list gives only the weekly task.
		xmlCount = localList.size() * 3 + 1;
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext(), AppUtils.getProgressDialog(this), reload);
		AsynctaskDTO[] task = new AsynctaskDTO[xmlCount];
		for (int i = 0; i < localList.size(); i++) {
			task[i * 3] = new AsynctaskDTO(handler, properties.getUrl("API.NOW.WEATHER", localList.get(i)), properties.getXml("XML.NOW.WEATHER", localList.get(i)));
			task[i * 3 + 1] = new AsynctaskDTO(handler, properties.getUrl("API.TIME.WEATHER", localList.get(i)), properties.getXml("XML.TIME.WEATHER", localList.get(i)));
			task[i * 3 + 2] = new AsynctaskDTO(handler, properties.getUrl("API.TOWN.FORECAST", localList.get(i)), properties.getXml("XML.TOWN.FORECAST", localList.get(i)));
		}
		task[xmlCount - 1] = new AsynctaskDTO(handler, properties.getUrl("API.WEEKLY.FORECAST3"), properties.getXml("XML.WEEKLY.FORECAST3"));

		xmlDown.execute(task);

	}

	/**
	 * Finished downloads in the current city batch, reset by onCityWeather.
	 */
	private int cityCount = 0;

	Handler cityHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cityCount++;
			// The city batch has two downloads, so the view refreshes after both report.
			if (cityCount >= 2) {
				cityWeatherView.onFinishInflate();
			}
		}
	};

	private void onCityWeather(boolean reload) {
		cityCount = 0;
		// Runs a map download and a current-weather download in one task, both reporting to
		// cityHandler.
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext(), AppUtils.getProgressDialog(this), reload);
		AsynctaskDTO task1 = new AsynctaskDTO(cityHandler, properties.getUrl("API.CITY.WEATHER.MAP"), properties.getXml("XML.CITY.WEATHER.MAP"));
		AsynctaskDTO task2 = new AsynctaskDTO(cityHandler, properties.getUrl("API.CITY.WEATHER.NOW"), properties.getXml("XML.CITY.WEATHER.NOW"));
		xmlDown.execute(task1, task2);

	}

	/**
	 * 날씨 버튼 선택
	 * 
	 * @param i
	 */
	public void setWeatherBtn(int i) {
		// Clears every tab and hides both header buttons before enabling the ones for the chosen
		// page.
		btnWeatherInterest.setSelected(false);
		btnWeatherArea.setSelected(false);
		btnWeatherCity.setSelected(false);
		btnPre.setVisibility(View.GONE);
		btnMobile.setVisibility(View.GONE);
		// Page 0 shows btnMobile, pages 1 and 2 show btnPre; any other index selects no tab but is
		// still passed to the flipper.
		if (i == 0) {
			txtTopTitle.setText(getMenuTitle("03"));
			btnWeatherInterest.setSelected(true);
			btnMobile.setVisibility(View.VISIBLE);
		}
		else if (i == 1) {
			txtTopTitle.setText(getMenuTitle("04"));
			btnWeatherArea.setSelected(true);
			btnPre.setVisibility(View.VISIBLE);
			// The GPS page refreshes each time its tab is chosen rather than on resume.
			gpsWeatherView.onFinishInflate();
		}
		else if (i == 2) {
			txtTopTitle.setText(getMenuTitle("05"));
			btnWeatherCity.setSelected(true);
			btnPre.setVisibility(View.VISIBLE);
		}
		flipper.setDisplayedChild(i);
	}

	/** 브레이크 헤드라인 타이틀 선택 시 */
	View.OnClickListener onClickBreakHeadLine = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			startActivity(new Intent(NowWeatherActivity.this, BreakActivity.class));
			// This activity finishes after launching BreakActivity.
			finish();
		}
	};

	/** 날씨버튼 선택 */
	View.OnClickListener onWeatherBtnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.btnWeatherInterest) {
				setWeatherBtn(0);
			}
			else if (view.getId() == R.id.btnWeatherArea) {
				setWeatherBtn(1);
			}
			else if (view.getId() == R.id.btnWeatherCity) {
				setWeatherBtn(2);
			}

		}
	};

	/** 하단 리로드 버튼 선택 */
	View.OnClickListener reloadOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Compares the shown child by reference to pick which page to reload.
			if (flipper.getCurrentView() == nowWeatherView) {
				onNowWeather(true);
			}
			else if (flipper.getCurrentView() == gpsWeatherView) {
				// The GPS page has no download batch here; it only refreshes its view.
				gpsWeatherView.onFinishInflate();
			}
			else if (flipper.getCurrentView() == cityWeatherView) {
				onCityWeather(true);
			}
		}
	};

	/**
	 * Positive choice of the network dialog: closes it and starts the notice fetch.
	 */
	DialogInterface.OnClickListener posOnclick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
			AppNotification noti = new AppNotification();
			noti.execute(properties.getProperty("API.NOTICE"));
		}
	};
	/**
	 * Negative choice of the network dialog: finishes the activity and ends the process.
	 */
	DialogInterface.OnClickListener negOnclick = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
			finish();
			System.exit(0);
		}
	};

}
