/*
 * Represents one switchable device both as a list row and as a row in T_ELE_INFO, where PORT (0 to
 * 7) is the key every update and delete uses. A view is either created fresh, inserting its row
 * with the type's default name, or rebuilt by loadFromDB, one view per stored row with the stored
 * name applied afterwards. Renames and port changes write the table first and then the field. The
 * on/off state lives only in the view, where it drives the icon and text. Tapping the row's more
 * button opens DeviceActivity for that port.
 */
package com.ixlerio.newsmarthome.ui.support;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlerio.newsmarthome.ui.BaseActivity;
import com.ixlerio.newsmarthome.ui.DeviceActivity;
import com.ixlerio.newsmarthome.ui.R;
import com.ixlerio.newsmarthome.ui.data.DatabaseHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DevView extends LinearLayout implements View.OnClickListener{
	
		/*灯*/
	public static final int DEV_TYPE_LIGHT = 0x04;
		/*晒衣架：电动窗帘*/
	public static final int DEV_TYPE_CURTAIN = 0x01;
		/*宠物房：电动门*/
	public static final int DEV_TYPE_PET = 0x05;	
		/*空调*/
	public static final int DEV_TYPE_AIR = 0x00;
		/*加热器：风扇*/
	public static final int DEV_TYPE_FAN = 0x02;
		/*烧水壶*/
	public static final int DEV_TYPE_HOT =  0x03;
		/*洗衣机*/
    public static final int DEV_TYPE_WASH =  0x06;
    
    private Context context;
	private ImageView devIcon;
	private TextView devNameView;
	private TextView devInfo;
	private ImageView devMore;
	private int devType;
	private int devPort;
	private String devName;
	/**
	 * Never persisted; it starts false and changes only through setDevState.
	 */
	private boolean devState;
	
	/**
	 * Passes saveToDB as false so no row is inserted again, and NAME replaces the default name
	 * afterwards. PORT and TYPE are parsed with Integer.valueOf, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public static List<DevView> loadFromDB(Context context) {
		String sql = "select NAME,PORT,TYPE from T_ELE_INFO";
		DatabaseHelper dbHelp = new DatabaseHelper(context);
		List<Map<String, String>> devs = dbHelp.rawQuery(sql, null);
		List<DevView> devViews = new LinkedList<DevView>();
		for (int i = 0; i < devs.size(); i++) {
			Map<String, String> dev = devs.get(i);
			String name = dev.get("NAME");
			String port = dev.get("PORT");
			String type = dev.get("TYPE");
			DevView devView = new DevView(context,Integer.valueOf(type),Integer.valueOf(port), false);
			devView.initDevName(name);
			devViews.add(devView);
		}
		return devViews;
	}
	
	public DevView(Context context,int devType, int devPort, boolean saveToDB) {
		super(context);
		this.context = context;
		this.devType = devType;
		this.devPort = devPort;
		// The name lookup runs before any database work, so an unknown type throws
		// IllegalArgumentException without inserting anything.
		this.devName = context.getString(getDevNameResId(devType));
		this.devState = false;
		
		if (saveToDB) {
			String sql = "select 1 from T_ELE_INFO where PORT = ?";
			DatabaseHelper dbHelp = new DatabaseHelper(context);
			List<Map<String, String>> devs = dbHelp.rawQuery(sql, new String[]{String.valueOf(devPort)});
			// Rejects a port that is already stored or lies outside 0 to 7 before inserting, which
			// keeps ports unique in the table.
			if (devs.size() > 0 || devPort < 0 || devPort > 7) {
				throw new IllegalArgumentException();
			}
			sql = "insert into T_ELE_INFO(NAME,PORT,TYPE) values (?,?,?)";
			dbHelp.execSQL(sql, new Object[]{this.devName,String.valueOf(devPort), String.valueOf(devType)});
		}
		
		// Inflates with no parent and then adds the layout stretched to fill this view. The four
		// child views must exist in that layout, or the setters below throw NullPointerException.
		LinearLayout devLinearLayout = 
				(LinearLayout) LayoutInflater.from(context).inflate(R.layout.child_list_item, null);
	    addView(devLinearLayout, 
	    		new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	    this.devIcon = (ImageView)devLinearLayout.findViewById(R.id.devIcon);
	    this.devNameView = (TextView)devLinearLayout.findViewById(R.id.devName);
	    this.devInfo = (TextView)devLinearLayout.findViewById(R.id.info);
	    this.devMore = (ImageView)devLinearLayout.findViewById(R.id.contextbtn);
	    
	    this.devIcon.setImageResource(getDevIconResId(devType, this.devState));
	    this.devNameView.setText(this.devName);
	    this.devInfo.setText(getDevStateResId(this.devState));
	    // Only the more button listens, so a tap elsewhere in the row does not open
	    // DeviceActivity.
	    this.devMore.setOnClickListener(this);
	}
	
	/**
	 * Unlike setDevName, this changes only the field and the label, because the name already came
	 * from the table.
	 */
	private void initDevName(String devName) {
		this.devName = devName;
		this.devNameView.setText(devName);
	}
	
	public void setDevPort(int devPort) {
		// Excluding the current port lets a device keep its own port. Moving port 2 to 2 passes,
		// while moving 2 to 5 fails if 5 is already stored.
		String sql = "select 1 from T_ELE_INFO where PORT = ? and PORT <> ?";
		DatabaseHelper dbHelp = new DatabaseHelper(context);
		List<Map<String, String>> devs = dbHelp.rawQuery(sql, new String[]{String.valueOf(devPort),String.valueOf(getDevPort())});
		if (devs.size() > 0 || devPort < 0 || devPort > 7) {
			throw new IllegalArgumentException();
		}
		
		sql = "update T_ELE_INFO set PORT = ? where PORT = ?";
		dbHelp.execSQL(sql, new Object[]{String.valueOf(devPort),String.valueOf(getDevPort())});
		// The field changes only after the update, because the where clause reads the old port
		// through getDevPort().
		this.devPort = devPort;
	}
	
	public void setDevName(String devName) {
		String sql = "update T_ELE_INFO set NAME = ? where PORT = ?";
		DatabaseHelper dbHelp = new DatabaseHelper(context);
		dbHelp.execSQL(sql, new Object[]{devName,String.valueOf(getDevPort())});
		
		this.devName = devName;
		this.devNameView.setText(devName);
	}
	
	public void setDevState(boolean devState) {
		this.devState = devState;
		this.devIcon.setImageResource(getDevIconResId(devType, this.devState));
		this.devInfo.setText(getDevStateResId(this.devState));
	}

	public int getDevType() {
		return devType;
	}

	public int getDevPort() {
		return devPort;
	}

	public String getDevName() {
		return devName;
	}

	public boolean getDevState() {
		return devState;
	}
	
	/**
	 * Removes only the table row; the view and its fields stay as they were.
	 */
	public void deleteDev() {
		String sql = "delete from T_ELE_INFO where PORT = ?";
		DatabaseHelper dbHelp = new DatabaseHelper(context);
		dbHelp.execSQL(sql, new Object[]{String.valueOf(getDevPort())});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(context,DeviceActivity.class);
		intent.putExtra(BaseActivity.DEV_VIEW_SIGN, String.valueOf(getDevPort()));
		context.startActivity(intent);
		BaseActivity.isOnHome = false;
	}
	
	/**
	 * Maps each type code to its on or off drawable. The drawable numbers do not follow the codes
	 * (type 0 uses dev001, type 4 uses dev002), and any code outside 0 to 6 throws
	 * IllegalArgumentException.
	 */
	public static int getDevIconResId(int devType, boolean devState) {
		int resId;
		if (devType == DEV_TYPE_AIR) {
			resId = devState ? R.drawable.dev001_on : R.drawable.dev001_off;
		}
		else if (devType == DEV_TYPE_CURTAIN) {
			resId = devState ? R.drawable.dev007_on : R.drawable.dev007_off;
		}
		else if (devType == DEV_TYPE_FAN) {
			resId = devState ? R.drawable.dev004_on : R.drawable.dev004_off;
		}
		else if (devType == DEV_TYPE_HOT) {
			resId = devState ? R.drawable.dev003_on : R.drawable.dev003_off;
		}
		else if (devType == DEV_TYPE_LIGHT) {
			resId = devState ? R.drawable.dev002_on : R.drawable.dev002_off;
		}
		else if (devType == DEV_TYPE_PET) {
			resId = devState ? R.drawable.dev006_on : R.drawable.dev006_off;
		}
		else if (devType == DEV_TYPE_WASH) {
			resId = devState ? R.drawable.dev005_on : R.drawable.dev005_off;
		}
		else {
			throw new IllegalArgumentException();
		}
		return resId;
	}
	
	/**
	 * Uses the same type codes as the icon lookup and throws the same exception for unknown codes;
	 * the constructor relies on it for the default name.
	 */
	public static int getDevNameResId(int devType) {
		int resId;
		if (devType == DEV_TYPE_AIR) {
			resId = R.string.dev_name_air;
		}
		else if (devType == DEV_TYPE_CURTAIN) {
			resId = R.string.dev_name_curtain;
		}
		else if (devType == DEV_TYPE_FAN) {
			resId = R.string.dev_name_fan;
		}
		else if (devType == DEV_TYPE_HOT) {
			resId = R.string.dev_name_hot;
		}
		else if (devType == DEV_TYPE_LIGHT) {
			resId = R.string.dev_name_light;
		}
		else if (devType == DEV_TYPE_PET) {
			resId = R.string.dev_name_pet;
		}
		else if (devType == DEV_TYPE_WASH) {
			resId = R.string.dev_name_wash;
		}
		else {
			throw new IllegalArgumentException();
		}
		return resId;
	}
	
	public static int getDevStateResId(boolean devState) {
		return devState ? R.string.dev_state_on : R.string.dev_state_off;
	}
	
}
