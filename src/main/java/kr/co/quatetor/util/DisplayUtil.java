package kr.co.quatetor.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;

/**
 * 작성하신 xml 이 480x800 기준입니다
 * 이 유틸은 해당 기기의 해상도와 사이즈에 맞춰서(480x800) 조정해주기 때문에 pixel 값을 그대로 넣어주시면
 * 알아서 스케일링 한 값을 돌려줍니다
 */
public class DisplayUtil {
	
	/**
	 * Reference screen size. Every scale factor below is the real display size divided by these,
	 * so 720x1280 gives 1.5 horizontally and 1.6 vertically.
	 */
	private static final float COOTOO_WITH = 480; 
	private static final float COOTOO_HEIGHT = 800;
	private static final String LOG_TAG = "COOTOO DisplayUtil.class";
	
	private static final float GESTURE_THRESHOLD_DIP = 16.0f;
	
	/**
	 * The base density scale of high density devices.
	 */
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	
	public static float getScreenRatio(Context con) {
		WindowManager wm = (WindowManager) con
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);

		// Height over width, for example 800/480 ≈ 1.667 on the reference screen.
		return ((float) (metrics.heightPixels) / (float) metrics.widthPixels);
	}
	
	public static int getDimensionPixelSize(Context con, int dimen){
		
		// Returns 0 if the resource lookup throws.
		int result = 0;
		try{
			result = con.getResources().getDimensionPixelSize(dimen);
		}catch(Exception e){
			Log.e(LOG_TAG, e.getMessage());
		}
		
    	return result;
	}
	
	public static float getDipFromPx(Activity act,float dip)
    {
      DisplayMetrics metrics = new DisplayMetrics();
      act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      // COMPLEX_UNIT_DIP multiplies by density: 10 at density 1.5
      // gives 15.
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }
	
	public static float getDipFromPx(Context con, float dip)
    {
      DisplayMetrics metrics = new DisplayMetrics();
      ((WindowManager)con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics);
    }
	
	public static int getPixelDimensionSize(Context con, int pixel){
		
		int result = 0;
		try{
			final float scale = con.getResources().getDisplayMetrics().density;
	    	// The +0.5 rounds to nearest: 16 * 2.0 + 0.5 = 32.5 → 32.
	    	result = (int)((float)pixel * scale + 0.5f);
		}catch(Exception e){
			Log.e(LOG_TAG, e.getMessage());
		}
		
    	return result;
	}
	
    /**
     * 픽셀값을 디바이스에 따라 변화된 SPDP 값에 따라 반환
     * @param context
     * @param pixel
     * @return
     */
	public static int DPFromPixel(Context context, int pixel) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Divides by density: 300 at density 2.0 gives 150, truncated toward zero.
		return (int) (pixel / scale);
	}
	
	/**
	 * Utility to convert from dp to pixel for the current device resolution
	 * @param context
	 * @param DP
	 * @return
	 */
	public static int PixelFromDP(Context context, int DP) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DP, context.getResources().getDisplayMetrics());
	}
	
	public static boolean checkScale(Context con) {
    	float scale_x = 0;
    	
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// getWidth is an int but COOTOO_WITH is a float, so the ratio keeps its fraction. Only a
		// display exactly 480 wide returns false.
		scale_x = display.getWidth()/COOTOO_WITH;
		if(scale_x != 1){
			return true;
		}else{
			return false;
		}
		
	}
    
	/**
     * 픽셀값을 디바이스에 따라 산정한 픽셀값을 반환 해준다
     * @param con
     * @param pixel 입력픽셀 값
     * @return 스케일링 된 픽셀값
     */	
	public static int getPixel(Context con, int pixel) {
		
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Height is divided by the height constant 800: a 1280-high display gives 1.6, so 30 →
		// 48.
		float scale_y = display.getHeight() / COOTOO_HEIGHT;
    	return (int) (pixel*scale_y);		
	}
	
	public static int getPixel(Context con, View view, int pixel) {
		
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		view.getHeight();
		float scale_y = display.getHeight()/COOTOO_HEIGHT;
    	return (int) (pixel*scale_y);		
	}
	
	
	
	/**
     * 폰트의 픽셀값을 디바이스에 따라 산정한 픽셀값을 반환 해준다
     * @param con
     * @param intergerId 픽셀 값 integer 리소스 id
     * @return 스케일링 된 픽셀값
     */	
	public static int getFontPixel(Context con, int intergerId) {

		int pixel = con.getResources().getInteger(intergerId);
    	Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The integer resource is scaled by width: 24 on a 720-wide display → 36.
		float scale_x = display.getWidth()/COOTOO_WITH;
    	return (int) (pixel*scale_x);		
	}
	
	public static int getTextSize(Context con, int intergerId) {

		int pixel = con.getResources().getInteger(intergerId);
		
        // COMPLEX_UNIT_PX returns the value unchanged, so this is the resource integer as is.
        int realFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixel, con.getResources().getDisplayMetrics());
		
		return realFontSize;
    	
	}
	
	/**
     * 픽셀값을 해당 기기의 너비에 맞게 산정 반환해준다
     * @param con
     * @param pixel 입력픽셀 값
     * @return 스케일링 된 픽셀값
     */	
	public static int getWidthPixel(Context con, int pixel) {
		
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float scale_x = display.getWidth()/COOTOO_WITH;
    	// The cast truncates: 101 at scale 1.5 is 151.5 → 151.
    	return (int) (pixel*scale_x);
    	
	}
	
	/**
     * 픽셀값을 해당 기기의 높이에 맞게 산정 반환해준다
     * @param con
     * @param pixel 입력픽셀 값
     * @return 스케일링 된 픽셀값
     */	
	
	public static int getHeightPixel(Context con, int pixel) {
		
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float scale_y = display.getHeight() / COOTOO_HEIGHT;
		return (int) (pixel*scale_y);
		
	}
	
	/**
     * 타겟뷰의 패딩스케일을 적용한 값으로 조정해준다
     * @param con
     * @param view 뷰
     * @param left 좌측 패딩 픽셀 값
     * @param top 위쪽 패딩 픽셀 값
     * @param right 오른쪽 패딩 픽셀 값
     * @param bottom 아래쪽 패딩 픽셀 값
     */
	public static void setPadding(Context con, View view, int left, int top, int right, int bottom){
		
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float scale_x = display.getWidth()/COOTOO_WITH;
		// Left and right use the width factor, top and bottom use the height factor.
		float scale_y = display.getHeight()/COOTOO_HEIGHT;
		
		view.setPadding((int) (left * scale_x), (int) (top * scale_y), (int) (right * scale_x), (int) (bottom * scale_y));
    
	}
	
	/**
     * 타겟뷰의 마진스케일을 적용한 값으로 조정해준다
     * @param con
     * @param view 뷰
     * @param left 좌측 마진 픽셀 값
     * @param top 위쪽 마진 픽셀 값
     * @param right 오른쪽 마진 픽셀 값
     * @param bottom 아래쪽 마진 픽셀 값
     */
	public static void setMargin(Context con, View view, int left, int top, int right, int bottom){
		
		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float scale_x = display.getWidth()/COOTOO_WITH;
		float scale_y = display.getHeight()/COOTOO_HEIGHT;
		
		// The view's LayoutParams must be MarginLayoutParams or this throws ClassCastException.
		// They are set back with setLayoutParams, so a view already laid out takes the margins.
		ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
		
		param.leftMargin = (int) (left * scale_x);
		param.topMargin = (int) (top * scale_y);
		param.rightMargin = (int) (right * scale_x);
		param.bottomMargin = (int) (bottom * scale_y);
		view.setLayoutParams(param);
    
	}
	
	
	/**
     * 그리드 뷰(dynamic) 패딩값 조정해주킨다
     * @param con
     * @param grid 그리드뷰
     * @param left 좌측 패딩 픽셀 값
     * @param top 위쪽 패딩 픽셀 값
     * @param right 오른쪽 패딩 픽셀 값
     * @param bottom 아래쪽 패딩 픽셀 값
     * @param columWidth 그리드 columWidth 픽셀 값
     * @param verticalSpace 그리드 verticalSpace 픽셀 값
     * @param horizontalSpace 그리드 horizontalSpace 픽셀 값
     */
	public static void setGridView(Context con, GridView grid, int left, int top, int right, int bottom, int columWidth, int verticalSpace, int horizontalSpace) {

		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float scale_x = display.getWidth()/COOTOO_WITH;
		float scale_y = display.getHeight()/COOTOO_HEIGHT;
		
		grid.setPadding((int) (left * scale_x), (int) (top * scale_y), (int) (right * scale_x), (int) (bottom * scale_y));
        // Column width and horizontal spacing follow the width factor, vertical spacing the height
        // factor.
        grid.setColumnWidth((int) (columWidth * scale_x));
		grid.setVerticalSpacing((int) (verticalSpace * scale_y));
		grid.setHorizontalSpacing((int) (horizontalSpace * scale_x));
	}
	
	/**
     * 타겟 뷰에 스케일 계산이 된 값 설정
     * @param con
     * @param view
     * @param width
     * @param height
     */
	public static void setResize(Context con, View view, int width, int height) {

		Display display = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		float scale_x = display.getWidth()/COOTOO_WITH;
		float scale_y = display.getHeight()/COOTOO_HEIGHT;

		// The view must already have LayoutParams, otherwise this throws NullPointerException.
		ViewGroup.LayoutParams param = view.getLayoutParams(); 
		
		param.width = (int) (width * scale_x);
		param.height = (int) (height * scale_y);
		
		view.setLayoutParams(param);
	}
	
	
	
}
