/*
 * Main menu screen, started with the account name and password as intent extras. It shows the
 * saved account name, passes the extras on to the screens it opens, and guards the admin screen
 * behind three quick taps on the hide button followed by a password dialog. The back key goes
 * through exit(), which needs two presses within 1500 ms before the process ends.
 */
package com.example.mytsvip.com;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class MainActivity extends Activity{
	private TextView zhanghao ;
	/**
	 * Time of the last back press in ms; because it starts at 0, the first press always shows the
	 * hint.
	 */
	private long exitTime = 0;
	/**
	 * Number of taps on the hide button, written both by the click handler and by the reset
	 * threads each tap starts.
	 */
	private int count = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.CustomTitleBarTheme);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_main);
		/** 设置标题 */
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.biaoti_main);
		
		  //判断系统版本号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
        	//设置状态栏透明
            setTranslucentStatus(true); 
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //创建了SystemBarTintManager实例后，可调用setStatusBarTintEnabled(true)来启用状态栏着色功能
            tintManager.setTintColor(Color.parseColor("#d23035")); 
            //设置状态栏着色颜色。改变状态栏颜色
        }
		
        /**
         * 得到注册后的账号名
         * **/
     
        zhanghao = (TextView) findViewById(R.id.zhanghao);
    	// Both values are passed on unchanged to AboutusActivity and DanganActivity, and zhanghao1
    	// is also checked by the hide button.
    	final String zhanghao1 = getIntent().getStringExtra("context");
    	final String mima1 = getIntent().getStringExtra("mima");
    	// The saved USER_NAME is shown when one exists; the extra is shown only when nothing is
    	// saved under that key.
    	zhanghao.setText(getSavedString("USER_NAME",zhanghao1));
    	
    	/** 使用说明界面**/
		Button textbtn = (Button) findViewById(R.id.button2);
		textbtn.setOnClickListener(new View.OnClickListener() {
			/****把点击button2按钮后  用户注册的账号传到下一个界面*******/
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,AboutusActivity.class); 
				intent.putExtra("zhanghao1",zhanghao1);
				startActivity(intent);
			}
		});
		
    	
    	/** 上传界面**/
		Button textbtn1 = (Button) findViewById(R.id.button5);
		textbtn1.setOnClickListener(new View.OnClickListener() {
			/****把点击button5按钮后  用户注册的账号传到下一个界面*******/
			
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,DanganActivity.class); 
				intent.putExtra("zhanghao1",zhanghao1);
				intent.putExtra("mima1",mima1);
				startActivity(intent);
			}
		});
		final Button button1 = (Button)findViewById(R.id.hide);
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View V) {
				// Each tap adds one and starts a thread that zeroes count one second later, so
				// three taps must fall within about a second of the first. Taps at 0, 300 and 600
				// ms reach 3; taps at 0, 600 and 1200 ms do not, because count is zeroed at 1000
				// ms.
				count ++;
				if(count == 3){
					// Only the fixed account name opens the password prompt and resets count at
					// once; any other account gets a toast, and count is left for the timer to
					// reset.
					if(zhanghao1.equals("demomanager")){
						askAdminPassword();
						count = 0;
					}else{
						Toast.makeText(MainActivity.this, "此账号没有权限", Toast.LENGTH_SHORT).show();
					}
				}
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							count = 0;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
			}
		});
	}
	
	// 读取保存的账号 (prefs "userInfo", as DanganActivity writes it), else the given default
	private CharSequence getSavedString(String key, String defValue) {
		return getSharedPreferences("userInfo", MODE_APPEND).getString(key, defValue);
	}
	
	
	  @TargetApi(Build.VERSION_CODES.KITKAT)
	    //4.4及以上版本才可使用
	    private void setTranslucentStatus(boolean on) {
	    	//获得当前窗口
	        Window win = getWindow(); 
	        //承载所有窗口数据的容器
	        WindowManager.LayoutParams winParams = win.getAttributes();
	        //一个final常量
	        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	        if (on) {
	        	//将这一位都设置为1，以启用某个功能
	            winParams.flags |= bits;  
	        } else {
	        	//将这一位都设置为0，以禁用某个功能
	            winParams.flags &= ~bits;
	        }
	        win.setAttributes(winParams);
		      
      }
	  
	  
	  public boolean onKeyDown(int keyCode, KeyEvent event) {   
		  boolean flag;
	    	// super.onKeyDown is not called for the back key, so the default back handling is
	    	// bypassed and exit() decides whether to leave.
	    	if(keyCode == KeyEvent.KEYCODE_BACK){   
	    		exit();
	    		flag = false;
	    	}else{
	    		flag = super.onKeyDown(keyCode, event);
	    	}
	    	return flag;
	    }
		
	    
      // 退出程序   
	    public void exit(){      // 判断2次点击事件时间      
	    	// A press at 10000 ms shows the hint and stores the time. A press at 11000 ms (gap
	    	// 1000) then quits, while one at 12000 ms (gap 2000) shows the hint again and restarts
	    	// the window.
	    	if((System.currentTimeMillis() - exitTime) > 1500){   
	    		Toast.makeText(getApplicationContext(), "再按一次退出程序", 
	    				Toast.LENGTH_SHORT).show();                   
	    	exitTime = System.currentTimeMillis();     
	    	}else{                
	    		finish();    
	    		// Ends the whole process after finish, not just this screen.
	    		System.exit(0);     
	    	}
	    }
	    
	    
	    //主界面--》应用界面
	    public void main_zhuan_yingyong(View v) {
	    	startActivity(new Intent(MainActivity.this, YingyongActivity.class));
	    }
	    
		//主界面--》档案界面
	    public void main_zhuan_shaomiao(View v) {
	    	startActivity(new Intent(MainActivity.this, DanganActivity.class));
	    }
	    
	  //主界面--》打印界面
	    public void main_zhuan_dayin(View v) {
	    	startActivity(new Intent(MainActivity.this, LanyadyActivity.class));
	    }
	    
	    
	    private void askAdminPassword() {
	    	/**
					    弹出对话框，让用户输入管理员密码
					   ******/
			final AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			dialog.setTitle("请输入管理员密码");
			View view=LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog,null);
			final EditText Super_password = (EditText)view.findViewById(R.id.caojimima);
			dialog.setView(view);
			// Not cancelable, so the back key and outside taps cannot close it; only the two
			// buttons do.
			dialog.setCancelable(false);
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The typed text must match the fixed string exactly, case included, for
					// AdminActivity to open.
					if(Super_password.getText().toString().equals("ADMIN_PASSWORD_PLACEHOLDER")){
						startActivity(new Intent(MainActivity.this,AdminActivity.class));
					}else{
						Toast.makeText(MainActivity.this, "管理员密码错误", Toast.LENGTH_SHORT).show();
					}
				}
			});
			// The handler is empty; the dialog still closes because AlertDialog buttons dismiss it
			// by default.
			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			dialog.show();
	    }

}
