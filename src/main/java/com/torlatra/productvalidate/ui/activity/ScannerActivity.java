/*
 * Scans barcodes with the camera and passes the decoded text on to the result screen. onResume
 * opens the camera right away if the preview surface still exists, otherwise surfaceCreated does.
 * initCamera then builds a CaptureActivityHandler, and onPause quits that handler and closes the
 * camera. handleDecode beeps, parses the result and hands it to intentResultPage, which opens
 * ScannerResultActivity with the label from LabelHelper and finishes. The flags hasSurface,
 * hasIntent and cameraHasException steer camera start-up, the exit animation in finish and the
 * torch switch.
 */
package com.torlatra.productvalidate.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.LabelHelper;
import com.torlatra.productvalidate.common.util.LogUtil;
import com.torlatra.productvalidate.common.util.ScreenManager;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.decoding.AmbientLightManager;
import com.google.zxing.decoding.BeepManager;
import com.google.zxing.decoding.CaptureActivityHandler;
import com.google.zxing.decoding.FinishListener;
import com.google.zxing.decoding.InactivityTimer;
import com.google.zxing.decoding.IntentSource;
import com.google.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

/**
 * 闪光灯、扫描二维码
 */
public class ScannerActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
	
    /**
     * Read by finish to choose the exit animation.
     */
    private boolean hasIntent = false;//是否跳转其他页面
    
	private CameraManager cameraManager;
	private InactivityTimer inactivityTimer;
	private CacheGet cacheG = new CacheGet();
	/**
	 * Null until initCamera builds it, and set to null again by onResume and onPause; every sender
	 * checks it first.
	 */
	private CaptureActivityHandler handler;
	/**
	 * Result parked until a handler exists; see decodeOrStoreSavedBitmap.
	 */
	private Result savedResultToShow;
	private ViewfinderView viewfinderView;
	/**
	 * While non-null, the back key restarts the preview instead of leaving. onResume and
	 * resetStatusView clear it.
	 */
	private Result lastResult;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to open the camera at
	 * once or wait for the callback.
	 */
	private boolean hasSurface;
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;
    /**
     * Set only by displayFrameworkBugMessageAndExit and never reset in this class, so after a
     * camera failure the torch switch only shows a toast.
     */
    private boolean cameraHasException = false;//相机是否异常
	
	private CheckBox button_scanner_light;//闪光灯开关
	private TextView tv_scanner_light_str;//闪光灯字样
	
	private ImageView button_scanner_input;//输入密钥
	
    private Map<DecodeHintType,?> decodeHints; 
    private Collection<BarcodeFormat> decodeFormats; 
	private String characterSet; 
	private IntentSource source;
	
	private ScreenManager sm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//使屏幕保持常亮模式
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		initLBS();
		// These helpers are made once per instance; onResume and onPause start and stop them, and
		// onDestroy shuts down the timer.
		cameraManager = new CameraManager(getApplication());
		//取景框
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		ambientLightManager = new AmbientLightManager(this);

	}
	
	@Override
	public int loadView() {
		sm = new ScreenManager(this);
		return R.layout.activity_scanner;
	}

	@Override
	public void findViews() {
		
		button_scanner_light = (CheckBox) findViewById(R.id.button_scanner_light);
		button_scanner_input = (ImageView) findViewById(R.id.button_scanner_input);
		tv_scanner_light_str = (TextView) findViewById(R.id.tv_scanner_light_str);
	}

	@Override
	public void initDatas() {
	}

	@Override
	public void initListener() {
		//闪光灯开关
		button_scanner_light.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	            if(!cameraHasException){
					if (isChecked) {
						// 打开闪光灯
						cameraManager.setTorch(true);
						tv_scanner_light_str.setText(getResources().getString(R.string.tv_scanner_light_close_str));
					} else {
						// 关闭闪光灯
						cameraManager.setTorch(false);
						tv_scanner_light_str.setText(getResources().getString(R.string.tv_scanner_light_open_str));
					}
	            }else{
	                Toast.makeText(ScannerActivity.this, getResources().getString(R.string.toast_scanner_camera_exception_str), Toast.LENGTH_SHORT).show();
	            }
			}
		});
		button_scanner_input.setOnClickListener(this);
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        //可根据多个请求代码来作相应的操作  
        if(RESULT_OK==resultCode){  
            // Only a RESULT_OK reply with request code 200 is used; its "retrospectCode" extra
            // takes the same path as a scanned code.
            switch(requestCode){  
                case 200:  
                    String retrospectCode= data.getStringExtra("retrospectCode");  
                    LogUtil.d("echoScanner", "onActivityResult retrospectCode-->"+retrospectCode);
                    intentResultPage(retrospectCode);
                    break;  
                default:  
                    break;  
            }  
        }  
    } 

	@Override
	protected void onResume() {
		super.onResume();
		viewfinderView.setCameraManager(cameraManager);
		
		// Dropped so nothing reaches a handler from the previous run; initCamera builds a new one.
		handler = null;
		lastResult = null;
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
		}
		
		beepManager.updatePrefs();
		ambientLightManager.start(cameraManager);

		inactivityTimer.onResume();
		
		// With source NONE, the back key restarts the preview whenever a decoded result is held.
		source = IntentSource.NONE;
		decodeFormats = null;
		characterSet = null;
	}

	@Override
	protected void onPause() {
		// The decode handler is quit before the camera driver closes. Nulling it makes
		// restartPreviewAfterDelay and decodeOrStoreSavedBitmap skip it until initCamera builds
		// another.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		inactivityTimer.onPause();
		ambientLightManager.stop();
		beepManager.close();
		cameraManager.closeDriver();
		// If the surface never appeared, the callback added in onResume is removed so that
		// resuming again does not register it twice.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void handScanResult(String lastResult,Bitmap barcode) {
		LogUtil.d("echoScanner", "---由起始出处将扫描结果上传过来----handScanResult---"+lastResult);
		intentResultPage(lastResult);
	}

	@Override
	protected void onStop() {
		super.onStop();
	} 

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag makes the camera start once per surface; a repeated callback while the surface
		// lives does nothing.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that the next onResume waits for surfaceCreated.
		hasSurface = false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	private void initLBS() {

	}
	
    private void displayFrameworkBugMessageAndExit() {
    	// The flag is set first so the torch switch stops using the camera. OK has a null listener
    	// and only closes the dialog; cancelling the dialog runs FinishListener.
    	cameraHasException = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.zxing_app_name));
        builder.setMessage(getString(R.string.zxing_msg_camera_framework_bug));
        builder.setPositiveButton(R.string.zxing_button_ok, null);
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }
	
    private void decodeOrStoreSavedBitmap(Bitmap bitmap, Result result) {
        // Bitmap isn't used
        if (handler == null) {
            savedResultToShow = result;
        } else {
            if (result != null) {
                savedResultToShow = result;
            }
            if (savedResultToShow != null) {
                Message message = Message.obtain(handler, R.id.decode_succeeded, savedResultToShow);
                handler.sendMessage(message); 
            }
            savedResultToShow = null;
        }
    }
	
	private void initCamera(SurfaceHolder surfaceHolder) {
		// A null holder throws. An already open camera is left as it is and no handler is built.
		// Any IOException or RuntimeException from opening the driver or building the handler
		// marks the camera as failed and shows the error dialog.
		if (surfaceHolder == null) {
			throw new IllegalStateException("No SurfaceHolder provided");
		}else  if(cameraManager.isOpen()){
			LogUtil.d("echoScanner", "已经打开照相机设备  cameraManager.isOpen");
		}else{
			try {
				cameraManager.openDriver(surfaceHolder);
				// Creating the handler starts the preview, which can also throw a
				// RuntimeException.
				if (handler == null) {
					handler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
				}
                decodeOrStoreSavedBitmap(null, null);
			} catch (IOException ioe) {
				LogUtil.e("echoScanner", "IOException:" + ioe.getLocalizedMessage());
				 displayFrameworkBugMessageAndExit();
			} catch (RuntimeException e) {
				LogUtil.e("echoScanner", "RuntimeException:" + e.getLocalizedMessage());
				 displayFrameworkBugMessageAndExit();
			} 
		}
	}
	
	public void restartPreviewAfterDelay(long delayMS) {
		// Posts restart_preview after delayMS milliseconds only if a handler exists; the view
		// reset below runs either way.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		resetStatusView();
	}
	
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}
	
	public Handler getHandler() {
		return handler;
	}
	
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
		lastResult = null;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}


	/**
	 * 二维码解析回调函数
	 * @param rawResult 解析结果
	 * @param barcode   提供二维码截屏
	 * @param scaleFactor
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		inactivityTimer.onActivity();
		// Kept so onKeyDown can restart scanning while this screen is still up.
		lastResult = rawResult;

		beepManager.playBeepSoundAndVibrate();
		
		// ResultParser picks the result type and toString gives its text; handScanResult sends
		// that text on to intentResultPage.
		String content = ResultParser.parseResult(rawResult).toString();
		LogUtil.d("echoScanner", "- 起始出处-handleDecode--scanContent-->"+content+"   扫码类型"+rawResult.getBarcodeFormat().toString());
		handScanResult(content,barcode);
	}

    /**
     *  跳转到显示东西的页面
     */
    private void intentResultPage(String lastStr) { 
    	// Set before the label check, so finish uses the zoom exit animation even when the label
    	// is empty and the scanner stays open.
    	hasIntent = true;
        Intent intent;
        LogUtil.i("echoScanner", "跳转页面,扫描的原始结果intentResultPage:"+lastStr);
        
        String QRStr =  LabelHelper.getLabelSplits(lastStr);
		LogUtil.e("echoScanner", "上传的码："+QRStr);
		//不为空，跳转到结果页
        if(!StringUtils.isEmpty(QRStr)){
			intent = new Intent(ScannerActivity.this, ScannerResultActivity.class);
			intent.putExtra("scannerCode", QRStr);
			LogUtil.i("echoScanner", "QRStr："+QRStr);
			startActivity(intent);
			finish();
		}else{
			Toast.makeText(this.getApplicationContext(), getResources().getString(R.string.toast_scanner_match_exception),Toast.LENGTH_LONG).show();
		}        
    }

	/**
	 * 按键处理：返回键重新扫描，音量键缩放
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed only when a result is held and source is NONE, which onResume sets;
			// the preview then restarts at once. Otherwise the key goes to super.
			if (source == IntentSource.NONE && lastResult != null) {
				restartPreviewAfterDelay(0L);
				return true;
			}
			break;
		case KeyEvent.KEYCODE_FOCUS:
		case KeyEvent.KEYCODE_CAMERA:
			// Handle these events so they don't launch the Camera app
			return true;
		// Use volume up/down to zoom
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			cameraManager.zoomOut();
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			cameraManager.zoomIn();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		// Clears a result held from before the stop, so the back key leaves the screen again.
		resetStatusView();
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void initTitleBar() {
	    View rel_title_bar = findViewById(R.id.rel_title_bar);
        sm.RelativeLayoutParams(rel_title_bar, 0f, 46f, 0f, 0f, 0f, 0f);
        
        View image_title_bar_back = findViewById(R.id.image_title_bar_back);
        image_title_bar_back.setVisibility(View.VISIBLE);
        // The back arrow is routed to onClick, which finishes the activity.
        image_title_bar_back.setOnClickListener(this);
        
        TextView tv_title_bar_title = (TextView) findViewById(R.id.tv_title_bar_title);
	    tv_title_bar_title.setText(getResources().getString(R.string.title_scanner));
	}

	@Override
	public void screenMatch() {
		
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        //输入密钥
        case R.id.button_scanner_input:
            // The scanner finishes as the input screen opens, so back from there does not return
            // here. hasIntent is false unless a result was handled before, so finish uses the
            // slide-out animation.
            Intent innerIntent = new Intent(this, InputActivity.class); // 输入密钥界面
            startActivity(innerIntent);
            finish();
            break;
        case R.id.image_title_bar_back:
        	finish();
        	break;
        default:
            break;
        }        
    }
    
	@Override
	public void finish() {
		// The animation is set right after super.finish, as overridePendingTransition requires.
		// zoom_out_small follows a call to intentResultPage; push_right_out covers every other
		// exit.
		super.finish();
		if(hasIntent){
			overridePendingTransition(R.anim.zoom_normal_in, R.anim.zoom_out_small);
		}else{
			overridePendingTransition(R.anim.zoom_normal_in, R.anim.push_right_out);
		}
	}

}
