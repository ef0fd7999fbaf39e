/*
 * Compound view that inflates layout_identify into itself and wraps its code input, its send-code
 * button and its verify button. Callers attach click listeners, enable or disable sending, and
 * move focus between the button and the input. The input turns white while focused and gray
 * otherwise.
 */
package com.pridatra.videolivetv.account;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pridatra.videolivetv.R;

/**
 * 验证码输入布局
 * 
 */
public class IdentifyLayout extends LinearLayout implements View.OnFocusChangeListener{
    
    private EditText verificationCodeInput;
    private Button sendCodeButton;
    private Button verifyButton;
    
    public IdentifyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }
    
    public IdentifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }
    
    public IdentifyLayout(Context context) {
        super(context);
        initViews();
    }
    
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // the lookups below search inside it.
        View view = inflater.inflate(R.layout.layout_identify, this, true);
        
        verificationCodeInput = (EditText) view.findViewById(R.id.et_verification_code);
        sendCodeButton = (Button) view.findViewById(R.id.btn_send_verification_code);
        verifyButton = (Button) view.findViewById(R.id.btn_verify);
        /*验证码获得焦点时修改颜色 焦点移走时修改为灰色*/
        verificationCodeInput.setOnFocusChangeListener(this);
    }
    
    /**
     * true makes the send button focusable and gives it focus in both normal and touch mode; false
     * only removes its focusability and does not move focus elsewhere.
     */
    public void setRequestFocus(boolean flag){
    	if(flag){
	    	sendCodeButton.setFocusable(true);
	    	sendCodeButton.setFocusableInTouchMode(true);
	    	sendCodeButton.requestFocus();
	    	sendCodeButton.requestFocusFromTouch();
    	}else{
    		sendCodeButton.setFocusable(false);
	    	sendCodeButton.setFocusableInTouchMode(false);
    	}
    }
    
    public void setRequestEtx(boolean flag){
    	if(flag){
    		verificationCodeInput.setFocusable(true);
    		verificationCodeInput.setFocusableInTouchMode(true);
	    	verificationCodeInput.requestFocus();
	    	verificationCodeInput.requestFocusFromTouch();
    	}else{
    		verificationCodeInput.setFocusable(false);
	    	verificationCodeInput.setFocusableInTouchMode(false);
    	}
    }
    
	/**
	 * Only the input registers this listener, but the identity check keeps other views from
	 * changing its colour.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v==verificationCodeInput){
			if(hasFocus){
				verificationCodeInput.setTextColor(Color.parseColor("#ffffff"));
			}else{
				verificationCodeInput.setTextColor(Color.parseColor("#4a4a4a"));
			}
		}
	}

    /**
     * Returns the EditText's Editable, so later typing changes what the caller holds unless it
     * takes a toString copy.
     */
    public CharSequence getVerifyCodeText() {
        return verificationCodeInput.getText();
    }
    
    /**
     * Enabled and focusable are switched together so D-pad navigation skips a disabled button; the
     * white and #4a4a4a colours match the input's focus colours.
     */
    public void setSendVerifyCodeEnabled(boolean enabled) {
    	sendCodeButton.setEnabled(enabled);
    	sendCodeButton.setFocusable(enabled);
    	if(enabled){
    		sendCodeButton.setTextColor(Color.parseColor("#ffffff"));
    	}else{
    		sendCodeButton.setTextColor(Color.parseColor("#4a4a4a"));
    	}
        
    }

    public void setSendVerifyCodeText(CharSequence text) {
        sendCodeButton.setText(text);
    }
    
    public void setSendVerifyCodeOnClickListener(OnClickListener listener) {
        sendCodeButton.setOnClickListener(listener);
    }
    
    public void setVerifyOnClickListener(OnClickListener listener) {
        verifyButton.setOnClickListener(listener);
    }
}
