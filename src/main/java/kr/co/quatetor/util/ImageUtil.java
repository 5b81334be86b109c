package kr.co.quatetor.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtil {

	private static final String LOG_TAG = "COOTOO ImageUtil.class";
	
	public static boolean validate(final String image){
		Pattern pattern;
		Matcher matcher;
 
		// The whole string must match: a name with no whitespace ending in .jpg/.png/.gif/.bmp,
		// extension in any case. "photo.PNG" passes, "a b.png" fails.
		final String IMAGE_PATTERN = "([^\\s]+(\\.(?i)(jpg|png|gif|bmp))$)";
		pattern = Pattern.compile(IMAGE_PATTERN);
		matcher = pattern.matcher(image);
		return matcher.matches();
 
	}   
	
	/**
	 * 이미지를 기기의 임시 디렉토리에 저장 후 미디어 저장소(MediaStore)에 등록
	 * 
	 * @param context
	 * @param bitmap
	 * 
	 * @return boolean
	 */
	public static boolean saveCouponImage(Context context, Bitmap bitmap){
		OutputStream out = null;
		boolean success = true;
		try{
			File imgFile = new File(PropertyUtil.getInstance(context).getProperty("TMP.IMG.PATH"));
			// mkdir creates only the last directory, so the parent path must already exist.
			if(!imgFile.exists()) imgFile.mkdir();
			
			// SS prints milliseconds with at least two digits. Two saves in the same millisecond
			// reuse one file name, and the second overwrites the first.
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
			String filename = timeStampFormat.format(new Date());
			final File outputFile = new File(imgFile.getPath()+"/"+filename+".png");
			outputFile.createNewFile();
			out = new FileOutputStream(outputFile);
			// PNG is lossless, so quality 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, filename);
			values.put(MediaStore.Images.Media.DESCRIPTION, "Cootoo Coupon");
			values.put(MediaStore.Images.Media.DATA, outputFile.getAbsolutePath());
			Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		}catch(Exception e){
			Log.e(LOG_TAG, "Exception", e);
			success = false;
		}finally{
			if(out != null){
				try{
					out.close();
				}catch(IOException e){
					Log.e(LOG_TAG, "IOException", e);
				}
			}
		}
		
		return success;
	}
	

	/**
	 * resizeWidth 를 기준으로 하여 리사이즈하고 이에 따라 height 는 비율에 맞추어 리사이즈
	 * ex)  
	 * 원본 이미지가 700 x 1024 일때 
	 * resizeWidth 에 320 을 넣을 경우
	 * height =  468.11 가 나온다
	 * 
	 * @param context
	 * @param bitmap
	 * @param resizeWidth
	 * @return
	 */
	public static Bitmap saveTempBitmapResize(Context context, Bitmap bitmap, int resizeWidth){

		float percente;
		float width;
		float height;
		float scale;
		Bitmap tempImage = null;

		try{
			width = bitmap.getWidth();
			height = bitmap.getHeight();

			// Only shrinks. A bitmap no wider than resizeWidth keeps its size but is still copied.
			if(width > resizeWidth){
				
				//resizeWidth percente Check
				percente = width / 100;
				scale = resizeWidth / percente;
				width *= scale / 100;
				height *= scale / 100;
			}
			
			// Truncated to int, so 468.11 becomes 468. Returns null if anything above throws.
			tempImage = Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);

		}catch( Exception e ){
			e.printStackTrace();
		}

		return tempImage;
	}
	
	public static void getBitmapFullResize( ImageView imgView ){

		Bitmap bmp = ((BitmapDrawable)imgView.getDrawable()).getBitmap();
		
		Display display = ((WindowManager) imgView.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// 원본파일의 사이즈에서 디바이스 width에 맞춰 height를 비례되게 리사이징한다.
		int nHeight = (int) (bmp.getHeight() * ((float) display.getWidth() / bmp.getWidth()));
		
		//default 800 x 480
		if(DisplayUtil.checkScale(imgView.getContext())){
			// The display width is scaled again by width/480, so 720 → 1080, and nHeight by
			// height/800.
			bmp = Bitmap.createScaledBitmap(bmp,DisplayUtil.getWidthPixel(imgView.getContext(), display.getWidth()), DisplayUtil.getHeightPixel(imgView.getContext(),nHeight),true);
		}
		
		imgView.setImageBitmap(bmp);
	}

	public static void getBitmapResize( int imageId, ImageView imgView ){

		Bitmap bmp = BitmapFactory.decodeResource(imgView.getResources(), imageId);
		
		if(DisplayUtil.checkScale(imgView.getContext())){
			//메모리에 있는 데이터를 다시 원래의 원하는 사이즈 (일반 pixel 단위로) 해상도에 맞춰 resize
			bmp = Bitmap.createScaledBitmap(bmp, DisplayUtil.getWidthPixel(imgView.getContext(), bmp.getWidth()),DisplayUtil.getHeightPixel(imgView.getContext(), bmp.getHeight()),true );
		}
		
		imgView.setImageBitmap(bmp);
	}
	
	public static Bitmap getBitmapResize( Context con, int imageId ){

		Bitmap bmp = BitmapFactory.decodeResource(con.getResources(), imageId);
		if(DisplayUtil.checkScale(con)){
			//메모리에 있는 데이터를 다시 원래의 원하는 사이즈 (일반 pixel 단위로) 해상도에 맞춰 resize
			bmp = Bitmap.createScaledBitmap(bmp, DisplayUtil.getWidthPixel(con, bmp.getWidth()),DisplayUtil.getWidthPixel(con, bmp.getHeight()),true );
		}
		return bmp;
	}


	/**
	 * 비트맵의 이미지를 resize 하고 resize된 bitmap 정보를 담은 Drawable 반환
	 * 
	 * @param bitmap	src bitmap
	 * @param dstWidth	resize 할 크기(width)
	 * @param dstHeight	resize 할 크기(height)
	 */
	public static BitmapDrawable getBitmapDrawableResize(Bitmap bitmap, int dstWidth, int dstHeight) {

		BitmapDrawable drawable = null;

		try{
			Bitmap rBitmap = getBitmapResize(bitmap, dstWidth, dstHeight);

			if (rBitmap != null) {
				drawable = new BitmapDrawable(rBitmap);
			}
		}catch(Exception e){
			Log.e(LOG_TAG, "Exception", e);
		}

		return drawable;
	}

	/**
	 * 비트맵의 이미지를 resize 하고 resize된 bitmap 반환
	 * 
	 * @param bitmap	src bitmap
	 * @param dstWidth	resize 할 크기(width)
	 * @param dstHeight	resize 할 크기(height)
	 */
	public static Bitmap getBitmapResize(Bitmap bitmap, int dstWidth, int dstHeight) {

		Bitmap rBitmap = null;
		Matrix matrix;

		try{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// calculate scale ration
			float scaleWidth = ((float) dstWidth) / width;
			float scaleHeight = ((float) dstHeight) / height;

			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			rBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}catch(Exception e){
			Log.e(LOG_TAG, "Exception", e);
		}
		
		return rBitmap;
	}

	/**
	 * 비트맵의 이미지 사이즈를 scale 후 반환
	 * 
	 * @param bitmap	src bitmap
	 * @param dstWidth	resize 할 크기(width)
	 * @param dstHeight	resize 할 크기(height)
	 */
	public static Bitmap getBitmapScale(Bitmap bitmap, int dstWidth, int dstHeight) {

		Bitmap rBitmap = null;
		Matrix matrix;

		try{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// calculate scale ration
			float scaleWidth = ((float) dstWidth) / width;
			float scaleHeight = ((float) dstHeight) / height;

			matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			rBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		}catch(Exception e){
			Log.e(LOG_TAG, "Exception", e);
		}
		
		return rBitmap;
	}
	
	/**
     * Bitmap에 rounded-corner를 주는 함수
     * @param bitmap
     * @return
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
    	final int color = 0xff424242;
    	// ARGB_8888 keeps the cut corners transparent.
    	Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	Paint paint = new Paint();
    	Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    	RectF rectF = new RectF(rect);
    	float roundPx = 3; 

    	paint.setAntiAlias(true);
    	canvas.drawARGB(0, 0, 0, 0);
    	paint.setColor(color);
    	canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
       	// SRC_IN keeps bitmap pixels only where the 3 px rounded rect was drawn. The paint color
       	// serves only as an opaque mask.
       	paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    	canvas.drawBitmap(bitmap, rect, rect, paint);

    	return output;
    }
    
}
