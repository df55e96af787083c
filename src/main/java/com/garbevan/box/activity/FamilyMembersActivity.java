/*
 * Shows the members bound to one box, identified by mImei from the launching intent, and lets the
 * admin add, unbind and hand over admin rights. Any member can rename rows and change their own
 * portrait. initView fetches the list and builds mAdapter, and most later actions send one request
 * through the app's HTTP client and, on status 200, patch the adapter in place. Selection lives in
 * FamilyMembersAdapter's static edit flag and selects map: long-press and checkbox taps fill it,
 * the unbind and transform buttons read it, and cancle resets it. mPosition carries the last
 * touched row from taps to transform and to the portrait upload that returns through
 * onActivityResult.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Selection;
import android.text.Spannable;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.listviewanimations.itemmanipulation.AnimateDismissAdapter;
import com.common.listviewanimations.itemmanipulation.OnDismissCallback;
import com.common.listviewanimations.swinginadapters.AnimationAdapter;
import com.common.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garbevan.box.Portrait;
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.adapter.FamilyMembersAdapter;
import com.garbevan.box.dialog.LoadingDialog;
import com.garbevan.box.dto.net.Callback;
import com.garbevan.box.dto.response.AddBoxResponseForAdmin;
import com.garbevan.box.dto.response.DeleteBoxListForAdminResponse;
import com.garbevan.box.dto.response.DeleteBoxResponse;
import com.garbevan.box.dto.response.ModifyNameResponse;
import com.garbevan.box.dto.response.ModifyUserBoxNameResponse;
import com.garbevan.box.dto.response.ModifyUserResponse;
import com.garbevan.box.dto.response.TransformAdminResponse;
import com.garbevan.box.dto.response.UserListResponse;
import com.garbevan.box.entity.FamilyMembers;
import com.garbevan.box.entity.UserBox;
import com.garbevan.box.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as the adapter's item listener in initView, so row long-press, checkbox, name-edit
 * and portrait taps arrive at the four onItem methods below.
 */
public class FamilyMembersActivity extends Activity implements
        FamilyMembersAdapter.onFamilyMembersItemClickListener {

    // 请求碼
    private static final int CONTACTS_REQUEST_CODE = 0;
    private static final int REQUEST_CONTACT = 1;
    /**
     * Box id read from the launching bundle in onCreate; it is sent with the list, add, unbind,
     * delete, rename and transform requests.
     */
    private String mImei = "";
    @ViewInject(R.id.family_members_listview)
    private ListView mFamilyList;
    @ViewInject(R.id.menu)
    private LinearLayout mLayoutMenu;
    @ViewInject(R.id.select_num)
    private TextView mSelectNum;
    @ViewInject(R.id.unbundling_btn)
    private TextView mUnbundling;
    @ViewInject(R.id.transform_btn)
    private TextView mTransform;
    @ViewInject(R.id.members_title_layout_add)
    private RelativeLayout mRelativeLayoutAdd;
    @ViewInject(R.id.members_title_layout_cancle)
    private RelativeLayout mRelativeLayoutCancle;
    @ViewInject(R.id.add_btn)
    private Button mAdd;
    /**
     * Filled only by initView and passed to the adapter's constructor; later changes go through
     * the adapter's own add, remove, edit and setItemAdmin methods.
     */
    private List<FamilyMembers> mData = new ArrayList<>();
    /**
     * Stays null until the member list arrives with at least one row; it is held as BaseAdapter
     * and cast to FamilyMembersAdapter for the member-specific methods.
     */
    private BaseAdapter mAdapter;
    private List<Integer> mSelectedPositions = new ArrayList<>();
    private EditText mEditName;
    private EditText mEditPhone;
    /**
     * -1 means no row has been chosen. Long-press, check and portrait taps set it, and transform
     * and setImageToView read it. Transform first moves it to a ticked row if its row was unticked.
     */
    private Integer mPosition = -1;
    /**
     * Kept in a field because unbinding calls animateDismiss on it; its OnListDismissCallback then
     * does the actual removal from mAdapter.
     */
    private AnimateDismissAdapter mAnimateDismissAdapter;
    /**
     * One dialog shared by the requests below: their onStart shows it, and onSuccess and onFailure
     * dismiss it.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_members);
        ViewUtils.inject(this);
        // The translucent status bar flag lets the layout draw underneath the status bar.
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Both adapter fields are static, so they can keep values from an earlier instance; this
        // resets to normal mode with nothing ticked before any row is shown.
        FamilyMembersAdapter.edit = true;
        FamilyMembersAdapter.selects.clear();
        Intent mIntent = this.getIntent();
        // Precondition: the launching intent carries a bundle under "MESSAGE_BUNDLE" with the box
        // id under "IMEI".
        Bundle mBundle = mIntent.getBundleExtra("MESSAGE_BUNDLE");
        mImei = mBundle.getString("IMEI");
        // Only when SettingFragment.mAdmin is set does the add button become visible; otherwise
        // its visibility stays as the layout defines it.
        if (SettingFragment.mAdmin) {
            mAdd.setVisibility(View.VISIBLE);
        }
        // Created before initView because the list request's onStart shows it at once.
        mLoadingDialog = new LoadingDialog(this);
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers with the app-wide instance on each resume; onDestroy removes it again.
        TapcApp.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TapcApp.getInstance().popActivity(this);
    }

    @OnClick(R.id.back)
    protected void backOnclick(View v) {
        finish();
    }

    @OnClick(R.id.add_btn)
    protected void addOnclick(View v) {
        // Opens the contact importer in add-member mode; the chosen contact comes back in
        // onActivityResult under CONTACTS_REQUEST_CODE as a "member" bundle holding "phone" and
        // "name".
        Intent intent = new Intent(this, ImportContactsActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("IMPORT", "ADD_MEMBER");
        mBundle.putString("TITLE", getString(R.string.add));
        intent.putExtra("IMPORT_BUNDLE", mBundle);
        startActivityForResult(intent, CONTACTS_REQUEST_CODE);
    }

    private void setRightAdapter(ListView listView, BaseAdapter adapter) {
        // Wraps the adapter so that rows swing in from the right, gives the wrapper the list view
        // through setAbsListView, and makes it the list's adapter.
        AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(adapter);
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);
        adapter.notifyDataSetChanged();
    }

    public void noRightToast() {
        Toast.makeText(this, getString(R.string.server_error), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CONTACTS_REQUEST_CODE:
                    // mAdapter exists only when the list loaded with rows, so without it the
                    // picked contact is not sent.
                    if (mAdapter != null) {
                        Bundle mBundle = data.getBundleExtra("member");
                        final String phone = mBundle.getString("phone");
                        final String name = mBundle.getString("name");
                        // The token, box id and the contact's name and phone are sent; the adapter
                        // is changed only when the server answers 200.
                        TapcApp.getInstance().getHttpClient().addBoxForAdmin(Utils.getToken(this), mImei, name, phone, new com.garbevan.box.dto.net.Callback() {
                            @Override
                            public void onSuccess(Object o) {
                                mLoadingDialog.dismiss();
                                AddBoxResponseForAdmin result = ((AddBoxResponseForAdmin) o);
                                if (result.getStatus() == 200) {
                                    // The argument order matches initView's (user, name, relation,
                                    // portrait, admin), so the response value goes into the
                                    // portrait slot and the row gets admin "0", the value
                                    // long-press lets the admin tick.
                                    FamilyMembers familyMember = new FamilyMembers(phone, name, null, result.getResponse(), "0", null);
                                    ((FamilyMembersAdapter) mAdapter).add(familyMember);
                                    mAdapter.notifyDataSetChanged();
                                }
                                else if(result.getStatus() == 201) {
                                    // Non-200 statuses only show a toast. 205 and 206 share one
                                    // text, as do 207 and 208, and a status not listed here gives
                                    // no feedback.
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.no_admin), Toast.LENGTH_SHORT).show();
                                }
                                else if(result.getStatus() == 202) {
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.no_user), Toast.LENGTH_SHORT).show();
                                }
                                else if(result.getStatus() == 203) {
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.no_box), Toast.LENGTH_SHORT).show();
                                }
                                else if(result.getStatus() == 204) {
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.box_repeat_user), Toast.LENGTH_SHORT).show();
                                }
                                else if(result.getStatus() == 205) {
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.no_right_add), Toast.LENGTH_SHORT).show();
                                }
                                else if(result.getStatus() == 206) {
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.no_right_add), Toast.LENGTH_SHORT).show();
                                }
                                else if(result.getStatus() == 207) {
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
                                }
                                else if(result.getStatus() == 208) {
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
                                }
                                else if(result.getStatus() == 501) {
                                    Toast.makeText(FamilyMembersActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onStart() {
                                mLoadingDialog.show();
                                mLoadingDialog.setText(R.string.updating);
                            }

                            @Override
                            public void onFailure(Object o) {
                                mLoadingDialog.dismiss();
                            }
                        });
                    }
                    break;
                case 1:
                    // Takes the image Uri returned in data and passes it to
                    // Portrait.startPhotoZoom together with R.drawable.profile.
                    Uri uri = data.getData();
                    Portrait.startPhotoZoom(this, uri, R.drawable.profile);
                    break;
                case 2:
                    // Reads face.jpg from the root of external storage instead of from data, then
                    // passes that file's Uri on in the same way as case 1.
                    File temp = new File(Environment.getExternalStorageDirectory(), "face.jpg");
                    Portrait.startPhotoZoom(this, Uri.fromFile(temp), R.drawable.profile);
                    break;
                case 3:
                    // Only this step talks to the server; setImageToView reads the bitmap from the
                    // result's extras.
                    if (data != null) {
                        setImageToView(data);
                    }
                    break;
            }
        }
    }

    private void initView() {
        // With no stored token no request is made, and the list stays empty.
        String token = Utils.getToken(this);
        if (token != null) {
            TapcApp.getInstance().getHttpClient().getUserList(token, mImei, new com.garbevan.box.dto.net.Callback() {
                @Override
                public void onSuccess(Object o) {
                    mLoadingDialog.dismiss();
                    // Cleared on every response, so any non-200 status leaves the list empty.
                    mData.clear();
                    UserListResponse userListResponse = ((UserListResponse) o);
                    if (userListResponse.getStatus() == 200) {
                        List<UserBox> userBoxs = userListResponse.getResponse();
                        for (UserBox userBox : userBoxs) {
                            // Copies the fields in the order user, name, relation, portrait,
                            // admin; onActivityResult builds new rows with the same order.
                            FamilyMembers member = new FamilyMembers(userBox.getUser(), userBox.getName(), userBox.getRelation(), userBox.getPortrait(), userBox.getAdmin(), null);
                            mData.add(member);
                        }
                        // The adapter and its wrappers are built only when at least one member
                        // came back, so mAdapter stays null for an empty box.
                        if (mData.size() > 0) {
                            mAdapter = new FamilyMembersAdapter(FamilyMembersActivity.this, mData);
                            ((FamilyMembersAdapter) mAdapter).setItemClickListener(FamilyMembersActivity.this);
                            // The dismiss adapter is bound to the list with setAbsListView;
                            // unbinding later calls its animateDismiss, after which
                            // OnListDismissCallback removes the rows.
                            mAnimateDismissAdapter = new AnimateDismissAdapter(mAdapter, new OnListDismissCallback());
                            mAnimateDismissAdapter.setAbsListView(mFamilyList);
                            mFamilyList.setAdapter(mAnimateDismissAdapter);
                            // Called last, so the list's adapter ends up as the swing-in wrapper
                            // around mAdapter.
                            setRightAdapter(mFamilyList, mAdapter);
                        }

                    } else if (userListResponse.getStatus() == 301) {
                        // Statuses 301, 401 and 501 each show a message; any other status leaves
                        // the empty list with no feedback.
                        Toast.makeText(FamilyMembersActivity.this, getString(R.string.warn_access), Toast.LENGTH_SHORT).show();
                    } else if (userListResponse.getStatus() == 401) {
                        Toast.makeText(FamilyMembersActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
                    }else if (userListResponse.getStatus() == 501) {
                        Toast.makeText(FamilyMembersActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onStart() {
                    mLoadingDialog.show();
                    mLoadingDialog.setText(R.string.loading);
                }

                @Override
                public void onFailure(Object o) {
                    mLoadingDialog.dismiss();
                    // A failed load closes the screen instead of showing an empty list.
                    finish();
                }
            });
        }
    }

    /*
     * 删除监护人
     */
    private void delBox(final ArrayList<UserBox> users, final int position) {
        // The phone (getUser) is read before the dialog opens, so the number that is sent is fixed
        // at this point.
        final String mobile = users.get(position).getUser();
        AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
        ad1.setInverseBackgroundForced(true);
        ad1.setTitle("是否取消关注");
        // The positive button only closes the dialog; the negative button performs the deletion.
        ad1.setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        ad1.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
                TapcApp.getInstance().getHttpClient()
                        .deleteBox(mImei, mobile,
                                new com.garbevan.box.dto.net.Callback() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        DeleteBoxResponse deleteBoxResponse = ((DeleteBoxResponse) o);
                                        if (deleteBoxResponse.getStatus() == 200) {
                                            // Removing the logged-in user's own binding asks the
                                            // app's load listener, if one is set, to reload and
                                            // then ends this screen. Removing anyone else calls
                                            // recreate, which reruns onCreate and fetches the list
                                            // again.
                                            if (Utils.getUserName(FamilyMembersActivity.this).equals(mobile)) {
                                                if (TapcApp.getInstance().getLoadListener() != null) {
                                                    TapcApp.getInstance().getLoadListener().reLoad();
                                                }
                                                finish();
                                            } else {
                                                recreate();
                                            }
                                        } else if (deleteBoxResponse.getStatus() == 201) {
                                            // Statuses 201, 202 and 501 map to messages. onStart
                                            // and onFailure do nothing, so this request shows no
                                            // progress dialog.
                                            Toast.makeText(FamilyMembersActivity.this, getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
                                        } else if (deleteBoxResponse.getStatus() == 202) {
                                            Toast.makeText(FamilyMembersActivity.this, getString(R.string.warn_parameter), Toast.LENGTH_SHORT).show();
                                        } else if (deleteBoxResponse.getStatus() == 501) {
                                            Toast.makeText(FamilyMembersActivity.this, getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onFailure(Object o) {
                                    }
                                });
            }
        });
        Dialog dialog = ad1.create();
        dialog.show();
    }

    @Override
    public void onItemLongClick(View v, int position) {
        if (mAdapter.getCount() == 1) {
            Toast.makeText(this, getString(R.string.admin_not_unbundling), Toast.LENGTH_SHORT).show();
        }
        else if (SettingFragment.mAdmin) {
            mUnbundling.setVisibility(View.VISIBLE);
            mTransform.setVisibility(View.VISIBLE);
            // edit goes false only here, and goes back to true in cancle and onCreate.
            FamilyMembersAdapter.edit = false;
            // The pressed row is pre-ticked and becomes mPosition only when its admin value is
            // "0"; pressing any other row enters the mode without ticking it.
            if(((FamilyMembersAdapter) mAdapter).get(position).getAdmin().equals("0")) {
                mPosition = position;
                FamilyMembersAdapter.selects.put(position, true);
            }
            mRelativeLayoutAdd.setVisibility(View.GONE);
            mRelativeLayoutCancle.setVisibility(View.VISIBLE);
            // Refreshes the counter and redraws so the new mode and tick show.
            updateSelectNum();
            mAdapter.notifyDataSetChanged();
        }
        else {
            Toast.makeText(this, getString(R.string.no_right), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemCheck(View v, int position) {
        CheckBox checkBox = (CheckBox) v;
        if (checkBox.isChecked()) {
            mPosition = position;
            FamilyMembersAdapter.selects.put(position, true);
        } else if (FamilyMembersAdapter.selects.get(position) != null) {

            FamilyMembersAdapter.selects.remove(position);
        }
        updateSelectNum();
    }


    @OnClick(R.id.unbundling_btn)
    protected void unbundlingOnclick(View v) {
        if (FamilyMembersAdapter.selects.isEmpty()) {
            Toast.makeText(this, getString(R.string.none_selected), Toast.LENGTH_SHORT).show();
        } else {
            View view = LayoutInflater.from(this).inflate(
                    R.layout.warn_dialog, null);
            final Dialog dialog = new Dialog(this, R.style.CommonDialog);
            dialog.show();
            dialog.getWindow().setContentView(view);
            TextView content = (TextView) dialog.getWindow().findViewById(
                    R.id.content);
            // The count in the message is the size of selects at the moment the button is pressed.
            content.setText(String.format(
                    getString(R.string.unbundling_selected),
                    FamilyMembersAdapter.selects.size()));
            dialog.getWindow().findViewById(R.id.cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.getWindow().findViewById(R.id.ok)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Positions are copied out of selects here because cancle clears the
                            // map before the dismiss animation uses them.
                            final List<Integer> integers = new ArrayList<>();
                            Set<Integer> set = FamilyMembersAdapter.selects.keySet();
                            Iterator<Integer> iter = set.iterator();
                            while (iter.hasNext()) {
                                Integer key = iter.next();
                                // Every put in this class stores true and unticking removes the
                                // key, so every key this class adds passes the test.
                                if (FamilyMembersAdapter.selects.get(key)) {
                                    integers.add(key);
                                }
                            }
                            // Each ticked position becomes that member's phone, and the list is
                            // sent as a JSON array string, for example ["u1","u2"] for two rows.
                            List<String> phoneList = new ArrayList<>();
                            for (Integer integer : integers) {
                                phoneList.add(((FamilyMembersAdapter) mAdapter).get(integer).getUser());
                            }
                            JSONArray jsonarray = new JSONArray(phoneList);
                            TapcApp.getInstance().getHttpClient().deleteBoxListForAdmin(Utils.getToken(FamilyMembersActivity.this), mImei, jsonarray.toString(), new com.garbevan.box.dto.net.Callback() {
                                @Override
                                public void onSuccess(Object o) {
                                    mLoadingDialog.dismiss();
                                    DeleteBoxListForAdminResponse deleteBoxListForAdminResponse = ((DeleteBoxListForAdminResponse) o);
                                    if (deleteBoxListForAdminResponse.getStatus() == 200) {
                                        // Rows animate out first and OnListDismissCallback then
                                        // removes them from mAdapter; cancle resets the mode right
                                        // away, separately from the animation.
                                        mAnimateDismissAdapter.animateDismiss(integers);
                                        FamilyMembersActivity.this.cancle();
                                        Toast.makeText(FamilyMembersActivity.this, getString(R.string.unsubscribe_admin_success), Toast.LENGTH_SHORT).show();

                                    } else {
                                        // Any non-200 status is reported as a single failure, and
                                        // the selection stays in place.
                                        Toast.makeText(FamilyMembersActivity.this, getString(R.string.unsubscribe_admin_failure), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onStart() {
                                    mLoadingDialog.show();
                                }

                                @Override
                                public void onFailure(Object o) {
                                    mLoadingDialog.dismiss();
                                }
                            });
                        }
                    });
        }
    }

    @OnClick(R.id.transform_btn)
    protected void transformOnclick(View v) {
        // Exactly one member can receive admin rights. mPosition is first moved to a ticked row if
        // its own row is no longer ticked. With more than one selected, the selection is cut down
        // to mPosition alone and the user is warned.
        if (FamilyMembersAdapter.selects.size() >= 1) {
            // The map's keySet order decides which ticked row is chosen: with ticks on 2 and 5 and
            // mPosition 7 unticked, mPosition becomes whichever key the map yields first.
            if (FamilyMembersAdapter.selects.get(mPosition) == null) mPosition = FamilyMembersAdapter.selects.keySet().iterator().next();
            if (FamilyMembersAdapter.selects.size() > 1) {
                Toast.makeText(this, getString(R.string.transform_selected_warn), Toast.LENGTH_SHORT).show();
                FamilyMembersAdapter.selects.clear();
                FamilyMembersAdapter.selects.put(mPosition, true);
            }
            mAdapter.notifyDataSetChanged();
            // Scrolls to the row that will be transferred, the one still ticked.
            mFamilyList.smoothScrollToPosition(mPosition);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.warn_dialog, null);
            final Dialog dialog = new Dialog(this, R.style.CommonDialog);
            dialog.show();
            dialog.getWindow().setContentView(view);
            TextView content = (TextView) dialog.getWindow().findViewById(
                    R.id.content);
            // The confirmation names the ticked member at mPosition, the same one sent to the
            // server below.
            content.setText(String.format(
                    getString(R.string.transform_selected),
                    ((FamilyMembersAdapter) mAdapter).getItemUserName(mPosition)));
            dialog.getWindow().findViewById(R.id.cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
            dialog.getWindow().findViewById(R.id.ok)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // mPosition is read when OK is pressed, not when the dialog was built.
                            TapcApp.getInstance().getHttpClient().transformAdmin(Utils.getToken(FamilyMembersActivity.this), mImei, ((FamilyMembersAdapter) mAdapter).get(mPosition).getUser(), new com.garbevan.box.dto.net.Callback() {
                                @Override
                                public void onSuccess(Object o) {
                                    mLoadingDialog.dismiss();
                                    TransformAdminResponse transformAdminResponse = ((TransformAdminResponse) o);
                                    if (transformAdminResponse.getStatus() == 200) {
                                        // The current user has handed over admin, so the shared
                                        // SettingFragment.mAdmin flag, which onCreate and
                                        // long-press read, goes false.
                                        SettingFragment.mAdmin = false;
                                        ((FamilyMembersAdapter) mAdapter).setItemAdmin(mPosition);
                                        FamilyMembersAdapter.selects.clear();
                                        mAdapter.notifyDataSetChanged();
                                        FamilyMembersActivity.this.cancle();
                                        Toast.makeText(FamilyMembersActivity.this, getString(R.string.transform_admin_success), Toast.LENGTH_SHORT).show();

                                    } else {
                                        // A non-200 status leaves the selection and the admin flag
                                        // as they were.
                                        Toast.makeText(FamilyMembersActivity.this, getString(R.string.transform_admin_failure), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onStart() {
                                    mLoadingDialog.show();
                                }

                                @Override
                                public void onFailure(Object o) {
                                    mLoadingDialog.dismiss();
                                }
                            });

                        }
                    });
        }
        else {
            Toast.makeText(this, getString(R.string.none_selected), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.cancle_btn)
    protected void cancleOnclick(View v) {
        // cancle does not redraw, so this handler does; the unbind and transform success paths
        // redraw on their own.
        cancle();
        mAdapter.notifyDataSetChanged();
    }

    private void cancle() {
        // Leaves selection mode: restores edit, empties selects and swaps the title bars back;
        // mPosition keeps its value.
        FamilyMembersAdapter.edit = true;
        FamilyMembersAdapter.selects.clear();
        mUnbundling.setVisibility(View.GONE);
        mTransform.setVisibility(View.GONE);
        mRelativeLayoutAdd.setVisibility(View.VISIBLE);
        mRelativeLayoutCancle.setVisibility(View.GONE);
    }

    @Override
    public void onItemEdit(View v, final int position) {
        // Opens a full-screen popup to rename a row. The logged-in user's own row changes their
        // name on the server; any other row changes that member's entry in the adapter's relation
        // map.
        View view = LayoutInflater.from(this).inflate(R.layout.name_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // These input-method and soft-input settings let the keyboard open for editName and resize
        // the popup rather than cover it.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation((View) findViewById(R.id.family_main), Gravity.BOTTOM, 0, 0);
        final EditText editName = (EditText) view.findViewById(R.id.editName);
        // Prefill uses the relation entry for this member if there is one, else the member's own
        // name. The relation string is parsed by Utils.toHashMap and looked up by the member's
        // user value.
        if(((FamilyMembersAdapter) mAdapter).getRelation() != null) {
            Map title = Utils.toHashMap(((FamilyMembersAdapter) mAdapter).getRelation());
            if (title.get(((FamilyMembersAdapter) mAdapter).get(position).getUser()) != null)
                editName.setText(title.get(((FamilyMembersAdapter) mAdapter).get(position).getUser()).toString());
            else
                editName.setText(((FamilyMembersAdapter) mAdapter).get(position).getName());
        }
        else {
            editName.setText(((FamilyMembersAdapter) mAdapter).get(position).getName());
        }
        // Moves the cursor to the end of the prefilled text.
        CharSequence text = editName.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        TextView cancel = (TextView) view.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        RelativeLayout blank = (RelativeLayout) view.findViewById(R.id.blank);
        // Tapping the blank view also dismisses the popup without saving.
        blank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupWindow.dismiss();
            }
        });
        TextView ok = (TextView) view.findViewById(R.id.ok_btn);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The popup closes first; editName stays readable afterwards, and the callbacks
                // read its text again.
                popupWindow.dismiss();
                // An empty name is refused with a toast and nothing is sent.
                if (!editName.getText().toString().isEmpty()) {
                    Map map;
                    // Builds the full relation map with this member's entry set. Example: existing
                    // {u1: A} plus editing u2 to B gives {u1: A, u2: B}, and the whole map is
                    // sent, not just the changed entry.
                    if(((FamilyMembersAdapter) mAdapter).getRelation() != null) {
                        String title = ((FamilyMembersAdapter) mAdapter).getRelation();
                        map = Utils.toHashMap(title);
                        map.put(((FamilyMembersAdapter) mAdapter).getItem(position).getUser(), editName.getText().toString());
                    }
                    else {
                        map = new HashMap();
                        map.put(((FamilyMembersAdapter) mAdapter).getItem(position).getUser(), editName.getText().toString());
                    }
                    // Serialized before the request and captured, so the success callback stores
                    // the map that was built here.
                    final JSONObject jsonObject = new JSONObject(map);
                    // Own row: only the plain name goes through modifyName, and the map built
                    // above is not used.
                    if (((FamilyMembersAdapter) mAdapter).get(position).getUser().equals(Utils.getUserName(FamilyMembersActivity.this))) {
                        TapcApp.getInstance().getHttpClient()
                                .modifyName(Utils.getToken(FamilyMembersActivity.this), mImei,
                                        editName.getText().toString(),
                                        new com.garbevan.box.dto.net.Callback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                mLoadingDialog.dismiss();
                                                ModifyNameResponse modifyNameResponse = ((ModifyNameResponse) o);
                                                if (modifyNameResponse.getStatus() == 200) {
                                                    ((FamilyMembersAdapter) mAdapter).editItem(position, editName.getText().toString());
                                                    mAdapter.notifyDataSetChanged();
                                                    Toast.makeText(FamilyMembersActivity.this,
                                                            getString(R.string.update_nickname_success),
                                                            Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(FamilyMembersActivity.this,
                                                            getString(R.string.update_nickname_failure),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onStart() {
                                                mLoadingDialog.show();
                                            }

                                            @Override
                                            public void onFailure(Object o) {
                                                mLoadingDialog.dismiss();
                                            }
                                        });
                    } else {
                        // Other rows: the map is sent through Utils.toJSONString. On 200 the
                        // adapter's relation string is replaced with jsonObject, so the next
                        // prefill sees the new name.
                        TapcApp.getInstance().getHttpClient().modifyUserBoxName(Utils.getToken(FamilyMembersActivity.this), mImei, Utils.toJSONString(map), new com.garbevan.box.dto.net.Callback() {
                            @Override
                            public void onSuccess(Object o) {
                                mLoadingDialog.dismiss();
                                ModifyUserBoxNameResponse modifyUserBoxNameResponse = ((ModifyUserBoxNameResponse) o);
                                if (modifyUserBoxNameResponse.getStatus() == 200) {
                                    ((FamilyMembersAdapter) mAdapter).setRelation(jsonObject.toString());
                                    mAdapter.notifyDataSetChanged();
                                    Toast.makeText(FamilyMembersActivity.this,
                                            getString(R.string.update_nickname_success),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(FamilyMembersActivity.this,
                                            getString(R.string.update_nickname_failure),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onStart() {
                                mLoadingDialog.show();
                            }

                            @Override
                            public void onFailure(Object o) {
                                mLoadingDialog.dismiss();
                            }
                        });
                    }
                }
                else {
                    Toast.makeText(FamilyMembersActivity.this,
                            getString(R.string.edit_nickname_warn),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onItemPortrait(View v, int position) {
        // mPosition is recorded before the ownership check, even when the tap is refused;
        // transform moves it to a ticked row.
        mPosition = position;
        // Only the logged-in user's own row opens the portrait picker, anchored on family_main;
        // its result comes back through onActivityResult.
        if (Utils.getUserName(this).equals(((FamilyMembersAdapter) mAdapter).getItem(position).getUser())) {
            Portrait.showSelectPortraitDialog(this, R.id.family_main);
        } else {
            Toast.makeText(this, getString(R.string.no_right_myself), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads the picked portrait and, on 200, shows it in row mPosition.
     */
    private void setImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            // The bitmap is expected under "data" in the extras.
            final Bitmap photo = extras.getParcelable("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 100 has no effect; with DEFAULT flags the
            // Base64 text contains line breaks.
            photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
            final String portrait = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            // Sent with the token only, without mImei.
            TapcApp.getInstance().getHttpClient().modifyUser(Utils.getToken(this), portrait, new com.garbevan.box.dto.net.Callback() {
                @Override
                public void onSuccess(Object o) {
                    mLoadingDialog.dismiss();
                    ModifyUserResponse modifyUserResponse = ((ModifyUserResponse) o);
                    if (modifyUserResponse.getStatus() == 200) {
                        // Skips the local update when no row was recorded; a refused tap in
                        // onItemPortrait still sets mPosition, but that path never opens the
                        // picker.
                        if (mAdapter != null && mPosition != -1) {
                            Bitmap transformPhoto = Portrait.toRoundBitmap(photo);
                            // The photo is made round, then scaled to the pixel size of
                            // R.drawable.profile so it matches the default avatar.
                            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.profile);
                            transformPhoto = Portrait.zoomImg(transformPhoto, bmp.getWidth(), bmp.getHeight());
                            ((FamilyMembersAdapter) mAdapter).editProfile(mPosition, transformPhoto);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onStart() {
                    mLoadingDialog.show();
                }

                @Override
                public void onFailure(Object o) {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    private void updateSelectNum() {
        // Shows the none-selected text or the formatted count of ticked rows; each tap handler
        // that changes selects calls this.
        if (FamilyMembersAdapter.selects.isEmpty()) {
            mSelectNum.setText(R.string.none_selected);
        } else {
            mSelectNum.setText(String.format(
                    getString(R.string.selected),
                    FamilyMembersAdapter.selects.size()));
        }
    }

    /**
     * Called by the dismiss adapter after rows animate out. Positions arrive highest first, so
     * each remove keeps lower indices valid: for ticked rows 1 and 3 it removes 3, then 1. In
     * ascending order, row 3 would have shifted to 2 after removing 1.
     */
    private class OnListDismissCallback implements OnDismissCallback {
        @Override
        public void onDismiss(
                AbsListView listView,
                int[] reverseSortedPositions
        ) {
            for (int position : reverseSortedPositions) {
                ((FamilyMembersAdapter) mAdapter).remove(position);
            }
            // One redraw after all the removals.
            mAdapter.notifyDataSetChanged();
        }
    }
}
