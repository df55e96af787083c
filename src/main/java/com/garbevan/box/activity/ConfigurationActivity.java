/*
 * Lets a user view and, with edit rights, change up to four daily dose times and a 14- or 28-grid
 * size for one box, identified by the IMEI passed in the intent bundle. The box's own times and
 * grid arrive in the same bundle and are shown read-only in the top row. The editable copy comes
 * from a getBoxDosage request, whose status also grants or revokes edit rights, and it fills
 * mListDosage and the four editable slots. Wheel popups and delete buttons change mListDosage,
 * which is re-sorted and redrawn by collectionsDosage after each change. The set button uploads it
 * with setBoxDosage, and back compares it with snapshots to warn about unsaved edits.
 */
package com.garbevan.box.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.GetBoxDosageResponse;
import com.garbevan.box.dto.response.SetBoxDosageResponse;
import com.garbevan.box.entity.Dosage;
import com.garbevan.box.pickerview.NumericWheelAdapter;
import com.garbevan.box.pickerview.WheelView;
import com.garbevan.box.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * State lives in fields shared by the click handlers and the two network callbacks; mAdmin gates
 * the set button and the four time pickers.
 */
public class ConfigurationActivity extends Activity
{
    @ViewInject(R.id.admin_warn)   private TextView mAdminWarn;
    @ViewInject(R.id.set_btn)      private Button mButtonSet;
    @ViewInject(R.id.box_num)      private TextView mNum;
    @ViewInject(R.id.box_type)     private RadioGroup mRadioBoxType;
	/**
	 * Four slots each, indexed 0 to 3 in display order: mTime shows the box's times, mSettime the
	 * editable times or the add label, and mDeletetime the delete control beside each editable
	 * slot; initView fills all three.
	 */
	private TextView [] mTime = new TextView[4];
	private TextView [] mSettime = new TextView[4];
	private TextView [] mDeletetime = new TextView[4];

	/**
	 * Copy returned by getBoxDosage; it stays null until a response with status 200, 202 or 203,
	 * and while it is null initDosage and backOnclick skip their comparisons with it.
	 */
	private Dosage mDosage;
	/**
	 * Times and grid size taken from the intent bundle; LoadBoxDosage turns them into
	 * mListBoxDosage and the read-only labels.
	 */
	private Dosage mBoxDosage = new Dosage();
    private String mImei;
    /**
     * Nothing here changes mMode, so setBoxDosage always receives "1".
     */
    private Integer mMode = 1;
    private LoadingDialog mLoadingDialog;
    private boolean mAdmin = false;
	/**
	 * Box times as HH:mm strings, sorted after they are displayed; initDosage compares only its
	 * size with mListDosage.
	 */
	List<String> mListBoxDosage = new ArrayList<String>();
    /**
     * Editable times as zero-padded HH:mm strings, re-sorted after every change; fixed width makes
     * string order equal clock order, e.g. "07:05" sorts before "13:30". New times are added only
     * from the four slot pickers, so it holds at most four entries.
     */
    List<String> mListDosage = new ArrayList<String>();
    /**
     * Snapshot of mListDosage as last loaded or uploaded. backOnclick compares against it, and
     * against the grid snapshot in mDosage, to detect unsaved edits.
     */
    List<String> mListDosagePre = new ArrayList<String>();

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_configuration);
        // Injection must come before initView, which reads the injected warning label and set
        // button.
        ViewUtils.inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Absent bundle keys give false or null; null times and grid are skipped by LoadBoxDosage.
        Bundle extras = getIntent().getBundleExtra("MESSAGE_BUNDLE");
        mAdmin = extras.getBoolean("ADMIN");
        mImei = extras.getString("IMEI");
        mBoxDosage.setTime1(extras.getString("TIME1"));
        mBoxDosage.setTime2(extras.getString("TIME2"));
        mBoxDosage.setTime3(extras.getString("TIME3"));
        mBoxDosage.setTime4(extras.getString("TIME4"));
        mBoxDosage.setGrid_num(extras.getString("NUM"));
        mLoadingDialog = new LoadingDialog(this);
        // initView fills the slot arrays before LoadBoxDosage writes into mTime, and LoadDosage
        // comes last so mListBoxDosage is ready when its callbacks run initDosage.
        initView();
        LoadBoxDosage();
        LoadDosage();
    }

    @Override protected void onResume()
    {
        super.onResume();
        TapcApp.getInstance().pushActivity(this);
    }
    @Override protected void onDestroy()
    {
        super.onDestroy();
        TapcApp.getInstance().popActivity(this);
    }

	/**
	 * Decides whether leaving would drop edits. A non-admin leaves at once. For an admin the grid
	 * chosen on the radio group is compared with mDosage's grid, then mListDosage with
	 * mListDosagePre by size and element by element; any difference opens dosageChangedWarn
	 * instead of finishing. Example: snapshot [08:00, 20:00] and list [08:00, 21:00] differ at
	 * index 1, so the warning shows.
	 */
	@OnClick(R.id.back_btn)
	protected void backOnclick(View v) {
		if(!mAdmin)
		{
			finish();
		}
		else
		{
			String grid_num;
			boolean isChanged = false;
			boolean dosagechanged = false;
			// Any checked id other than box_28, including no selection, counts as 14.
			if(mRadioBoxType.getCheckedRadioButtonId() == R.id.box_28)
				grid_num = String.valueOf(28);
			else
				grid_num = String.valueOf(14);
			if(mDosage != null)
			{
				if(!mDosage.getGrid_num().equals(grid_num))
					isChanged = true;
			}
			if(mListDosage.size() != mListDosagePre.size() || isChanged)
				dosagechanged = true;
			else
			{
				// Reached only when both sizes match, so get(i) stays in range on both lists.
				for(int i = 0; i < mListDosagePre.size(); i++)
				{
					if(!mListDosagePre.get(i).equals(mListDosage.get(i)))
						dosagechanged = true;
				}
			}
			if(dosagechanged)
				dosageChangedWarn();
			else
				finish();
		}
	}

	//服药设置已更改
		private void dosageChangedWarn()
	    {
			// Cancel only closes the dialog and keeps the screen; ok closes it and finishes
			// without uploading anything.
			final View glass_dialog = LayoutInflater.from(this).inflate(R.layout.warn_dialog, null);
	        final Dialog dialog = new Dialog(this, R.style.CommonDialog);
	        dialog.show();
	        // The content view is set after show, and the views below are looked up through the
	        // dialog window.
	        dialog.getWindow().setContentView(glass_dialog);
	        TextView warning = (TextView) dialog.getWindow().findViewById(R.id.content);
	        warning.setText(R.string.dosage_changed);
	        dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	            	dialog.dismiss();
	            }
	        });
	        dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
	        {
	            public void onClick(View v)
	            {
	        		dialog.dismiss();
	        		finish();
	            }
	        });
	    }

	@OnClick(R.id.set_btn)
	protected void setOnclick(View v) {
		// Non-admins and an empty list only get a toast; nothing is sent.
		if (!mAdmin) {
			Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_noright), Toast.LENGTH_SHORT).show();
		} else if (mListDosage.size() == 0) {
			Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_empty), Toast.LENGTH_SHORT).show();
		} else {
			Date time1 = null;
			Date time2 = null;
			Date time3 = null;
			Date time4 = null;
			// Times fill parameters one to four in list order, which is sorted, so the earliest
			// time goes first; parameters past the list size stay null.
			if (mListDosage.size() >= 1) {
				time1 = Utils.StringToDate(mListDosage.get(0));
			}
			if (mListDosage.size() >= 2) {
				time2 = Utils.StringToDate(mListDosage.get(1));
			}
			if (mListDosage.size() >= 3) {
				time3 = Utils.StringToDate(mListDosage.get(2));
			}
			if (mListDosage.size() >= 4) {
				time4 = Utils.StringToDate(mListDosage.get(3));
			}

			String grid_num;
			String token = Utils.getToken(this);
			if (mRadioBoxType.getCheckedRadioButtonId() == R.id.box_28)
				grid_num = String.valueOf(28);
			else
				grid_num = String.valueOf(14);
			// The loading dialog opened in onStart is dismissed on success and on failure;
			// statuses other than those handled below only close it.
			TapcApp.getInstance().getHttpClient()
					.setBoxDosage(token, mImei, Utils.DateToString(time1), Utils.DateToString(time2), Utils.DateToString(time3), Utils.DateToString(time4), grid_num, String.valueOf(mMode), new Callback() {

						@Override
						public void onSuccess(Object object) 
                        {
							mLoadingDialog.dismiss();
							SetBoxDosageResponse response = (SetBoxDosageResponse) object;
							if (response.getStatus() == 200)
                            {
								// Aligning mDosage's grid with the uploaded value keeps
								// backOnclick's grid check from flagging it.
								if (mDosage != null)
									mDosage.setGrid_num(grid_num);
                                // The snapshots are replaced with the uploaded grid and list so
                                // that a following back press sees no change and closes without a
                                // warning.
                                mListDosagePre.clear();
                                mListDosagePre.addAll(mListDosage);
								popupSucceed(getString(R.string.dosage_succeed_synchronized));
							} 
                            else if(response.getStatus()==301)
                                Toast.makeText(ConfigurationActivity.this, getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
                            else if(response.getStatus()==401)
                                Toast.makeText(ConfigurationActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
                            else if(response.getStatus() == 501)
                                Toast.makeText(ConfigurationActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onStart() {
							mLoadingDialog.show();
							mLoadingDialog.setText(R.string.loading);
						}

						@Override
						public void onFailure(Object object) {
							mLoadingDialog.dismiss();
						}
					});

		}
	}

	/**
	 * Looks up the twelve slot views; several LoadDosage outcomes call it again, so it must stay
	 * repeatable.
	 */
	private void initView() {
		mTime[0] = (TextView) findViewById(R.id.time1);
		mTime[1] = (TextView) findViewById(R.id.time2);
		mTime[2] = (TextView) findViewById(R.id.time3);
		mTime[3] = (TextView) findViewById(R.id.time4);
		mSettime[0] = (TextView) findViewById(R.id.settime1);
		mSettime[1] = (TextView) findViewById(R.id.settime2);
		mSettime[2] = (TextView) findViewById(R.id.settime3);
		mSettime[3] = (TextView) findViewById(R.id.settime4);
		mDeletetime[0] = (TextView) findViewById(R.id.timeDelete1);
		mDeletetime[1] = (TextView) findViewById(R.id.timeDelete2);
		mDeletetime[2] = (TextView) findViewById(R.id.timeDelete3);
		mDeletetime[3] = (TextView) findViewById(R.id.timeDelete4);
		// Only hides controls for non-admins. Status 200 of the dosage load shows them again.
		if(!mAdmin)
		{
			mAdminWarn.setVisibility(View.VISIBLE);
			mButtonSet.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the editable list from mDosage and reports whether it matches the box. A time or grid
	 * field counts as different only when both sides hold a value; a value present on one side
	 * only is caught later by the list size check. The popup then says synchronized, not
	 * synchronized, or empty when both lists are empty. With mDosage null it only sorts and
	 * redraws the current list.
	 */
	@SuppressLint("SimpleDateFormat") private void initDosage() {
        /* check dosage is equal to BoxDosage ? */
        if (mDosage != null)
        {
            boolean isSynchronized = true;
            if (mDosage.getTime1() != null && mBoxDosage.getTime1() != null)
            {
                if(!mDosage.getTime1().equals(mBoxDosage.getTime1()))
                    isSynchronized = false;
            }
            if (mDosage.getTime2() != null && mBoxDosage.getTime2() != null)
            {
                if(!mDosage.getTime2().equals(mBoxDosage.getTime2()))
                    isSynchronized = false;
            }
            if (mDosage.getTime3() != null && mBoxDosage.getTime3() != null)
            {
                if(!mDosage.getTime3().equals(mBoxDosage.getTime3()))
                    isSynchronized = false;
            }
            if (mDosage.getTime4() != null && mBoxDosage.getTime4() != null)
            {
                if(!mDosage.getTime4().equals(mBoxDosage.getTime4()))
                    isSynchronized = false;
            }
            if(mDosage.getGrid_num() != null && mBoxDosage.getGrid_num() != null)
            {
                if(!mDosage.getGrid_num().equals(mBoxDosage.getGrid_num()))
                    isSynchronized = false;
            }

            // Server times go through Utils.StringToDate and back out as HH:mm so they compare and
            // sort as strings; the same string goes into the list and its snapshot.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            mListDosage.clear();
            mListDosagePre.clear();

            if (mDosage.getTime1() != null)
            {
                mListDosage.add(format.format(Utils.StringToDate(mDosage.getTime1()).getTime()).toString());
                mListDosagePre.add(format.format(Utils.StringToDate(mDosage.getTime1()).getTime()).toString());
            }
            if (mDosage.getTime2() != null)
            {
                mListDosage.add(format.format(Utils.StringToDate(mDosage.getTime2()).getTime()).toString());
                mListDosagePre.add(format.format(Utils.StringToDate(mDosage.getTime2()).getTime()).toString());
            }
            if (mDosage.getTime3() != null)
            {
                mListDosage.add(format.format(Utils.StringToDate(mDosage.getTime3()).getTime()).toString());
                mListDosagePre.add(format.format(Utils.StringToDate(mDosage.getTime3()).getTime()).toString());
            }
            if (mDosage.getTime4() != null)
            {
                mListDosage.add(format.format(Utils.StringToDate(mDosage.getTime4()).getTime()).toString());
                mListDosagePre.add(format.format(Utils.StringToDate(mDosage.getTime4()).getTime()).toString());
            }
			// Any grid value other than "14" selects the 28 option.
			if(mDosage.getGrid_num().equals("14"))
			{
				mRadioBoxType.check(R.id.box_14);
			}
			else
			{
				mRadioBoxType.check(R.id.box_28);
			}
			// Example: box [08:00] and server [08:00, 20:00] agree on time1, but sizes 1 and 2
			// differ, so the result is not synchronized.
			if(mListDosage.size() != mListBoxDosage.size())
				isSynchronized = false;
			boolean hasdata = true;
			if(mListBoxDosage.isEmpty() && mListDosage.isEmpty())
				hasdata = false;
			if(hasdata)
            {
                if(isSynchronized)
                    popupSucceed(getString(R.string.dosage_synchronized));
                else
                    popupSucceed(getString(R.string.dosage_no_synchronized));
            }
            else
                popupSucceed(getString(R.string.dosage_empty));
		}
		// Runs whether or not mDosage was set, so the slots are redrawn after every load outcome
		// that calls this.
		Collections.sort(mListDosage);
		collectionsDosage();
	}

	/**
	 * Fills the read-only row from the bundle values.
	 */
	@SuppressLint("SimpleDateFormat") private void LoadBoxDosage() {
		mListBoxDosage.clear();
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		if (mBoxDosage.getTime1() != null)
		{
			mListBoxDosage.add(format.format(Utils.StringToDate(mBoxDosage.getTime1()).getTime()).toString());
		}
		if (mBoxDosage.getTime2() != null)
		{
			mListBoxDosage.add(format.format(Utils.StringToDate(mBoxDosage.getTime2()).getTime()).toString());
		}
		if (mBoxDosage.getTime3() != null)
		{
			mListBoxDosage.add(format.format(Utils.StringToDate(mBoxDosage.getTime3()).getTime()).toString());
		}
		if (mBoxDosage.getTime4() != null)
		{
			mListBoxDosage.add(format.format(Utils.StringToDate(mBoxDosage.getTime4()).getTime()).toString());
		}
		// All four labels get the placeholder first, so slots beyond the list keep no earlier
		// text.
		for (int i = 0; i < mTime.length; i++)
		{
			mTime[i].setText("——:——");
		}
		// Labels follow the bundle's slot order; the sort below only affects the list kept for
		// initDosage.
		for (int i = 0; i < mListBoxDosage.size(); i++)
		{
			mTime[i].setText(mListBoxDosage.get(i));
		}
        if(mBoxDosage.getGrid_num() != null)
        {
            // The grid is inserted into the set_dosetime_box format string; when it is null the
            // label keeps its layout text.
            mNum.setText(String.format(getString(R.string.set_dosetime_box),mBoxDosage.getGrid_num()));
        }
		Collections.sort(mListBoxDosage);
	}

	/**
	 * Fetches the editable copy and the edit rights for this IMEI.
	 */
	private void LoadDosage() {

			String token = Utils.getToken(this);
			// Without a token the screen closes and no request is made.
			if (token == null)
			{
				finish();
			}
			else
			{
				TapcApp.getInstance().getHttpClient().getBoxDosage(token, mImei, new Callback() {
					@Override
					public void onSuccess(Object object) {
						mLoadingDialog.dismiss();
						GetBoxDosageResponse response = (GetBoxDosageResponse) object;
						if (response.getStatus() == 200) {
							// Only status 200 grants edit rights, and shows the set button that initView
							// hid for a non-admin. Status 203 revokes them, and initView is run again
							// so the warning shows and the set button hides.
							mAdmin = true;
							mAdminWarn.setVisibility(View.GONE);
							mButtonSet.setVisibility(View.VISIBLE);
							mDosage = response.getResponse();
							initViewOnClickListener();
							initDosage();
						} else if (response.getStatus() == 202) {
                            mDosage = response.getResponse();
                            initView();
                            initViewOnClickListener();
                            initDosage();
                            popupSucceed(getString(R.string.dosage_empty));
						} else if (response.getStatus() == 203) {
							mAdmin = false;
							mDosage = response.getResponse();
                            initView();
							initViewOnClickListener();
							initDosage();
						} else if (response.getStatus() == 301) {
							Toast.makeText(ConfigurationActivity.this,
									getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
							finish();
						} else if (response.getStatus() == 401) {
							Toast.makeText(ConfigurationActivity.this,
									getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
							finish();
						} else if (response.getStatus() == 501) {
							Toast.makeText(ConfigurationActivity.this,
									getString(R.string.server_error), Toast.LENGTH_SHORT).show();
							finish();
						}
					}

					@Override
					public void onStart() {
						mLoadingDialog.show();
						mLoadingDialog.setText(R.string.loading);
					}

					@Override
					public void onFailure(Object object) {
						// If nothing has set mDosage, initDosage only sorts and redraws the
						// current list.
						mLoadingDialog.dismiss();
                        initView();
						initViewOnClickListener();
						initDosage();
					}
				});
			}
	}

	@SuppressLint("InflateParams") private void initViewOnClickListener() {
	}
	/**
	 * Opens an hour and minute wheel for the first slot. When the slot shows a time instead of the
	 * add label, the wheels start at that time, otherwise at the current clock time. OK formats
	 * the pick, e.g. hour 7 and minute 5 give "07:05", adds it when the list is empty or replaces
	 * entry 0 otherwise; a rejected value shows dosage_set_warning.
	 */
	@OnClick(R.id.settime1) protected void set_time1(View v) {
		if (mAdmin)
		{
			Calendar calendar = Calendar.getInstance();
			String str = mSettime[0].getText().toString();
			if (str.compareTo(getResources().getString(R.string.set_dosetime_add)) != 0)
			{
				calendar.setTime(Utils.StringToDate(mListDosage.get(0)));
			}
			View timepickerview = LayoutInflater.from(this).inflate(R.layout.pickertime_popwindow,
					null);
			final PopupWindow pw_per = new PopupWindow(timepickerview, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pw_per.setTouchable(true);
			pw_per.setFocusable(true);
			pw_per.setOutsideTouchable(true);
			// The popup fills the screen, takes focus and is anchored to the bottom of the main
			// layout.
			pw_per.showAtLocation((View) findViewById(R.id.configuration_main), Gravity.BOTTOM, 0, 0);

			//时
			final WheelView wv_hour = (WheelView) timepickerview.findViewById(R.id.hour);
			wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hour.setCyclic(true);
			wv_hour.setGravity(Gravity.RIGHT);
			wv_hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

			//分
			final WheelView wv_min = (WheelView) timepickerview.findViewById(R.id.min);
			wv_min.setAdapter(new NumericWheelAdapter(0, 59));
			wv_min.setCyclic(true);
			wv_min.setGravity(Gravity.LEFT);
			wv_min.setCurrentItem(calendar.get(Calendar.MINUTE));
			TextView tv_cancle = (TextView) timepickerview.findViewById(R.id.cancel_btn);
			tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					pw_per.dismiss();
				}
			});
			TextView tv_sure = (TextView) timepickerview.findViewById(R.id.ok_btn);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					pw_per.dismiss();
					String time = String.format("%02d:%02d", (wv_hour.getCurrentItem()), (wv_min.getCurrentItem()));
					if(mListDosage.size()<=0)
					{
						if(!addDosage(time, 0))
							Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_warning),Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(!setDosage(time, 0))
							Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_warning),Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Same picker for the second slot. With at most one entry the pick is added at the list's end
	 * through addDosage(time, size): unchecked when the list is empty, checked against the single
	 * entry otherwise. With two or more, entry 1 is replaced through setDosage.
	 */
	@OnClick(R.id.settime2) protected void set_time2(View v) {
		if(mAdmin)
		{
			Calendar calendar = Calendar.getInstance();
			String str = mSettime[1].getText().toString();
			if (str.compareTo(getResources().getString(R.string.set_dosetime_add)) != 0)
			{
				calendar.setTime(Utils.StringToDate(mListDosage.get(1)));
			}
			View timepickerview = LayoutInflater.from(this).inflate(R.layout.pickertime_popwindow,
					null);
			final PopupWindow pw_per = new PopupWindow(timepickerview, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pw_per.setTouchable(true);
			pw_per.setFocusable(true);
			pw_per.setOutsideTouchable(true);
			pw_per.showAtLocation((View) findViewById(R.id.configuration_main), Gravity.BOTTOM, 0, 0);

			//时
			final WheelView wv_hour = (WheelView) timepickerview.findViewById(R.id.hour);
			wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hour.setCyclic(true);
			wv_hour.setGravity(Gravity.RIGHT);
			wv_hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

			//分
			final WheelView wv_min = (WheelView) timepickerview.findViewById(R.id.min);
			wv_min.setAdapter(new NumericWheelAdapter(0, 59));
			wv_min.setCyclic(true);
			wv_min.setGravity(Gravity.LEFT);
			wv_min.setCurrentItem(calendar.get(Calendar.MINUTE));
			TextView tv_cancle = (TextView) timepickerview.findViewById(R.id.cancel_btn);
			tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					pw_per.dismiss();
				}
			});
			TextView tv_sure = (TextView) timepickerview.findViewById(R.id.ok_btn);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					pw_per.dismiss();
					String time = String.format("%02d:%02d", (wv_hour.getCurrentItem()), (wv_min.getCurrentItem()));
					if(mListDosage.size()<=1)
					{
						if(!addDosage(time, mListDosage.size()))
							Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_warning),Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(!setDosage(time, 1))
							Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_warning),Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Same for the third slot: up to two entries add at the end, so a tap on any empty slot
	 * appends rather than filling that position; three or more replace entry 2.
	 */
	@OnClick(R.id.settime3) protected void set_time3(View v) {
		if(mAdmin)
		{
			Calendar calendar = Calendar.getInstance();
			String str = mSettime[2].getText().toString();
			if (str.compareTo(getResources().getString(R.string.set_dosetime_add)) != 0)
			{
				calendar.setTime(Utils.StringToDate(mListDosage.get(2)));
			}
			View timepickerview = LayoutInflater.from(this).inflate(R.layout.pickertime_popwindow,
					null);
			final PopupWindow pw_per = new PopupWindow(timepickerview, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pw_per.setTouchable(true);
			pw_per.setFocusable(true);
			pw_per.setOutsideTouchable(true);
			pw_per.showAtLocation((View) findViewById(R.id.configuration_main), Gravity.BOTTOM, 0, 0);

			//时
			final WheelView wv_hour = (WheelView) timepickerview.findViewById(R.id.hour);
			wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hour.setCyclic(true);
			wv_hour.setGravity(Gravity.RIGHT);
			wv_hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

			//分
			final WheelView wv_min = (WheelView) timepickerview.findViewById(R.id.min);
			wv_min.setAdapter(new NumericWheelAdapter(0, 59));
			wv_min.setCyclic(true);
			wv_min.setGravity(Gravity.LEFT);
			wv_min.setCurrentItem(calendar.get(Calendar.MINUTE));
			TextView tv_cancle = (TextView) timepickerview.findViewById(R.id.cancel_btn);
			tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					pw_per.dismiss();
				}
			});
			TextView tv_sure = (TextView) timepickerview.findViewById(R.id.ok_btn);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					pw_per.dismiss();
					String time = String.format("%02d:%02d", (wv_hour.getCurrentItem()), (wv_min.getCurrentItem()));
					if(mListDosage.size()<=2)
					{
						if(!addDosage(time, mListDosage.size()))
							Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_warning),Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(!setDosage(time, 2))
							Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_warning),Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Fourth slot: up to three entries add, four replace entry 3, which keeps the list at four or
	 * fewer.
	 */
	@OnClick(R.id.settime4) protected void set_time4(View v) {
		if(mAdmin)
		{
			Calendar calendar = Calendar.getInstance();
			String str = mSettime[3].getText().toString();
			if (str.compareTo(getResources().getString(R.string.set_dosetime_add)) != 0)
			{
				calendar.setTime(Utils.StringToDate(mListDosage.get(3)));
			}
			View timepickerview = LayoutInflater.from(this).inflate(R.layout.pickertime_popwindow,
					null);
			final PopupWindow pw_per = new PopupWindow(timepickerview, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			pw_per.setTouchable(true);
			pw_per.setFocusable(true);
			pw_per.setOutsideTouchable(true);
			pw_per.showAtLocation((View) findViewById(R.id.configuration_main), Gravity.BOTTOM, 0, 0);

			//时
			final WheelView wv_hour = (WheelView) timepickerview.findViewById(R.id.hour);
			wv_hour.setAdapter(new NumericWheelAdapter(0, 23));
			wv_hour.setCyclic(true);
			wv_hour.setGravity(Gravity.RIGHT);
			wv_hour.setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY));

			//分
			final WheelView wv_min = (WheelView) timepickerview.findViewById(R.id.min);
			wv_min.setAdapter(new NumericWheelAdapter(0, 59));
			wv_min.setCyclic(true);
			wv_min.setGravity(Gravity.LEFT);
			wv_min.setCurrentItem(calendar.get(Calendar.MINUTE));
			TextView tv_cancle = (TextView) timepickerview.findViewById(R.id.cancel_btn);
			tv_cancle.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					pw_per.dismiss();
				}
			});
			TextView tv_sure = (TextView) timepickerview.findViewById(R.id.ok_btn);
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					pw_per.dismiss();
					String time = String.format("%02d:%02d", (wv_hour.getCurrentItem()), (wv_min.getCurrentItem()));
					if(mListDosage.size()<=3)
					{
						if(!addDosage(time, mListDosage.size()))
							Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_warning),Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(!setDosage(time, 3))
							Toast.makeText(ConfigurationActivity.this, getString(R.string.dosage_set_warning),Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Removes the first entry, re-sorts and redraws; later entries move down one slot.
	 */
	@OnClick(R.id.timeDelete1)
	protected void delete_time1(View v) {
		if(mListDosage.get(0) != null)
		{
			mListDosage.remove(0);
			Collections.sort(mListDosage);
			collectionsDosage();
		}
	}
	/**
	 * Same as delete_time1 for entry 1.
	 */
	@OnClick(R.id.timeDelete2)
	protected void delete_time2(View v) {
		if(mListDosage.get(1) != null)
		{
			mListDosage.remove(1);
			Collections.sort(mListDosage);
			collectionsDosage();
		}
	}
	/**
	 * Same as delete_time1 for entry 2.
	 */
	@OnClick(R.id.timeDelete3)
	protected void delete_time3(View v) {
		if(mListDosage.get(2) != null)
		{
			mListDosage.remove(2);
			Collections.sort(mListDosage);
			collectionsDosage();
		}
	}
	/**
	 * Same as delete_time1 for entry 3.
	 */
	@OnClick(R.id.timeDelete4)
	protected void delete_time4(View v) {
		if(mListDosage.get(3) != null)
		{
			mListDosage.remove(3);
			Collections.sort(mListDosage);
			collectionsDosage();
		}
	}

	/**
	 * Redraws the editable slots from mListDosage. For an admin every slot is first reset to the
	 * add label in the press color with its delete control hidden; then each listed time fills its
	 * slot in the main color and, for an admin, shows its delete control. Example: admin with
	 * [08:00, 20:00] gives two times with delete controls and two add labels. For a non-admin the
	 * reset is skipped, so slots beyond the list keep their earlier content.
	 */
	private void collectionsDosage()
	{
		for(int i=0;i<mSettime.length;i++)
		{
			if(mAdmin)
			{
				mSettime[i].setTextColor(getResources().getColor(R.color.maintab_tx_color_press));
				mSettime[i].setText(getString(R.string.set_dosetime_add));
				mDeletetime[i].setVisibility(View.INVISIBLE);
			}
		}
		// Relies on the list holding at most four entries, the length of mSettime.
		for(int j=0;j<mListDosage.size();j++)
		{
			mSettime[j].setTextColor(getResources().getColor(R.color.main_style_color));
			mSettime[j].setText(mListDosage.get(j));
			if(mAdmin)
			{
				mDeletetime[j].setVisibility(View.VISIBLE);
			}
		}
	}
    /**
     * Appends time and re-sorts; callers pass index equal to the current size. Index 0 means an
     * empty list and needs no check. Otherwise the new time must pass Utils.Time1_LT_Time2_2H
     * against the entry before it and Utils.Time1_Time2 against the first entry; if either fails
     * nothing changes and false is returned, so the caller toasts.
     */
    private boolean addDosage(String time,int index)
    {
    	boolean bRet = true;
    	if(index==0)
    	{
            mListDosage.add(time);
            Collections.sort(mListDosage);
            collectionsDosage();
    	}
    	else
    	{
    		if(Utils.Time1_LT_Time2_2H(mListDosage.get(index-1), time) &&
    				Utils.Time1_Time2(mListDosage.get(0),time))
    		{
                mListDosage.add(time);
                Collections.sort(mListDosage);
                collectionsDosage();
    		}
    		else
    		{
    			bRet = false;
    		}
    	}
    	return bRet;
    }
    /**
     * Replaces the entry at index and re-sorts. Entry 0 is replaced without checks, and sorting
     * may move it: [08:00, 14:00] with 16:00 at index 0 becomes [14:00, 16:00]. The last entry,
     * when it is not entry 0, must pass the same two checks as addDosage. A middle entry must pass
     * Utils.Time1_LT_Time2_2H from its predecessor to the new time and from the new time to its
     * successor. On failure the list is untouched and false is returned.
     */
    private boolean setDosage(String time,int index)
    {
    	boolean bRet = true;
    	int total = mListDosage.size();
    	if(index == 0)
    	{
    		//重新设定 第一时间点
            mListDosage.set(index,time);
    		//重新排序并显示
			Collections.sort(mListDosage);
			collectionsDosage();
    	}
    	else if(index == (total-1))
    	{
			//最后一个
    		if(Utils.Time1_LT_Time2_2H(mListDosage.get(index-1), time) &&
    				Utils.Time1_Time2(mListDosage.get(0),time))
    		{
    			//重新设定 最后时间点
                mListDosage.set(index,time);
        		//重新排序并显示
    			Collections.sort(mListDosage);
    			collectionsDosage();
    		}
    		else
    		{
    			bRet = false;
    		}
    	}
    	else
    	{
    		//中间设定
    		if(Utils.Time1_LT_Time2_2H(mListDosage.get(index-1), time) &&
    				Utils.Time1_LT_Time2_2H(time,mListDosage.get(index+1)))
    		{
                mListDosage.set(index,time);
    			//重新排序并显示
    			Collections.sort(mListDosage);
    			collectionsDosage();
    		}
    		else
    		{
    			bRet = false;
    		}
    	}
    	return bRet;
    }

	/**
	 * Shows content in a dialog that back or an outside touch can close. The text is set on the
	 * inflated view before it becomes the window content; null leaves the layout's own text.
	 */
	private void popupSucceed(String content) {
		final View glass_dialog = LayoutInflater.from(this).inflate(R.layout.dosage_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		dialog.show();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		if(content != null)
		{
			TextView warning = (TextView) glass_dialog.findViewById(R.id.content);
			warning.setText(content);
		}
		dialog.getWindow().setContentView(glass_dialog);
	}

	/**
	 * Routes the back key through backOnclick so the unsaved-edit check covers it too, and
	 * consumes the event; backOnclick never reads the null view. Other keys get the default
	 * handling.
	 */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			backOnclick(null);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
