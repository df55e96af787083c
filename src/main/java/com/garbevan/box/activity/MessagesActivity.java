/*
 * Lists the signed-in user's stored messages, opens one to read it, and has a multi-select mode
 * for deleting several. Every resume reloads the messages from MessageDB into mList, which
 * MessagesAdapter shows. The selection mode and the checked rows live in MessagesAdapter's static
 * delete flag and selects map, which this class resets on create and on cancel. A delete removes
 * rows from the database first, then animates them out, and the dismiss callback finally removes
 * them from the adapter.
 */
package com.garbevan.box.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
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
import com.garbevan.box.R;
import com.garbevan.box.TapcApp;
import com.garbevan.box.adapter.MessagesAdapter;
import com.garbevan.box.db.ChatMessage;
import com.garbevan.box.db.MessageDB;
import com.garbevan.box.db.User;
import com.garbevan.box.entity.MessageInfo;
import com.garbevan.box.utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Receives the item click, long-click and checkbox events that MessagesAdapter reports through the
 * listener registered in initView.
 */
public class MessagesActivity extends Activity implements MessagesAdapter.onMessageItemClickListener {

    @ViewInject(R.id.messages_listview)
    private ListView mMessagesList;

    /**
     * Declared as BaseAdapter but holds the MessagesAdapter built in initView, which the casts
     * throughout this class rely on.
     */
    private BaseAdapter mAdapter;
    /**
     * Used only for the row fade-out after a delete; its callback then removes those rows from
     * mAdapter.
     */
    private AnimateDismissAdapter mAnimateDismissAdapter;
    /**
     * Backing list shared with MessagesAdapter; getMessage refills it in place so the adapter
     * keeps the same instance.
     */
    private ArrayList<MessageInfo> mList = new ArrayList<MessageInfo>();
    @ViewInject(R.id.message_title_layout)
    private RelativeLayout mRelativeLayout;
    @ViewInject(R.id.message_title_layout_cancle)
    private RelativeLayout mRelativeLayoutCancle;
    @ViewInject(R.id.select_num)
    private TextView mSelectNum;
    @ViewInject(R.id.delete_btn)
    private TextView mDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        ViewUtils.inject(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // delete and selects are static, so without this reset they would carry the selection mode
        // and checked rows over from an earlier instance of this screen.
        MessagesAdapter.delete = false;
        MessagesAdapter.selects.clear();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TapcApp.getInstance().pushActivity(this);
        // Reloading here rather than in onCreate picks up messages that changed while the screen
        // was in the background.
        getMessage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TapcApp.getInstance().popActivity(this);
    }

    @OnClick(R.id.back_btn)
    protected void backOnclick(View v) {
        finish();
    }
    
    private void getMessage(){
    	// Cleared first so a repeated resume replaces the rows instead of appending duplicates.
    	mList.clear();
    	
        User user = new User(Utils.getUserName(MessagesActivity.this), Utils.getCHANNELID(MessagesActivity.this), null, 0, 0);
        if (user != null) {
            MessageDB messageDB = new MessageDB(MessagesActivity.this);
            List<ChatMessage> chatMessages = messageDB.findAll(user.getUserId());
            messageDB.close();
            for (ChatMessage message : chatMessages) {
                // The numeric id is kept as a string, and onItemClick and the delete handler turn
                // it back with Integer.valueOf, e.g. 42 becomes "42" and then 42 again. The read
                // flag becomes "true" or "false".
                MessageInfo item = new MessageInfo(String.valueOf(message.getId()), message.getUserId(), message.getDateStr(),
                        message.getMessage(), String.valueOf(message.isReaded()));
                mList.add(item);
            }
        }
        
        if(mAdapter!=null){
        	mAdapter.notifyDataSetChanged();
        }
    }
    
    private void initView() {

        mAdapter = new MessagesAdapter(MessagesActivity.this, mList);
        ((MessagesAdapter) mAdapter).setItemClickListener(this);
        
        // setAbsListView lets the dismiss adapter find the row views it animates.
        mAnimateDismissAdapter = new AnimateDismissAdapter(mAdapter, new OnListDismissCallback());
        mAnimateDismissAdapter.setAbsListView(mMessagesList);

        // setRightAdapter replaces this adapter, so the list finally shows the swing-in wrapper
        // around mAdapter. The dismiss adapter keeps its own link to the list.
        mMessagesList.setAdapter(mAnimateDismissAdapter);

        setRightAdapter(mMessagesList, mAdapter);
    }

    /**
     * Wraps the adapter so that rows swing in from the right as they first appear, and makes that
     * wrapper the list's adapter.
     */
    private void setRightAdapter(ListView listView, BaseAdapter adapter) {
        AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(adapter);
        animAdapter.setAbsListView(listView);
        listView.setAdapter(animAdapter);
        adapter.notifyDataSetChanged();
    }

    private class OnListDismissCallback implements OnDismissCallback {
        @Override
        public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {
            // Positions arrive highest first, so each removal leaves the lower positions valid:
            // for [5, 2], removing 5 does not shift index 2.
            for (int position : reverseSortedPositions) {
                ((MessagesAdapter) mAdapter).remove(position);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void onItemClick(View v, int position) {
		// The message date becomes the dialog title and its text the body.
		String title = ((MessagesAdapter) mAdapter).get(position).getDatetime();
		String content = ((MessagesAdapter) mAdapter).get(position).getContent();
		View view = LayoutInflater.from(MessagesActivity.this).inflate(R.layout.message_dialog, null);
		final Dialog dialog = new Dialog(MessagesActivity.this, R.style.CommonDialog);
		dialog.show();
		// The content view is set after show(), and the views are found through the dialog's
		// window.
		dialog.getWindow().setContentView(view);
		((TextView) dialog.getWindow().findViewById(R.id.title)).setText(title);
		TextView textView = ((TextView) dialog.getWindow().findViewById(R.id.content));
		textView.setText(content);
		
		((MessagesAdapter) mAdapter).setRead(position);
		
		// After the message is shown, its row is marked read both in the adapter and in MessageDB,
		// by user id and message id.
		User user = new User(Utils.getUserName(MessagesActivity.this), Utils.getCHANNELID(MessagesActivity.this), null, 0, 0);
        if (user != null) {
            MessageDB messageDB = new MessageDB(MessagesActivity.this);
            messageDB.updateReaded(user.getUserId(), Integer.valueOf(((MessagesAdapter) mAdapter).get(position).getId()));
            messageDB.close();
        }
		
	}

	@Override
	public void onItemLongClick(View v, int position) {
		// A long click enters selection mode: the delete button and the cancel bar replace the
		// title, and the refresh lets the adapter draw its checkboxes.
		mDelete.setVisibility(View.VISIBLE);
		MessagesAdapter.delete = true;
		mRelativeLayout.setVisibility(View.GONE);
		mRelativeLayoutCancle.setVisibility(View.VISIBLE);
		updateSelectNum();
		mAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void onItemCheck(View v, int position) {
		CheckBox checkBox = (CheckBox) v;
		if(checkBox.isChecked()){
			// Only checked rows are stored, with the value true. Unchecking removes the key, so
			// selects.size() is the number of checked rows.
			MessagesAdapter.selects.put(position, true);
		}else{
			if(MessagesAdapter.selects.get(position)!=null){
				// Integer.valueOf makes this the remove-by-key call, with the row position as the
				// key.
				MessagesAdapter.selects.remove(Integer.valueOf(position));
			}
		}
		updateSelectNum();
		
	}
	
	@OnClick(R.id.cancle_btn)
	protected void cancleOnclick(View v){
		cancle();
		// The refresh hides the checkboxes now that delete is false.
		mAdapter.notifyDataSetChanged();
	}
    
	@OnClick(R.id.delete_btn)
	protected void deleteOnclick(View v){
		// With nothing checked, a toast is shown and no confirmation dialog opens.
		if(MessagesAdapter.selects.isEmpty()){
			Toast.makeText(this, getString(R.string.none_selected), Toast.LENGTH_SHORT).show();
			return;
		}
		
		View view = LayoutInflater.from(this).inflate(R.layout.warn_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.CommonDialog);
		dialog.show();
		dialog.getWindow().setContentView(view);
		((TextView) dialog.getWindow().findViewById(R.id.content)).setText(String.format(getString(R.string.delete_selected), MessagesAdapter.selects.size()));

		dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.getWindow().findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				// Collects every position whose value is true, which means every checked row.
				List<Integer> integers = new ArrayList<Integer>();
        		Set<Integer> set = MessagesAdapter.selects.keySet();
        		Iterator<Integer> iter = set.iterator();
        		while(iter.hasNext()){
        			Integer key = iter.next(); 
        			if(MessagesAdapter.selects.get(key)){
        				integers.add(key);
        			}
        		}
        		
        		User user = new User(Utils.getUserName(MessagesActivity.this), Utils.getCHANNELID(MessagesActivity.this), null, 0, 0);
        	    for (Integer integer : integers) {
        	    	if (user != null) {
        	            MessageDB messageDB = new MessageDB(MessagesActivity.this);
        	            // Each message id is read from the adapter before animateDismiss, whose
        	            // callback later removes those rows and shifts the remaining positions.
        	            messageDB.del(user.getUserId(), Integer.valueOf(((MessagesAdapter) mAdapter).get(integer).getId()));
        	            messageDB.close();
        	        }
				}
        	    
        	    
        		// Rows leave the adapter only when the animation ends, through
        		// OnListDismissCallback.
        		mAnimateDismissAdapter.animateDismiss(integers);
        		
        		// Leaves selection mode. The positions were already copied into integers, so
        		// clearing selects is harmless.
        		cancle();
			}
		});
	}
	
	/**
	 * Restores normal mode. Callers refresh the adapter themselves when the checkboxes must
	 * disappear.
	 */
	private void cancle(){
		MessagesAdapter.delete = false;
		MessagesAdapter.selects.clear();
		mDelete.setVisibility(View.GONE);
		mRelativeLayout.setVisibility(View.VISIBLE);
        mRelativeLayoutCancle.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the none-selected text for an empty selection; otherwise it formats the count into the
	 * selected string, e.g. 3 for three checked rows.
	 */
	private void updateSelectNum(){
		if(MessagesAdapter.selects.isEmpty()){
			mSelectNum.setText(R.string.none_selected);
		}else{
			mSelectNum.setText(String.format(getString(R.string.selected), MessagesAdapter.selects.size()));
		}
	}
}
