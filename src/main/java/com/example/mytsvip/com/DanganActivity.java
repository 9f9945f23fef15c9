/*
 * Logs in to a web admin with an account and password, then scrapes product details from a listing
 * page so they can be shown in a list. onCreate fills the account, password and listing address
 * from the launching intent or from saved preferences, then calls postLogin at once. postLogin
 * posts the form on a background thread, keeps the session cookie, and uses it to fetch the
 * listing and each product's detail page with Jsoup. Each product's fields go into parallel arrays
 * indexed by itemIndex. main1, run later from the UI, turns the first itemIndex entries into list
 * rows.
 */
package com.example.mytsvip.com;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DanganActivity extends Activity {

	Button button1 = null;
	String TAG = "JsouTest";
	private TextView mima;
	private TextView zhanghao;
	private TextView url;
	private CheckBox auto_login;
	private SharedPreferences sp;
	private TextView xml;
	private TextView xml1;
	/**
	 * Number of elements with class "updateBtn" on the listing page, one per product. It sets the
	 * size of every per-product array.
	 */
	int jiedian;
	String span;
	String linkText3;
	String tupianzhiduan;
	String context;
	String data;
	/**
	 * Scratch values for the product being parsed. They are overwritten for each detail page and
	 * then copied into the matching array slot.
	 */
	String tupian,cangku,mingcheng,tiaoma,neigoujia,jianyijia,caigoujia,zuixiao,zuida,kucun,pinpai,candi,leibei,zhuangtai,xiaoliang,guige,baozhiqi,yujing,tuijian,putongjia,shouchang,chuangjianshijian,zuihuogengxin,beizhu,shangpinchaozou;
	String [] tupian1,cangku1,mingcheng1,tiaoma1,neigoujia1,jianyijia1,caigoujia1,zuixiao1,zuida1,kucun1,pinpai1,candi1,leibei1,zhuangtai1,
	xiaoliang1,guige1,baozhiqi1,yujing1,tuijian1,putongjia1,shouchang1,chuangjianshijian1,zuihuogengxin1,
	beizhu1,shangpinchaozou1;
	private SimpleAdapter simpleAdapter;
	private ListView listView;
	protected static final int SUCCESS = 1;
	/**
	 * Starts at 1, so onCreate logs in on every create unless other code changes it first.
	 */
	int cesi=1;
	Document docs = null;
	private Dialog progressDialog;
	/**
	 * Cookie holds the first Set-Cookie value from the login response and is sent on every later
	 * request. Cookie1 keeps the one from the listing GET.
	 */
	String Cookie,Cookie1;
	List<Cookie> cookies;
	/**
	 * Filled slots in the product arrays. The background thread advances it and main1 reads it to
	 * know how many rows to build.
	 */
	int itemIndex;
	Handler mHandler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.CustomTitleBarTheme);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dangan);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.biaoti_dangan);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#d23035"));
		}
		 auto_login=(CheckBox)findViewById(R.id.cb_auto);
		listView = (ListView) findViewById(R.id.list_view);
		zhanghao=(TextView)findViewById(R.id.zhanghao);
		String zhanghao1 = getIntent().getStringExtra("zhanghao1");
		zhanghao.setText(zhanghao1); 
		
		mima=(TextView)findViewById(R.id.mima);
		String mima1 = getIntent().getStringExtra("mima1");
		mima.setText(mima1);
	
		url=(TextView)findViewById(R.id.url);
		String ssurl = getIntent().getStringExtra("ssurl");
		
		
		 // When "remember" was checked earlier, the saved account and password replace the ones
		 // passed in the intent. The listing address always comes from the intent.
		 sp = getSharedPreferences("userInfo", MODE_APPEND);
		if (sp.getBoolean("ISCHECK", false)) {

			 auto_login.setChecked(true);
			zhanghao.setText(sp.getString("USER_NAME", ""));
			mima.setText(sp.getString("PASSWORD",""));
		}
		if(ssurl!=null){
			url.setText(ssurl);
		}
		 
		 // Reads the fields only after the preferences step, so saved credentials win over intent
		 // extras.
		 if(cesi==1){
		String password=mima.getText().toString().trim();
		 String username=  zhanghao.getText().toString().trim();
	
		 
		 System.out.println("账号："+username);
		 
		 String path = "http://admin.example/site/login";
		postLogin(path,username,password);

		}
		 
		// The checkbox only records the ISCHECK flag. Credentials themselves are saved later in
		// loadProducts, and only after a long enough login page comes back.
		auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (auto_login.isChecked()) {
					System.out.println("记住密码已选中");

					sp.edit().putBoolean("ISCHECK", true).commit();

				} else {
					System.out.println("记住密码没有选中");
					sp.edit().putBoolean("ISCHECK", false).commit();
				}
			}
		});
		
	}

	/**
	 * Shows a cancelable progress dialog, then does all network work on a new thread. The dialog
	 * is dismissed in the finally block however the thread ends.
	 */
	private void postLogin(final String path, final String username, final String password) {
		
		final ProgressDialog dialog=new ProgressDialog(DanganActivity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		dialog.setMessage("解析中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();
		new Thread(){
			@Override
			public void run(){
				
				try {
					 HttpClient httpClient = new DefaultHttpClient();

			         HttpPost httpPost = new HttpPost(path) ;

			         List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>() ;

			         params.add(new BasicNameValuePair("username",username)) ;
			         params.add(new BasicNameValuePair("password",password)) ;

			         // Sends username and password as a URL-encoded form body.
			         HttpEntity entity = new UrlEncodedFormEntity(params) ;
			         httpPost.setEntity(entity) ;

			         HttpResponse httpResponse = httpClient.execute(httpPost) ;
			         StatusLine statusLine = httpResponse.getStatusLine() ;
			        
			         // Any status other than 200 skips parsing silently; nothing is shown to the
			         // user.
			         if (statusLine.getStatusCode()==HttpStatus.SC_OK)
			         {
			        	
			        	
			        	HttpEntity entity1 = httpResponse.getEntity();
						  
							String xmlString = EntityUtils.toString(entity1);
							// Only the first Set-Cookie header is kept, as its raw value, and it
							// is reused verbatim as the Cookie header.
							if (httpResponse.containsHeader("Set-Cookie")) {
								Cookie = httpResponse.getFirstHeader("Set-Cookie").getValue();
							}
							// The body has already been read into xmlString, so the client can be
							// closed before parsing starts.
							httpClient.getConnectionManager().shutdown();
							
							if(xmlString!=null){
								loadProducts(xmlString);
								
							}
			     
			         }
			        	
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(DanganActivity.this, "网络连接失败", Toast.LENGTH_SHORT).show();
							}
						});
					} finally {
						dialog.dismiss();
					}
			
			}

			// Uses the login response length to decide the outcome. Under 10000 characters it only
			// logs. Over 50000 it goes on to scrape. From 10000 to 50000 it does nothing.
			private void loadProducts(String xmlString) throws IOException {
				int pageLength=xmlString.length();
				if(pageLength<10000){
					Log.i("xyz", "登录no成功");
				}else if (pageLength>50000){
				
				// Credentials are written only on this branch, so a short login response never
				// overwrites saved ones.
				if (auto_login.isChecked()) {
				
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("USER_NAME", username);
					editor.putString("PASSWORD", password);
					editor.commit();
		
				}
				
				String URL = url.getText().toString().trim();
				 
				  // This GET only captures any new Set-Cookie into Cookie1. The page is then
				  // fetched again through Jsoup with the login Cookie.
				  HttpClient httpClient = new DefaultHttpClient(); 
				  HttpGet getList = new HttpGet(URL);
				  getList.setHeader("Referer", URL);
				  getList.setHeader("Cookie", Cookie);
				  HttpResponse response_get_info = httpClient.execute(getList);
				  if (response_get_info.containsHeader("Set-Cookie")) {
					  Cookie1 = response_get_info.getFirstHeader("Set-Cookie").getValue();
				  }
				  httpClient.getConnectionManager().shutdown();
				   
				 
					 Document docs=Jsoup.connect(URL)
								.header("Cookie", Cookie)
								.header("Referer", URL)
								.ignoreContentType(true)
								.get();
				  
				    // Each "updateBtn" element marks one product. The loop that follows just
				    // counts them, equal to updateBtns.size().
				    Elements updateBtns=docs.getElementsByClass("updateBtn");
				     jiedian=0;
				
				    for (Element updateBtn:updateBtns) {
						jiedian++;
				    }
			
					System.out.println(jiedian);
					 // With no products the arrays stay unallocated (null), which main1 checks to
					 // show its empty message.
					 if(jiedian<=0){
						 dialog.dismiss();
							
					 }else{
					tupian1=new String[jiedian];
					cangku1=new String[jiedian];
				 	mingcheng1=new String[jiedian];
					tiaoma1=new String[jiedian];
					neigoujia1=new String[jiedian];
					jianyijia1=new String[jiedian];
					caigoujia1=new String[jiedian];
					zuixiao1=new String[jiedian];
					zuida1=new String[jiedian];
					kucun1=new String[jiedian];
					yujing1=new String[jiedian];
					pinpai1=new String[jiedian];
					candi1=new String[jiedian];
					guige1=new String[jiedian];
					leibei1=new String[jiedian];
					zhuangtai1=new String[jiedian];
					xiaoliang1=new String[jiedian];
					 baozhiqi1=new String[jiedian];
					 // Reset so a repeated login overwrites the arrays from slot 0.
					 itemIndex=0;
				
				    for (Element updateBtn:updateBtns) {
				    	
				    	// attr("abs:href") returns the first matching link, resolved against the
				    	// page address, or an empty string when there is none.
				    	Elements links=  updateBtn.select("[href]");
						
						System.out.println(links.attr("abs:href"));	
						String detailUrl=links.attr("abs:href");
						System.out.println(detailUrl);
						 Document doc=Jsoup.connect(detailUrl)
									.header("Cookie", Cookie)
									.header("Referer", detailUrl)
									.ignoreContentType(true)
									.get();
							 // Every "nowrap" cell of a detail page is one field. The first holds
							 // the picture, and the rest are read by position through the counter
							 // s.
							 Elements cells=doc.getElementsByClass("nowrap");
							 int s = 0;
							// Clears the stored fields so a detail page with fewer cells leaves
							// null rather than the previous product's value.
							tupian = cangku = mingcheng = tiaoma = neigoujia = jianyijia = caigoujia = zuixiao = zuida = kucun = pinpai = candi = leibei = guige = zhuangtai = baozhiqi = xiaoliang = null;
							for (Element cell:cells) {
								  
								// Only the first cell is read as an image. A src shorter than 50
								// characters is swapped for a fixed placeholder picture address.
								if(s < 1){	
									Elements images=  cell.select("[src]");
									tupianzhiduan=images.attr("src");
									int srcLength=tupianzhiduan.length();
									s+=1;
									if(srcLength<50){
									 tupian="http://www.store.example/nopicture.jpg";
								} else {
									tupian=images.attr("src");
									
								}
									System.out.println(tupian);
								}else{
									if(s>0){
										// Each later cell must contain a span, because
										// spans.get(0) throws when there is none.
										Elements spans =  cell.select("span");
										linkText3 = spans.get(0).text();
										
										System.out.println("linkText3_"+linkText3);
									
										// s is bumped before the match, so the Nth cell sets s to
										// N. For example, the 2nd cell sets s to 2 (cangku), and
										// the 10th sets s to 10 (kucun).
										s+=1;
										// cells after the picture hold the product fields in column order
										if(s==2){
											cangku=linkText3;
										}else{
											if(s==3){
												mingcheng=linkText3;
											}else{
												if(s==4){
													tiaoma=linkText3;
												}else{
													if(s==5){
														neigoujia=linkText3;
													}else{
														if(s==6){
															jianyijia=linkText3;
														}else{
															if(s==7){
																caigoujia=linkText3;
															}else{
																if(s==8){
																	zuixiao=linkText3;
																}else{
																	if(s==9){
																		zuida=linkText3;
																	}else{
																		if(s==10){
																			kucun=linkText3;
																		}else{
																			if(s==11){
																				yujing=linkText3;
																			}else{
																				if(s==12){
																					pinpai=linkText3;
																				}else{
																					if(s==13){
																						candi=linkText3;
																					}else{
																						if(s==14){
																							guige=linkText3;
																						}else{
																							if(s==15){
																								leibei=linkText3;
																							}else{
																								if(s==16){
																									zhuangtai=linkText3;
																								}else{
																									if(s==17){
																										xiaoliang=linkText3;
																									}else{
																										if(s==18){
																											tuijian=linkText3;
																										}else{
																											if(s==19){
																												putongjia=linkText3;
																											}else{
																												if(s==20){
																													baozhiqi=linkText3;
																												}else{
																													if(s==21){
																														shouchang=linkText3;
																													}else{
																														if(s==22){
																															chuangjianshijian=linkText3;
																														}else{
																															if(s==23){
																																zuihuogengxin=linkText3;
																															}else{
																																if(s==24){
																																	beizhu=linkText3;
																																}else{
																																	if(s==25){
																																		shangpinchaozou=linkText3;
																																	}
																																}
																															}
																														}
																													}
																												}
																											}
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
									
							// Copies the current product into slot itemIndex of each array. These
							// arrays are later read on the UI thread by main1.
							tupian1[itemIndex]=tupian;
							cangku1[itemIndex]=cangku;
							mingcheng1[itemIndex]=mingcheng;
							tiaoma1[itemIndex]=tiaoma;
							neigoujia1[itemIndex]=neigoujia;
							jianyijia1[itemIndex]=jianyijia;
							caigoujia1[itemIndex]=caigoujia;
							zuixiao1[itemIndex]=zuixiao;
							zuida1[itemIndex]=zuida;
							kucun1[itemIndex]=kucun;
							
							pinpai1[itemIndex]=pinpai;
							candi1[itemIndex]=candi;
							
							leibei1[itemIndex]=leibei;
							guige1[itemIndex]=guige;
							zhuangtai1[itemIndex]=zhuangtai;
							baozhiqi1[itemIndex]=baozhiqi;
							xiaoliang1[itemIndex]=xiaoliang;
							itemIndex++;
							
							 // Dismisses once every counted product is stored. The finally block
							 // dismisses again when the thread ends.
							 if(jiedian == itemIndex){
							  dialog.dismiss();
						  }
						
				    }
					 }
				}
				
				}
			
		}.start();
		
	}
	
	private static String sendPostMessage(String url, String param) {
		return null;}
	
	 /**
	  * Sets or clears only the FLAG_TRANSLUCENT_STATUS bit, with |= or &= ~, leaving the other
	  * window flags as they are.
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
	    }

	/**
	 * Closes this screen and returns to whatever started it.
	 */
	public void danganzhuanmain(View v){
    	    
		finish();
		
	}
	
	
	/**
	 * Opens DanganssActivity on top of this one. This screen stays in the back stack.
	 */
	public void shuaixuan(View v){
    	startActivity(new Intent(DanganActivity.this, DanganssActivity.class));
	}
	

	/**
	 * Builds one map per stored product, up to itemIndex. Keys are matched by position to the view
	 * ids in the adapter. Most values are prefixed with a label, so a null field shows as the
	 * label followed by "null".
	 */
	public void main1(View v){
		List<Map<String,Object>> listems=new ArrayList<Map<String, Object>>();
		// cangku1 is null until a scrape finds at least one product. If called while scraping is
		// still running, only the rows stored so far are shown.
		if(cangku1!=null){
		for(int i=0;i<itemIndex;i++){
			 Map<String,Object> listem=new HashMap<String,Object>();
			 listem.put("仓库", cangku1[i]);
			 listem.put("名称", mingcheng1[i]);
			 listem.put("条码", tiaoma1[i]);
			 listem.put("内购价", "内购价："+neigoujia1[i]);
			 listem.put("建议价", "建议价："+jianyijia1[i]);
			 listem.put("采购价", "采购价："+caigoujia1[i]);
			 listem.put("最小购买数", "最小购买数："+zuixiao1[i]);
			 listem.put("最大购买数", "最大购买数："+zuida1[i]);
			 listem.put("库存", "库存："+kucun1[i]);
			 listem.put("品牌", "品牌："+pinpai1[i]);
			 listem.put("产地", "产地："+candi1[i]);
			 listem.put("类别", leibei1[i]);
			 listem.put("状态", zhuangtai1[i]);
			 listem.put("规格", "规格："+guige1[i]);
			 listem.put("保质期", "保质期："+baozhiqi1[i]);
			 listem.put("销量", "销量："+xiaoliang1[i]);
			 listems.add(listem);
		}
		 // The order of the key array must match the order of the id array; each key fills the
		 // view at the same index in tiket_listview.
		 SimpleAdapter simplead=new SimpleAdapter(DanganActivity.this, 
				 listems, 
	R.layout.tiket_listview, 
	new String[]{"仓库","名称","条码","内购价","建议价","采购价","最小购买数",
		"最大购买数","库存","品牌","产地","类别","状态","规格","保质期","销量"}, 
	new int[]{R.id.cangku,R.id.mingcheng,R.id.tiaoma,R.id.neigoujia,R.id.jianyijia,R.id.caigoujia,R.id.zuixiao,
			R.id.zuida,R.id.kucun,R.id.pinpai,R.id.candi,R.id.leibei,R.id.zhuangtai,R.id.guige,R.id.baozhiqi,R.id.xiaoliang});
			
			 
			listView.setAdapter(simplead);
		 }else
		 {
			 Toast.makeText(this, "暂无数据", Toast.LENGTH_LONG).show();
		 }
	}

}
