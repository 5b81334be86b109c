/*
 * Shows three swipeable pages (break news, break info and weather images) inside the shared frame
 * that CommonActivity builds for menu code "01". onCreate wires the three header buttons to jump
 * between pages and then calls onBreakNews, which downloads the news XML on a background task.
 * When the download finishes, its handler reads the parsed BreakNewDTO and passes it to the
 * adapter. The adapter's getItemPosition returns POSITION_NONE, so existing pages are rebuilt with
 * the new data. Page changes update the highlighted header button and the top title, and the
 * reload button repeats the download.
 */
package kr.co.quatetor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.quatetor.dto.AsynctaskDTO;
import kr.co.quatetor.dto.AttachFile;
import kr.co.quatetor.dto.BreakNewDTO;
import kr.co.quatetor.helper.BreakNewsHelper;
import kr.co.quatetor.thread.ImageDownAsynctask;
import kr.co.quatetor.thread.XmlDownAsynctask;
import kr.co.quatetor.util.AppUtils;
import kr.co.quatetor.util.PropertyUtil;
import kr.co.quatetor.util.StringUtil;
import kr.co.drataro.mcat.app.android.R;

public class BreakActivity extends CommonActivity {
	
	private LayoutInflater inflater;
	private LinearLayout header;
	private ImageButton btnBreakNews;				//  속보
	private ImageButton btnBreakInfo;
	private ImageButton btnWeatherImages;
	private ViewPager pager;
	private CustomPagerAdapter adapter;
	/**
	 * Downloader obtained through getInstance; instantiateItem uses it to load the news image into
	 * an ImageView.
	 */
	private ImageDownAsynctask imgDown;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must run before any findViewById here, because the common frame and this body layout are
		// inflated inside it. The same call sets btnReload and txtTopTitle, which this class uses
		// later.
		super.onCreate(
				savedInstanceState, 
				"01", 
				R.layout.layout_break_page);
		
		inflater	= (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		imgDown		= ImageDownAsynctask.getInstance(getBaseContext());
		
		header = (LinearLayout)findViewById(R.id.header);
		
		// 속보버튼 클릭시
		btnBreakNews = (ImageButton)findViewById(R.id.btnBreakNews);
		// The first page starts selected by hand because onPageSelected is not called for the page
		// the pager starts on.
		btnBreakNews.setSelected(true);
		btnBreakNews.setOnClickListener(onBreakBtnClick);
		
		// 기상정보버튼 클릭시
		btnBreakInfo = (ImageButton)findViewById(R.id.btnBreakInfo);
		btnBreakInfo.setOnClickListener(onBreakBtnClick);
		
		// 기상이미지버튼 클릭시
		btnWeatherImages = (ImageButton)findViewById(R.id.btnWeatherImages);
		btnWeatherImages.setOnClickListener(onBreakBtnClick);
		
		adapter = new CustomPagerAdapter();
		pager	= (ViewPager)findViewById(R.id.pager);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(onPagerChange);
		
		// btnReload is assigned in CommonActivity.setTopMenu, so this works only after the
		// super.onCreate call above.
		btnReload.setOnClickListener(reloadOnclick);
		
		onBreakNews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(pager != null) {
			// Each time the screen comes back, it jumps to page 0 without animation. If another
			// page was showing, onPageSelected runs and resets the buttons and the title.
			pager.setCurrentItem(0, false);
		}
	}
	
	View.OnClickListener reloadOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBreakNews();
		}
	};
	
	/**
	 * Maps each header button to page index 0, 1 or 2. The selected state is not changed here;
	 * onPagerChange does that once the page actually changes.
	 */
	View.OnClickListener onBreakBtnClick = new View.OnClickListener() {
		public void onClick(View view) {
			
			if(view.getId() == R.id.btnBreakNews) {
				pager.setCurrentItem(0, true);
				
			}else if(view.getId() == R.id.btnBreakInfo) {
				pager.setCurrentItem(1, true);
			}else if(view.getId() == R.id.btnWeatherImages) {
				pager.setCurrentItem(2, true);
			}
		}
	};

	ViewPager.OnPageChangeListener onPagerChange = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int idx) {
			
			btnBreakNews.setSelected(false);
			btnBreakInfo.setSelected(false);
			btnWeatherImages.setSelected(false);
			
			adapter.getInfo();
			
			if(idx == 0) {
				txtTopTitle.setText(getMenuTitle("01"));
				btnBreakNews.setSelected(true);
			}else if(idx == 1){
				txtTopTitle.setText(getMenuTitle("02"));
				btnBreakInfo.setSelected(true);
			}else {
				txtTopTitle.setText(getMenuTitle("14"));
				btnWeatherImages.setSelected(true);
			}
		}
	};
	
	private void onBreakNews() {
		
		// Creates a new task on every call (first load and each reload), with a progress dialog
		// built by AppUtils.
		XmlDownAsynctask xmlDown = new XmlDownAsynctask(getBaseContext(), AppUtils.getProgressDialog(this));
		
		xmlDown.execute(new AsynctaskDTO(
				new Handler() {
					// handleMessage
					public void handleMessage(Message msg) {
						// The handler ignores the message contents and reads the parsed result
						// from BreakNewsHelper instead. It was created on the UI thread, so it
						// runs there and may update the adapter.
						BreakNewDTO info = BreakNewsHelper.getInstance(getBaseContext()).getBreakNewsXML();
						adapter.addInfo(info);
					}
				}, 
				properties.getUrl	("API.BREAK.NEWS"),
				properties.getXml	("XML.BREAK.NEWS")));
	}
	
	/**
	 * Supplies the three fixed pages. Each page's view is built in instantiateItem from the
	 * current info.
	 */
	class CustomPagerAdapter extends PagerAdapter {
		
		// 속보
		private View breakNew;
		// 기상정보
		private View breakInfo;
		// 기상이미지(위성, 레이더 화면 보여주기용)
		private View weatherImages;
		
		// 데이터셋업
		private BreakNewDTO info;
		
		public CustomPagerAdapter() {
			// Starts with an empty DTO, so pages built before the download finishes see a non-null
			// object with empty fields.
			info = new BreakNewDTO();
		}
		
		public BreakNewDTO getInfo() {
			return info;
		}
		
		/**
		 * Swaps in the new data and notifies the pager. Because getItemPosition returns
		 * POSITION_NONE, the pager destroys and re-instantiates the visible pages, so they show
		 * the new values.
		 */
		private void addInfo(BreakNewDTO info) {
			this.info = info;
			this.notifyDataSetChanged();
		}
		
		private View getItemView(int position) {
			
			//속보
			if(position == 0) {
				return breakNew;
			}
			//기상정보
			else if(position == 1) {
				return breakInfo;
			}
			//기상이미지
			else {
				return weatherImages;
			}
		}
		
		/**
		 * Builds the page for a position, adds it to the pager and returns the view itself as the
		 * page key. isViewFromObject then matches that key by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			
			View convertView = getItemView(position);
			
			// 속보
			if(position == 0) {
				
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.layout_break_news, null);	
				}
				
				// 발표시각설정
				TextView txtHeadTitle = (TextView)convertView.findViewById(R.id.txtHeadTitle);
				txtHeadTitle.setText(R.string.strBreakTime);
				
				// The news content is filled in only when the image, area text and effective time
				// are all present. Otherwise only the heading label shows.
				if(info != null && info.getMetImg() != null && info.getMetStr() != null && info.getMetTmEf() != null) {
				
					// 발표시각설정
					TextView tmFcTextView = (TextView)convertView.findViewById(R.id.txtHeadContent);
					tmFcTextView.setText(AppUtils.getDateFormat(info.getMetTmFc(), "yyyy년MM월dd일 HH시mm분"));
					
					// 내용 설정
					ImageView imgBreakNews = (ImageView)convertView.findViewById(R.id.imgBreakNews);
					imgBreakNews.setTag("RESIZE");
					
					// Makes the image box square with the pager's measured width as its height.
					// For example, a width of 720 px gives a 720 x 720 box.
					int w = container.getMeasuredWidth();
					imgBreakNews.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w));
					// The image URL is the IMG.BREAK.PATH property followed by the file name from
					// the DTO.
					imgDown.download(properties.getProperty("IMG.BREAK.PATH") + info.getMetImg(), imgBreakNews);
					
					// 발효일시
					TextView eftimeTextView = (TextView)convertView.findViewById(R.id.txtIssueTime);
					
					if(info.getMetTmEf() != null) {
						eftimeTextView.setText(AppUtils.getDateFormat(info.getMetTmEf(), "yyyy년MM월dd일 HH시mm분"));
					}
					
					// 적용지역
					TextView applyAreaTextView = (TextView)convertView.findViewById(R.id.txtApplyArea);
					applyAreaTextView.setText(info.getMetStr());
				}
				
			}
			// 기상정보
			else if(position == 1){
				
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.layout_break_info, null);	
				}
				
				// 발표시각 설정
				TextView txtHeadTitle = (TextView)convertView.findViewById(R.id.txtHeadTitle);
				txtHeadTitle.setText(R.string.strBreakTime);

				if(info != null) {
				
					TextView tmFcTextView = (TextView)convertView.findViewById(R.id.txtHeadContent);
					
					// Shows the formatted announcement time, or "없음" when the field is empty.
					if(StringUtil.isNotEmpty(info.getInfTmFc())) {
						tmFcTextView.setText(AppUtils.getDateFormat(info.getInfTmFc(), "yyyy년MM월dd일 HH시mm분"));
					}else {
						tmFcTextView.setText("없음");
					}
					// 내용 설정
					TextView txtBreakInfo = (TextView)convertView.findViewById(R.id.txtBreakInfo);
					txtBreakInfo.setText(info.getInfStr());
					
					// 상세 파일 사용 안함으로 대체.
					info.getInfImages();
					List<AttachFile> lstAttach = new ArrayList<AttachFile>();
					
					for(int i = 0; i < lstAttach.size(); i ++) {
						try {
							AttachFile f = lstAttach.get(i);
							ImageView imgView = new ImageView(BreakActivity.this);
							
							int w = container.getMeasuredWidth();
							imgView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, w));
							imgDown.download(properties.getProperty("IMG.BREAK.PATH") + f.getFileName(), imgView);
							
							LinearLayout infoWrapper = (LinearLayout)convertView.findViewById(R.id.warn_info_wrapper);
							infoWrapper.addView(imgView);
						}catch(Exception e) {
							Log.e(LOG_TAG, e.getMessage(), e);
						}
					}
				}
			}
			else {
				
				if(convertView == null) {
					convertView = inflater.inflate(R.layout.layout_weather_images, null);	
				}
				
				// The progress bar stays until onPageFinished, which shows the WebView and hides
				// the bar. Each button press below shows the bar again before loading.
				final ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progress);
				final WebView browser = (WebView)convertView.findViewById(R.id.imagesWebView);
				browser.setBackgroundColor(Color.TRANSPARENT);
				browser.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						
						view.setVisibility(View.VISIBLE);
						progress.setVisibility(View.INVISIBLE);
					}
				});
				
				browser.getSettings().setBuiltInZoomControls(true);
				browser.getSettings().setJavaScriptEnabled(true);
				// Loads type=0 first, which matches rdrButton being selected just below. satButton
				// loads type=1 instead.
				browser.loadUrl(PropertyUtil.getInstance(getBaseContext()).getProperty("CONTENT.WEATHER.IMAGES") + "?type=0");
				
				final ImageButton rdrButton = (ImageButton)convertView.findViewById(R.id.btnRdrImage);
				final ImageButton satButton = (ImageButton)convertView.findViewById(R.id.btnSatImage);
				
				rdrButton.setSelected(true);
				
				rdrButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rdrButton.setSelected(true);
						satButton.setSelected(false);
						
						progress.setVisibility(View.VISIBLE);
						
						browser.loadUrl(PropertyUtil.getInstance(getBaseContext()).getProperty("CONTENT.WEATHER.IMAGES") + "?type=0");
					}
				});
				
				satButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						rdrButton.setSelected(false);
						satButton.setSelected(true);
						
						progress.setVisibility(View.VISIBLE);
						
						browser.loadUrl(PropertyUtil.getInstance(getBaseContext()).getProperty("CONTENT.WEATHER.IMAGES") + "?type=1");
					}
				});
			}
			((ViewPager)container).addView(convertView, 0);
			return convertView;
		}
		@Override
		public int getCount() {
			// Fixed at three pages. getItemView and instantiateItem treat any position other than
			// 0 and 1 as the weather images page.
			return 3;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so notifyDataSetChanged from addInfo recreates the
			// pages instead of keeping the stale views.
			return POSITION_NONE;
		}
	}
}
