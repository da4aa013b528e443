/*
 * Lets the user type a product code by hand instead of scanning it. On Done the text is trimmed,
 * and only a code of 16 or 22 characters is passed to ScannerResultActivity under "scannerCode",
 * the same extra key ScannerActivity uses. This screen then finishes. Empty text or any other
 * length shows the same prompt toast. Cancel and back just close the screen.
 */
package com.torlatra.productvalidate.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlatra.productvalidate.R;
import com.torlatra.productvalidate.common.util.CacheGet;
import com.torlatra.productvalidate.common.util.StringUtils;
import com.torlatra.productvalidate.ui.activity.base.BaseActivity;

/**
 * 输入密钥
 */
public class InputActivity extends BaseActivity implements View.OnClickListener{

	private TextView textView_input_cancel;//取消
	private TextView textView_input_done;//完成
	private CacheGet cacheG;//获取缓存
	private EditText editText_input_input;//密钥
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.textView_input_done:
				// trim() strips surrounding spaces before the checks, so "   " counts as empty and
				// a 16-character code typed with a trailing space is still accepted; 17 or 20
				// characters get the prompt.
				final String inputCode= editText_input_input.getText().toString().trim();//输入的密钥
				//密钥为空或长度不是16/22位时提示
				if(StringUtils.isEmpty(inputCode)){
					Toast.makeText(this, getString(R.string.toast_input_prompt), Toast.LENGTH_SHORT).show();
				}else if(inputCode.length() == 16 || inputCode.length() == 22){
					
					Intent intent = new Intent(InputActivity.this,ScannerResultActivity.class);
					intent.putExtra("scannerCode", inputCode);
					startActivity(intent);
					// Finishing takes this screen off the stack, so back from the result page does
					// not return here.
					finish();
				}else{
					Toast.makeText(this, getString(R.string.toast_input_prompt), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.textView_input_cancel:
				finish();
				break;
		default:
			break;
		}				
	}

	@Override
	public void onBackPressed() {
		// Back only closes the screen, the same as Cancel.
		finish();
	}

	@Override
	public int loadView() {
		 return R.layout.activity_input;
	}

	@Override
	public void findViews() {
		textView_input_cancel = (TextView) findViewById(R.id.textView_input_cancel);
		textView_input_done = (TextView) findViewById(R.id.textView_input_done);
		editText_input_input = (EditText) findViewById(R.id.edt_input_input);
	}

	@Override
	public void initTitleBar() {
		
	}

	@Override
	public void initDatas() {
		cacheG = new CacheGet();//获取缓存
	}

	@Override
	public void initListener() {
		textView_input_cancel.setOnClickListener(this);
		textView_input_done.setOnClickListener(this);
		
		editText_input_input.addTextChangedListener(new TextWatcher() {
			 
	        public void onTextChanged(CharSequence s, int start, int before,
	                int count) {	    			
	        }
	 
	        public void beforeTextChanged(CharSequence s, int start, int count,
	                int after) {	    			
	        }
	 
	        public void afterTextChanged(Editable s) {  
	        } 
		});
	}
	
	
	
	@Override
	public void screenMatch() {
		
	}

}
