/*
 * Drives a label printer over Bluetooth: the user picks a paired device, which opens a port
 * through the shared TSCActivity instance, then enters a barcode, a product name and a page count
 * and presses print. onCreate sets the theme, custom title and status bar colour, then calls
 * setTranslucentStatus on every API level, and that method looks up all views, sets both click
 * listeners and registers mReceiver. onDestroy unregisters mReceiver. The print listener builds
 * TEXT commands encoded as GBK plus a barcode command, using EAN13 for 13 characters and 128
 * otherwise, and sends them all through printUtils.
 */
package com.example.mytsvip.com;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.tscdll.TSCActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.UnsupportedEncodingException;
import java.util.Set;

public class LanyadyActivity extends Activity{
	private TextView mTextView; // 得到已配对的蓝牙设备
	private Button selectbutton;
	/**
	 * The port opened in chooseDevice is held by this one instance, and the print listener sends
	 * every command through the same instance.
	 */
	TSCActivity printUtils =new TSCActivity();   //连接设备，发送指令的类
	/** 定义按钮、文本框等变量 **/
	private EditText contentEdit;
	private Button selectAdress;
	private Button showAdress;
	private EditText printcommandEdit;
	private EditText tiaoma;
	private EditText mingcheng;
	private EditText yeshu;
	private int pageCount;
	private String contentText, lianjie1, mingcheng1, tiaoma1, yeshu1;
	/**
	 * Shows the chosen device as its name plus "(已连接)"; the print listener reads the length of
	 * this text to decide whether to print.
	 */
	private TextView lianjie;

	/**
	 * 定义蓝牙设配器
	 */
	private BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * Starts the system enable-request activity when the default adapter is off; when Bluetooth is
	 * already on it does nothing.
	 */
	public void bluetooth(){
		BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mAdapter.isEnabled()) {
			Intent enabler = new
					Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivity(enabler);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme and the custom-title feature are set before setContentView because window features
		// must be requested before content is added; the title layout is applied right after.
		setTheme(R.style.CustomTitleBarTheme);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.lactivity_lanyady);
		/** 设置标题 */
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.biaoti_lanyady);
		
		  //判断系统版本号
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { 
        	//设置状态栏透明
            setTranslucentStatus(true); 
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            //创建了SystemBarTintManager实例后，可调用setStatusBarTintEnabled(true)来启用状态栏着色功能
            tintManager.setTintColor(Color.parseColor("#d23035")); 
            //设置状态栏着色颜色。改变状态栏颜色
        } else {
            // the view setup below runs on older releases too, with the status bar left as it is
            setTranslucentStatus(false);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mReceiver was registered in setTranslucentStatus for two actions, and this single call
		// removes it for both.
		unregisterReceiver(mReceiver);
	}
	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS, then does the whole screen setup: view lookups, the
	 * selection and print listeners, the adapter and the receiver registrations. The buttons do
	 * nothing until this has run.
	 */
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
        // Changes to the flags take effect only once the params are written back to the window.
        win.setAttributes(winParams);
		
        /** ----------------------------------初始化蓝牙打印机的界面----------------------------------------- **/
        
           tiaoma = (EditText) findViewById(R.id.tiaoma);
		   mingcheng = (EditText) findViewById(R.id.mingcheng);
		   yeshu = (EditText) findViewById(R.id.yeshu);

           /** 显示已配对设备 **/
           mTextView = (TextView) findViewById(R.id.tvDevices);
           // 连接的蓝牙
		   lianjie = (TextView) findViewById(R.id.lianjie);

           /****“选择打开的蓝牙”按钮 *****/
   		final Button selectAdress = (Button) findViewById(R.id.selectAdress);
   		// A click shows the device choice through chooseDevice, and that choice is what opens the
   		// printer port.
   		selectAdress.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				chooseDevice();
   			}
   		});
   		
   		
           
           /***"打印"按钮***/
           Button textbtn = (Button) findViewById(R.id.Chinesebtn);
   		// Printing happens only when lianjie's text length is not 3; chooseDevice rewrites that
   		// text with the device name. Both branches call setup and clearbuffer, read the three
   		// fields, parse the page count, send the text commands and a barcode, then call printlabel
   		// with the count.
   		textbtn.setOnClickListener(new View.OnClickListener() {
   			
   			@Override
   			public void onClick(View v) {
   				//连接的蓝牙名字lenth
   				int lianjieLength = lianjie.length();
   				//判断是否连接蓝牙
   				if (lianjieLength != 3) {
   					//条码length
   					int tiaomaLength = tiaoma.length();
   					
   					
   					/****( 13位条码 )*****/
   					if (tiaomaLength == 13) {
   						// A 13-character barcode, for example "6901234567892", takes this branch:
   						// EAN13, with the shop title, the name and the digits also printed as
   						// text.
   						printUtils.setup(30, 20, 2, 12, 0, 2, 0);
   		            	printUtils.clearbuffer();
   		            	tiaoma1 = tiaoma.getText().toString(); 
   						yeshu1 = yeshu.getText().toString(); 
   						mingcheng1 = mingcheng.getText().toString(); 
   						// The page field must hold a decimal integer; else nothing is printed.
   						int number;
   						try {
   							// A blank or non-numeric page field, such as "" or "2a", ends the
   							// click with a toast after setup and clearbuffer but before any text
   							// or barcode is sent.
   							number = Integer.parseInt(yeshu1);
   						} catch (NumberFormatException e) {
   							Toast.makeText(LanyadyActivity.this, "请输入页数", Toast.LENGTH_SHORT).show();
   							return;
   						}
   						// Each TEXT command places the quoted string at x,y in the named font with
   						// rotation and scale. The name and barcode text are spliced inside the
   						// quotes exactly as typed.
   						String text1 = "TEXT 15,10,\"TSS24.BF2\",0,1.5,1.5,\"示 例 店\"\n";
   						String text2 = "TEXT 3,123,\"TSS24.BF2\",0,1,1,\""+mingcheng1+"\"\n";
   						String text3 = "TEXT 15,100,\"TSS24.BF2\",0,0.5,0.5,\""+tiaoma1+"\"\n";
   						printUtils.barcode(0, 40, "EAN13", 50, 1, 0, 2, 3, tiaoma1);
   						// Strings are encoded as GBK so the Chinese text is sent as GBK bytes; if
   						// that encoding is unavailable, the empty array set here is sent instead.
   						byte[] bs1 = new byte[0] ;
   						try {
   							bs1 = text1.getBytes("GBK");
   	                    } catch (UnsupportedEncodingException e) {
   	                        e.printStackTrace();
   	                    }
   						 byte[] bs2 = new byte[0] ;
   		                    try {
   		                        bs2 = text2.getBytes("GBK");
   		                    } catch (UnsupportedEncodingException e) {
   		                        e.printStackTrace();
   		                    }
   		                    byte[] bs3 = new byte[0] ;
   		                    try {
   		                        bs3 = text3.getBytes("GBK");
   		                    } catch (UnsupportedEncodingException e) {
   		                        e.printStackTrace();
   		                    }
   		                    printUtils.sendcommand(bs1);
   							printUtils.sendcommand(bs2);
   							printUtils.sendcommand(bs3);
   							// The second argument is the parsed page count; for example, it is 5
   							// when yeshu holds "5".
   							printUtils.printlabel(1, number);
   					} else {
   						/**
   						 * ( 8位、12位、 等 )长度不为13的条形码 \
   						 *     格式：128码
   						 */
   						printUtils.setup(30, 20, 2, 12, 0, 2, 0);
   		            	printUtils.clearbuffer();
   		            	tiaoma1 = tiaoma.getText().toString(); 
   						yeshu1 = yeshu.getText().toString(); 
   						mingcheng1 = mingcheng.getText().toString();
   						int number;
   						try {
   							number = Integer.parseInt(yeshu1);
   						} catch (NumberFormatException e) {
   							Toast.makeText(LanyadyActivity.this, "请输入页数", Toast.LENGTH_SHORT).show();
   							return;
   						}
   						String text1 = "TEXT 15,10,\"TSS24.BF2\",0,1.5,1.5,\"示 例 店\"\n";
   						String text2 = "TEXT 15,120,\"TSS24.BF2\",0,1,1,\""+mingcheng1+"\"\n";
   						// Any other length, such as 8 or 12 characters, uses the 128 symbology.
   						// This branch sends only the title and the name as text, with the name at
   						// y 120, and prints no separate line for the digits.
   						printUtils.barcode(0, 40, "128", 50, 1, 0, 2, 3, tiaoma1);
   						byte[] bs1 = new byte[0] ;
   						try {
   							bs1 = text1.getBytes("GBK");
   	                    } catch (UnsupportedEncodingException e) {
   	                        e.printStackTrace();
   	                    }
   						 byte[] bs2 = new byte[0] ;
   		                    try {
   		                        bs2 = text2.getBytes("GBK");
   		                    } catch (UnsupportedEncodingException e) {
   		                        e.printStackTrace();
   		                    }
   		                    printUtils.sendcommand(bs1);
   							printUtils.sendcommand(bs2);
   							printUtils.printlabel(1, number);
   							
   					}
   				}
   			}
   		});
           
           /**
   		 * 得到蓝牙设配器
   		 */
   		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
   		// Register the BroadcastReceiver
   		IntentFilter mFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
   		// The same receiver is registered once per action, and both registrations deliver to the
   		// same onReceive.
   		registerReceiver(mReceiver, mFilter);
   		// Register for broadcasts when discovery has finished
   		mFilter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
   		registerReceiver(mReceiver, mFilter);
           
	}
	/**
	 * 蓝牙设备得到
	 */ 
   	private BroadcastReceiver mReceiver = new BroadcastReceiver() { 
   		public void onReceive(Context context, Intent intent) { 
   			String action = intent.getAction(); 
   			// Found devices that are already bonded are skipped, so only new ones are appended to
   			// mTextView as one "name:address" per line; when discovery finishes, the title is
   			// reset.
   			if (action.equals(BluetoothDevice.ACTION_FOUND)) { 
   				// Get the BluetoothDevice object from the Intent 
   				BluetoothDevice device = intent 
   						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); 
   				// If it's already paired, skip it, because it's been listed 
   				// already 
   				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
   					mTextView.append(device.getName() + ":"+ device.getAddress() + "\n"); 
   				}
   				// When discovery is finished, change the Activity title 
   			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) { 
   				setTitle("搜索蓝牙设备"); 
   			} 
   		}
   	};

	/*例子 */
   	public void onClick_Search(View v) {
   		// 得到已经配对的设备
   		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
   		// Bonded devices are appended with a blank line between entries; with none bonded the
   		// method returns without touching the view.
   		if (pairedDevices.size() > 0) {
   			for (BluetoothDevice device : pairedDevices) {
   				mTextView.append(device.getName() + ":"+ device.getAddress() + "\n\n"); 
   			}
   		} else {
   			return;
   		}
   	}
   
   	
   	
   	  @ SuppressLint("NewApi") 
	public void chooseDevice() {
   		
		// 得到已经配对的设备
   		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) { 
			// Each bonded device gets its own single-item dialog, so three paired devices produce
			// three dialogs shown one over another, and none produces no dialog. Picking the item
			// updates lianjie, opens the port on that device's MAC address and dismisses only that
			// dialog.
			for (final BluetoothDevice device : pairedDevices) {
				
				String device_macAddress = device.getAddress();  //蓝牙地址
				String deviceName = device.getName();
				
				// Each array has one entry, so which is always 0 and macAddresses[which] is this
				// device's MAC address.
				final String[] macAddresses = new String[] {device_macAddress};
				final String[] deviceItems = new String[] {deviceName+":"+device_macAddress};
				AlertDialog.Builder builder = new AlertDialog.Builder(LanyadyActivity.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle("选择你要打开的蓝牙");
				// Item 0 is preselected, but the listener runs only when the user taps the item.
				builder.setSingleChoiceItems(deviceItems, 0,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(LanyadyActivity.this,device.getName()+"已连接" , Toast.LENGTH_LONG).show();
						lianjie.setText(device.getName()+"(已连接)");
						printUtils.openport(macAddresses[which]);
						dialog.dismiss();
					}
				});
				builder.show();
			}
			
		}

	}

	/**
	 * Returns null until setTranslucentStatus has assigned the adapter.
	 */
	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}
	
	/****按钮点击事件****/
	
	//蓝牙打印机界面--》主界面
	public void lanyadyzhuanmain(View v){
		// Closes this screen and returns to the one that started it.
		finish();
	}


}
