/*
 * Builds a goods-search URL from a filter form and hands it to DanganActivity as the "ssurl"
 * extra. The form holds a barcode, a name, three price ranges, a warehouse chosen in a spinner and
 * six checkboxes. onCreate calls setTranslucentStatus, which binds the views and listeners, before
 * the search button can be tapped. Checkbox listeners store a query fragment or null in shared
 * fields, the spinner stores the warehouse id, and the click handler reads both while it chains
 * the parameters. A draggable button opens CaptureActivity only when the touch ended near where it
 * started, and incoming extras can prefill the barcode.
 */
package com.example.mytsvip.com;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DanganssActivity extends Activity {
	
	private Spinner spinner;  
    private ArrayAdapter<String> arr_adapter;  
	/**
	 * Holds the barcode field; it is declared as a TextView but setTranslucentStatus assigns it an
	 * EditText.
	 */
	private TextView mResultText;
	EditText mmingcheng;
	CheckBox yishangjiacheckBox;
	CheckBox weishangjiacheckBox;
	CheckBox wuhuojiacheckBox;
	CheckBox huojiawujiagecheckBox;
	CheckBox kucunbuzucheckBox;
	CheckBox jiageyichangcheckBox;
	EditText neigoujiaeditText01;
	EditText neigoujiaeditText02;
	EditText lingshoujiaeditText01;
	EditText lingshoujiaeditText02;
	EditText caigoujiaeditText01;
	EditText caigoujiaeditText02;
	private View content;

	

	/**
	 * Each of these six fields holds a ready-made query fragment, with its leading "&", while its
	 * checkbox is checked and null when it is not; null means the fragment is left out.
	 */
	String weishangjia;
	String yishangjia;
	String wuhuojia;
	String wujiage;
	String kucunbuzu;
	String jiageyichangString;
	String caigoujia2;
	String caigoujia1;
	String neigoujia2;
	String neigoujia1;
	String lingshoujia2;
	String lingshoujia1;
	/**
	 * Successive stages of the search URL: each stage is the previous one plus one parameter, and
	 * ssurl13 is the finished URL.
	 */
	String ssurl;
	String ssurl1;
	String ssurl2;
	String ssurl3;
	String ssurl4;
	String ssurl5;
	String ssurl6;
	String ssurl7;
	String ssurl8;
	String ssurl9;
	String ssurl10;
	String ssurl11;
	String ssurl12;
	String ssurl13;
	String mingcheng;
	String mingchenga;
	String mmminghcheng;
	String urlmmingcheng;
	/**
	 * Warehouse id sent as "wid"; it stays "0" until the spinner reports a selection, then it is
	 * taken from wid_list.
	 */
	String cangku="0";
	String tiaoma;
	
	private Button movebtn;
	/**
	 * Set by the touch listener on ACTION_UP and read by the click listener to tell a tap from a
	 * drag.
	 */
	private boolean clickormove = true;
	/**
	 * Starts as the display height and is replaced by the measured height of the content view on
	 * the first pre-draw pass; used to keep the dragged button on screen.
	 */
	private int screenHeight;
	private int screenWidth;
	private int downX;
	private int downY;
	/**
	 * Makes the content height be captured only once, not on every frame.
	 */
	private boolean hasMeasured = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and the custom title layout
		// can only be set after the content view exists.
		this.setTheme(R.style.CustomTitleBarTheme);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
			setContentView(R.layout.activity_danganss);
			this.getWindow().setFeatureInt(
					Window.FEATURE_CUSTOM_TITLE,
					R.layout.biaoti_danganss);
			// setTranslucentStatus also finds every field view and registers every listener, so
			// older releases call it too, with the translucent status bar off.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				setTranslucentStatus(true);
				SystemBarTintManager tintManager = new SystemBarTintManager(this);
				tintManager.setStatusBarTintEnabled(true);
				tintManager.setTintColor(Color.parseColor("#d23035"));
			} else {
				setTranslucentStatus(false);
			}
		// data_list supplies the labels and wid_list the ids, matched by index, so both arrays
		// must keep the same length and order.
		spinner = (Spinner) findViewById(R.id.ClearEditText01);
		//数据  
        arr_adapter= new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, data_list);  
//下拉菜单的风格  
        arr_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);    
        //加载适配器  
        spinner.setAdapter(arr_adapter);     
        //加监听器  
        spinner.setOnItemSelectedListener(new SpinnerSelectedListener());  
        
        
        Button textbtn=(Button)findViewById(R.id.button1);
        
        textbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Raw field text is read on each tap, so the URL reflects the form at the moment
				// of the search.
				tiaoma = 	mResultText.getText().toString();		
				mingcheng= mmingcheng.getText().toString();
			

				lingshoujia1 = lingshoujiaeditText01.getText().toString();				
				lingshoujia2 = lingshoujiaeditText02.getText().toString();
				neigoujia1 = neigoujiaeditText01.getText().toString();			
				neigoujia2 = neigoujiaeditText02.getText().toString();
				caigoujia1 = caigoujiaeditText01.getText().toString();			
				caigoujia2 = caigoujiaeditText02.getText().toString();
					//UTF-8汉字编码   
					   try {
						   // The name, the barcode and the price bounds are percent-encoded, as UTF-8
						   // (a space becomes "+").
						   mingchenga= URLEncoder.encode(mingcheng,"utf-8");
						   tiaoma = URLEncoder.encode(tiaoma, "utf-8");
						   lingshoujia1 = URLEncoder.encode(lingshoujia1, "utf-8");
						   lingshoujia2 = URLEncoder.encode(lingshoujia2, "utf-8");
						   neigoujia1 = URLEncoder.encode(neigoujia1, "utf-8");
						   neigoujia2 = URLEncoder.encode(neigoujia2, "utf-8");
						   caigoujia1 = URLEncoder.encode(caigoujia1, "utf-8");
						   caigoujia2 = URLEncoder.encode(caigoujia2, "utf-8");
						System.out.println(mingchenga);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}    
					// These checks test the view references, not their text, so an empty field
					// still adds its parameter with no value, as in "&name=".
					if(mmingcheng== null){
						ssurl ="http://warehouse.example/wareGoods/lists?wid="+cangku+"&formWid=0&sid=0&shelf_row=&shelf_col=&shelf_floor=&hasPic=&sort_stock=0&category_id=0&subclass_id=0&warning_day=&hasBigPick=&start_o_price=&end_o_price=&start_supply_price=&name=";
					}else{
						ssurl ="http://warehouse.example/wareGoods/lists?wid="+cangku+"&formWid=0&sid=0&shelf_row=&shelf_col=&shelf_floor=&hasPic=&sort_stock=0&category_id=0&subclass_id=0&warning_day=&hasBigPick=&start_o_price=&end_o_price=&start_supply_price=&name="+mingchenga;
					}
					

					if(mResultText==null){
						// The barcode is sent as "barCode" directly after "name".
						ssurl1=ssurl+"&barCode=";
					}else{
						ssurl1=ssurl+"&barCode="+tiaoma;
					}
			
					
					if(lingshoujiaeditText01==null){
						ssurl2=ssurl1+"&start_re_price=";
					}else{
						ssurl2=ssurl1+"&start_re_price="+lingshoujia1;
					}
					

					if(lingshoujiaeditText02==null){
						ssurl3=ssurl2+"&end_re_price=";
					}else{
						ssurl3=ssurl2+"&end_re_price="+lingshoujia2;
					}

					
					if(neigoujiaeditText01==null){
						ssurl4=ssurl3+"&start_pur_price=";
					}else{
						ssurl4=ssurl3+"&start_pur_price="+neigoujia1;
					}
					

					if(neigoujiaeditText02==null){
						ssurl5=ssurl4+"&end_pur_price=";
					}else{
						ssurl5=ssurl4+"&end_pur_price="+neigoujia2;
					}

					if(caigoujiaeditText01==null){
						ssurl6=ssurl5+"&start_s_price=";
					}else{
						ssurl6=ssurl5+"&start_s_price="+caigoujia1;
					}
					

					if(caigoujiaeditText02==null){
						ssurl7=ssurl6+"&end_s_price=";
					}else{
						ssurl7=ssurl6+"&end_s_price="+caigoujia2;
					}
			

					// A flag is appended only when its field is non-null, so an unchecked box adds
					// nothing to the URL.
					if(weishangjia==null){
						ssurl8=ssurl7;
					}else{
						ssurl8=ssurl7+weishangjia;
					}

					if(yishangjia==null){
						ssurl9=ssurl8;
					}else{
						ssurl9=ssurl8+yishangjia;
					}
			
					if(wuhuojia==null){
						ssurl10=ssurl9;
					}else{
						ssurl10=ssurl9+wuhuojia;
					}
				
					if(wujiage==null){
						ssurl11=ssurl10;
					}else{
						ssurl11=ssurl10+wujiage;
					}
		
					if(kucunbuzu==null){
						ssurl12=ssurl11;
					}else{
						ssurl12=ssurl11+kucunbuzu;
					}

					if(jiageyichangString==null){
						ssurl13=ssurl12;
					}else{
						ssurl13=ssurl12+jiageyichangString;
					}
					
					
					// The finished URL travels in the "ssurl" extra, and finish() removes this
					// form from the back stack.
					Intent intent = new Intent(DanganssActivity.this,DanganActivity.class);
					intent.putExtra("ssurl", ssurl13);
					startActivity(intent);
					finish();
			}
		});

	}
	
	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * were.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)  
    private void setTranslucentStatus(boolean on) {  
        Window win = getWindow();  
        WindowManager.LayoutParams winParams = win.getAttributes();  
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;  
        if (on) {  
            winParams.flags |= bits;  
        } else {  
            winParams.flags &= ~bits; 
  
        }  
        win.setAttributes(winParams);  

		// The view setup below runs whether or not the translucent status bar is applied
		Bundle extras = getIntent().getExtras();	
		// Views are bound here, so the search click handler depends on this method having run
		// first.
		mResultText = (EditText) findViewById(R.id.tiaomaeditText);
		mmingcheng = (EditText) findViewById(R.id.mingchengeditText);
		yishangjiacheckBox = (CheckBox) findViewById(R.id.yishangjiacheckBox);
		kucunbuzucheckBox = (CheckBox) findViewById(R.id.kucunbuzucheckBox);
		weishangjiacheckBox = (CheckBox) findViewById(R.id.weishangjiacheckBox);
		huojiawujiagecheckBox = (CheckBox) findViewById(R.id.huojiawujiagecheckBox);
		wuhuojiacheckBox = (CheckBox) findViewById(R.id.wuhuojiacheckBox);
		jiageyichangcheckBox = (CheckBox) findViewById(R.id.jiageyichangcheckBox);
		neigoujiaeditText01 = (EditText) findViewById(R.id.neigoujiaeditText01);
		neigoujiaeditText02 = (EditText) findViewById(R.id.neigoujiaeditText02);
		lingshoujiaeditText01 = (EditText) findViewById(R.id.lingshoujiaeditText01);
		lingshoujiaeditText02 = (EditText) findViewById(R.id.lingshoujiaeditText02);
		caigoujiaeditText01 = (EditText) findViewById(R.id.caigoujiaeditText01);
		caigoujiaeditText02 = (EditText) findViewById(R.id.caigoujiaeditText02);

		// Each checkbox listener keeps its field in step with the box, so the URL built on the
		// next search matches the boxes checked at that moment.
		weishangjiacheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked )
				{
					// The brackets in the parameter name are already percent-encoded because this
					// fragment is appended as is, without passing through URLEncoder.
					weishangjia = "&state%5Bb%5D=2";
					System.out.println(weishangjia);
				}
				else
				{
					weishangjia = null;
				}
		   
			}
		});

		yishangjiacheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked )
				{
					yishangjia = "&state%5Bc%5D=3";
					System.out.println(yishangjia);
				}
				else
				{
					yishangjia = null;
				}
		
			}
		});

		wuhuojiacheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if(isChecked)
				{
					wuhuojia = "&no_shelf=1";
					System.out.println(wuhuojia);
				}
				else
				{
					wuhuojia = null;
				}
				
			}
		});
		huojiawujiagecheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					wujiage = "&no_shelf_sPrice=1";
					System.out.println(wujiage);
				}else{
					wujiage = null;
				}				
			}
		});
		kucunbuzucheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					kucunbuzu = "&lackStock=2";
					System.out.println(kucunbuzu);
				}else{
					kucunbuzu = null;
				}			
			}
		});
		jiageyichangcheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					jiageyichangString = "&price_no_right=1";
					System.out.println(jiageyichangString);
				}else{
					jiageyichangString = null;
				}			
			}
		});
		
		// Extras are present only when this screen was started with them; without them the barcode
		// field stays empty.
		if (extras != null) {
			int width = extras.getInt("width");
			int height = extras.getInt("height");
			LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(width, height);
			// applyDimension turns dp into pixels; at a density of 2.0, 30 dp becomes 60 px and 20
			// dp becomes 40 px.
			lps.topMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30, getResources()
							.getDisplayMetrics());
			lps.leftMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics());
			lps.rightMargin = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
							.getDisplayMetrics());

			// The barcode from the "result" extra fills the barcode field, so a search started now
			// includes it.
			String result = extras.getString("result");
			mResultText.setText(result);
			byte[] compressedBitmap = extras.getByteArray("barcode_bitmap");
			if (compressedBitmap != null) {
				// The compressed bytes are decoded and then copied into a mutable RGB_565 bitmap.
				Bitmap barcode = BitmapFactory.decodeByteArray(
						compressedBitmap, 0, compressedBitmap.length, null);
				barcode = barcode.copy(Bitmap.Config.RGB_565, true);
			}
		}
		
		// The display size is the first bound for dragging; the pre-draw listener below narrows
		// the height to the content area.
		content = getWindow().findViewById(android.R.id.content);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		
		ViewTreeObserver vto = content.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				// onPreDraw runs before each frame, but the flag limits the height update to the
				// first pass; returning true lets drawing go on.
				if (!hasMeasured) {
					screenHeight = content.getMeasuredHeight();
					hasMeasured = true;
				}
				return true;
			}
		});
		movebtn = (Button) findViewById(R.id.saoyisao);
		movebtn.setOnTouchListener(new View.OnTouchListener() {
			// Raw screen coordinates of the previous event, kept per listener so each move is
			// measured from the last one.
			int lastX;
			int lastY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					// The down point is also saved in fields so ACTION_UP can measure the whole
					// gesture.
					downX = lastX;
					downY = lastY;
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves are applied as deltas; if the raw X goes from 100 to 130, dx is 30 and
					// all four edges shift 30 px right.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					// Clamping keeps the button's size: a left edge of -10 becomes 0, and right
					// becomes 0 plus the width.
					if (left < 0) {
						left = 0;
						right = left + v.getWidth();
					}
					if (right > screenWidth) {
						right = screenWidth;
						left = right - v.getWidth();
					}
					if (top < 0) {
						top = 0;
						bottom = top + v.getHeight();
					}
					if (bottom > screenHeight) {
						bottom = screenHeight;
						top = bottom - v.getHeight();
					}
					// The button is repositioned directly with layout() on each move, without
					// changing its layout parameters.
					v.layout(left, top, right, bottom);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					// A gesture that ends more than 5 px from its start on either axis counts as a
					// drag; one that ends 4 px away still counts as a tap.
					if (Math.abs((int) (event.getRawX() - downX)) > 5
							|| Math.abs((int) (event.getRawY() - downY)) > 5) {
						clickormove = false;
					} else {
						clickormove = true;
					}
					break;
				}			
				// Returning false lets the button's own click handling run after ACTION_UP, and
				// because onTouch runs first, clickormove is already set when onClick reads it.
				return false;
			}
		});
		movebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a tap opens the scanner; a drag ends without starting any activity.
				if (clickormove) {
					Intent intent = new Intent(DanganssActivity.this, CaptureActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Index 0 pairs "0" with the placeholder label, so choosing the placeholder sends wid=0.
	 */
	String[] wid_list=new String[]{"0","5","6","7","8","9","10","11","12","13","14","15","17","24","26","27"};
    String[] data_list = new String[] { "请选择","示例商贸仓库1","示例商贸酒水仓库","示例商贸食品仓库","示例商贸百货仓库","示例商贸纸品仓库","示例商贸调味品仓库","示例商贸日化品仓库","示例商贸针织雨具仓库","测试仓库1","物料设备仓","示例商贸日杂仓库","示例商贸直营仓","精品仓","坏品仓","退换仓"};    
         
    //使用数组形式操作  
    private class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener{  
   
        @Override  
        public void onItemSelected(AdapterView<?> parent, View view, int position,  
                long id) {  
        	
        	// The spinner position indexes wid_list directly, which works because wid_list and
        	// data_list have the same 16 entries.
        	cangku=wid_list[position]; 

      
        }  
   
        /**
         * With nothing selected, cangku keeps its last value.
         */
        @Override  
        public void onNothingSelected(AdapterView<?> parent) {  
        }  
          
    } 


	/**
	 * Its public void signature with a View parameter is the form an XML onClick attribute needs;
	 * it closes the form without searching.
	 */
	public void dangansszhuandangan(View v) {
		finish();

	}

}
