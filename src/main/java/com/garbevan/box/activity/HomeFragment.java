/*
 * Shows the owner's medicine boxes one page at a time, along with the current box's name, battery
 * level, motor-error icon and today's dosage rows. onAttach stores the host MainActivity, whose
 * mBoxInfos list and current mBoxInfo are the state every method reads and replaces. onCreateView
 * builds one page per box, selects the page of the current box, and fills the header. initView
 * then fetches today's operation records, and initTime turns them into dosage rows. Any page
 * change reloads that box from the server, which refreshes the header and rows again. Push events
 * arrive through mUpdateListener. A motor fault is shown as a popup, driven by mHandler and
 * mRunnable taking turns.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listviewanimations.swinginadapters.AnimationAdapter;
import com.common.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.common.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;
import com.common.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.common.listviewanimations.swinginadapters.prepared.SwingLeftInAnimationAdapter;
import com.common.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.adapter.BoxAdapter;
import com.garbevan.box.adapter.FragmentAdapter;
import com.garbevan.box.adapter.MedicineAdapter;
import com.garbevan.box.dto.response.BoxInfoResponse;
import com.garbevan.box.dto.response.OperatenoteslistResponse;
import com.garbevan.box.entity.BoxInfo;
import com.garbevan.box.entity.DosageInfo;
import com.garbevan.box.entity.Operatenotes;
import com.garbevan.box.listener.UpdateListener;
import com.garbevan.box.utils.Utils;
import com.garbevan.box.widget.WrapContentHeightViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * onAttach must run before onCreateView, because every init method reads mMainActivity, which is
 * only set there.
 */
public class HomeFragment extends Fragment {
    @ViewInject(R.id.name_select)
    private TextView mNameView;

    @ViewInject(R.id.next_box)
    private Button mNextBox;

    @ViewInject(R.id.pre_box)
    private Button mPreBox;

    @ViewInject(R.id.name_select_layout)
    private RelativeLayout mRelativeLayout;

    @ViewInject(R.id.operating_listview)
    private ListView mListView;

    @ViewInject(R.id.power_bar)
    private ProgressBar mBattery;

    @ViewInject(R.id.viewpager)
    private WrapContentHeightViewPager viewpage;

    @ViewInject(R.id.motor_error)
    private ImageView mMotorError;

    /**
     * Holds one row per plan time that is not null, so it has 0 to 4 entries. initTime clears and
     * refills it, and the MedicineAdapter built from it reads the same list.
     */
    private ArrayList<DosageInfo> mDosageInfos = new ArrayList<DosageInfo>();
    /**
     * The plain MedicineAdapter. The ListView itself holds the animation wrapper that
     * setRightAdapter puts around it.
     */
    private BaseAdapter mAdapter;

    private MainActivity mMainActivity;
    private FragmentAdapter mFragmentAdapter;

    /**
     * Built in the same order as mMainActivity.mBoxInfos, so a pager position is also the index of
     * that box in the list.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    private Animation mAnimation;
    /**
     * Not null only while the motor popup is shown; its dismiss listener sets it back to null.
     * mRunnable uses this null check to choose between showing the popup and dismissing it.
     */
    private PopupWindow mPopupWindowMotor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // Binds the @ViewInject fields and @OnClick methods to the inflated view. Every init call
        // below touches those views, so this must come first.
        ViewUtils.inject(this, view);

        mAnimation = AnimationUtils.loadAnimation(mMainActivity, R.anim.fade);
        mAnimation.setFillAfter(false);
        mAnimation.setFillBefore(false);
        mAnimation.setInterpolator(new LinearInterpolator());

        // initBoxView must set the pager adapter before initPosition picks a page, because
        // setCurrentItem needs the page count. initView, initBattery and initMotor all read
        // mMainActivity.mBoxInfo as it is at this point.
        initView();
        initBoxView();
        initPosition();
        initBattery();
        initMotor();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity, otherwise this cast throws ClassCastException during
        // attach.
        mMainActivity = (MainActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registers again on each resume, so app-level push events for refresh and motor faults
        // reach this fragment's listener.
        TapcApp.getInstance().setUpdateListener(mUpdateListener);
    }

    /**
     * Selects the first page whose IMEI ends with the current box's IMEI. With no match the pager
     * stays on page 0. Choosing a page other than the current one fires mOnPageChangeListener,
     * which reloads that box and sets the arrows. On page 0 no event fires: initBoxView's arrow
     * state stays, and onCreateView sets the battery and motor state.
     */
    public void initPosition() {
        for (int i = 0; i < mMainActivity.mBoxInfos.size(); i++) {
            BoxInfo boxInfo = mMainActivity.mBoxInfos.get(i);
            if (boxInfo.getIMEI_id().endsWith(mMainActivity.mBoxInfo.getIMEI_id())) {
                viewpage.setCurrentItem(i);
                break;
            }
        }
    }

    /**
     * Rebuilds every page from mBoxInfos. The pager starts on page 0, so the previous arrow starts
     * hidden. With 0 or 1 pages the next arrow is hidden and the name loses its dropdown drawable.
     */
    public void initBoxView() {
        mFragments.clear();
        for (int i = 0; i < mMainActivity.mBoxInfos.size(); i++) {
            Fragment fragment = new BoxInfoFragment();
            ((BoxInfoFragment) fragment).setBoxInfo(mMainActivity.mBoxInfos.get(i));
            mFragments.add(fragment);
        }

        mFragmentAdapter = new FragmentAdapter(getChildFragmentManager(),
                mFragments);
        viewpage.setAdapter(mFragmentAdapter);
        viewpage.setOnPageChangeListener(mOnPageChangeListener);

        mPreBox.setVisibility(View.INVISIBLE);

        if (viewpage.getAdapter().getCount() <= 1) {
            mNextBox.setVisibility(View.INVISIBLE);
            mNameView.setCompoundDrawables(null, null, null, null);
        }
    }

    /*
     * 按当天的操作记录生成各计划时间的服药列表
     */
    public void initTime(ArrayList<Operatenotes> operatenotes) {
        // The rows are rebuilt from scratch on every call; nothing from an earlier box or fetch is
        // kept.
        mDosageInfos.clear();

        if (mListView.isActivated()) {
            mListView.clearAnimation();
            mListView.removeAllViews();
            mAdapter = null;
        }

        // Slots 1 to 4 each keep the newest record whose period equals the slot number.
        Operatenotes operatenote1 = null;/*第一个计划时间对应的操作记录*/
        Operatenotes operatenote2 = null;
        Operatenotes operatenote3 = null;
        Operatenotes operatenote4 = null;

        // Holds the record with operate code 4. If there are several, the last one in list order
        // wins, not the one with the highest id.
        Operatenotes resetOperatenote = null;/*复位命令*/

        // Newer means a larger numeric id. For example, period-1 records with ids 12 and 15 leave
        // id 15 in operatenote1. Operate, period and id are parsed as numbers, so a value that is
        // not numeric throws NumberFormatException.
        for (Operatenotes operatenote : operatenotes) {
            if (Integer.valueOf(operatenote.getOperate()) == 4) {
                resetOperatenote = operatenote;
            }
            if (Integer.valueOf(operatenote.getOperate()) == 7) {
            }

            if (Integer.valueOf(operatenote.getPeriod()) == 1) {
                if (operatenote1 == null) {
                    operatenote1 = operatenote;
                } else {
                    if (Long.valueOf(operatenote1.getId()) < Long.valueOf(operatenote.getId())) {
                        operatenote1 = operatenote;
                    }
                }
            }

            if (Integer.valueOf(operatenote.getPeriod()) == 2) {
                if (operatenote2 == null) {
                    operatenote2 = operatenote;
                } else {
                    if (Long.valueOf(operatenote2.getId()) < Long.valueOf(operatenote.getId())) {
                        operatenote2 = operatenote;
                    }
                }
            }

            if (Integer.valueOf(operatenote.getPeriod()) == 3) {
                if (operatenote3 == null) {
                    operatenote3 = operatenote;
                } else {
                    if (Long.valueOf(operatenote3.getId()) < Long.valueOf(operatenote.getId())) {
                        operatenote3 = operatenote;
                    }
                }
            }

            if (Integer.valueOf(operatenote.getPeriod()) == 4) {
                if (operatenote4 == null) {
                    operatenote4 = operatenote;
                } else {
                    if (Long.valueOf(operatenote4.getId()) < Long.valueOf(operatenote.getId())) {
                        operatenote4 = operatenote;
                    }
                }
            }
        }

        // A slot record older than the reset is dropped, so that slot falls back to the
        // time-window rule below. For example, with reset id 20, a period-2 record with id 18 is
        // cleared and one with id 25 is kept.
        if (resetOperatenote != null) {
            if (operatenote1 != null) {
                if (Long.valueOf(operatenote1.getId()) < Long.valueOf(resetOperatenote.getId())) {
                    operatenote1 = null;
                }
            }
            if (operatenote2 != null) {
                if (Long.valueOf(operatenote2.getId()) < Long.valueOf(resetOperatenote.getId())) {
                    operatenote2 = null;
                }
            }
            if (operatenote3 != null) {
                if (Long.valueOf(operatenote3.getId()) < Long.valueOf(resetOperatenote.getId())) {
                    operatenote3 = null;
                }
            }
            if (operatenote4 != null) {
                if (Long.valueOf(operatenote4.getId()) < Long.valueOf(resetOperatenote.getId())) {
                    operatenote4 = null;
                }
            }
        }

        // A plan time that is null adds no row, so a box with only time1 and time2 set yields two
        // rows.
        String time1 = mMainActivity.mBoxInfo.getTime1();
        String time2 = mMainActivity.mBoxInfo.getTime2();
        String time3 = mMainActivity.mBoxInfo.getTime3();
        String time4 = mMainActivity.mBoxInfo.getTime4();

        // Counts grids not yet used. For example, grid_num 28 and grid_real_cur 28 give left 0,
        // which blocks the dosage-3 marker for every slot.
        int left = Integer.valueOf(mMainActivity.mBoxInfo.getGrid_num()) - Integer.valueOf(mMainActivity.mBoxInfo.getGrid_real_cur());

        if (time1 != null) {
            DosageInfo dosageInfo = new DosageInfo();
            // Cuts the last three characters off the time, for example "08:00:00" becomes "08:00".
            // A string shorter than 3 characters throws here.
            dosageInfo.setTime(time1.substring(0, time1.length() - 3));

            // For slot 1, a surviving record always sets the dosage to its operate code. Without a
            // record, the dosage is 3 only when both Utils time checks pass and grids remain;
            // otherwise it is left unset.
            if (operatenote1 != null) {
                dosageInfo.setDosage(Integer.valueOf(operatenote1.getOperate()));
            } else {
                if (Utils.Time_GT_30min(time1) && Utils.Time_LT_30min(time1) && left != 0) {
                    dosageInfo.setDosage(3);
                }
            }
            mDosageInfos.add(dosageInfo);
        }

        if (time2 != null) {
            DosageInfo dosageInfo = new DosageInfo();
            dosageInfo.setTime(time2.substring(0, time2.length() - 3));

            if (operatenote2 != null) {
                // For slots 2 to 4, a record counts only if Utils.Time1_GT_Time2_30min holds for
                // its formatted date against the previous slot's plan time. If it fails, the row
                // keeps no dosage, and the time-window fallback is not tried either.
                if (Utils.Time1_GT_Time2_30min(Utils.FormatOperatenoteTime(operatenote2.getDate()), time1))
                    dosageInfo.setDosage(Integer.valueOf(operatenote2.getOperate()));
            } else {
                if (Utils.Time_GT_30min(time2) && Utils.Time_LT_30min(time2) && left != 0) {
                    dosageInfo.setDosage(3);
                }
            }
            mDosageInfos.add(dosageInfo);
        }

        if (time3 != null) {
            DosageInfo dosageInfo = new DosageInfo();
            dosageInfo.setTime(time3.substring(0, time3.length() - 3));
            if (operatenote3 != null) {
                // Same check as slot 2, but comparing against time2.
                if (Utils.Time1_GT_Time2_30min(Utils.FormatOperatenoteTime(operatenote3.getDate()), time2))
                    dosageInfo.setDosage(Integer.valueOf(operatenote3.getOperate()));
            } else {
                if (Utils.Time_GT_30min(time3) && Utils.Time_LT_30min(time3) && left != 0) {
                    dosageInfo.setDosage(3);
                }
            }

            mDosageInfos.add(dosageInfo);
        }

        if (time4 != null) {
            DosageInfo dosageInfo = new DosageInfo();
            dosageInfo.setTime(time4.substring(0, time4.length() - 3));

            if (operatenote4 != null) {
                // Same check again, comparing against time3.
                if (Utils.Time1_GT_Time2_30min(Utils.FormatOperatenoteTime(operatenote4.getDate()), time3))
                    dosageInfo.setDosage(Integer.valueOf(operatenote4.getOperate()));
            } else {
                if (Utils.Time_GT_30min(time4) && Utils.Time_LT_30min(time4) && left != 0) {
                    dosageInfo.setDosage(3);
                }
            }

            mDosageInfos.add(dosageInfo);
        }

        // A new adapter is made on every call and then wrapped for animation, so rows swing in
        // again on each rebuild.
        mAdapter = new MedicineAdapter(mMainActivity, mDosageInfos);
        mListView.setAdapter(mAdapter);
        setRightAdapter(mListView, mAdapter);
    }

    /**
     * Demonstrate alpha
     */
    private void setAlphaAdapter() {
        AnimationAdapter animAdapter = new AlphaInAnimationAdapter(mAdapter);
        animAdapter.setAbsListView(mListView);
        mListView.setAdapter(animAdapter);
    }

    /**
     * Demonstrate left swing
     */
    private void setLeftAdapter() {
        AnimationAdapter animAdapter = new SwingLeftInAnimationAdapter(mAdapter);
        animAdapter.setAbsListView(mListView);
        mListView.setAdapter(animAdapter);
    }

    /**
     * Demonstrate right swing
     */
    private void setRightAdapter(ListView listView, BaseAdapter baseAdapter) {
        // The ListView shows the wrapper, which takes its rows from baseAdapter. Calling notify on
        // baseAdapter after setAdapter makes the wrapper lay out the new rows.
        AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(baseAdapter);
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Demonstrate bottom swing
     */
    private void setBottomAdapter() {
        AnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        animAdapter.setAbsListView(mListView);
        mListView.setAdapter(animAdapter);
    }

    /**
     * Demonstrate bottom swing in combination with the right swing
     */
    private void setBottomRightAdapter() {
        AnimationAdapter animAdapterBottom = new SwingBottomInAnimationAdapter(new SwingRightInAnimationAdapter(mAdapter));
        animAdapterBottom.setAbsListView(mListView);
        mListView.setAdapter(animAdapterBottom);
    }

    private void setScaleAdapter() {
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(mAdapter);
        animAdapter.setAbsListView(mListView);
        mListView.setAdapter(animAdapter);
    }

    private void initNextTime(ArrayList<Operatenotes> operatenotes) {
    }

    public void initBattery() {
        // The battery string is parsed as an int and shown as progress; a value that is not
        // numeric throws NumberFormatException.
        mBattery.setProgress(Integer.valueOf(mMainActivity.mBoxInfo.getBattery()));
    }

    private void initMotor() {
        // Motor "0" hides the error icon, and "1" is treated like fault code 2, which shows the
        // icon and the popup. Any other value leaves the icon as it was.
        if (mMainActivity.mBoxInfo.getMotor().equals("0")) {
            mMotorError.setVisibility(View.INVISIBLE);
        }
        if (mMainActivity.mBoxInfo.getMotor().equals("1")) {
            motorLoad(2);
        }
    }

    @OnClick(R.id.record)
    protected void refresh(View v) {
        refresh();
    }

    private void refresh() {
        // Refreshes the pages first, then fetches the current box again. That fetch repaints the
        // header and, through initView, the dosage rows.
        mFragmentAdapter.notifyDataSetChanged();
        reloadBoxInfo(viewpage.getCurrentItem());
    }

    @OnClick(R.id.pre_box)
    protected void pre_box(View v) {
        // setCurrentItem triggers onPageSelected, which reloads the box and sets both arrows, so
        // only the bounds need checking here.
        if (viewpage.getCurrentItem() > 0) {
            viewpage.setCurrentItem(viewpage.getCurrentItem() - 1, true);
        }
    }

    @OnClick(R.id.next_box)
    protected void next_box(View v) {
        // For example, with 3 pages, a click on page 2 does nothing, and a click on page 1 moves
        // to page 2.
        if (viewpage.getCurrentItem() < viewpage.getAdapter().getCount() - 1) {
            viewpage.setCurrentItem(viewpage.getCurrentItem() + 1, true);
        }
    }

    @OnClick(R.id.name_select)
    protected void open_close_boxlist(View v) {
        // The list opens for any count other than 1, including an empty list. While it is open the
        // name shows an up arrow, and the dismiss listener puts the down arrow back.
        if (mMainActivity.mBoxInfos.size() != 1) {

            Drawable arrow_up = getResources().getDrawable(R.drawable.arrow_up_white);
            arrow_up.setBounds(0, 0, arrow_up.getMinimumWidth(), arrow_up.getMinimumHeight());
            mNameView.setCompoundDrawables(null, null, arrow_up, null);

            LayoutInflater mLayoutInflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mPopWindowView = mLayoutInflater.inflate(R.layout.boxlist_popwindow, null);
            final ListView boxListView = (ListView) mPopWindowView.findViewById(R.id.box_listview);
            // BoxAdapter receives the current page index and the same list the pager uses, so list
            // rows and pages match by position.
            BaseAdapter baseAdapter = new BoxAdapter(mMainActivity, mMainActivity.mBoxInfos, viewpage.getCurrentItem());
            boxListView.setAdapter(baseAdapter);

            boxListView.setSelected(true);
            boxListView.setSelection(viewpage.getCurrentItem());

            final PopupWindow popupWindow = new PopupWindow(mPopWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // A background drawable lets the popup close on outside touches and the back key on
            // older platforms, where setOutsideTouchable has no effect without one.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(v);

            boxListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            boxListView.setSelectionFromTop(viewpage.getCurrentItem(), 0);

            boxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Picking a box only moves the pager; onPageSelected then reloads it. Picking
                    // the page already shown fires no page event, so nothing is reloaded.
                    viewpage.setCurrentItem(position);

                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            });

            // A tap on the blank area below the list closes the popup.
            TextView blank = (TextView) mPopWindowView.findViewById(R.id.blank);
            blank.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    Drawable arrow_down = getResources()
                            .getDrawable(R.drawable.arrow_down_white);
                    arrow_down.setBounds(0, 0,
                            arrow_down.getMinimumWidth(),
                            arrow_down.getMinimumHeight());
                    mNameView.setCompoundDrawables(null, null, arrow_down, null);
                }
            });
        }
    }

    @OnClick(R.id.motor_error)
    protected void motor_error(View v) {
    }

    private void initView() {
        // Shows the owner's name unless the box has its own name. The owner must not be null here.
        String name = mMainActivity.mBoxInfo.getOwner().getName();

        if (mMainActivity.mBoxInfo.getName() != null) {
            name = mMainActivity.mBoxInfo.getName();
        }
        mNameView.setText(name);

        String token = Utils.getToken(mMainActivity);
        // Without a token nothing is fetched, and the dosage list keeps its previous rows.
        if (token != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            Calendar cal = Calendar.getInstance();//使用日历类
            Date date = cal.getTime();//得到当前时间
            // Asks for today's records of the current box, with the date formatted as
            // year-month-day. A 200 answer passes them to initTime.
            TapcApp.getInstance().getHttpClient().searchBoxOperateForDate(token, mMainActivity.mBoxInfo.getIMEI_id(), sdf.format(date).toString(), new com.garbevan.box.dto.net.Callback() {

                @Override
                public void onSuccess(Object response) {
                    OperatenoteslistResponse hresponse = (OperatenoteslistResponse) response;
                    // Only 200 rebuilds the list. 301, 401, 501 and failures show a toast, and other
                    // codes leave the list unchanged.
                    if (hresponse.getStatus() == 200) {
                        ArrayList<Operatenotes> operatenotes = hresponse.getResponse();

                        initTime(operatenotes);
                    } else if (hresponse.getStatus() == 301) {
                        Toast.makeText(mMainActivity,
                                getString(R.string.warn_access), Toast.LENGTH_SHORT)
                                .show();
                    } else if (hresponse.getStatus() == 401) {
                        Toast.makeText(mMainActivity,
                                getString(R.string.warn_parameter),
                                Toast.LENGTH_SHORT).show();
                    } else if (hresponse.getStatus() == 501) {
                        Toast.makeText(mMainActivity,
                                getString(R.string.server_error),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Object error) {
                    Toast.makeText(mMainActivity,
                            getString(R.string.server_error),
                            Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStart() {
                }

            });
        }
    }

    /**
     * index is final so the callbacks write back to the same slot the request was made for. The
     * token is passed without a null check.
     */
    private void reloadBoxInfo(final int index) {
        BoxInfo mBoxInfo = mMainActivity.mBoxInfos.get(index);
        TapcApp.getInstance().getHttpClient().getBoxInfo(Utils.getToken(mMainActivity), mBoxInfo.getIMEI_id(), new com.garbevan.box.dto.net.Callback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object response) {
                BoxInfoResponse hresponse = (BoxInfoResponse) response;
                if (hresponse.getStatus() == 200) {
                    // Replaces the cached entry with the server copy and makes it the current box.
                    // initView then repaints the name and fetches that box's records.
                    mMainActivity.mBoxInfos.set(index, hresponse.getResponse());
                    mMainActivity.mBoxInfo = mMainActivity.mBoxInfos.get(index);

                    initView();
                    initBattery();
                    initMotor();
                } else if (hresponse.getStatus() == 201) {
                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.box_notbelong), Toast.LENGTH_SHORT).show();
                } else if (hresponse.getStatus() == 301) {
                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
                } else if (hresponse.getStatus() == 401) {
                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
                } else if (hresponse.getStatus() == 501) {
                    Toast.makeText(mMainActivity, mMainActivity.getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object error) {
                // On a network failure the cached entry at index becomes the current box, and the
                // header is rebuilt from it. initView still tries to fetch records.
                mMainActivity.mBoxInfo = mMainActivity.mBoxInfos.get(index);

                initView();
                initBattery();
                initMotor();
            }
        });
    }

    UpdateListener mUpdateListener = new UpdateListener() {

        @Override
        public void reFresh(String IMEI_id) {
            // An event for another box only moves the pager to that box, and the page change
            // reloads it. An event for the current box refreshes in place. An unknown IMEI changes
            // nothing.
            if (!mMainActivity.mBoxInfo.getIMEI_id().equals(IMEI_id)) {
                for (BoxInfo mBoxInfo : mMainActivity.mBoxInfos) {
                    if (mBoxInfo.getIMEI_id().equals(IMEI_id)) {
                        int index = mMainActivity.mBoxInfos.indexOf(mBoxInfo);
                        viewpage.setCurrentItem(index);
                    }
                }
            } else {
                refresh();
            }
        }

        @Override
        public void reLogin() {

        }

        @Override
        public void reLoad() {

        }

        @Override
        public void motor(int errorcode, String IMEI_id) {
            // A fault for another box only switches to its page; the error code is not applied,
            // and the reload's initMotor shows the motor state instead. A fault for the current
            // box is applied at once.
            if (!mMainActivity.mBoxInfo.getIMEI_id().equals(IMEI_id)) {
                for (BoxInfo mBoxInfo : mMainActivity.mBoxInfos) {
                    if (mBoxInfo.getIMEI_id().equals(IMEI_id)) {
                        int index = mMainActivity.mBoxInfos.indexOf(mBoxInfo);
                        viewpage.setCurrentItem(index);
                    }
                }
            } else {
                motorLoad(errorcode);
            }
        }

        @Override
        public void message(String IMEI_id) {
        }

    };

    /**
     * Code 3 clears the fault display. Code 2 shows it and restarts mRunnable. Other codes change
     * nothing.
     */
    private void motorLoad(int errorcode) {
        if (errorcode == 3) {
            mMotorError.setVisibility(View.INVISIBLE);
            if (mPopupWindowMotor != null) {
                mPopupWindowMotor.dismiss();
            }
        }

        if (errorcode == 2) {
            mMotorError.setVisibility(View.VISIBLE);
            // Removing before posting keeps at most one queued mRunnable, so repeated faults do
            // not stack popups.
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
        }
    }

    ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // Closes the previous box's popup and cancels any pending show or close, so a fault
            // from the old page does not appear over the new one.
            if (mPopupWindowMotor != null) {
                mPopupWindowMotor.dismiss();
            }
            mHandler.removeCallbacks(mRunnable);
            reloadBoxInfo(position);
            mFragmentAdapter.notifyDataSetChanged();

            // For example, with 3 pages: position 0 hides previous and shows next, position 1
            // shows both, and position 2 shows previous and hides next. With 1 page both are
            // hidden.
            if (position == 0) {
                mPreBox.setVisibility(View.INVISIBLE);
            } else {
                mPreBox.setVisibility(View.VISIBLE);
            }
            if (position == viewpage.getAdapter().getCount() - 1) {
                mNextBox.setVisibility(View.INVISIBLE);
            } else {
                mNextBox.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    private static final int POPWINDOW_SHOW = 0x1;
    /**
     * Builds and shows the motor popup when asked by mRunnable. The isAdded check skips this once
     * the fragment is detached, since getting the location and the inflater need a live view and
     * host.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case POPWINDOW_SHOW:
                    if (isAdded()) {
                        int[] location = new int[2];
                        mMotorError.getLocationOnScreen(location);
                        // The icon's top edge on screen. Adding its height puts the popup's top at
                        // the icon's bottom edge, at the left side of the screen.
                        int y = location[1];

                        LayoutInflater layoutInflater = (LayoutInflater) mMainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popView = layoutInflater.inflate(R.layout.motor_popwindow, null);

                        mPopupWindowMotor = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        mPopupWindowMotor.setBackgroundDrawable(new BitmapDrawable());
                        mPopupWindowMotor.setTouchable(true);
                        mPopupWindowMotor.setFocusable(true);
                        mPopupWindowMotor.setOutsideTouchable(true);
                        mPopupWindowMotor.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {

                                // Clearing the field lets the next mRunnable run show a new popup
                                // instead of dismissing a window that is already gone.
                                if (mPopupWindowMotor != null) {
                                    mPopupWindowMotor = null;
                                }
                            }
                        });

                        mMotorError.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    public void onGlobalLayout() {
                                    }
                                });

                        // Show the popup just below the motor error icon
                        mPopupWindowMotor.showAtLocation(mMotorError, Gravity.NO_GRAVITY, 0,
                                mMotorError.getHeight() + y);

                        // Auto-dismiss after 5 seconds via mRunnable
                        mHandler.removeCallbacks(mRunnable);
                        mHandler.postDelayed(mRunnable, 1000 * 5);
                    }
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
        }
    };

    /**
     * Each motorLoad(2) starts one cycle. The first run finds no popup and asks mHandler to show
     * it. mHandler queues this runnable again after 5 seconds. The second run finds the popup,
     * dismisses it, and stops there.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Logs a marker at error level on every run.
            LogUtils.e("mRunnable");
            if (mPopupWindowMotor == null) {
                mHandler.sendEmptyMessage(POPWINDOW_SHOW);
            } else {
                mPopupWindowMotor.dismiss();
                // Drops any other queued run so the cycle ends after this dismissal.
                mHandler.removeCallbacks(mRunnable);
            }
        }
    };
}
