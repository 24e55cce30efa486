/*
 * Gathers static helpers that the app's screens call: hashing and hex output, a hand-written
 * Base64 encoder, string escaping, dp and pixel conversion, bitmap decoding, scaling, rotation and
 * Base64 transfer, network and app-version queries, server image URLs, input checks and 12/24-hour
 * time conversion. The methods are independent apart from a few small chains: getAppVersion and
 * isVersionChanged build on the package-info lookups, base64EncodeImageString decodes through
 * convertStringToBitmap, and encodeToSHA256 formats through bytesToHexString. The one piece of
 * shared state is a MediaPlayer created on the first button click and reused by later ones. Many
 * methods catch their own failures and return a fallback such as null, 0 or an empty string
 * instead of throwing.
 */
package com.telrovik.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.telrovik.GOPLib.ThreadSafeHttpClient;
import com.telrovik.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Utils {
    /*-----------------------------------------------------------------------------------
     *
     *                                   Variables
     *
     *-----------------------------------------------------------------------------------*/
	
    private static MediaPlayer mediaPlayer = null;
    
	/*-----------------------------------------------------------------------------------
    *
    *                                    Functions
    *
    *-----------------------------------------------------------------------------------*/
	public static String md5(String str){
		// Hashes the bytes of str in the platform default charset and appends each digest byte as
		// two lowercase hex digits, so a result has 32 characters. %02x on a byte prints its
		// unsigned value, so negative bytes do not widen to eight digits. If MD5 is unavailable,
		// the error is logged and an empty string comes back.
		StringBuffer hStr = new StringBuffer();
		try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        byte[] digest = md.digest(str.getBytes());
	        for (int i=0;i<digest.length;i++) {
	          hStr.append(String.format("%02x",digest[i]));
	        }
	      } catch (NoSuchAlgorithmException e) {
	    	  Log.e("Lumora", "Utils::md5: "+e.toString());
	      }
		return hStr.toString();
	}
	
    /**
     * Divides by the density scale, densityDpi / 160: on a 320 dpi screen, 96 px becomes 96 / 2 =
     * 48 dp. The Context-first overload further down uses the same formula.
     */
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }
	
    /*** Replaces the following characters in the string with their actual meanings
	 * Use:
		 * When the string is being used in XML
		&		&amp;
		"		&quot;
		'		&apos;
		<		&lt;
		>		&gt;
	 */
	public static String xmlEscape(String str){
		// The ampersand must be replaced first; if it were replaced later, the ampersands of
		// entities just inserted, such as &lt;, would turn into &amp;lt;. None of the five
		// characters is special in a regex, so replaceAll matches them literally.
		return str.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
	/**
	 * Get color name from room Id
	 * @param pContext
	 * @param colorid
	 * @return
	 */
	public static String  colorNameFromRoomId(Context pContext, int colorid)
	{
		// Ids 0 to 9 each map to one localized color string; any other id falls through the switch
		// and leaves the empty string.
		Resources res = pContext.getResources();
		String  name = "";
		switch (colorid) {
            case 0:
            	name = res.getString(R.string.color_black);
            	break;
            case 1:
            	name = res.getString(R.string.color_green);
            	break;
            case 2:
            	name = res.getString(R.string.color_blue);
            	break;
            case 3:
            	name = res.getString(R.string.color_red);
            	break;
            case 4:
            	name = res.getString(R.string.color_yellow);
            	break;
            case 5:
            	name = res.getString(R.string.color_purple);
            	break;
            case 6:
            	name = res.getString(R.string.color_orange);
            	break;
            case 7:
            	name = res.getString(R.string.color_aqua);
            	break;
            case 8:
            	name = res.getString(R.string.color_pink);
            	break;
            case 9:
            	name = res.getString(R.string.color_white);
            	break;
		}
		return name;                   
	}
	
	public static String getDateWithTimeIntervalSinceNow(long hours)
	{
		// hours is a long, so the millisecond product is computed in long arithmetic; hours = 2
		// moves the instant back 7,200,000 ms. Negative hours give a time in the future.
		Date aDate = new Date(System.currentTimeMillis() - (hours*60*60*1000));
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		// Formatting in UTC gives a timestamp that does not depend on the device zone: fourteen
		// digits from year to second, with no separators.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String returnString = formatter.format(aDate);
		return returnString;
	}
	
	public static void playButtonClick(Context pContext)
	{
		// Play the button click
		if( mediaPlayer == null )
		{
			// The player is created once and kept in the static field, so each later click
			// restarts the same sound instead of allocating a new player. create returns null when
			// it cannot prepare the sound; the null check below covers that, and the next click
			// then tries again.
			try {
			mediaPlayer = MediaPlayer.create(pContext, R.raw.tock);
				
			} catch (IllegalStateException e) {
			  	Log.e("Lumora", "Utils::playButtonClick: "+e.toString());
			}
		}
		if(mediaPlayer != null )
		{
			mediaPlayer.start();
		}
						
	}
	/***
	 * format input string as time
	 * @param dateStr
	 * @return
	 */
	public static String formatDate(String dateStr){
		// Only a four-character string is reformatted, as hours then minutes: "0930" gives
		// "09:30". Any other length gives an empty string, and a null argument throws.
		String rslt = "";
		if(dateStr.length()==4)
			rslt = dateStr.substring(0,2)+":"+dateStr.substring(2);
		return rslt;
	}
	/**
	 * Base64 encoding that inserts a line feed after every 72 input bytes
	 */
	public static String base64Encode(String inputStr)
	{
		byte [] dst = null;
		byte [] src = inputStr.getBytes();
	    byte [] encodeData = new byte[64];
		int i,j,k,xx,ch,c,len;
		String charSet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

		// Builds the 64-entry lookup table, so a six-bit value from 0 to 63 indexes directly into
		// its output character.
		for (i=0;i<encodeData.length;i++)
	        encodeData[i] = (byte)charSet.charAt(i);

	    // Output size: 4 characters per started 3-byte group, plus one line feed per full 72 input
	    // bytes; e.g. 100 bytes gives 136 + 1 = 137 bytes. The length comes from
	    // src.length, the number of encoded bytes.
	    dst = new byte[(((src.length+2)/3*4)+(src.length/72))];
	    i = 0;
	    j = 0;
	    ch = 0;
        xx = 0;
        len = 0;

        // k starts at i, which is 0 here, so the loop visits every source byte once. ch counts the
        // position inside the current 3-byte group, and xx keeps the previous byte, whose low bits
        // the next output character needs.
        for(k=i; k < (i+src.length); k++)
        {
           // Bytes above 127 become negative ints, but every use below masks the shifted value
           // with 0x3F, 0x30, 0x3C, 0x0F or 0x03, so the sign extension never reaches the table
           // index.
           c = (int)src[k];

           // Trace for the input "Man" (77, 97, 110): case 1 emits index 77>>2 = 19, "T". Case 2
           // combines the low two bits of 77 (16) with the top four bits of 97 (6) into 22, "W".
           // Case 3 combines the low four bits of 97 (4) with the top two bits of 110 (1) into 5,
           // "F", then 110 & 0x3F = 46 gives "u". The result is "TWFu".
           switch (++ch) {
            case 1:
                         dst[j++] =encodeData[(c >> 2) & 0x3F];
                         break;

           case 2:
                         dst[j++] = encodeData[((xx << 4) & 0x30) | ((c >> 4) & 0x0F)];
                         break;



            case 3:
            		 dst[j++] = encodeData[((xx << 2) & 0x3C) | ((c >> 6) & 0x03)];
                     dst[j++] = encodeData[c & 0x3F];
                     ch = 0;
                     break;

                  }

           xx = c;

           // len counts input bytes, not output characters, so a line feed lands after every 72
           // source bytes, which is 96 encoded characters; this matches the src.length/72 term in
           // the buffer size.
           if(++len >= 72)
           {
        	   dst[j++] = (byte)0x0A;
        	   len =0;
        	   }
		}
        // After the loop, ch tells how many bytes the last group holds. With one leftover byte,
        // its low two bits make one more character, followed by two padding characters. With two,
        // the low four bits of the second byte make one character, followed by one padding
        // character. Zero leftover needs nothing, because case 3 already emitted four characters.
        switch (ch) {
        case 1:
                dst[j++] = encodeData[(xx << 4) & 0x30];
                dst[j++] = (byte)0x3D;
                dst[j++]  = (byte)0x3D;
                break;

         case 2:
                 dst[j++] = encodeData[(xx << 2) & 0x3C];
                 dst[j++] = (byte)0x3D;
                 break;

         default:

             break;
        }

		// Decodes the buffer with the platform default charset; every byte written is ASCII, so
		// the text is the same in any ASCII-compatible charset.
		String output = new String(dst);
		return output;
	}
	public static String textToHtml(String str){
		// Ampersands are escaped first, so the entities added by the following steps keep their
		// own ampersand.
		String output = str.replaceAll("&", "&amp;");
		output = output.replaceAll("<", "&lt;");
		output = output.replaceAll(">", "&gt;");
		output = output.replaceAll("\"\"", "&quot;");
		output = output.replaceAll("'", "&#039;");
		// Line breaks become <br> tags only after the angle brackets were escaped, so these
		// inserted tags survive as markup.
		output = output.replaceAll("\n", "<br>");
		return output;
	}
	public static String localizeAsNumber(String defaultDecimal, String str)
	{
		// Each dot is replaced literally (String.replace, not a regex), so "1.5" with "," gives
		// "1,5"; a null separator returns str unchanged.
		String rslt = str;
		if(defaultDecimal != null)
		{
			rslt = str.replace(".", defaultDecimal);
		}
		return rslt;		
	}
	
	public static Bitmap cleanBitmap(Bitmap bmSrc)
	{
		// Scaling to the same width and height can hand back the same Bitmap object. The identity
		// check makes sure bmSrc is recycled only when a separate copy was made, because recycling
		// the returned object would leave the caller an unusable bitmap.
		Bitmap  tempBmp = Bitmap.createScaledBitmap(bmSrc, bmSrc.getWidth(), bmSrc.getHeight(), true);
		if (tempBmp != bmSrc) {
			bmSrc.recycle();
		}
		
		System.gc();
		
		// Wrapping in a BitmapDrawable and reading the bitmap back returns the tempBmp instance.
		BitmapDrawable bt = new BitmapDrawable(tempBmp);
		return bt.getBitmap();
	}
	
	public static void cleanDrawableResource(Drawable bgDrawable)
	{
		// Clearing the callback detaches the drawable from the view that registered itself, so the
		// drawable no longer holds a reference to that view. A null drawable is ignored.
		if (bgDrawable != null)
			bgDrawable.setCallback(null);
	}
	
	/*
	 * get resource id from resource name 
	 * */
	public static int getDrawableResourceId(Context ctx, String resName)
	{
		// getIdentifier returns 0 when the app package has no drawable of that name, and 0 is also
		// the result if the lookup throws, so callers must treat 0 as not found.
		int drawableId=0;
		
		try {
			drawableId = ctx.getResources().getIdentifier(resName, "drawable", ctx.getPackageName());
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return drawableId;
	}

	/*
	 * convert byte to hexadecimal string
	 */ 
	private static String bytesToHexString(byte[] bytes) {
        // Masking with 0xFF gives the unsigned value 0 to 255. toHexString drops leading zeros, so
        // one-digit values get a '0' in front: byte 0x0A becomes "0a", and each byte always yields
        // two characters.
        StringBuffer sb = new StringBuffer();
        for(int i=0; i<bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if(hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
 
        return sb.toString();
    }
	
	/*
     * Get an SHA-256 encoded hex string representation of the string
     */
    public static String encodeToSHA256(String str)
    {
        // Hashes the UTF-8 bytes, so the result does not depend on the platform charset; SHA-256
        // gives 32 bytes, which is 64 hex characters. Either caught exception leaves the initial
        // null as the result.
        String encodedStr = null;
        
        try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update(str.getBytes("UTF-8"));
			byte[] digest = md.digest();
			encodedStr = bytesToHexString(digest);
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        
        return encodedStr;
    }

    public static double round(String unrounded) {
        // Rounds to two decimals by formatting and parsing again; the format uses US symbols,
        // so the decimal separator is always a dot that parseDouble accepts.
        DecimalFormat df = new DecimalFormat( "##.00", new DecimalFormatSymbols(Locale.US) );
        // "3.14159" formats to "3.14" and parses to 3.14. The pattern requires no integer digit,
        // so 0.5 formats to ".50", which parseDouble still reads as 0.5. DecimalFormat rounds
        // half-even by default, and non-numeric input throws NumberFormatException.
        String formattedNumber = df.format( Double.parseDouble(unrounded) );
      return Double.parseDouble(formattedNumber);
  }
    
    
    public static double roundNoTrail(String unrounded) {
        // Rounds to a whole number with DecimalFormat's default half-even rounding, so "2.5" gives
        // 2.0 and "3.5" gives 4.0. The symbols here come from the default locale, unlike in round
        // above.
        DecimalFormat df = new DecimalFormat( "##" );
        String formattedNumber = df.format( Double.parseDouble(unrounded) );
      return Double.parseDouble(formattedNumber);
  }
    
	
	/**
	 * read image from resources and convert it to base64 string
	 * @param resource
	 * @param resourceId
	 * @return
	 */
	public static String convertImgToString(Resources resource, int resourceId) {
		Bitmap bm = null;
		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bo.inDither = false; // Disable Dithering mode
		bo.inPurgeable = true; // Tell to gc that whether it needs free memory,
		// the Bitmap can be cleared
		bo.inInputShareable = true; // Which kind of reference will be used to
		// recover the Bitmap data after being
		// clear, when it will be used in the
		// future
		bo.inTempStorage = new byte[32768];

		// Decodes the resource into a fresh bitmap, then compresses it as PNG; PNG is lossless, so
		// the quality value 100 has no effect. Base64.DEFAULT wraps the output with line breaks,
		// unlike the NO_WRAP flag used in base64EncodeImageString.
		bm = BitmapFactory.decodeResource(resource, resourceId, bo);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] b = baos.toByteArray();
		String encodedImageStr = Base64.encodeToString(b, Base64.DEFAULT);
		return encodedImageStr;
	}
	
	/**
	 * convert bitmap to base64 string
	 * @param resource
	 * @param bm
	 * @return
	 */
	public static String convertImgToString(Resources resource, Bitmap bm) {
		// Applies the same PNG and Base64 steps as the resource overload to a bitmap the caller
		// already holds.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		String encodedImageStr = Base64.encodeToString(baos.toByteArray(),
				Base64.DEFAULT);
		return encodedImageStr;
	}

	/**
	 * Convert base64 encoded string to Image
	 * @param imgStr
	 * @return
	 */
	public static Bitmap convertStringToBitmap(String imgStr) {
		// Base64.decode throws IllegalArgumentException on bad padding. decodeByteArray returns
		// null when the bytes are not a decodable image, so callers must check the result for
		// null.
		byte[] decodedString = Base64.decode(imgStr, Base64.DEFAULT);

		BitmapFactory.Options bo = new BitmapFactory.Options();
		bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bo.inDither = false; // Disable Dithering mode
		bo.inPurgeable = true; // Tell to gc that whether it needs free memory,
		// the Bitmap can be cleared
		bo.inInputShareable = true; // Which kind of reference will be used to
		// recover the Bitmap data after being
		// clear, when it will be used in the
		// future
		bo.inTempStorage = new byte[32768];

		Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
				decodedString.length, bo);
		
		return decodedByte;
	}

	/**
	 * get scaled bitmap having width/height of 100px each
	 * @param bm
	 * @return
	 */
	public static Bitmap getScaleBitmap(Bitmap bm) {
		// Stretches the bitmap to exactly 100 by 100, whatever the source aspect ratio; filter
		// false picks the nearest pixels instead of interpolating.
		int h = 100, w = 100;
		Bitmap scaledBM = Bitmap.createScaledBitmap(bm, w, h, false);
		return scaledBM;
	}
	
	/**
	 * get scaled bitmap having width/height of wxh px 
	 * @param bm
	 * @return
	 */
	public static Bitmap getScaleBitmap(Bitmap bm, int height, int width) {
		// The parameters come height before width, while createScaledBitmap takes width first; the
		// locals hand each value to its own position.
		int h = height, w = width;
		Bitmap scaledBM = Bitmap.createScaledBitmap(bm, w, h, false);
		return scaledBM;
	}

	public static String base64EncodeImageString(String imageString) {
		String returnString = new String();
		try{
			// Round trip: decodes the Base64 image, re-encodes it as PNG and Base64-encodes it
			// with NO_WRAP, so the result is one line without breaks. Only IllegalStateException
			// is caught, and in that case the empty string is returned.
			Bitmap bm = convertStringToBitmap(imageString);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
			returnString = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
			
		}catch (IllegalStateException e) {
			Log.e("Lumora", "Utils::base64EncodeImageString: " + e.toString());
		}
		
		return returnString;
	} 
	
	public static boolean isNetworkAvailable(Activity act) {
		// Online means an active network exists that is both available and connected. A null
		// NetworkInfo, as when no network is active, counts as offline and is logged.
		ConnectivityManager connectivityManager = (ConnectivityManager) act
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		boolean online = false;
		// Are we connected?
		if (networkInfo != null && networkInfo.isAvailable()
				&& networkInfo.isConnected()) {
			online = true;
		} else {
			online = false;
		}

		boolean connect = true;
		if (!online) {
			Log.e("GOPLib", "Network is not connected");
			connect = false;
		}

		return connect;
	}
	
	/**
	 * Converting DPs to pixel
	 * @param pContext
	 * @param dp
	 * @return
	 */
	public static float convertDpToPixel (Context pContext, float dp)
	{
		Resources resources = pContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Inverse of convertPixelsToDp: 48 dp at 320 dpi gives 48 × 2 = 96 px.
		float px = dp * (metrics.densityDpi/160f);
		return px;
	}
	/**
	 * Function to convert dp to px
	 * @return
	 */
	public static int dpToPx(Resources res, int dp) 
	{       
	    // applyDimension multiplies by the display density, and the cast truncates: at density
	    // 1.5, 15 dp gives 22.5, returned as 22.
	    return (int)  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());    
	}

	public static float convertPixelsToDp(Context pContext, float px){
		Resources resources = pContext.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Same formula as the overload that takes px first; both give 48 dp for 96 px at 320 dpi.
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}
	 /**
	 * Copy the  input to output stream
	 * @param is
	 * @param os
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
		// Copies in 1024-byte chunks until read reports end of stream with -1. Only count bytes of
		// each chunk are written, so a short final read copies no stale buffer data. Any exception
		// ends the copy silently, and neither stream is closed here, so the caller keeps ownership
		// of both.
		final int buffer_size=1024;
		try
		{
			byte[] bytes=new byte[buffer_size];
			while(true) {
				int count=is.read(bytes, 0, buffer_size);
				if(count==-1)
					return;
				os.write(bytes, 0, count);
			}
		} catch(Exception ex){}
	}
    
    /*----------------------------
	 	public methods
	----------------------------*/
	public static String downloadImageUrl(String serverURL, String token, String did){
		String iconURL = null;

		// Returns null unless serverURL and did are both non-empty. serverURL is joined directly
		// to a relative path, so it needs its own trailing slash.
		if((serverURL != null )&&(serverURL.length()!=0)&&(did != null)&&(did.length()!=0))
		{

			String stringConst1 = "gwr/gop.php?fmt=image&cmd=DeviceGetImage&data=";

			String fieldsPart1 = "<gip><token>";
			String fieldsPart2 = token;
			String fieldsPart3 = "</token><did>";
			String fieldsPart4 = did;
			String fieldsPart5 = "</did></gip>";

			// The request data is a small XML document with the token and the device id, each
			// between its own tags.
			String fields = String.format("%s%s%s%s%s", fieldsPart1, fieldsPart2, fieldsPart3, fieldsPart4, fieldsPart5);

			iconURL = String.format("%s%s",serverURL, stringConst1);
			try {
				// URLEncoder turns angle brackets and slashes into percent escapes (< becomes %3C)
				// and spaces into '+'. If encoding fails, the URL is returned without its data
				// part.
				String encodedurl = URLEncoder.encode(fields, "ISO-8859-1");
				iconURL = String.format("%s%s", iconURL, encodedurl);
			} catch (Exception ex) {
				Log.e("Util LMR", "UrlImageView::downloadImageUrl "+ex.toString());
			}
		}
		return iconURL;
	}
	
	/**
	 * Build the url for downloading a scene image
	 * @param serverURL
	 * @param token
	 * @param sid
	 * @return
	 */
	public static String downloadSceneImageUrl(String serverURL, String token, String sid){

		
			// Same URL layout as downloadImageUrl, but with the scene command and an sid element.
			// No argument is checked here, so a URL is always built, and a null value is formatted
			// as the text "null".
			String stringConst1 = "gwr/gop.php?fmt=image&cmd=SceneGetImage&data=";

			String fieldsPart1 = "<gip><token>";
			String fieldsPart2 = token;
			String fieldsPart3 = "</token><sid>";
			String fieldsPart4 = sid;
			String fieldsPart5 = "</sid></gip>";

			String fields = String.format("%s%s%s%s%s", fieldsPart1, fieldsPart2, fieldsPart3, fieldsPart4, fieldsPart5);

			String iconURL = String.format("%s%s",serverURL, stringConst1);
			try {
				String encodedurl = URLEncoder.encode(fields, "ISO-8859-1");
				iconURL = String.format("%s%s", iconURL, encodedurl);
			} catch (Exception ex) {
				Log.e("Util LMR", "UrlImageView::downloadSceneImageUrl "+ex.toString());
			}
	
		return iconURL;
	}
	
	public static String getRealPathFromURI(Activity pContext, Uri contentUri) {
		 
	     

	        String[] proj = { MediaStore.Images.Media.DATA };
	        // managedQuery ties the cursor's lifecycle to the activity, so it is not closed here.
	        // The path comes from the DATA column of the first row; a null cursor leaves path
	        // null.
	        Cursor cursor = pContext.managedQuery(contentUri, proj, null, null, null);
	 

	        String path = null;
	        
	        if( cursor != null )
	        {
	        int column_index = 
	                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	         path = cursor.getString(column_index);
	        }
	        return path;
	    }
	 
	 /**
	  * Function to rotate image
	  * @param pContext
	  * @param pBitmap
	  * @param pUri
	  * @return
	  */
	 public static Bitmap rotateImage(Context pContext,  Bitmap pBitmap, Uri pUri)
	 {
		 // rotate stays 0 unless the file's EXIF orientation says 90, 180 or 270 degrees. Any
		 // failure while reading is printed and also leaves 0, which produces an unrotated copy.
		 int rotate = 0;		 

			int w = pBitmap.getWidth(); 
			int h = pBitmap.getHeight(); 
		 try {
			  pContext.getContentResolver().notifyChange(pUri, null);
			 // The EXIF data is read from the file named by the Uri's path component.
			 File imageFile = new File(pUri.getPath());

			 //Read exif data
			 ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
			 int orientation = exif.getAttributeInt(
			         ExifInterface.TAG_ORIENTATION,
			         ExifInterface.ORIENTATION_NORMAL);
			 
			 switch (orientation) {
			        case ExifInterface.ORIENTATION_ROTATE_270:
			        	rotate = 270;
			            break;
			        case ExifInterface.ORIENTATION_ROTATE_180:
			        	rotate = 180;
			            break;
			        case ExifInterface.ORIENTATION_ROTATE_90:
			        	rotate = 90;
			            break;
			     }

			 }
		      catch (Exception e) {
			         e.printStackTrace();
			 }  

			
	    Matrix mtx = new Matrix();

	    mtx.postRotate(rotate);
	    
	    // createBitmap applies the rotation to the whole source area. For 90 or 270 degrees the
	    // result swaps width and height, so 400 × 300 becomes 300 × 400.
	    return Bitmap.createBitmap(pBitmap, 0, 0, w, h, mtx, true);
	 }

	 /**
	  * Decode file and return bitmap
	  * @param pPath
	  * @return
	  */
	 
	 public static Bitmap decodeBitmapFile(String pPath){
	     Bitmap bitmap = null;
	     File file = new File(pPath);
	     try {
	         //Decode image size
	         BitmapFactory.Options o = new BitmapFactory.Options();
	         // This first pass uses inJustDecodeBounds, so it only reads the dimensions into
	         // outWidth and outHeight and allocates no pixels.
	         o.inJustDecodeBounds = true;
	         BitmapFactory.decodeStream(new FileInputStream(file),null,o);

	         //The new size we want to scale to
	         final int REQUIRED_SIZE=70;

	         //Find the correct scale value. It should be the power of 2.
	         int width_tmp=o.outWidth, height_tmp=o.outHeight;
	         int scale=1;
	         // Doubles scale as long as halving once more still leaves both sides at 70 or more.
	         // Trace for 1000 × 800: scales 1, 2 and 4 pass (500/400, 250/200, 125/100). At scale
	         // 8 the width gives 1000/8/2 = 62, below 70, so the loop stops at 8, and the decode
	         // yields about 125 × 100.
	         while(true){
	             if(width_tmp/scale/2<REQUIRED_SIZE || height_tmp/scale/2<REQUIRED_SIZE)
	                 break;
	             scale*=2;
	         }

	         //Decode with inSampleSize
	         BitmapFactory.Options o2 = new BitmapFactory.Options();
	         o2.inSampleSize=scale;
	         // The second pass decodes with inSampleSize from a fresh stream, since the first one
	         // was consumed. A missing file returns null.
	         bitmap = BitmapFactory.decodeStream(new FileInputStream(file), null, o2);

	     } catch (FileNotFoundException e) {}
	     return bitmap;
	 }
	 
	 
	 public static BitmapDrawable resizeImage( Context context, Bitmap bitmap, int w, int h ){
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int newWidth = w;
			int newHeight = h;
			// Each axis gets its own factor, so the aspect ratio is not kept: 200 × 100 resized to
			// 50 × 50 gives 0.25 and 0.5. The float cast keeps these factors from truncating to 0.
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
		
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			return new BitmapDrawable( context.getResources(), resizedBitmap );
		}

	 public static String getDeviceName()
	 {
		 String model = Build.MODEL;
		 return model;
	 }
	 
	 /**
	  * function to get bitmap from url
	  * @param src
	  * @return
	  */
	    public static Bitmap getBitmapFromURL(String src) {
	        try {
	        	// The client returned by ThreadSafeHttpClient.getNewHttpClient is cast to
	        	// DefaultHttpClient, so any other type would throw ClassCastException here. The
	        	// response body goes to the decoder as it is: a body that is not an image yields
	        	// null, and so does any IOException.
	        	DefaultHttpClient client = (DefaultHttpClient) ThreadSafeHttpClient.getNewHttpClient();
	            HttpGet get = new HttpGet(src);
	            HttpResponse resp;

	            resp = client.execute(get);
	            
	            Bitmap bitmap = null;
	    	    BitmapFactory.Options bo = new BitmapFactory.Options();
	    	    bo.inPreferredConfig = Bitmap.Config.ARGB_8888;
	    		bo.inDither = false; // Disable Dithering mode
	    		bo.inPurgeable = true; // Tell to gc that whether it needs free memory,
	    		// the Bitmap can be cleared
	    		bo.inInputShareable = true; // Which kind of reference will be used to
	    		// recover the Bitmap data after being
	    		// clear, when it will be used in the
	    		// future
	    		bo.inTempStorage = new byte[32768];

	    		bitmap = BitmapFactory.decodeStream(resp.getEntity()
	    				.getContent(), null, bo);
	            
	            return bitmap;

	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }
	    
		/**
		 * Get version code of application from AndroidManifest.xml
		 * @param pContext
		 * @return int
		 */
		public static int getVersionCode(Context pContext)
		{
			// Falls back to 0 when the package lookup fails.
			int versionCode = 0;
			try {
				PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(
						pContext.getPackageName(), 0);
				versionCode = packageInfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			return versionCode;
				
			
		}
		
		/**
		 * Get version name  of applciation from AndroidManifest.xml
		 * @param pContext
		 * @return
		 */
		public static String getVersionName(Context pContext){
			// Falls back to an empty string when the lookup fails; versionName itself can be null
			// when the manifest sets none.
			String versionName = "";		
			try {
				PackageInfo packageInfo = pContext.getPackageManager().getPackageInfo(
						pContext.getPackageName(), 0);
				versionName = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			return versionName;
		}
		
	    /**
	     * get app version. VersionName + VersionCode
	     * @return
	     */
	    public static String getAppVersion(Context pContext) {
	        // A version name of "2.1" and a version code of 45 give "V2.1.45".
	        String version = "V" + getVersionName(pContext) + "." +  getVersionCode(pContext);
	        return version;
	    }
	    
	    /**
	     * Function to check current app version with stored version
	     * @param pContext
	     * @param pVersionCode
	     * @return
	     */
	    public static boolean isVersionChanged(Context pContext, int pVersionCode)
	    {
	    	boolean isChanged = false;
	    	
	    	// Any difference counts as a change, whether pVersionCode is lower or higher than the
	    	// installed code.
	    	int currVersionCode =  getVersionCode(pContext);
	    	
	    	if( currVersionCode != pVersionCode )
	    	{
	    		isChanged = true;
	    	}
	    	
	    	return isChanged;
	    }
	    
    /**
     * Checks if passed data is valid or not
     * @param username
     * @return
     */
    public static boolean checkEmailValid(String username) {
	    boolean returnvalue = false;
	    // Null and empty strings are rejected before the pattern runs, because the matcher would
	    // throw on null.
	    if(username!=null && username.length()>0){
    		if(checkEmail(username)){
    			returnvalue = true;
    		}
	    }
	    return returnvalue;
   }
    
    public static boolean checkEmail(String email) {
	    String emailStringPattern = "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";
	    Pattern emailPattern = Pattern.compile(emailStringPattern);	    		   
	    return emailPattern.matcher(email).matches();
    }
    
    /**
     * Checks if passed data is valid or not
     * @param password
     * @param retypepassword
     * @return
     */
    public static boolean checkPasswordValid(String password, String retypepassword) {
	    // Only checks that both strings are non-empty; checkPasswordMatch is the method that
	    // compares them.
	    boolean returnvalue = true;
	    if(password==null || password.length()<=0){
	    		returnvalue = false;
	    }
	    if(retypepassword==null || retypepassword.length()<=0){
    		returnvalue = false;
	    }
	    
	    return returnvalue;
   }
    
    public static boolean checkPasswordValid(String password) {
    	boolean returnvalue = true;
	    if(password==null || password.length()<=0){
	    		returnvalue = false;
	    }
	    return returnvalue;
   }
    
    /**
     * Checks if passed data is valid or not
     * @param password
     * @param retypepassword
     * @return
     */
    public static boolean checkPasswordMatch(String password, String retypepassword) {
	    // A null argument sets returnvalue to false, and the && stops before compareTo, so null
	    // never reaches the comparison. The comparison is exact and case-sensitive: "Secret" and
	    // "secret" do not match.
	    boolean returnvalue = true;
	    if(password==null || password.length()<=0){
	    		returnvalue = false;
	    }
	    if(retypepassword==null || retypepassword.length()<=0){
    		returnvalue = false;
	    }
	    if(returnvalue && password.compareTo(retypepassword)!=0){
	    	returnvalue = false;
	    }	      
	    return returnvalue;
   }
   
    public static void gwServerRequestHasEncounteredError (int resultCode, String alertTitle, String message, Context aContext)
	{
	}
    
    /**
	* 
	* Return the version of app we are running right now
	* 
	*/
	
	public static int isWhichVersion (Context context)
	{
		
		
        // Starts at 1 and keeps that value when no branch matches or anything throws. The package
        // name is lowercased and tested against fixed substrings in a set order. The first match
        // sets the result, so a name that contains two of them gets the number of the earlier one.
        int result = 1;
	   	try {
	   		
	   		if(context.getPackageName() != null)
		   	{
		   		
		   		if(!context.getPackageName().toLowerCase().contains("GreenWave"))
		   		{
		   			if(context.getPackageName().toLowerCase().contains("nuon"))
		   			{
		   				result = 2;
		   			}else if(context.getPackageName().toLowerCase().contains("genesis"))
		   			{
		   				result = 5;
		   			}else if(context.getPackageName().toLowerCase().contains("seasnve"))
		   			{
		   				result = 3;
		   			}else if(context.getPackageName().toLowerCase().contains("eon"))
		   			{
		   				result = 4;
		   			}else if(context.getPackageName().toLowerCase().contains("dong"))
		   			{
		   				result = 6;
		   			}else if(context.getPackageName().toLowerCase().contains("ecogrid"))
		   			{
		   				result = 7;
		   			}else if(context.getPackageName().toLowerCase().contains("spausnet"))
		   			{
		   				result = 8;
		   			}else if(context.getPackageName().toLowerCase().contains("fortum"))
		   			{
		   				result = 9;
		   			}
		   		}
		   	}		   	 
	      
	    }catch(Exception ex)
	    {
	    	
	    }
	   return result;
	}
	
	public static String formatDateTo12Hour(String pDate)
	{
		String date = pDate;
		
		try {
		
			// Only input without "M" that has a colon is treated as 24-hour time. Anything else,
			// including text that already carries AM or PM, comes back unchanged, as does input
			// that fails to parse.
			if( !pDate.contains("M") && pDate.contains(":"))
			{	
				SimpleDateFormat format = new SimpleDateFormat("hh:mm");
	
				int hour = Integer.parseInt(pDate.substring(0, pDate.indexOf(":")));
				int mins = Integer.parseInt(pDate.substring(pDate.indexOf(":") + 1));
				
				
				Calendar s = Calendar.getInstance();
				s.set(s.get(Calendar.YEAR), s.get(Calendar.MONTH), s.get(Calendar.DAY_OF_WEEK), hour, mins);
				// "h:mmaa" prints the hour without a leading zero and adds the locale's AM/PM
				// marker: "14:05" becomes "2:05PM" in an English locale.
				SimpleDateFormat out = new SimpleDateFormat("h:mmaa");
				String outDate = out.format(s.getTime());
					
				date = outDate.toString();
			
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return date;
		
	}
	
public static String formatDateTo24Hour(String pDate)
{
	String date = pDate;
	try {
		// Only input with both "M" and a colon is converted; the two characters after the colon
		// are read as the minutes.
		if( pDate.contains("M") && pDate.contains(":"))
		{				
			int hour = Integer.parseInt(pDate.substring(0, pDate.indexOf(":")));
							
			int mins = Integer.parseInt(pDate.substring(pDate.indexOf(":") + 1, pDate.indexOf(":") + 3));
						
			Calendar cal = Calendar.getInstance();
			
			// Calendar.HOUR runs from 0 to 11, so 12 is stored as 0: "12:30AM" gives "00:30" and
			// "12:30PM" gives "12:30". "2:05PM" sets hour 2 with PM and gives "14:05".
			cal.set(Calendar.HOUR, hour > 11 ? 0 : hour);
			cal.set(Calendar.MINUTE, mins);
			cal.set(Calendar.AM_PM, 0);
			
			// Any "P" in the text selects PM; otherwise AM stays set.
			if( pDate.contains("P"))
			{
				cal.set(Calendar.AM_PM, 1);
			}
			
			SimpleDateFormat out = new SimpleDateFormat("HH:mm");
			String outDate = out.format(cal.getTime());		
			date = outDate.toString();
		
		}
	}catch(Exception ex)
	{
		ex.printStackTrace();
	}
	
	return date;
	
}

public static boolean isDevice24HourFormat( Context pContext)
{
	boolean is24Hour = true;
	// Formats the current time with the device's time format and looks for an "M", as in AM or PM;
	// text without one counts as 24-hour.
	DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(pContext);
	String value = timeFormat.format(new Date());
	if (value != null) 
	{
		if( value.contains("M"))
			is24Hour = false; 
		
	}
	
	return is24Hour;
}

public static String getCurrentDate(){
    Date now = new Date();
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // The current instant in UTC, from year to second, with dashes in the date and colons in the
    // time.
    format.setTimeZone(TimeZone.getTimeZone("UTC"));
    String dateString = format.format(now);
    return dateString;
}

//Id of the default time zone
public static String getTimeZoneName() {
	// The ID of the default zone, a name such as "Europe/Paris" rather than an offset.
	TimeZone tz = java.util.TimeZone.getDefault();
	return  tz.getID();
	
}

} //Class
