/*
 * Shows messages with a title, update date and body, plus an optional selection frame whose
 * visibility is fixed by the flag given to the constructor. Selection state is stored in each
 * MessageModel's isChoose flag, not in the views. Because of this, every bind redraws the check
 * image from the model, and a click flips the model first and then updates the image. Rows are
 * recycled through a ViewHolder, and each bind installs a new click handler tied to that row's
 * model.
 */
package cn.pelrezo.zomcomreport.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelrezo.zomcomreport.R;
import cn.pelrezo.zomcomreport.model.JsonModel.message.MessageModel;
import cn.pelrezo.zomcomreport.view.layout.TouchFrame;

import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<MessageModel> messageModelList;
	private LayoutInflater layoutInflater;
	public void setMessageAdapterListener(
			MessageAdapterListener messageAdapterListener) {
		this.messageAdapterListener = messageAdapterListener;
	}

	private MessageAdapterListener messageAdapterListener;
	/**
	 * Set only in the constructor; it controls whether the choose frame is shown on every row.
	 */
	private boolean showChooseFrame;
	
	public MessageAdapter(List<MessageModel> messageModelList, Context context,boolean showChooseFrame) {
		this.messageModelList = messageModelList;
		layoutInflater = LayoutInflater.from(context);
		this.showChooseFrame=showChooseFrame;
	}

	@Override
	public int getCount() {
		return messageModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final MessageModel messageModel = (MessageModel) getItem(position);
		if (messageModel != null) {
			ViewHolder viewHolder = null;
			// Only new rows look up their five child views; reused rows take them from the holder
			// in their tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.item_message, null);
				viewHolder.messageTitle = (TextView) convertView
						.findViewById(R.id.message_titile);
				viewHolder.messageDate = (TextView) convertView
						.findViewById(R.id.message_date);
				viewHolder.messageConten = (TextView) convertView
						.findViewById(R.id.message_content);
				viewHolder.chooseFrame = (TouchFrame) convertView
						.findViewById(R.id.choose_frame);
				viewHolder.chooseImage = (ImageView) convertView
						.findViewById(R.id.choose_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.messageTitle.setText(messageModel.getMessage_title());
			viewHolder.messageDate.setText(messageModel.getUpdate_date());
			viewHolder.messageConten.setText(messageModel.getMessage());
			// The tag is overwritten on each bind, so it always holds the position currently shown
			// by this row.
			viewHolder.chooseFrame.setTag(position);
			
			// GONE takes the frame out of the layout entirely, not just out of view.
			if(showChooseFrame==true){
				viewHolder.chooseFrame.setVisibility(View.VISIBLE);
			}else{
				viewHolder.chooseFrame.setVisibility(View.GONE);
			}
			// The image is set from the model so that a recycled row does not show the previous
			// message's selection; for example, a selected message bound into a view last used by
			// an unselected one still shows message_click.
			if (messageModel.isChoose()==true) {
				viewHolder.chooseImage.setImageResource(R.drawable.message_click);
			} else {
				viewHolder.chooseImage.setImageResource(R.drawable.message_noclick);
			}
			// The handler captures this bind's final messageModel and replaces the one set by an
			// earlier bind, so a click toggles the message now shown in the row.
			viewHolder.chooseFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The model is flipped before the image is drawn, so a later getView for this
					// message shows the same state as the click left it.
					messageModel.setIsChoose(!messageModel.isChoose());
					FrameLayout frameLayout=(FrameLayout) v;
					// The image is taken as the clicked frame's first child, which requires the
					// choose ImageView to be the first child of choose_frame in item_message.
					ImageView imageView=(ImageView) frameLayout.getChildAt(0);
					if (messageModel.isChoose()==true) {
						imageView.setImageResource(R.drawable.message_click);
					} else {
						imageView.setImageResource(R.drawable.message_noclick);
					}
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView messageTitle;
		private TextView messageDate;
		private TextView messageConten;
		private TouchFrame chooseFrame;
		private ImageView chooseImage;
	}

	/**
	 * Callback taking a row position, registered through setMessageAdapterListener.
	 */
	public interface MessageAdapterListener {
		public void chooseClick(int position);
	}

}
