/*
 * Runs the login screen for a device account. On create it starts a background thread that fetches
 * notices from the server and shows them one at a time in noticeText, changing every 3 seconds
 * until onDestroy clears changingNotice. Saved devices are read from T_DEV_INFO, newest login
 * first. The most recent one fills the input fields, and all of them fill a popup list where each
 * entry can be picked or deleted. The login button only accepts the land_dev_name_test and
 * land_dev_password_test strings. On success it inserts or updates the T_DEV_INFO row, then opens
 * MainActivity with the trimmed credentials.
 */
package com.ixlerio.newsmarthome.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlerio.newsmarthome.ui.data.DatabaseHelper;
import com.ixlerio.newsmarthome.ui.data.HttpURLRequest;
import com.ixlerio.newsmarthome.ui.support.DialogManager;
import com.ixlerio.newsmarthome.ui.support.ProgressDialogThread;
import com.ixlerio.newsmarthome.util.DateUtilities;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandActivity extends BaseActivity {
	
	/**
	 * Created in onCreate and used for every T_DEV_INFO query and update on this screen, including
	 * those run from the popup rows.
	 */
	private DatabaseHelper dbHelper = null;//数据库帮助类
	
	private ImageView helpImage = null;//帮助
	private EditText devNameEdit = null;//设备名
	private EditText devPasswordEdit = null;//设备密码
	private ImageButton showDevNameBtn = null;//选择设备名
	private CheckBox savePasswordCheck = null;//保存密码
	private Button landBtn = null;//登录
	private ImageView loadingImage = null;//登录图片
	private TextView loadingText = null;//登录文字
	private TextView noticeText = null;//动态公告标题
	
	/**
	 * Checked by the notice thread at the top of each pass; onDestroy sets it to false to end the
	 * loop.
	 */
	private boolean changingNotice = true;//是否切换公告
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.land);
		
		//获得公告
		getNotice();
		
		//初始化数据库帮助类
		dbHelper = new DatabaseHelper(this);
		
		helpImage = (ImageView) findViewById(R.id.ImageView003);
		helpImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LandActivity.this, HelpActivity.class);
				startActivity(intent);
				isOnHome = false;//标记不处于首页
			}
			
		});
		devNameEdit = (EditText) findViewById(R.id.EditText01);
		devPasswordEdit = (EditText) findViewById(R.id.EditText02);
		showDevNameBtn = (ImageButton) findViewById(R.id.ImageButton01);
		savePasswordCheck = (CheckBox) findViewById(R.id.CheckBox01);
		landBtn = (Button) findViewById(R.id.Button01);
		loadingImage = (ImageView) findViewById(R.id.ImageView02);
		loadingText = (TextView) findViewById(R.id.TextView03);
		noticeText = (TextView) findViewById(R.id.TextView05);
		
		//查询登录信息表，按登录时间降序排列
		final List<Map<String, String>> recentDevs = dbHelper.rawQuery("select NAME,PASSWORD from T_DEV_INFO order by LOGIN_TIME desc", null);
		
		// With no saved devices, the fields are filled from the land_dev_name_test and
		// land_dev_password_test strings. Otherwise row 0, the latest LOGIN_TIME, is used.
		if (recentDevs.size() == 0) {
			devNameEdit.setText(R.string.land_dev_name_test);//设置默认设备用户名
			devPasswordEdit.setText(R.string.land_dev_password_test);//设置默认设备密码
			savePasswordCheck.setChecked(true);//设为保存密码
		} else {
			//将之前登录过的信息显示到屏幕上
			Map<String, String> map = recentDevs.get(0);
			String dbName = map.get("NAME");
			String dbPassword = map.get("PASSWORD");
			devNameEdit.setText(dbName);
			devPasswordEdit.setText(dbPassword);
			// A stored password equal to the empty string unticks the save box; any other value
			// ticks it.
			if (dbPassword.equals("")) {
				savePasswordCheck.setChecked(false);//去除密码保存设置
			} else {
				savePasswordCheck.setChecked(true);//保存密码
			}
		}
		
		//设置下拉框样式
		final PopupWindow popup = new PopupWindow(this);
		// The popup has a fixed size of 166 by 170 pixels. It is focusable so that it takes key
		// and touch focus while it is showing.
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.land_more_dialog_bg));
		popup.setWidth(166);
		popup.setHeight(170);
		popup.setFocusable(true);
		
		//为列表配置样式
		final ListView list = new ListView(this);
		list.setCacheColorHint(Color.TRANSPARENT);//防止拖动时变黑色
		list.setScrollingCacheEnabled(false);//防止多次拖动闪屏
		list.setDivider(new ColorDrawable(Color.rgb(236, 236, 237)));//分割线颜色
		list.setDividerHeight(1);//分割线高度
		list.setPadding(4, 3, 4, 3); //间隔
		// The adapter reads recentDevs directly, so removing an entry from that list and then
		// calling notifyDataSetChanged is enough to drop its row.
		list.setAdapter(new BaseAdapter() {
			
			@Override
			public int getCount() {
				//返回列表中元素的总数
				return recentDevs.size();
			}
			
			@Override
			public Object getItem(int position) {
				//返回列表中该元素对象
				return recentDevs.get(position);
			}
			
			@Override
			public long getItemId(int position) {
				//返回列表中位置
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				//返回列表中所绘制的View
				final Map<String, String> dev = recentDevs.get(position);
				
				//设备名与密码
				final String dbName = dev.get("NAME");
				final String dbPassword = dev.get("PASSWORD");
				
				//放数据层次
				final RelativeLayout layout = new RelativeLayout(LandActivity.this);
				
				//删除图标
				final ImageButton delete = new ImageButton(LandActivity.this);
				// A fixed id lets the name button's LEFT_OF rule refer to this button. Every row
				// uses the same id, but each rule is resolved inside its own row layout.
				delete.setId(999999);//id
				delete.setBackgroundResource(R.drawable.land_more_delete);
				
				// Kept in a variable because, inside the listener below, this refers to the
				// listener and not to the adapter.
				final BaseAdapter adapter = this;
				delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//触发删除
						DialogManager.showAlertDialog(LandActivity.this, getString(R.string.alertdialog_title), getString(R.string.alertdialog_msg_delete), getString(R.string.alertdialog_positivebutton), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Deletes every row with this NAME and removes the same map from
								// recentDevs. If the name field shows the deleted device, the
								// name, password and save box are cleared.
								String sql = "delete from T_DEV_INFO where NAME = ?";
								dbHelper.execSQL(sql, new Object[]{dbName});//删除数据库匹配数据
								recentDevs.remove(dev);//删除列表中当前匹配数据
								adapter.notifyDataSetChanged();//列表适配更新
								if (devNameEdit.getText().toString().equals(dbName)) {
									//清除输入框
									devNameEdit.setText("");
									devPasswordEdit.setText("");
									savePasswordCheck.setChecked(false);
								}
								dialog.dismiss();
							}
							
						}, getString(R.string.alertdialog_negativebutton), null);
						// Runs as soon as the dialog opens, so the popup is already gone whether
						// or not the deletion is confirmed.
						popup.dismiss();//选择后消失
					}
					
				});
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);//对齐右边
				layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);//对齐垂直中间
				layout.addView(delete, layoutParams);//设置到层次
				
				//设备名选择按钮
				final Button name = new Button(LandActivity.this);
				name.setBackgroundResource(R.drawable.land_more_selected);
				name.setText(dbName);
				name.setTextColor(getResources().getColor(R.color.general_text_fuscous));
				name.setTextSize(18);
				// Choosing a row copies its name and password into the fields, selects the name
				// text, and sets the save box from whether the password is empty.
				name.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//触发选择
						devNameEdit.setText(dbName);
						devPasswordEdit.setText(dbPassword);
						devNameEdit.selectAll();
						if (dbPassword.equals("")) {
							savePasswordCheck.setChecked(false);
						} else {
							savePasswordCheck.setChecked(true);
						}
						popup.dismiss();//选择后消失
					}
					
				});
				// Fills the width left over to the left of the delete button.
				layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				layoutParams.addRule(RelativeLayout.LEFT_OF, delete.getId());//设置位于删除图标左边
				layout.addView(name, layoutParams);//设置到层次
				
				return layout;//返回该层次
				
			}
			
		});
		popup.setContentView(list);//设置到下拉框
		
		//下拉框弹出事件
		showDevNameBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The name field gets focus first, then the popup opens as a drop-down anchored
				// below it.
				devNameEdit.requestFocus();//使输入框获取焦点
				popup.showAsDropDown(devNameEdit);//使下拉框与输入框对齐
			}
			
		});
		
		//登录事件
		landBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//加载动画
				loadingImage.setVisibility(View.VISIBLE);
				loadingText.setVisibility(View.VISIBLE);
				AnimationDrawable loadingDrawable = (AnimationDrawable) loadingImage.getBackground();
				loadingDrawable.start();//开启动画
				
				//获取用户名与密码
				String devNameStr = devNameEdit.getText().toString();
				String devPasswordStr = devPasswordEdit.getText().toString();
				
				if (devNameStr.equals("") || devPasswordStr.equals("")) {
					loadingDrawable.stop();//停止动画
					loadingImage.setVisibility(View.GONE);
					loadingText.setText(R.string.land_loading_empty);
				} else {
					// The entered values are only compared with string resources; no server call
					// is made. A different name shows land_loading_notexist, and the right name
					// with a wrong password shows land_loading_pwderror.
					if (devNameStr.equals(getString(R.string.land_dev_name_test))) {
						if (devPasswordStr.equals(getString(R.string.land_dev_password_test))) {
							//保存登录信息
							
							String sql = "select 1 from T_DEV_INFO where NAME = ?";
							List<Map<String, String>> result = dbHelper.rawQuery(sql, new String[]{devNameStr});
							if (result.size() == 0) {
								sql = "insert into T_DEV_INFO(NAME,PASSWORD,LOGIN_TIME) values (?,?,?)";
								if (savePasswordCheck.isChecked()) {
									//保存信息
									dbHelper.execSQL(sql, new Object[]{devNameStr, devPasswordStr, DateUtilities.getSysDateTime()});
								} else {
									//不保存密码
									dbHelper.execSQL(sql, new Object[]{devNameStr, null, DateUtilities.getSysDateTime()});
								}
							} else {
								sql = "update T_DEV_INFO set PASSWORD = ?,LOGIN_TIME = ? where NAME = ?";
								if (savePasswordCheck.isChecked()) {
									//保存信息
									dbHelper.execSQL(sql, new Object[]{devPasswordStr, DateUtilities.getSysDateTime(), devNameStr});
								} else {
									//不保存密码
									dbHelper.execSQL(sql, new Object[]{null, DateUtilities.getSysDateTime(), devNameStr});
								}
							}
							
							//跳转主页
							Intent intent = new Intent(LandActivity.this, MainActivity.class);
							// The extras carry trimmed values, while the database keeps the text
							// exactly as it was typed.
							intent.putExtra(LOGIN_NAME, devNameEdit.getText().toString().trim());//设备登登录名
							intent.putExtra(LOGIN_PWD, devPasswordEdit.getText().toString().trim());//设备登录密码
							startActivity(intent);
							isOnHome = false;//标记不处于首页
							// Closing this screen takes it off the back stack, so going back from
							// MainActivity does not return here.
							finish();
						} else {
							loadingDrawable.stop();//停止动画
							loadingImage.setVisibility(View.GONE);
							loadingText.setText(R.string.land_loading_pwderror);
						}
					} else {
						loadingDrawable.stop();//停止动画
						loadingImage.setVisibility(View.GONE);
						loadingText.setText(R.string.land_loading_notexist);
					}
				}
			}
			
		});
		
	}
	
	//获得公告
	private void getNotice() {
		// onRun runs on the thread and loops until changingNotice is false. IO and JSON failures
		// are rethrown as RuntimeException, and onException logs any it receives.
		ProgressDialogThread getNoticeThread = new ProgressDialogThread(this) {
			@Override
			public Object onRun() {
				try {
					String request = "http://" + HttpURLRequest.HTTP_URL_PORT + "/NewSmartHomeServer/GenericActionServlet?action=get_recent_notice";
					// The response must parse as a JSON array whose objects each hold notice_title
					// and notice_content; otherwise a JSONException ends the thread.
					String result = HttpURLRequest.getHttpData(request, "UTF-8");//获取数据
					//操作最新公告消息
					JSONArray jsonArr = new JSONArray(result);
					// Attached once through handler. The text turns yellow while pressed and white
					// on release, and returning false lets the click listener still fire.
					handler.post(new Runnable() {
						@Override
						public void run() {
							noticeText.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, MotionEvent event) {
									int action = event.getAction();
									if (action == MotionEvent.ACTION_DOWN) {
										noticeText.setTextColor(Color.YELLOW);
									} else if (action == MotionEvent.ACTION_UP) {
										noticeText.setTextColor(Color.WHITE);
									}
									return false;
								}
							});
						}
					});
					int length = jsonArr.length();
					// An empty array skips the loop, so the thread returns null at once and
					// noticeText is never changed.
					if (length > 0) {
						int index = 0;//初始显示第一条公告
						// Each pass posts one notice, moves index forward with wrap-around, then
						// sleeps 3000 ms. With 3 notices the order is 0, 1, 2, 0 and so on. Since
						// changingNotice is only read here, the loop ends within about one sleep
						// after onDestroy.
						while (changingNotice) {
							// Copied into final locals so the posted Runnable and the click
							// listener can capture them.
							final JSONObject jsonObj = jsonArr.getJSONObject(index);
							final String noticeTitle = jsonObj.getString("notice_title");
							final String noticeContent = jsonObj.getString("notice_content");
							handler.post(new Runnable() {
								@Override
								public void run() {
									// The title is shown with a leading asterisk; a click opens
									// the full content in an alert dialog.
									noticeText.setText("*".concat(noticeTitle));
									noticeText.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											DialogManager.showAlertDialog(LandActivity.this, getString(R.string.alertdialog_title), noticeContent, getString(R.string.alertdialog_positivebutton));
										}
									});
								}
							});
							//切换到下一条公告，到末尾后从第一条开始
							if (length == (index + 1)) {
								index = 0;
							} else {
								index++;
							}
							//延时一段时间切换公告
							try {
								sleep(3000);// 等待3秒钟
							} catch (InterruptedException e) {
								// An interrupt during the wait ends the loop by way of the
								// RuntimeException path.
								throw new RuntimeException(e);
							}
						}
					}
					return null;
				} catch (IOException e) {
					throw new RuntimeException(e);
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			@Override
			public void onSuccess(Object data) {
			}
			@Override
			public void onFinally() {
			}
			@Override
			public void onException(RuntimeException e) {
				Log.e("getNotice", "Failed.", e);
			}
		};
		getNoticeThread.start();//开启查询线程
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The notice thread sees this on its next pass and leaves the loop.
		changingNotice = false;//停止切换公告线程
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key calls exit and consumes the event, so the default back handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();//退出系统
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
