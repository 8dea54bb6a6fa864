/*
 * Shows the smart-home main screen: device rows loaded from the local database, an "[on/total]"
 * counter, and toolbar images that add a device, refresh states, open the options menu or open a
 * "more" dialog. Device commands (switch one, all on, all off, read all states) go through
 * UIThread: onRun issues the HttpURLRequest call, and the callbacks then update the DevView rows
 * and the counter. The device list, its adapter, the counter view, the on-count and the context
 * are static, so the static helpers can change the screen from other classes. They only work after
 * onCreate has set those fields. onCreate also schedules the first state refresh half a second
 * after setup.
 */
package com.ixlerio.newsmarthome.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlerio.newsmarthome.ui.data.DatabaseHelper;
import com.ixlerio.newsmarthome.ui.data.HttpURLRequest;
import com.ixlerio.newsmarthome.ui.support.CustomDialog;
import com.ixlerio.newsmarthome.ui.support.DevView;
import com.ixlerio.newsmarthome.ui.support.ToastWindow;
import com.ixlerio.newsmarthome.ui.support.UIThread;

import java.util.LinkedList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Filled from the launching intent's extras in onCreate and kept static, so other classes can
	 * read the current login without a reference to this activity.
	 */
	public static String currLoginName = "";
	public static String currLoginPwd = "";
	private ImageView headImageView, refreshImageView;
	private ImageView menuImageView, devImageView, moreImageView;
	private TextView loginNameTextView;
	private ListView devListView;
	/**
	 * Each element is both the model and the row view of one device; the adapter hands these same
	 * objects to the ListView.
	 */
	private static List<DevView> devs;
	private static BaseAdapter devsAdapter;
	private static TextView devsDesc;
	/**
	 * Number of devices believed to be on, shown as the numerator of devsDesc. Every handler
	 * changes it only when a device's state actually flips, so it tracks how many rows are on.
	 */
	private static int devsOnCount;
	private LinearLayout devSelected; //只出现一个
	private static Context context;
	/**
	 * Set only by the name dropdown. A name typed by hand keeps the type from the last pick, or 0
	 * before any pick.
	 */
	private int seletedTypeWhenAdd;//增加设备的时候选中的类型
	private ImageView helpImage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		
		// Stored statically so the static helpers, such as updateDevState, can start UIThreads
		// without an activity reference. It points at the most recently created MainActivity.
		context = this;
		//帮助提示
		helpImage = (ImageView) this.findViewById(R.id.ImageView003);
		helpImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, HelpActivity.class);
				// Start the help activity
				MainActivity.this.startActivity(intent);
				isOnHome = false;
			}
		});
		//打开之前的登陆信息
		currLoginName = getIntent().getStringExtra(LOGIN_NAME);
		currLoginPwd = getIntent().getStringExtra(LOGIN_PWD);
		//侧边任务栏
		loginNameTextView = (TextView) findViewById(R.id.TextView01);
		loginNameTextView.setText(currLoginName);

		headImageView = (ImageView) findViewById(R.id.ImageView01);
		headImageView.setOnClickListener(this);

		refreshImageView = (ImageView) findViewById(R.id.ImageView02);
		refreshImageView.setOnClickListener(this);

		menuImageView = (ImageView) findViewById(R.id.ImageView03);
		menuImageView.setOnClickListener(this);

		devImageView = (ImageView) findViewById(R.id.ImageView04);
		devImageView.setOnClickListener(this);
		
		moreImageView = (ImageView) findViewById(R.id.ImageView05);
		moreImageView.setOnClickListener(this);
		//设备列表
		devListView = (ListView) findViewById(R.id.ListView01);
		// Reset before loading because the field is static and would otherwise carry the count of
		// an earlier instance. loadFromDB's states are not counted here; the delayed refresh below
		// rebuilds the count from the board's report.
		devsOnCount = 0;
		devs = DevView.loadFromDB(this);

		devsDesc = (TextView) findViewById(R.id.TextView03);
		devsDesc.setText("[" + devsOnCount + "/" + devs.size() + "]");
		devsAdapter = new BaseAdapter() {
			public int getCount() {
				return devs.size();
			}

			public Object getItem(int position) {
				return position;
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Returns the stored DevView itself and ignores convertView. Each position
				// therefore always maps to the same view object, which is what lets the click
				// listener compare devSelected == view.
				return devs.get(position);
			}
		};
		devListView.setAdapter(devsAdapter);
		devListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// The first tap on a row only highlights it and shows its context button.
						// A second tap on the already highlighted row toggles the device, for
						// example from on to off.
						if (devSelected == view) {
							DevView dev = (DevView) view;
							updateDevState(dev, !dev.getDevState(), getWindow(), null);
						} else {
							if (devSelected != null) {
								devSelected.setBackgroundColor(Color.TRANSPARENT);
								devSelected.findViewById(R.id.contextbtn).setVisibility(View.GONE);
							}
							view.setBackgroundResource(R.drawable.select_over);
							view.findViewById(R.id.contextbtn).setVisibility(View.VISIBLE);
							devSelected = (LinearLayout) view;
						}
					}
				});
		devListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position,
							long id) {
						// Selection from keys or a trackball clears the old highlight and shows
						// the context button. It does not set the highlight background;
						// onNothingSelected re-applies that to the last selected row.
						if (devSelected != null) {
							devSelected.setBackgroundColor(Color.TRANSPARENT);
							devSelected.findViewById(R.id.contextbtn).setVisibility(View.GONE);
						}
						view.findViewById(R.id.contextbtn).setVisibility(View.VISIBLE);
						devSelected = (LinearLayout) view;
					}

					public void onNothingSelected(AdapterView<?> parent) {
						if (devSelected != null) {
							devSelected.setBackgroundResource(R.drawable.select_over);
						}
					}
				});
		//创建完成后先刷新设备状态
		new Handler().postDelayed(new Runnable() {
			// A Handler created here posts to the main thread, so refresh starts 500 ms after
			// onCreate's setup, from the UI thread.
			public void run() {
				refresh();
			}
		}, 500L);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item IDs 0, 1 and 2 are what onOptionsItemSelected switches on, so these numbers and
		// that switch must change together.
		menu.addSubMenu(0, 0, 0, this.getString(R.string.menu_allon)).setIcon(R.drawable.menu_allon);
		menu.addSubMenu(0, 1, 1, this.getString(R.string.menu_alloff)).setIcon(R.drawable.menu_alloff);
		menu.addSubMenu(0, 2, 2, this.getString(R.string.menu_exit)).setIcon(R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch(item.getItemId()) {
			case 0:
				allOpen();
				break;
			case 1:
				allClose();
				break;
			case 2:
				exitOnKeyDown();
				break;
		}
		return true;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and sent to exitOnKeyDown instead of the default finishing of
		// the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			exitOnKeyDown();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ImageView01:
				ToastWindow toast = new ToastWindow(this, R.string.device_camera_msg);
				// The second argument is passed to ToastWindow.show along with the window; the
				// same form with 60 or 42 recurs below.
				toast.show(getWindow(), 60); //弹出提示
				toast.dismissDelayed(2000);
				break;
			case R.id.ImageView03:
				final CustomDialog cd = new CustomDialog(this);
				cd.setTitle(R.string.alertdialog_title_adddev);
				LayoutInflater mInflater = LayoutInflater.from(this);
				LinearLayout addLinearLayout = (LinearLayout) mInflater.inflate(R.layout.adddevice, null);
				final EditText devName = (EditText) addLinearLayout.findViewById(R.id.EditText01);
				final ImageButton devNameSelector = (ImageButton) addLinearLayout.findViewById(R.id.ImageButton01);
				final EditText devPort = (EditText) addLinearLayout.findViewById(R.id.EditText02);
				final ImageButton devPortSelector = (ImageButton) addLinearLayout.findViewById(R.id.ImageButton02);
				
				//设备名称下拉控件
				final PopupWindow devNameWindow = new PopupWindow(this);
				devNameWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.land_more_dialog_bg));
				devNameWindow.setWidth(136);
				devNameWindow.setHeight(120);
				devNameWindow.setFocusable(true);
				ListView devNameList = new ListView(this);
				//非常笨拙的方式，只要修改了数据库就需要同时更新代码
				final Integer[] devTypeArr = {
						DevView.DEV_TYPE_AIR,
						DevView.DEV_TYPE_CURTAIN,
						DevView.DEV_TYPE_FAN,
						DevView.DEV_TYPE_HOT,
						DevView.DEV_TYPE_LIGHT,
						DevView.DEV_TYPE_PET,
						DevView.DEV_TYPE_WASH,
					};
				final String[] devNameArr = {
						this.getString(R.string.dev_name_air),
						this.getString(R.string.dev_name_curtain),
						this.getString(R.string.dev_name_fan),
						this.getString(R.string.dev_name_hot),
						this.getString(R.string.dev_name_light),
						this.getString(R.string.dev_name_pet),
						this.getString(R.string.dev_name_wash)
					};
				ArrayAdapter<String> devNameArray = new ArrayAdapter<String>(this, R.layout.simple_list_item, devNameArr);
				devNameList.setAdapter(devNameArray);
				
				devNameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						devName.setText(devNameArr[position]);
						// The Integer from the array is auto-unboxed into the int field.
						seletedTypeWhenAdd= devTypeArr[position];//对于泛型类型，取int值
						devNameWindow.dismiss();
					}
					
				});
				devNameWindow.setContentView(devNameList);
				
				// Builds the free-port dropdown once, when the dialog opens, so it reflects the
				// ports stored in the database at that moment.
				setPortSelector(this, devPort, devPortSelector);
				
				devNameSelector.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						devName.requestFocus();
						devNameWindow.showAsDropDown(devName);
					}
					
				});
				
				cd.setCenterView(addLinearLayout);
				cd.setButton(0, this.getString(R.string.alertdialog_positivebutton), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String seletedDevName = devName.getText().toString();
						String seletedDevPort = devPort.getText().toString();
						// Returns before dialog.dismiss(), so the dialog stays open with a toast
						// over it until both fields are filled.
						if(seletedDevName.equals("") || seletedDevPort.equals("")) {
							ToastWindow toast = new ToastWindow(MainActivity.this, MainActivity.this.getString(R.string.alertdialog_error_adddev_noempty));
							toast.show(cd.getWindow(), 42);
							toast.dismissDelayed(2000);
							return ;
						}
						DevView dev;
						// Integer.valueOf throws NumberFormatException, a subclass of
						// IllegalArgumentException, so one catch covers a non-numeric port as well
						// as whatever DevView rejects.
						try {
							dev = new DevView(MainActivity.this, seletedTypeWhenAdd, Integer.valueOf(seletedDevPort), true);
						} catch (IllegalArgumentException e) {
							// The port is no number, not one of the board's 0 to 7, or another device's.
							ToastWindow toast = new ToastWindow(MainActivity.this, MainActivity.this.getString(R.string.device_port_taken));
							toast.show(cd.getWindow(), 42);
							toast.dismissDelayed(2000);
							return ;
						}
						dev.setDevName(seletedDevName);
						// Goes through the static helper so the list, adapter and "[on/total]"
						// text update together. The counter's on part is left as it is.
						MainActivity.addDev(dev);
						dialog.dismiss();
					}
				});
				cd.setButton(1, this.getString(R.string.alertdialog_negativebutton), null);
				cd.show();
				break;
			case R.id.ImageView02:
				//刷新设备显示
				refresh();
				break;
			case R.id.ImageView04:
				this.openOptionsMenu();
				break;
			case R.id.ImageView05:
				final CustomDialog moreCD = new CustomDialog(this);
				moreCD.setTitle(R.string.alertdialog_title_more);
				ListView list = new ListView(this);
				// A one-row list; getView builds the row for position 0 only, and the click
				// handler acts only on position 0.
				list.setAdapter(new BaseAdapter() {
					public int getCount() {
						return 1;
					}

					public Object getItem(int position) {
						return position;
					}

					public long getItemId(int position) {
						return position;
					}

					public View getView(int position, View convertView, ViewGroup parent) {
						LinearLayout ct = null;
						if(position == 0) {
							ct = new LinearLayout(MainActivity.this);
							//图标
							ImageView icon = new ImageView(MainActivity.this);
							icon.setImageResource(R.drawable.widget3g);
							LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(60, 60);
							iconLp.gravity = Gravity.CENTER_VERTICAL;
							iconLp.leftMargin = 10;
							ct.addView(icon, iconLp);
							//文字
							TextView name = new TextView(MainActivity.this);
							name.setText(R.string.alertdialog_more_3gwidget);
							name.setTextSize(20);
							LinearLayout.LayoutParams nameLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							nameLp.gravity = Gravity.CENTER_VERTICAL;
							nameLp.leftMargin = 5;
							ct.addView(name, nameLp);
						}
						return ct;
					}
					
				});
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						if(position == 0) {
							//最好不要使用硬编码的
							try {
								// Opens a store search through the market: scheme. If nothing on
								// the device handles it, startActivity throws
								// ActivityNotFoundException, a RuntimeException, which the catch
								// logs instead of crashing.
								Uri uri = Uri.parse("market://search?q=pname:com.ixlerio");
								Intent it = new Intent(Intent.ACTION_VIEW, uri); 
								MainActivity.this.startActivity(it);
							} catch(RuntimeException e) {
								Log.e("MainActivity", "Can't open the android market.", e);
							}
						}
						// Runs whether or not the store opened, so the dialog always closes after
						// a tap.
						moreCD.dismiss();
					}
				});
				list.setCacheColorHint(Color.TRANSPARENT);
				LinearLayout parent = new LinearLayout(this);
				// Wraps the list in a fixed 240-pixel-wide layout so the dialog's center view has
				// a set width.
				parent.addView(list, new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.FILL_PARENT));
				moreCD.setCenterView(parent);
				moreCD.setButton(1, this.getString(R.string.alertdialog_negativebutton), null);
				moreCD.show();
				break;
		}
	}

	/**
	 * 设备端口号下拉控件: offers the free ports to devPort, from devPortSelector.
	 */
	static void setPortSelector(Context context, final EditText devPort, ImageButton devPortSelector) {
		final PopupWindow devPortWindow = new PopupWindow(context);
		devPortWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.land_more_dialog_bg));
		devPortWindow.setWidth(136);
		devPortWindow.setHeight(86);
		devPortWindow.setFocusable(true);
		ListView devPortList = new ListView(context);
		final List<String> devPortArr = new LinkedList<String>();
		// Reads every stored device's port as a string. The checks below offer each port from 0 to
		// 7 that no stored device uses, in ascending order. For example, stored ports "1" and "4"
		// leave 0, 2, 3, 5, 6, 7.
		String sql = "select PORT from T_ELE_INFO";
		DatabaseHelper dbHelp = new DatabaseHelper(context);
		List<String> portList = dbHelp.rawQueryForFirstField(sql, null);
		if(!portList.contains("0")) {
			devPortArr.add("0");
		}
		if(!portList.contains("1")) {
			devPortArr.add("1");
		}
		if(!portList.contains("2")) {
			devPortArr.add("2");
		}
		if(!portList.contains("3")) {
			devPortArr.add("3");
		}
		if(!portList.contains("4")) {
			devPortArr.add("4");
		}
		if(!portList.contains("5")) {
			devPortArr.add("5");
		}
		if(!portList.contains("6")) {
			devPortArr.add("6");
		}
		if(!portList.contains("7")) {
			devPortArr.add("7");
		}
		ArrayAdapter<String> devPortArray = new ArrayAdapter<String>(context, R.layout.simple_list_item, devPortArr);
		devPortList.setAdapter(devPortArray);
		
		devPortList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexes the same free-port list the adapter shows, so position maps straight to
				// the chosen port.
				devPort.setText(devPortArr.get(position));
				devPortWindow.dismiss();
			}
			
		});
		devPortWindow.setContentView(devPortList);

		devPortSelector.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				devPort.requestFocus();
				devPortWindow.showAsDropDown(devPort);
			}
			
		});
	}
	
	/**
	 * 全部打开
	 */
	public void allOpen() {
		// onBegin shows a progress toast, and onRun sends every device's port in one request. On
		// success every row is marked on and the counter is set to total/total. On failure the
		// toast switches to the failure text and closes after a delay.
		new UIThread(context, new UIThread.UICallback() {
			private ToastWindow toast = null;
			public void onBegin(Context context) {
				toast = new ToastWindow(context, R.string.dev_state_allopen);
				toast.show(MainActivity.this.getWindow(), 60);
			}

			public void onSuccess(Context context, Object result) {
				toast.dismiss();
				for(int i = 0; i < devs.size(); i++) {
					DevView dev = devs.get(i);
					dev.setDevState(true);
				}
				// Every device is now on, so the count is set to the list size instead of being
				// adjusted one by one.
				devsOnCount = devs.size();
				devsDesc.setText("[" + devsOnCount + "/" + devs.size() + "]");
			}

			public void onException(Context context, Exception e) {
				String message = context.getString(R.string.dev_state_failure);
				Log.e("MainActivity", message, e);
				toast.setText(R.string.dev_state_failure);
				toast.dismissDelayed();
			}
		}) {
			public Object onRun() throws Exception {
				// With no devices the array is empty, and the empty list of ports is still sent.
				String[] allPorts = new String[devs.size()];
				for(int i = 0; i < devs.size(); i++) {
					DevView dev = devs.get(i);
					allPorts[i] = String.valueOf(dev.getDevPort());
				}
				HttpURLRequest.openAllDevice(allPorts);
				return null;
			}
		}.start();
	}
	/**
	 * 全部关闭
	 */
	public void allClose() {
		// Mirrors allOpen with closeAllDevice: on success every row is marked off and the counter
		// reads 0/total.
		new UIThread(context, new UIThread.UICallback() {
			private ToastWindow toast = null;
			public void onBegin(Context context) {
				toast = new ToastWindow(context, R.string.dev_state_allclose);
				toast.show(MainActivity.this.getWindow(), 60);
			}

			public void onSuccess(Context context, Object result) {
				toast.dismiss();
				for(int i = 0; i < devs.size(); i++) {
					DevView dev = devs.get(i);
					dev.setDevState(false);
				}
				devsOnCount = 0;
				devsDesc.setText("[" + devsOnCount + "/" + devs.size() + "]");
			}

			public void onException(Context context, Exception e) {
				String message = context.getString(R.string.dev_state_failure);
				Log.e("MainActivity", message, e);
				toast.setText(R.string.dev_state_failure);
				toast.dismissDelayed();
			}
		}) {
			public Object onRun() throws Exception {
				String[] allPorts = new String[devs.size()];
				for(int i = 0; i < devs.size(); i++) {
					DevView dev = devs.get(i);
					allPorts[i] = String.valueOf(dev.getDevPort());
				}
				HttpURLRequest.closeAllDevice(allPorts);
				return null;
			}
		}.start();
	}
	/**
	 * 刷新
	 */
	public void refresh() {
		// onRun asks the board for all states; onSuccess casts the result to a String, matching
		// what onRun returns.
		new UIThread(context, new UIThread.UICallback() {
			private ToastWindow toast = null;
			public void onBegin(Context context) {
				toast = new ToastWindow(context, R.string.dev_state_refresh);
				toast.show(MainActivity.this.getWindow(), 60);
			}

			public void onSuccess(Context context, Object result) {
				toast.dismiss();
				String allState = (String) result;
				for(int i = 0; i < devs.size(); i++) {
					DevView dev = devs.get(i);
					//每次取一位数
					String state = allState.substring(dev.getDevPort(), dev.getDevPort() + 1);
					// Only "0" and "1" change a row; any other character leaves the device's state
					// and the count untouched. The count moves only on a real flip: a device
					// already off that reads "0" again changes nothing.
					if(state.equals("0")) {
						if(dev.getDevState()) {
							devsOnCount--;
						}
						dev.setDevState(false);
					} else if(state.equals("1")) {
						if(!dev.getDevState()) {
							devsOnCount++;
						}
						dev.setDevState(true);
					}
				}
				devsDesc.setText("[" + devsOnCount + "/" + devs.size() + "]");
			}

			public void onException(Context context, Exception e) {
				String message = context.getString(R.string.dev_state_failure);
				Log.e("MainActivity", message, e);
				toast.setText(R.string.dev_state_failure);
				toast.dismissDelayed();
			}
		}) {
			public Object onRun() throws Exception {
				return HttpURLRequest.getAllDeviceState();
			}
		}.start();
	}
	
	/**
	 * Finds a device by its port written in decimal, such as "3", and returns the first match in
	 * list order, or null if none matches.
	 */
	public static DevView getDevView(String devViewSign) {
		DevView dev;
		for(int i = 0; i < devs.size(); i++) {
			dev = devs.get(i);
			if(String.valueOf(dev.getDevPort()).equals(devViewSign)) {
				return dev;
			}
		}
		return null;
	}
	
	public static void addDev(DevView dev) {
		// Static helper usable from other classes once onCreate has run. It appends to the shared
		// list and tells the adapter, so the new DevView shows up as a row.
		devs.add(dev);
		devsAdapter.notifyDataSetChanged();
		devsDesc.setText("[" + devsOnCount + "/" + devs.size() + "]");
	}
	
	/**
	 * Only sets the name on the view; the adapter, counter and database are not touched here.
	 */
	public static void updateDevName(DevView dev, String devName) {
		dev.setDevName(devName);
	}
	
	/**
	 * Only sets the port on the view; getDevView and the state commands use the new port
	 * afterwards.
	 */
	public static void updateDevPort(DevView dev, int devPort) {
		dev.setDevPort(devPort);
	}
	/**
	 * 更新设备状态
	 * @param devState 可用：true => on; false => off
	 */
	public static void updateDevState(final DevView dev, final boolean devState, final Window self, final UIThread.UICallback extraCallback) {
		// self is the window the progress toast is shown on, so a caller can pass a dialog's
		// window instead of the activity's. Each callback does its own work first and then
		// forwards to extraCallback when one is given.
		new UIThread(context, new UIThread.UICallback() {
			private ToastWindow toast = null;
			public void onBegin(Context context) {
				String info;
				if(devState) {
					info = context.getString(R.string.dev_state_open);
				} else {
					info = context.getString(R.string.dev_state_close);
				}
				toast = new ToastWindow(context, info);
				toast.show(self, 60);
				if (extraCallback != null)
					extraCallback.onBegin(context);
			}

			public void onFinally(Context context) {
				if (extraCallback != null)
				extraCallback.onFinally(context);
			}

			public void onSuccess(Context context, Object result) {
				toast.dismiss();
				if(devState) {
					// Counts only a real change. For example, turning on a device that is off adds
					// 1, while turning on one already on leaves the count as it is.
					if(!dev.getDevState()) {
						devsOnCount++;
					}
				} else {
					if(dev.getDevState()) {
						devsOnCount--;
					}
				}
				// The row's state is set only after the request succeeds. On failure the device
				// keeps its old state and only the toast changes.
				dev.setDevState(devState);
				devsDesc.setText("[" + devsOnCount + "/" + devs.size() + "]");
				if (extraCallback != null)
				extraCallback.onSuccess(context, result);
			}

			public void onException(Context context, Exception e) {
				String message = context.getString(R.string.dev_state_failure);
				Log.e("MainActivity", message, e);
				toast.setText(R.string.dev_state_failure);
				toast.dismissDelayed();
				if (extraCallback != null)
				extraCallback.onException(context, e);
			}
		}) {
			public Object onRun() throws Exception {
				if(devState) {
					// Sends the single command addressed by the device's port number as a string.
					HttpURLRequest.openDevice(String.valueOf(dev.getDevPort()));
				} else {
					HttpURLRequest.closeDevice(String.valueOf(dev.getDevPort()));
				}
				return null;
			}
		}.start();
	}
	
	public static void deleteDev(DevView dev) {
		// The device's own deleteDev runs first, then the row leaves the shared list and the
		// adapter is told.
		dev.deleteDev();
		devs.remove(dev);
		devsAdapter.notifyDataSetChanged();
		// If the removed device was on, it no longer counts, so the on-count drops by one to match
		// the shorter list.
		if(dev.getDevState()) {
			devsOnCount -= 1;
		}
		devsDesc.setText("[" + devsOnCount + "/" + devs.size() + "]");
	}

}
