/*
 * Runs a live wallpaper that draws a background colour and image, then an animated character on
 * top. Each engine redraws itself on a timer through its handler: drawFrame moves the character,
 * picks a frame, posts the canvas and schedules the next call while the wallpaper is visible. Taps
 * reach onCommand, which sets the target point and tapFlag, and drawFrame then plays the jump or
 * reaction in later frames. User settings in the shared preferences file choose the background
 * image, the background colour and the redraw interval, and they are read again whenever the
 * preferences change.
 */
package net.seldeto.wallpaper.alice;

import android.app.WallpaperManager;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.Random;

public class Wallpaper extends WallpaperService {

	// グローバル変数
	private final String className = this.getClass().getSimpleName(); // このクラスの名前
	private String msg = ""; // ロギング用書式文字列
	public static String SPNAME = "net.seldeto.wallpaper.alice.spname"; //SharedPreferences用の名前
	private static Random rand = new Random(); // 乱数生成器
    /**
     * Returns a value from 0 to num-1. The unsigned shift clears the sign bit, so the remainder is
     * never negative. A num of 0 throws ArithmeticException.
     */
    public static int rand(int num)
    {
      return (rand.nextInt() >>> 1) % num;
    }	// 乱数生成メソッド
	@Override
	public void onCreate() {
		// このサービスが初めてctreate()されたときに呼ばれる。
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// 壁紙が不要となった時に呼ばれる。
		super.onDestroy();
	}
	@Override
	public Engine onCreateEngine() {
		// 本体処理
		return new WallpaperEngine(getResources() );
	}


	/**
	 * Owns all animation state for one wallpaper instance and listens for preference changes so
	 * that a new setting applies without restarting the wallpaper.
	 */
	public class WallpaperEngine extends WallpaperService.Engine
    implements SharedPreferences.OnSharedPreferenceChangeListener
    {
		// サービス本体処理コード

		// グローバル変数
		private final String className = this.getClass().getSimpleName(); // このクラスの名前
		private String msg = ""; // ロギング用書式文字列
		private Resources res;	// Resources
        SharedPreferences sp = getSharedPreferences(SPNAME, MODE_PRIVATE); // 設定用SharedPreferences
		private final Handler handler = new Handler(); // サービス制御用ハンドラ
		private boolean visible; // 壁紙が現在アクティブかの判定スイッチ
		private int width; // 壁紙の幅
		private int height;	// 壁紙の高さ
		/**
		 * These are taken from img1a and used for every character frame in the bounce limits, the
		 * tap hit test and the jump target.
		 */
		private int imgWidth; // キャラクター画像の幅
		private int imgHeight; // キャラクター画像の高さ
	    private int bgimgWidth;	// 背景画像の幅
        private int bgimgHeight; // 背景画像の高さ
	    private int imgTapFlag = 0; // 画像タップのフラグ、0はs、1はh
	    private int changeNum = 1; // 表示キャラクター切替用のカウンタ(1～4)
	    private int reDrawTime = 200; // 再描画時間(200がデフォルト値)
	    private int px = 0; // 画像のx座標
	    private int py = 0; // 画像のy座標
	    private int tx; // ジャンプ先のx座標
        private int ty;	// ジャンプ先のy座標
        private int px_tx; // ジャンプ先までの移動距離(tx-px)
		private int py_ty; // ジャンプ先までの移動距離(ty-py)
	    private int vx = 10; // x軸mov
	    private int vy = 10; // y軸mov
	    private double sokudo; // シャンプ時の移動速度
	    private double kyori; // ジャンプ時の移動距離
	    private int vtx; // ジャンプ時のx軸mov
	    private int vty; // ジャンプ時のy軸mov
	    private boolean mx = false; // 横方向向き
	    private boolean my = false; // 縦方向向き
	    /**
	     * drawFrame switches on this value, onCommand sets it to 1 or 3, and cases 2 and 3 set it
	     * back to 0 when their hold ends.
	     */
	    private int tapFlag = 0; // タップフラグ 0は通常 1はジャンプ 2はジャンプ後|3はその場
	    private int tapStopCount = 0; // タップで動きを止める時間を数値化したもの
	    /**
	     * The counter runs 1..21 before it resets, so a reaction holds for 21 frames. At the
	     * default 200 ms interval that is about 4.2 seconds.
	     */
	    private int tapStopCountMax = 20; // ↑の最大値。この数値×再描画間隔分画像が静止する。
	    private int bgcolor; // 壁紙の背景色
        private Bitmap img0; // 立ち絵表情0（横）
        private Bitmap img1a,img2a,img3a; // 立ち絵表情1(左)
        private Bitmap img1b,img2b,img3b; // 立ち絵表情2(右)
        private Bitmap img1c,img2c,img3c; // 立ち絵表情3(左上)
        private Bitmap img1d,img2d,img3d; // 立ち絵表情4(右上)
        private Bitmap imgTap0,imgTap1; // タップ時リアクション画像小
        private Bitmap imgTap2,imgTap3; // タップ時リアクション画像中
        private Bitmap imgTap4,imgTap5; // タップ時リアクション画像大
        private Bitmap imgAction0, imgAction1, imgAction2, imgAction3, imgAction4, imgAction5; // 追加アクション画像
        private Bitmap bgimg; // 背景画像
		// コンストラクタ
		public WallpaperEngine(Resources r) {
	        super();
    		// 画像読み込み処理
	        res = r;
	        // The listener is registered here and removed in onDestroy. The direct call loads the
	        // settings before the first frame is drawn.
	        sp = getSharedPreferences(SPNAME, MODE_PRIVATE);
	        sp.registerOnSharedPreferenceChangeListener(this);
	        onSharedPreferenceChanged(sp, null);
	        img0 = BitmapFactory.decodeResource(res, R.drawable.a00);
	        img1a = BitmapFactory.decodeResource(res, R.drawable.a01);
	        img2a = BitmapFactory.decodeResource(res, R.drawable.a02);
	        img3a = BitmapFactory.decodeResource(res, R.drawable.a03);
	        img1b = BitmapFactory.decodeResource(res, R.drawable.a04);
	        img2b = BitmapFactory.decodeResource(res, R.drawable.a05);
	        img3b = BitmapFactory.decodeResource(res, R.drawable.a06);
	        img1c = BitmapFactory.decodeResource(res, R.drawable.a01b);
	        img2c = BitmapFactory.decodeResource(res, R.drawable.a02b);
	        img3c = BitmapFactory.decodeResource(res, R.drawable.a03b);
	        img1d = BitmapFactory.decodeResource(res, R.drawable.a04b);
	        img2d = BitmapFactory.decodeResource(res, R.drawable.a05b);
	        img3d = BitmapFactory.decodeResource(res, R.drawable.a06b);
	        imgTap0 = BitmapFactory.decodeResource(res, R.drawable.s00);
	        imgTap1 = BitmapFactory.decodeResource(res, R.drawable.s01);
	        imgTap2 = BitmapFactory.decodeResource(res, R.drawable.h00);
	        imgTap3 = BitmapFactory.decodeResource(res, R.drawable.h01);
	        imgTap4 = BitmapFactory.decodeResource(res, R.drawable.t00);
	        imgTap5 = BitmapFactory.decodeResource(res, R.drawable.t01);
	        imgAction0 = BitmapFactory.decodeResource(res, R.drawable.a01c);
	        imgAction1 = BitmapFactory.decodeResource(res, R.drawable.a01d);
	        imgAction2 = BitmapFactory.decodeResource(res, R.drawable.a04d);
	        imgAction3 = BitmapFactory.decodeResource(res, R.drawable.a04c);
	        imgAction4 = BitmapFactory.decodeResource(res, R.drawable.a05c);
	        imgAction5 = BitmapFactory.decodeResource(res, R.drawable.a05d);
	        
	        imgWidth = img1a.getWidth();
	        imgHeight = img1a.getHeight();
	        
    		// This must run before the next line, because it is what loads bgimg.
    		spSettings(res); //SPファイルからユーザ設定を読み込む（SPに値が存在しない場合は初期化処理）
    		
	        bgimgWidth = bgimg.getWidth();
	        bgimgHeight = bgimg.getHeight();
	        
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			// 当エンジンの描画対象を決定する際に呼ばれる。
			// サービス開始時の再開時も含む。
			super.onCreate(surfaceHolder);
			// This sets the jump step length: with vx=vy=10 it is about 14.14 pixels per frame. It
			// must be set before any tap, because onCommand and case 1 of drawFrame divide by it.
			sokudo = Math.sqrt(vx*vx + vy*vy);
			// Taps still arrive through onCommand as the tap command, so raw touch events are not
			// needed.
			this.setTouchEventsEnabled(false);
		}
		@Override
		public void onDestroy() {
			// Surface解放時に呼ばれる。
			super.onDestroy();
			// This cancels the pending frame so the handler does not draw on a released engine.
			handler.removeCallbacks(drawThread);
			sp.unregisterOnSharedPreferenceChangeListener(this);
		}
		@Override
		public void onVisibilityChanged(boolean visible) {
			// Surface表示/非表示切替時に呼ばれる。
			super.onVisibilityChanged(visible);
			this.visible = visible;
			// Becoming visible restarts the loop. When hidden, the pending frame is removed, and
			// drawFrame also checks visible before posting the next one.
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(drawThread);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			// Surface生成後やサイズ変更時に呼ばれる。
			super.onSurfaceChanged(holder, format, width, height);
			this.width = width;
			this.height = height;
			// The settings are read again and the loop restarts, so the background is centred
			// using the new width and height.
			onSharedPreferenceChanged(sp, null);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			// Surface生成後に呼ばれる。
			super.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Surface解放時に呼ばれる。画面がロックされたときも。
			super.onSurfaceDestroyed(holder);
			handler.removeCallbacks(drawThread);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
				float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			// ホーム画面などの画面切替時に呼ばれる。
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			drawFrame();
		}
		private void drawFrame() {
			// 再描画ループ
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = holder.lockCanvas();
			// No surface yet or any more: nothing to draw, and onSurfaceChanged starts the loop again.
			if (c == null) return;
			Bitmap tempTapImg = null;

			c.drawColor(bgcolor); // ストリング読み込みに変更する場合、ここを変更して下さい
			// The offsets are halved, so the background stays centred. If it is larger than the
			// screen, the offsets are negative and it is cropped equally on both sides.
			c.drawBitmap(bgimg, (width-bgimgWidth)/2, (height-bgimgHeight)/2, null);

			Bitmap tempImg;
			switch(tapFlag){
				case 0: // 通常使用
					// The character may go a third of its width past either side before it turns.
					// For example, with width 1080 and imgWidth 300 it reverses when px is below
					// -100 or above 880. mx flips with vx, so mx is true while the character moves
					// left.
					if (px < 0-imgWidth/3 || px > width-imgWidth+imgWidth/3) {
						vx = -vx;
						mx = mx ? false : true;
					}
					if (py < 0 || py > height-imgHeight) {
						vy = -vy;
						my = my ? false : true;
					}
					px += vx;
					py += vy;
			        tempImg = charMotion(changeNum);
					break;
				case 1: // タップ機能
			        // The character has arrived once it is within a quarter of its size of the
			        // target on both axes. For example, with a 300-pixel image it must be within
			        // 75 pixels, which is wider than the step of about 14, so it stops rather than
			        // overshooting.
			        if(px > tx-imgWidth/4 && px < tx+imgWidth/4 && py > ty-imgHeight/4 && py < ty+imgHeight/4){
						tapFlag = 2;
					}else{
						// The step is aimed anew from where the character is, so a part that the int
						// steps drop is made up and it reaches the target.
						kyori = Math.sqrt((tx-px)*(tx-px) + (ty-py)*(ty-py));
						// For example, with tx-px=100 and ty-py=0, kyori is 100 and kyori/sokudo
						// is about 7.07, so vtx becomes 14 and vty becomes 0.
						vtx = (int)((tx-px) / (kyori / sokudo));
						vty = (int)((ty-py) / (kyori / sokudo));
						px += vtx;
						py += vty;						
					}
			        tempTapImg = charTapMotion(changeNum, imgTapFlag);
			        tempImg = charMotion(changeNum);
					break;
				case 2: // タップ後
					tapStopCount++;
					if(tapStopCount > tapStopCountMax){
						tapStopCount = 0;
						// Facing is reset from vx and vy because the jump set mx and my toward the
						// tap point. Bouncing then resumes in the old direction.
						mx = vx >= 0 ? false : true;
						my = vy >= 0 ? false : true;
						tapFlag = 0;
					}
					tempImg = charActionMotion(changeNum, imgTapFlag);
								break;
				case 3: // その場タップ
					tapStopCount++;
					if(tapStopCount >tapStopCountMax){
						tapStopCount = 0;
						mx = vx >= 0 ? false : true;
						my = vy >= 0 ? false : true;
						tapFlag = 0;
					}
					tempImg = charTapMotionAction(changeNum, imgTapFlag);
				break;
				default:
					tempImg = img1a;
			}
			
			if(tempTapImg != null){
				// The tap reaction image is drawn a third of the character size below and to the
				// right of the jump target, which is where the character will land.
				c.drawBitmap(tempTapImg, tx+imgWidth/3, ty+imgHeight/3, null);
			}
			c.drawBitmap(tempImg, px, py, null);
			holder.unlockCanvasAndPost(c);

			// The frame counter cycles 1,2,3,4. Every helper that picks a frame expects values
			// only in this range, so their default branches are not reached.
			changeNum++;
			if(changeNum > 4) changeNum = 1;

			// Removing any queued frame first keeps a single pending callback. Without it,
			// drawFrame calls from onOffsetsChanged or onSurfaceChanged would add extra loops and
			// speed up the animation.
			handler.removeCallbacks(drawThread);
			if (visible) {
				handler.postDelayed(drawThread, reDrawTime);
			}
		}

		// 描画スレッド
		private final Runnable drawThread = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		@Override
		public Bundle onCommand(String action, int x, int y, int z,
				Bundle extras, boolean resultRequested) {
			// 画面タップ時に呼ばれる
			if(action.equals(WallpaperManager.COMMAND_TAP)){
				tapStopCount = 0;
				imgTapFlag = 0;
				// A tap strictly inside the character's rectangle plays a reaction in place. Any
				// other tap starts a jump that centres the character on the tap point, since half
				// the image size is subtracted.
				if(x > px && x < px+imgWidth && y > py && y < py+imgHeight){
					// This picks 0 or 1, which chooses between the two sets of reaction images in
					// the helper methods.
					imgTapFlag = rand(2);
					tapFlag = 3;
				}else{
					tapFlag = 1;
					imgTapFlag = rand(2);
					tx = x-imgWidth/2;
					ty = y-imgHeight/2;
					px_tx = tx-px;
					py_ty = ty-py;
					// The character faces the target for the whole jump, because case 1 of
					// drawFrame does not change mx or my.
					mx = px_tx >= 0 ? false : true;
					my = py_ty >= 0 ? false : true;
					kyori = Math.sqrt(px_tx*px_tx + py_ty*py_ty);
					// These steps are only a first value. Case 1 of drawFrame recomputes them from
					// the current position on every frame.
					vtx = (int)(px_tx / (kyori / sokudo));
					vty = (int)(py_ty / (kyori / sokudo));
				}
			}
			return super.onCommand(action, x, y, z, extras, resultRequested);
		}

		/**
		 * Chooses the image shown while the character is held after a jump. With imgTapFlag 1 it
		 * switches between two images every two frames; otherwise it cycles through four.
		 */
		private Bitmap charActionMotion(int changeNum, int imgTapFlag) {
			Bitmap tempImg;
			if(imgTapFlag == 1){
	            switch(changeNum) {
	            case 1: tempImg = imgAction4; break;
	            case 2: tempImg = imgAction4; break;
	            case 3: tempImg = imgAction5; break;
	            case 4: tempImg = imgAction5; break;
	            default: tempImg = img0;
		        }
			}else{
		        switch(changeNum) {
		            case 1: tempImg = imgAction0; break;
		            case 2: tempImg = imgAction1; break;
		            case 3: tempImg = imgAction2; break;
		            case 4: tempImg = imgAction3; break;
		            default: tempImg = img0;
		        }
			}
			return tempImg;
		}
		/**
		 * Chooses the image for a tap on the character. The first two frames of each cycle show
		 * the reaction image and the last two show img0, so it blinks.
		 */
		private Bitmap charTapMotionAction(int changeNum, int imgTapFlag) {
			Bitmap tempImg;
			if(imgTapFlag == 1){
	            switch(changeNum) {
	            case 1: tempImg = imgTap4; break;
	            case 2: tempImg = imgTap4; break;
	            case 3: tempImg = img0; break;
	            case 4: tempImg = img0; break;
	            default: tempImg = imgTap4;
		        }
			}else{
		        switch(changeNum) {
		            case 1: tempImg = imgTap5; break;
		            case 2: tempImg = imgTap5; break;
		            case 3: tempImg = img0; break;
		            case 4: tempImg = img0; break;
		            default: tempImg = imgTap5;
		        }
			}
			return tempImg;
		}
		/**
		 * Chooses the reaction image drawn at the jump target, which switches between its two
		 * images every two frames.
		 */
		private Bitmap charTapMotion(int changeNum, int imgTapFlag) {
			Bitmap tempImg;
			if(imgTapFlag == 1){
	            switch(changeNum) {
	            case 1: tempImg = imgTap2; break;
	            case 2: tempImg = imgTap2; break;
	            case 3: tempImg = imgTap3; break;
	            case 4: tempImg = imgTap3; break;
	            default: tempImg = imgTap2;
		        }
			}else{
		        switch(changeNum) {
		            case 1: tempImg = imgTap0; break;
		            case 2: tempImg = imgTap0; break;
		            case 3: tempImg = imgTap1; break;
		            case 4: tempImg = imgTap1; break;
		            default: tempImg = imgTap0;
		        }
			}
			return tempImg;
		}
		/**
		 * The image depends on facing: mx means left and my means up. Frame 4 reuses the frame 2
		 * images, so the cycle plays 1-2-3-2.
		 */
		private Bitmap charMotion(int changeNum)
		{
		    Bitmap tempImg;
			switch(changeNum) {
		    case 1: 
		    	  if(mx){
		    		  if(my){
		    			  tempImg = img1c;
		    		  }else{			  
		    			  tempImg = img1a;
		    		  }
				  }else{
					  if(my){
		    			  tempImg = img1d;
		    		  }else{	
		    			  tempImg = img1b;
		    		  }
				  }
		    	  break;
		    case 2: 
					  if(mx){
						  if(my){
				    			  tempImg = img2c;
				    		  }else{			 
				    			  tempImg = img2a;
				    		  }
						  }else{
							  if(my){
				    			  tempImg = img2d;
				    		  }else{				  
				    			  tempImg = img2b;
				    		  }
						  }
		    	  break;
		    case 3: 
					  if(mx){
						  if(my){
				    			  tempImg = img3c;
				    		  }else{			 
				    			  tempImg = img3a;
				    		  }
						  }else{
							  if(my){
				    			  tempImg = img3d;
				    		  }else{				  
				    			  tempImg = img3b;
				    		  }
						  }
		    	  break;
		    case 4: 
				  if(mx){
					  if(my){
			    			  tempImg = img2c;
			    		  }else{			 
			    			  tempImg = img2a;
			    		  }
					  }else{
						  if(my){
			    			  tempImg = img2d;
			    		  }else{				  
			    			  tempImg = img2b;
			    		  }
					  }
				  break;
		    default:
		      tempImg = img1a;
			}
			return tempImg;
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				spSettings(res);
				msg = "PAbgimg:"+sharedPreferences.getString(getResources().getString(R.string.bgimg_pkey), "");
				LogUtil.logD(className, msg);
				msg = "PAbgcolor:"+sharedPreferences.getString(getResources().getString(R.string.bgcolor_pkey), "");
				LogUtil.logD(className, msg);
		}
	
	    /**
	     * Any stored value that is not recognised, or no value at all, falls to the default: the
	     * bg500 image, black, and 200 ms.
	     */
	    private void spSettings(Resources r) { //SPファイルを呼び出しての設定読み込みメソッド bgimg,bgcolor,再描画時間の読み込み
			
			if(sp.getString(getResources().getString(R.string.bgimg_pkey), "type1").equals("type2")){
				bgimg = BitmapFactory.decodeResource(r, R.drawable.bg500b);
			}else{
				if(sp.getString(getResources().getString(R.string.bgimg_pkey), "type1").equals("none")){
					bgimg = BitmapFactory.decodeResource(r, R.drawable.bgbrank);
				}else{
					bgimg = BitmapFactory.decodeResource(r, R.drawable.bg500);
				}
			}
			
			if(sp.getString(getResources().getString(R.string.bgcolor_pkey), "black").equals("white")) {bgcolor = 0xffffffff;
			}else{
				if(sp.getString(getResources().getString(R.string.bgcolor_pkey), "black").equals("pink")) {bgcolor = 0xffffc0cb;
				}else{
					if(sp.getString(getResources().getString(R.string.bgcolor_pkey), "black").equals("blue")) {bgcolor = 0xff87ceeb;
					}else {
						if(sp.getString(getResources().getString(R.string.bgcolor_pkey), "black").equals("green")){bgcolor = 0xff98fb98;
						}else{bgcolor = 0xff000000;}
					}
				}
			}
			
			// This is the delay in milliseconds between frames, from fastest to slowest: hi 75, s
			// 130, default 200, l 300.
			if(sp.getString(getResources().getString(R.string.time_pkey), "m").equals("hi")){
				reDrawTime = 75;
			}else{
				if(sp.getString(getResources().getString(R.string.time_pkey), "m").equals("s")){
					reDrawTime = 130;
				}else{
					if(sp.getString(getResources().getString(R.string.time_pkey), "m").equals("l")){
						reDrawTime = 300;
					}else{
						reDrawTime = 200;
					}
				}
			}

        }
		
	}
}
