/*
 * Processes camera preview frames sent to this handler's looper and turns a detected card into a
 * recognition result for the capture activity. Each decode message carries an NV21 frame, with its
 * width and height in arg1 and arg2. The frame is copied and converted to RGB, and the native
 * engine finds the card's corner quad, which is scaled to the view finder for the overlay. A frame
 * is recognized only when the focus score reaches 3.5 and the corner, area and angle checks pass;
 * a successful parse posts a succeeded message. Every decode that gets past the readiness and
 * engine checks then posts a failed message, even after a success.
 */
package dalravex.cardrec;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import dalravex.exocrengine.DALRAVEXEngine;

import card.scan.CameraHelper;
import card.scan.LogUtil;
import card.scan.ResUtil;
import card.engine.EngineCheck;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

@NBSInstrumented
public final class DecodeHandler extends Handler {

	public static final String TAG = DecodeHandler.class.getSimpleName();
	public Point cameraResolution;
	public Point screenResolution;
	/**
	 * Factors that map preview pixel coordinates onto view finder coordinates; handleMessage
	 * recomputes them before every decode.
	 */
	public double xScale = 1.0, yscale = 1.0;
	/**
	 * Inspector object used by the instrumentation hooks that wrap handleMessage.
	 */
	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	/**
	 * How checkIsEqual compares results: exact string equality, or Levenshtein distance within
	 * errRate of the stored string's length.
	 */
	public enum matchTypt{
		PRECISEMATCH,FUZZYMATCH
	}

	//图像采集模式
	public final int EXTRACT_IDCARD_IMAGE_MODE_FAST = 0x01;
	/**
	 * These and the FAST flag are distinct single bits, so modes can be OR-ed together.
	 */
	public final int EXTRACT_IDCARD_IMAGE_MODE_FINE = 0x02;
	public final int EXTRACT_IDCARD_IMAGE_MODE_BOARDER = 0x04;
	public final int EXTRACT_IDCARD_IMAGE_MODE_DETECT = 0x08;
	/**
	 * Copy of the most recent frame. It only grows, so it can be longer than the current frame;
	 * getLastData reads just mPreviewWidth by mPreviewHeight from it.
	 */
	public byte[] lastData;
	public int mPreviewWidth;
	public int mPreviewHeight;

	/**
	 * Shared by checkIsEqual and checkQuad; once more than 31 calls have been made in total, both
	 * return true at once. Nothing in this class resets it.
	 */
	public int compareCount = 0;
	//是否使用双次法
	public int doubleCheckSameCount = 1;      // 保存几帧数据
	public int doubleCheckSameNum = 0;       // 重复结果个数
	public int doubleCheckSameHold = 1;      // 通过重复结果个数的阈值

	/**
	 * Used by checkQuad: after 5 quads are stored, the next one passes only if all 5 match it.
	 */
	public int sameCount = 5;      // 保存几帧数据
	public int sameNum = 0;       // 重复结果个数
	public int sameHold = 5;      // 通过重复结果个数的阈值


	/**
	 * Write position into lastResults or lastQuad, shared by both history checks.
	 */
	public int checkIndex=0;
	/**
	 * Row counts must cover doubleCheckSameCount (1) and sameCount (5); raising those counts needs
	 * larger arrays.
	 */
	public String [] lastResults = new String[1];
	public double [][]lastQuad = new double[5][8];
	/**
	 * checkDouble accepts a value in the half-open range [b-30, b+30).
	 */
	public static final int CMP_THRESHOLD = 30;  // 坐标比较的容差
	//边界无效时标记
	public int quadNum = 0;
	//模糊时标记
	public int focusNum = 0;
	//识别成功次数
	public int frameSucceedReco = 0;
	//识别成功的bitmap
	public Bitmap cardbm = null;
	/**
	 * GBK-decoded text from the last successful recognition, before CardInfo parses it.
	 */
	public String xmlStr = null;
	//识别的证件类型
	public int cardType_2 = 1000;
	//检测区域向外扩展的量为预览高度除以该值
	public int hold = 20;
	/**
	 * The quad passes when its area times this value is at least the preview area, so with 5 the
	 * card must cover at least 20% of the frame.
	 */
	public int areaScale = 4;
	/**
	 * Degrees each corner may differ from a right angle in isAngleValidWithVertex.
	 */
	public int angleValue = 12;
	//是否开启双次法判断
	public boolean useDoubleCheck = true;

	/**
	 * Corners in preview pixels as x,y pairs: p0 top-left, p1 top-right, p2 bottom-left, p3
	 * bottom-right. All zeros means no card. When the manager reports busy, detection is skipped
	 * and the previous values stay.
	 */
	public double[] vertexData = new double[8];

	public matchTypt mMatchType = matchTypt.PRECISEMATCH;
	/**
	 * Fuzzy tolerance: a stored 18-character string allows 18 * 0.06 = 1.08, so one edit.
	 */
	public float errRate = 0.06f;

	/**
	 * Counter used to number files in savetofile; savetoJPEG also bumps it.
	 */
	public int gcount;

	public final CaptureActivity activity;

	/**
	 * Resource ids looked up by name at construction; handleMessage and the activity's handler
	 * compare message.what against them.
	 */
	public int decode_id;
	public int decode_succeeded_id;
	public int decode_failed_id;
	public int quit_id;

	public DecodeHandler (CaptureActivity activity)  {
		this.activity = activity;
		gcount = 0;

		decode_id = ResUtil.getResId(RecCardManager.getInstance().getLastResult(), "id", "decode");
		decode_succeeded_id = ResUtil.getResId(RecCardManager.getInstance().getLastResult(), "id", "decode_succeeded");
		decode_failed_id = ResUtil.getResId(RecCardManager.getInstance().getLastResult(), "id", "decode_failed");
		quit_id  = ResUtil.getResId(RecCardManager.getInstance().getLastResult(), "id", "quit");


	}




	/**
	 * 统计预览帧Y平面之后的数据中指定区域内取值大于144的字节数，超过255时返回1，否则返回0
	 */
	private  int CardColorJudge(byte movMatrix[], int previewWidth, int previewHeight){
		int colorCount = 0;
		int mainColor = 0;
		int is_success = 0;
		mainColor = previewWidth * previewHeight;
		// Indexing starts at width*height, just past the Y plane, so the chroma bytes are read.
		// For 640x480 the rows span 30 to 209 and the byte columns 80 to 559 of that plane.
		int t_w = previewWidth / 2;
		int t_st_h = (previewHeight / 2) / 8;
		int t_en_h = previewHeight / 2 - t_st_h;
		int t_st_w = t_w / 8;
		int t_en_w = t_w - t_st_w;
		for(int ch = t_st_h; ch < t_en_h;ch ++)
		{
			for(int cw = t_st_w * 2; cw < t_en_w * 2; cw ++)
			{
				int cur_c = mainColor +ch * previewWidth + cw;
				// Masking with 0xff makes the signed byte an unsigned 0 to 255 before comparing.
				int mover = movMatrix[cur_c];
				if ((mover & 0xff) > 144) {
					colorCount ++;
				}
			}
		}

		if (colorCount > 255){
			is_success = 1;
		}else {
			is_success = 0;
		}


		return is_success;
	}



	@Override
	public void handleMessage(Message message) {
		// Instrumentation hooks bracket the handling; sufRunMethod must still run on every path.
		NBSRunnableInstrumentation.preRunMethod(this);

		if (message.what == decode_id) {
			cameraResolution = (CameraHelper.getInstance()).getCameraSize().getSize();
			screenResolution = activity.getViewFinderviewSize();

			// When not ready, only three quarters of the view finder width is mapped. For example,
			// screen 1080 over camera 1920 gives 0.5625 when ready and 810/1920 = 0.421875 when
			// not.
			if (RecCardManager.getInstance().getReady()) {
				xScale = (double) screenResolution.x / (double) cameraResolution.x;
				yscale = (double) screenResolution.y / (double) cameraResolution.y;
			}
			else {
				xScale = (double) (screenResolution.x * 3 / 4) / (double) cameraResolution.x;
				yscale = (double) screenResolution.y / (double) cameraResolution.y;
			}
			decode((byte[]) message.obj, message.arg1, message.arg2);
		} else if (message.what == quit_id) {
			// Stops this thread's looper, so no later message is handled.
			Looper.myLooper().quit();
		}

		NBSRunnableInstrumentation.sufRunMethod(this);
	}


	/*保存bitmap*/
	public void saveBitmap(Bitmap bmp) throws IOException {

		// Always writes to the same DCIM file, replacing it, as a JPEG at quality 80.
		String savePath = Environment.getExternalStorageDirectory()
				+ File.separator + Environment.DIRECTORY_DCIM
				+ File.separator ;

		String imageName = "image_idcard.jpg";

		File filePic = new File(savePath + imageName);


		try {
			FileOutputStream fos = new FileOutputStream(filePic);
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return;

	}

	private void decode(byte[] data, int previewWidth, int previewHeight) {


		// The copy buffer is reallocated only when too small, which avoids a new array for each
		// same-size frame.
		if (lastData == null) {
			lastData = new byte[data.length];
		}

		if (lastData.length < data.length) {
			lastData = null;
			lastData = new byte[data.length];
		}

		// Copied so getLastData still has this frame after the caller reuses its array.
		System.arraycopy(data, 0, lastData, 0, data.length);

		mPreviewWidth = previewWidth;
		mPreviewHeight = previewHeight;

		RecCardManager.ScanType scanType = RecCardManager.getInstance().getScanType();


		// Only the ID card type sets these parameters; any other type keeps the current field
		// values.
		switch (scanType)
		{
			case DALRAVEXCardTypeIDCARD:
				cardType_2 = 1000;
				hold = 20;
				areaScale = 5;
				useDoubleCheck = false;
				mMatchType = matchTypt.PRECISEMATCH;
				break;
		}

		// When not ready the frame is only stored, and no failed message is posted.
		if (!RecCardManager.getInstance().getReady()) {
			return;
		}

		if (!EngineCheck.check()) return;

		// nv21 -> rgb888
		byte[] rgb = new byte[previewWidth * previewHeight * 3];
		long start = System.currentTimeMillis();
		// Fills rgb with 3 bytes per pixel; both detection and recognition read this buffer.
		DALRAVEXEngine.nativeNV21toRGB888(data, previewWidth, previewHeight, rgb);
		long end = System.currentTimeMillis();



		//判断画面中是否有证件
		if (!RecCardManager.getInstance().getBusy())
			DALRAVEXEngine.nativeDetectCardQuad(rgb, previewWidth, previewHeight, vertexData, 0);

		//未检测到证件四边形
		if (vertexData[0] == 0 && vertexData[1] == 0 && vertexData[2] == 0 && vertexData[3] == 0  && vertexData[4] == 0
				&& vertexData[5] == 0 && vertexData[6] == 0 && vertexData[7] == 0) {
			// With a threshold of 1, every frame without a quad clears the overlay at once.
			quadNum++;
			LogUtil.e("quadNum:" + quadNum);
			if (quadNum >= 1) {

				activity.setQuad(vertexData, false);

				quadNum = 0;
			}
		}
		else {
			quadNum = 0;
			// vd holds screen coordinates for the overlay only; vertexData stays in preview pixels
			// for the checks and for recognition.
			double[] vd = new double[8];
			vd[0] = vertexData[0] * xScale;
			vd[1] = vertexData[1] * yscale;
			vd[2] = vertexData[2] * xScale;
			vd[3] = vertexData[3] * yscale;
			vd[4] = vertexData[4] * xScale;
			vd[5] = vertexData[5] * yscale;
			vd[6] = vertexData[6] * xScale;
			vd[7] = vertexData[7] * yscale;

			activity.setQuad(vd, true);
			// Focus is scored over the whole frame on the raw NV21 data; scores below 3.5 count as
			// blurry.
			float score = DALRAVEXEngine.nativeGetFocusScore(data, previewWidth, previewHeight, 0, 0, previewWidth, previewHeight);
			boolean isFocus = score >= 3.5f;
			if (!isFocus) {
				focusNum++;
				LogUtil.e("focusNum:" + focusNum);
				// A blurry frame resets the success count.
				frameSucceedReco = 0;
				if (focusNum >= 1) {

					activity.setQuad(vd, false);

					focusNum = 0;
				}
			}
			else {
				focusNum = 0;
				//边界轮廓校验,确定是否开始识别
				if (isVerifiedWithVertex(vertexData, previewWidth, previewHeight)) {
					//识别成功次数
					frameSucceedReco++;

					// The engine writes its text result here, terminated by a zero byte.
					byte[] npBuffer = new byte[4096];
					if (cardbm != null) {
						cardbm = null;
					}

					LogUtil.e("vertexData[0]:" + vertexData[0] + "\nvertexData[1]:" + vertexData[1] +
							"\nvertexData[2]:" + vertexData[2] +
							"\nvertexData[3]:" + vertexData[3] +
							"\nvertexData[4]:" + vertexData[4] +
							"\nvertexData[5]:" + vertexData[5] +
							"\nvertexData[6]:" + vertexData[6] +
							"\nvertexData[7]:" + vertexData[7]);

					long ResdataTimet1 = System.currentTimeMillis();

					// Returns a card bitmap, or null when recognition fails; it uses the unscaled
					// preview corners.
					cardbm = DALRAVEXEngine.nativeRecoCardQuad(rgb, previewWidth, previewHeight, vertexData, npBuffer, npBuffer.length, 1, cardType_2);

					long ResdataTimet2 = System.currentTimeMillis();
					LogUtil.e("sdktime:" + (ResdataTimet2 - ResdataTimet1) + "cardType" + cardType_2 + "double" + useDoubleCheck);

					if (cardbm != null) {
						// The length is cut at the first zero byte; if there is none, all 4096
						// bytes are decoded.
						int dstBufferLength = npBuffer.length;
						for (int i = 0; i < dstBufferLength; i++) {
							byte cur_byte = npBuffer[i];

							if (cur_byte == 0) {
								dstBufferLength = i;
								break;
							}
						}
						try {
							xmlStr = new String(npBuffer, 0, dstBufferLength, "gbk");
							LogUtil.e(xmlStr);
							CardInfo cardInfo = new CardInfo();
							cardInfo.parseRecoResult(xmlStr, cardbm);

							LogUtil.e(cardInfo.toString());


							// For ID cards useDoubleCheck is false, so the first parsed result is
							// posted straight away.
							if (useDoubleCheck) {
								if (checkIsEqual(cardInfo)) {

									Message message = Message.obtain(activity.getHandler(), decode_succeeded_id, cardInfo);
									message.sendToTarget();
								}
							} else {


								Message message = Message.obtain(activity.getHandler(), decode_succeeded_id, cardInfo);
								message.sendToTarget();
							}

						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						LogUtil.e("cardbm = NULL");
					}


				}
			}
		}

		// Reached after success as well as failure, so the activity always receives a failed
		// message for a frame that got this far.
		Message messageerror = Message.obtain(activity.getHandler(), decode_failed_id);
		messageerror.sendToTarget();
	}


	/**
	 * Re-encodes the stored NV21 copy as a JPEG at quality 80, then decodes it to a Bitmap. Any
	 * exception yields null.
	 */
	public Bitmap getLastData() {
		if (lastData == null) {
			return null;
		}
		LogUtil.e("数据不为空"  + lastData.length);
		try {
			YuvImage image = new YuvImage(lastData, ImageFormat.NV21, mPreviewWidth, mPreviewHeight, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, mPreviewWidth, mPreviewHeight), 80, stream);
            return 	NBSBitmapFactoryInstrumentation.decodeByteArray(stream.toByteArray(), 0, stream.size());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Edit distance with two rolling rows: time is n times m, memory is the shorter length plus
	 * one. For example, "kitten" and "sitting" give 3. Null arguments throw.
	 */
	public static int getLevenshteinDistance (String s, String t) {
		if (s == null || t == null) {
			throw new IllegalArgumentException("Strings must not be null");
		}

		// 只保留两行代价数组，外层遍历较长的字符串，内层遍历较短的字符串

		int n = s.length(); // length of s
		int m = t.length(); // length of t

		if (n == 0) {
			return m;
		} else if (m == 0) {
			return n;
		}

		// Swapping makes the rows sized by the shorter string.
		if (n > m) {
			// swap the input strings to consume less memory
			String tmp = s;
			s = t;
			t = tmp;
			n = m;
			m = t.length();
		}

		int p[] = new int[n+1]; //'previous' cost array, horizontally
		int d[] = new int[n+1]; // cost array, horizontally
		int _d[]; //placeholder to assist in swapping p and d

		// indexes into strings s and t
		int i; // iterates through s
		int j; // iterates through t

		char t_j; // jth character of t

		int cost; // cost

		// Row zero is the cost of building each prefix of s from an empty string.
		for (i = 0; i<=n; i++) {
			p[i] = i;
		}

		for (j = 1; j<=m; j++) {
			t_j = t.charAt(j-1);
			d[0] = j;

			for (i=1; i<=n; i++) {
				cost = s.charAt(i-1)==t_j ? 0 : 1;
				// minimum of cell to the left+1, to the top+1, diagonally left and up +cost
				d[i] = Math.min(Math.min(d[i-1]+1, p[i]+1),  p[i-1]+cost);
			}

			// copy current distance counts to 'previous row' distance counts
			_d = p;
			p = d;
			d = _d;
		}

		// our last action in the above loop was to switch d and p, so p now
		// actually has the most recent cost counts
		return p[n];
	}


	//获取角度

	public float getAngle2Seg(PointF vertex,PointF p1,PointF p2){
		// atan2 takes (x, y) here, so both angles are measured from the y axis; their difference
		// is still the angle between the two segments. Folding values above pi keeps the result in
		// [0, pi]. For vertex (0,0), p1 (10,0) and p2 (0,10): atan2(10,0) = pi/2, atan2(0,10) = 0,
		// result pi/2.
		float x0 = vertex.x;
		float y0 = vertex.y;

		float x1 = p1.x;
		float y1 = p1.y;

		float x2 = p2.x;
		float y2 = p2.y;

		float la1 = 0;
		float la2 = 0;

        float l1x, l1y, l2x, l2y;
		l1x = x1 - x0;
		l1y = y1 - y0;
		l2x = x2 - x0;
		l2y = y2 - y0;

		la1 = (float)Math.atan2(l1x,l1y);
		la2 = (float)Math.atan2(l2x,l2y);

		float la = Math.abs(la1 - la2);

		if(la > Math.PI){
			la = (float) (Math.PI*2) - la;
		}

		return la * 1;
	}



	//计算两点之间的距离
	public int getDistance(Point pointA, Point pointB){
		// Integer distance with the square root truncated: (0,0) to (3,4) gives 5.
		int ax = pointA.x;
		int ay = pointA.y;
		int bx = pointB.x;
		int by = pointB.y;

		int distance = (int) Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));

		return distance;
	}

	/**
	 * Each corner must lie strictly between 90 minus and 90 plus angleValue degrees; with 12 that
	 * is about 1.361 to 1.780 radians. The activity's angle hint is updated as a side effect.
	 */
	private boolean isAngleValidWithVertex(double[] vertexData, int previewWidth, int previewHeight) {

		PointF p0 = new PointF((float) vertexData[0], (float) vertexData[1]);
		PointF p1 = new PointF((float) vertexData[2], (float) vertexData[3]);
		PointF p2 = new PointF((float) vertexData[4], (float) vertexData[5]);
		PointF p3 = new PointF((float) vertexData[6], (float) vertexData[7]);

		float a1 = getAngle2Seg(p0,p1,p2);//左上角到右上角、左下角的夹角
		float a2 = getAngle2Seg(p1,p0,p3);//右上角到左上角、右下角的夹角
		float a3 = getAngle2Seg(p3,p1,p2);//右下角到右上角、左下角的夹角
		float a4 = getAngle2Seg(p2,p0,p3);//左下角到左上角、右下角的夹角

		// 1.5707963267948966 is pi/2.
		double valueMax = 1.5707963267948966d + (angleValue * Math.PI / 180);

		double valueMin = 1.5707963267948966d - (angleValue * Math.PI / 180);

		LogUtil.e("tl弧度：" + a1 + "\ntl角度：" + (180 * a1) / Math.PI +
				"\ntr弧度：" + a2 + "\ntr角度：" + (180 * a2) / Math.PI +
				"\nbr弧度：" + a3 + "\nbr角度：" + (180 * a3) / Math.PI +
				"\nbl弧度：" + a4 + "\nbl角度：" + (180 * a4) / Math.PI +
				"\n12角度为" + 0.20943951023931953 + "弧度");

		if (a1 < valueMax && a1 > valueMin && a2 < valueMax && a2 > valueMin &&
				a3 < valueMax && a3 > valueMin && a4 < valueMax && a4 > valueMin) {
			LogUtil.e("angle:true");
			activity.angleOk();
			return true;
		}

		activity.angleError();
		return false;
	}


	private boolean isPointsValidWithVertex(double[] vertexData, int previewWidth, int previewHeight) {
		Rect rectd = new Rect();
		if (RecCardManager.getInstance().getReady()) {

			// When ready, corners may lie outside the frame by previewHeight/hold. For a height of
			// 720 with hold 20 the margin is 36 px, giving (-36,-36) to (W+36,756). Rect.contains
			// excludes the right and bottom edges.
			rectd.set(-previewHeight / hold, -previewHeight / hold, previewWidth + previewHeight / hold, previewHeight + previewHeight / hold);
		}
		else {
			rectd.set(0, 0, previewWidth, previewHeight);
		}

		Point p0 = new Point((int) vertexData[0], (int) vertexData[1]);
		Point p1 = new Point((int) vertexData[2], (int) vertexData[3]);
		Point p2 = new Point((int) vertexData[4], (int) vertexData[5]);
		Point p3 = new Point((int) vertexData[6], (int) vertexData[7]);

		if (rectd.contains(p0.x, p0.y) && rectd.contains(p1.x, p1.y) && rectd.contains(p3.x, p3.y) && rectd.contains(p2.x, p2.y)) {
			LogUtil.e("point:true");
			activity.notOut();
			return true;
		}
		activity.isOut();
		return false;
	}


	private boolean isAreaValidWithVertex(double[] vertexData, int previewWidth, int previewHeight) {
		//以四边形拆成的两个三角形面积之和进行判断
		float area = 0.0f;
		// Heron's formula on triangles p0-p1-p2 and p1-p2-p3, which share the diagonal p1-p2. The
		// side lengths are integer-truncated. If rounding makes a product negative, sqrt gives NaN
		// and the check fails. For 640x480, imarea is 307200 and areaScale 5 needs an area of at
		// least 61440.
		float imarea = previewWidth * previewHeight;
		Point p0 = new Point((int) vertexData[0], (int) vertexData[1]);
		Point p1 = new Point((int) vertexData[2], (int) vertexData[3]);
		Point p2 = new Point((int) vertexData[4], (int) vertexData[5]);
		Point p3 = new Point((int) vertexData[6], (int) vertexData[7]);

		float width01, width23, width02, height13, width12;
		width01 = getDistance(p0, p1);
		width23 = getDistance(p3, p2);
		width02 = getDistance(p0, p2);
		height13 = getDistance(p1, p3);
		getDistance(p0, p3);
		width12 = getDistance(p1, p2);


        float t1, t2;
		t1 = (width01+width02+width12)/2.0f;
		t1 = t1 * (t1 - width01) *(t1 - width02) * (t1 - width12);
		area += (float) Math.sqrt(t1);

		t2 = (width23+height13+width12)/2.0f;
		t2 = t2 * (t2 - width23) *(t2 - height13) * (t2 - width12);
		area += (float) Math.sqrt(t2);



		LogUtil.e("vertexarea:" + area + "\nimarea:" + imarea + "\nareaScale:" + areaScale);

		if (area * areaScale >= imarea) {
			LogUtil.e("area:true");
			activity.isClose();
			return true;
		}

		activity.takeClose();
		return false;
	}


	private boolean isVerifiedWithVertex(double[] vertexData, int previewWidth, int previewHeight) {
		// Reads screenResolution and cameraResolution, so handleMessage must have set them first.
		LogUtil.e("xScale:" + xScale + "\nyScale:" + yscale + "\n" +
				"previewWidth" + previewWidth + "\n" +
				"previewHeight:" + previewHeight + "\n" +
				"screensize.x:" + screenResolution.x + "\n" +
				"screensize.y:" + screenResolution.y + "\n" +
				"camerar.x:" + cameraResolution.x + "\n" +
				"camerar.y:" + cameraResolution.y + "\n" +
				"vertexData[0]:" + vertexData[0] + "\n" +
				"vertexData[1]:" + vertexData[1] + "\n" +
				"vertexData[2]:" + vertexData[2] + "\n" +
				"vertexData[3]:" + vertexData[3] + "\n" +
				"vertexData[4]:" + vertexData[4] + "\n" +
				"vertexData[5]:" + vertexData[5] + "\n" +
				"vertexData[6]:" + vertexData[6] + "\n" +
				"vertexData[7]:" + vertexData[7]
		);
		// The checks run in order and short-circuit, so the activity only gets the hint from the
		// first one that fails.
		return isPointsValidWithVertex(vertexData, previewWidth, previewHeight) &&
				isAreaValidWithVertex(vertexData, previewWidth, previewHeight) &&
				isAngleValidWithVertex(vertexData, previewWidth, previewHeight);

	}

	/*将字节数据写入外部存储中的文件*/
	private void createFileWithByte(byte[] bytes, String fileName) {
		// Deletes any existing file of that name, then writes the bytes into external storage's
		// root.
		File file = new File(Environment.getExternalStorageDirectory(), fileName);
		FileOutputStream outputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			outputStream = new FileOutputStream(file);
			bufferedOutputStream = new BufferedOutputStream(outputStream);
			bufferedOutputStream.write(bytes);
			bufferedOutputStream.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*保存原始数据*/
	private void savetofile(byte data[], int width, int height)
	{
		// Writes only the first width*height bytes (the Y plane), then an ASCII size tag. Each
		// char is cast to a byte, keeping its low 8 bits. Any exception is ignored.
		gcount ++;

		String strUrl="/mnt/sdcard/test_" + gcount + ".raw";
		String swname = "size=width=" + width+"height="+height;
		byte[] tmpcname = new byte[swname.length()];
		for(int i =0;i < swname.length();i ++)
		{
			tmpcname[i] = (byte)swname.charAt(i);
		}
		try
		{
			File tempfile = new File(strUrl);
			OutputStream fw = new FileOutputStream(tempfile);
			fw.write(data, 0, width * height);
			fw.write(tmpcname);
			fw.close();

		}catch(Exception e)
		{

		}


	}

	private void savetoJPEG(byte data[], int width, int height, String filename)
	{
		gcount ++;
		// Compresses at quality 100 to a .jpg in external storage's root, replacing any file of
		// that name.
		Rect mRect=new Rect(0, 0, width-1, height-1);
		YuvImage image = new YuvImage(data, ImageFormat.NV21, width, height, null);

		File tempfile = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");

		if (tempfile.exists())
		{
			tempfile.delete();
		}


		try {
			File file = new File(Environment.getExternalStorageDirectory(), filename + ".jpg");
			OutputStream outputStream = new FileOutputStream(file);

			image.compressToJpeg(mRect, 100, outputStream);
			outputStream.flush();
			outputStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}



	public void DrawQuad(byte data[], int width, int height, int st_col, int st_row, int end_col, int end_row)
	{

		// Zeroes an outline in the Y plane. For start (2,1) and end (5,4) with width 10, the top
		// row 1 gets columns 2 to 4, the side columns 2 and 5 get rows 1 and 2, and the bottom row
		// 4 gets columns 2 to 4. Coordinates past the buffer throw.
		int tmp_st_c = st_row * width;

		for(int i = st_col;i < end_col;i ++)
		{
			data[tmp_st_c + i] = 0;
		}

		for(int i = st_row + 1;i < end_row;i ++)
		{
			data[tmp_st_c + st_col] = 0;
			data[tmp_st_c + end_col] = 0;
			tmp_st_c += width;
		}

		tmp_st_c = end_row * width;
		for(int i = st_col;i < end_col;i ++)
		{
			data[tmp_st_c + i] = 0;
		}

	}




	// 判断两张卡片的信息是否重复，如果同一张卡片的信息连续N次相似，则说明是同一张卡片
	public boolean checkIsEqual(CardInfo cardinfo) {
		// With one slot and a hold of 1, the first call only stores its result. Later calls return
		// true when the result matches the previous one; otherwise slot 0 is overwritten.
		if(compareCount++ > 30) return true;//比较次数超过30次直接返回true
		String result = cardinfo.checkInfo();
		LogUtil.e("result:" + result);

		if (checkIndex + 1 > doubleCheckSameCount) {
			doubleCheckSameNum = 0;
			for (int i = 0; i < doubleCheckSameCount; i++) {
				if(lastResults[i] == null) continue;
				String tmpstr = lastResults[i];

				if (mMatchType == matchTypt.PRECISEMATCH) {
					if (tmpstr.equals(result)) {
						doubleCheckSameNum ++;
						if (doubleCheckSameNum >= doubleCheckSameHold) {
							return true;
						}
					}
				} else if (mMatchType == matchTypt.FUZZYMATCH) {
					// The tolerance scales with the stored string's length, not with the new one.
					if (getLevenshteinDistance(tmpstr, result) <= tmpstr.length() * errRate) {
						doubleCheckSameNum ++;
						if (doubleCheckSameNum >= doubleCheckSameHold) {
							return true;
						}
					}
				}
			}
		}

		// 累计保存了N次同一类型的结果后，第N+1次重新计数 （重叠处抛弃）
		if (checkIndex + 1 > doubleCheckSameCount) {
			checkIndex = 0;
		}
		lastResults[checkIndex] = result;
		checkIndex++;

		return false;
	}

	//判断两个数是否在范围内
	private boolean checkDouble(double a, double b) {
		// Returns true only inside the tolerance window; the log line runs only on a match.
		if (a >= b-CMP_THRESHOLD && a < b+CMP_THRESHOLD) {
			LogUtil.e("result:"+"truea:"+a+"b:"+b);
			return true;
		}
		return false;

	}
	//判断两个四边形是否在范围内
	private boolean checkQuad(double []quad) {

		// Each new quad is compared only once 5 are stored, and every coordinate must be within
		// the tolerance of all stored quads.
		if (compareCount++ > 30) return true;//比较次数超过30次直接返回true
		LogUtil.e(compareCount+"");
		if (checkIndex + 1 > sameCount) {
			sameNum = 0;
			for (int i = 0; i < sameCount; i++) {
				if(lastQuad[i] == null) continue;
				double []lastTmp = lastQuad[i];
				if (checkDouble(lastTmp[0],quad[0]) && checkDouble(lastTmp[1],quad[1]) &&
						checkDouble(lastTmp[2],quad[2]) && checkDouble(lastTmp[3],quad[3]) &&
						checkDouble(lastTmp[4],quad[4]) && checkDouble(lastTmp[5],quad[5]) &&
						checkDouble(lastTmp[6],quad[6]) && checkDouble(lastTmp[7],quad[7])){
					sameNum++;
					if (sameNum >= sameHold) {
						return true;
					}

				}
			}
		}


		// 累计保存了N次同一类型的结果后，第N+1次重新计数 （重叠处抛弃）
		if (checkIndex + 1 > sameCount) {
			checkIndex = 0;
		}
		// A fresh array is stored because vertexData is overwritten by the next detection.
		lastQuad[checkIndex] = new double[8];
		lastQuad[checkIndex][0] = quad[0];lastQuad[checkIndex][1] = quad[1];
		lastQuad[checkIndex][2] = quad[2];lastQuad[checkIndex][3] = quad[3];
		lastQuad[checkIndex][4] = quad[4];lastQuad[checkIndex][5] = quad[5];
		lastQuad[checkIndex][6] = quad[6];lastQuad[checkIndex][7] = quad[7];
		checkIndex++;
		return false;

	}


}
