/*
 * Shows a box's medication history as a swipeable month calendar above a list of one day's dose
 * records. Creating the view resets the shared shown date in CalendarCard, asks the server for
 * that month's day statuses, and then asks for the records of that date. Three CalendarCard views
 * are reused across the pager pages. A page change slides the card that is now in view, and the
 * card calls back through changeDate and clickDate, which send new month and day queries. All
 * server replies arrive in Callback objects. Only status 200 changes the screen, and 301, 401 and
 * 501 each show their own toast.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listviewanimations.swinginadapters.AnimationAdapter;
import com.common.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.adapter.CalendarViewAdapter;
import com.garbevan.box.adapter.MedicineRecordAdapter;
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.OperatenoteslistResponse;
import com.garbevan.box.entity.DosageRecord;
import com.garbevan.box.entity.Operatenotes;
import com.garbevan.box.entity.Owner;
import com.garbevan.box.listener.UpdateListener;
import com.garbevan.box.utils.Utils;
import com.garbevan.box.widget.CDateStatus;
import com.garbevan.box.widget.CalendarCard;
import com.garbevan.box.widget.CustomDate;

import java.util.ArrayList;

public class HistoryFragment extends Fragment implements View.OnClickListener, CalendarCard.OnCellClickListener {
	@ViewInject(R.id.calendar)
	private ViewPager mViewPager;
	@ViewInject(R.id.date)
	private TextView mDate;

	@ViewInject(R.id.history_title_layout)
	private RelativeLayout mRelativeLayout;

	@ViewInject(R.id.history_list)
	private ListView mHistoryList;
	@ViewInject(R.id.history_title)
	private TextView mHistoryTitle;

	/**
	 * Starts at the same page that initViewPager selects, so the first swipe is measured against
	 * the right page.
	 */
	private int mCurrentIndex = 500;
	/**
	 * Three cards shared by every pager page. Page p uses card p % 3.
	 */
	private CalendarCard[] mShowViews;
	private CalendarViewAdapter<CalendarCard> mAdapter;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;

	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	private MainActivity mMainActivity;
	private LoadingDialog mLoadingDialog;
	private ArrayList<DosageRecord> mData = new ArrayList<DosageRecord>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_fragment, container, false);
		ViewUtils.inject(this, view);
		// mMainActivity is set in onAttach, which the framework calls before onCreateView.
		mLoadingDialog = new LoadingDialog(mMainActivity);
		// The reset must come before initMonthStatus and initSelectDay, because both read
		// CalendarCard.mShowDate to build their queries.
		CalendarCard.mShowDate.reset();
		// Runs before initViewPager, so mAdapter may still be null when the reply arrives. The
		// callback checks for that.
		initMonthStatus();
		initView();
		initViewPager();
		initSelectDay(CalendarCard.mShowDate.toString());
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initView() {
		// The title uses the box's own name when it has one and falls back to the owner's name.
		Owner owner = mMainActivity.mBoxInfo.getOwner();
		String name = owner.getName();
		if (mMainActivity.mBoxInfo.getName() != null) {
			name = mMainActivity.mBoxInfo.getName();
		}
		mHistoryTitle.setText(String.format(getString(R.string.medication_record), name));
	}

	/**
	 * Queries the month given by CalendarCard.mShowDate and turns each record into a day marker.
	 * Operate code 1 marks a day normal, codes 2 and 11 mark it not normal, and other codes are
	 * skipped.
	 */
	private void initMonthStatus() {
		String token = Utils.getToken(mMainActivity);
		// With no stored token, nothing is sent and the calendar keeps its current statuses.
		if (token != null) {
			String date = CalendarCard.mShowDate.toString();
			LogUtils.e("mShowDate " + date);
			TapcApp.getInstance().getHttpClient()
					.searchBoxOperateForMonth(token, mMainActivity.mBoxInfo.getIMEI_id(), date, new Callback() {

				@Override
				public void onSuccess(Object obj) {
					OperatenoteslistResponse operatenoteslistResponse = (OperatenoteslistResponse) obj;
					if (operatenoteslistResponse.getStatus() == 200) {
						ArrayList<Operatenotes> arrayList = operatenoteslistResponse.getResponse();
						ArrayList<CDateStatus> dateStatus = new ArrayList<CDateStatus>();
						for (Operatenotes operatenotes : arrayList) {
							if (Integer.valueOf(operatenotes.getOperate()) == 2
									|| Integer.valueOf(operatenotes.getOperate()) == 11) {
								CDateStatus status = new CDateStatus();
								// Keeps only the first ten characters of the formatted time as the
								// day key.
								status.setDate(Utils.FormatDosageTimeEx(operatenotes.getDate()).substring(0, 10));
								status.setNormal(false);
								dateStatus.add(status);
							}

							if (Integer.valueOf(operatenotes.getOperate()) == 1) {
								CDateStatus status = new CDateStatus();
								status.setDate(Utils.FormatDosageTimeEx(operatenotes.getDate()).substring(0, 10));
								status.setNormal(true);
								dateStatus.add(status);
							}
						}
						// An empty result leaves the previous statuses in place instead of
						// clearing them.
						if (dateStatus.size() > 0) {
							CalendarCard.initCurMonthCalendarDayStatus(dateStatus);
						}
						// Redraws the cards so the new statuses show.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					} else if (operatenoteslistResponse.getStatus() == 301) {
						Toast.makeText(mMainActivity, getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
					} else if (operatenoteslistResponse.getStatus() == 401) {
						Toast.makeText(mMainActivity, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
					} else if (operatenoteslistResponse.getStatus() == 501) {
						Toast.makeText(mMainActivity, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(Object obj) {

				}
			});
		}
	}

	/**
	 * Replaces the list with the records for one day. A record is kept only if its period is 1 to
	 * 4 and its operate code is 1, 2 or 11. The operate code becomes the dose message.
	 */
	private void initSelectDay(String date) {
		String token = Utils.getToken(mMainActivity);
		if (token != null) {
			TapcApp.getInstance().getHttpClient()
					.searchBoxOperateForDate(token, mMainActivity.mBoxInfo.getIMEI_id(), date, new Callback() {

				@Override
				public void onSuccess(Object obj) {
					OperatenoteslistResponse operatenoteslistResponse = (OperatenoteslistResponse) obj;
					if (operatenoteslistResponse.getStatus() == 200) {
						// Cleared only on a 200 reply, so a failed query leaves the last day's
						// list showing.
						mData.clear();
						ArrayList<Operatenotes> arrayList = operatenoteslistResponse.getResponse();
						for (Operatenotes operatenotes : arrayList) {
							if (Integer.valueOf(operatenotes.getPeriod()) >= 1
									&& Integer.valueOf(operatenotes.getPeriod()) <= 4) {
								if (Integer.valueOf(operatenotes.getOperate()) == 1
										|| Integer.valueOf(operatenotes.getOperate()) == 2
										|| Integer.valueOf(operatenotes.getOperate()) == 11) {
									DosageRecord item = new DosageRecord();
									item.setDatetime(Utils.FormatDosageTimeEx(operatenotes.getDate()));
									item.setDoseMsg(Integer.valueOf(operatenotes.getOperate()));
									item.setName(mMainActivity.mBoxInfo.getName());
									mData.add(item);
								}
							}
						}

						// The plain adapter is set first and then wrapped by setRightAdapter,
						// which sets the animated wrapper in its place.
						BaseAdapter adapter = new MedicineRecordAdapter(mMainActivity, mData);
						mHistoryList.setAdapter(adapter);
						setRightAdapter(mHistoryList, adapter);
					} else if (operatenoteslistResponse.getStatus() == 301) {
						Toast.makeText(mMainActivity, getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
					} else if (operatenoteslistResponse.getStatus() == 401) {
						Toast.makeText(mMainActivity, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
					} else if (operatenoteslistResponse.getStatus() == 501) {
						Toast.makeText(mMainActivity, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onFailure(Object obj) {
				}
			});
		}
	}

	/**
	 * Moving the pager one page back fires onPageSelected, and that slides the card to the
	 * previous month.
	 */
	@OnClick(R.id.lastMonth)
	protected void pre_month(View v) {
		mAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
	}

	/**
	 * Moves one page forward, and onPageSelected then slides the card to the next month.
	 */
	@OnClick(R.id.nextMonth)
	protected void next_month(View v) {
		mAdapter.notifyDataSetChanged();
		mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
	}

	private void initViewPager() {
		mShowViews = new CalendarCard[3];
		for (int i = 0; i < 3; i++) {
			mShowViews[i] = new CalendarCard(mMainActivity, this);
		}
		mAdapter = new CalendarViewAdapter<CalendarCard>(mShowViews);
		mViewPager.setAdapter(mAdapter);
		// Page 500 is the starting point, the same value as mCurrentIndex.
		mViewPager.setCurrentItem(500);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				measureDirection(position);
				updateCalendarView(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Compares the new page with the last one seen. For example, going from 500 to 501 gives
	 * RIGHT. An equal position keeps the old direction, but updateCalendarView resets it after
	 * each use, so the result there is no slide.
	 */
	private void measureDirection(int position) {
		if (position > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (position < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrentIndex = position;
	}

	/**
	 * The card for the new page is found by position modulo 3. For page 501 that is card 0, which
	 * slides right. NO_SILDE is restored afterwards so the next selection starts fresh.
	 */
	private void updateCalendarView(int position) {
		if (mDirection == SildeDirection.RIGHT) {
			mShowViews[position % mShowViews.length].rightSlide();

		} else if (mDirection == SildeDirection.LEFT) {
			mShowViews[position % mShowViews.length].leftSlide();
		}
		mDirection = SildeDirection.NO_SILDE;
	}

	@Override
	public void clickDate(CustomDate date) {
		LogUtils.e("clickDate " + date.toString());
		initSelectDay(date.toString());
	}

	/**
	 * Runs when a card shows another month. The month statuses are fetched again, and the label
	 * reads year number, year label, month number, then month label.
	 */
	@Override
	public void changeDate(CustomDate date) {
		initMonthStatus();
		mDate.setText(date.year + getString(R.string.year) + date.month + getString(R.string.month));
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Wraps the list adapter so rows swing in from the right. The list view must be given to the
	 * wrapper before it is set on the list.
	 */
	private void setRightAdapter(ListView listView, BaseAdapter baseAdapter) {
		AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(baseAdapter);
		animAdapter.setAbsListView(listView);
		listView.setAdapter(animAdapter);
		baseAdapter.notifyDataSetChanged();
	}

	UpdateListener mUpdateListener = new UpdateListener() {

		@Override
		public void reLogin() {

		}

		@Override
		public void reLoad() {

		}

		@Override
		public void reFresh(String IMEI_id) {

		}

		@Override
		public void message(String IMEI_id) {

		}

		@Override
		public void motor(int nMotor, String IMEI_id) {

		}
	};
}
